/*
 * Serves one request per connection for a CMServerP service, reading a line "ip,command[,param]"
 * and answering with a result for that address. Commands 1 and 2 test login and SOL and answer "0"
 * or "1". Commands 3, 4, 6 and 9 answer an integer code from a KVM test, a temperature check, an
 * ACPI query or a firmware flash, and command 5 answers a firmware version string. Every IPMI
 * operation builds a fresh config with ADMIN credentials and privilege 4, opens its own session,
 * and reports login outcomes through the MessageCenter singleton. Any other command number writes
 * nothing before the streams are closed.
 */
package com.velvera.ipmi.cmtest;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SOLSessionController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

class IPMIPeppercon implements CMServerP.Service
{

  public void serve(InputStream input, OutputStream output) throws IOException
  {
    boolean result = false;
    BufferedReader in = new BufferedReader(new InputStreamReader(input));
    PrintWriter out = new PrintWriter(new BufferedWriter
      (new OutputStreamWriter(output)));

    String str = in.readLine();
    
    StringTokenizer st = new StringTokenizer(str, ",");
    
    String ip = null;
    String commandStr = null;
    // This is an optional third field, used only by command 9 as a firmware file path; it stays
    // null when the line has only two fields.
    String para1 = null;
    
    try
    {
      ip = st.nextToken();
      commandStr = st.nextToken();
    }
    catch (Exception ex)
    {
      System.out.println("Parameter error");
      out.print("1");
      out.close();
      in.close();
      return;
    }
    
    try
    {
      // A missing third field is tolerated, because only the first two are required.
      para1 = st.nextToken();
    }
    catch (Exception ex)
    {
    }

    int command = Integer.parseInt(commandStr);
    
    System.out.print("IP = " + ip + " command = " + commandStr);
    String firmwareVersion = null;
    int acpiState = 0;
    
    switch (command)
    {
      // Only commands 1 and 2 finish the console line with a result; the other commands print
      // nothing further.
      case 1:
      {
        result = this.testLogin(ip);
        System.out.println(", result = " + (result ? "0" : "1"));
        out.print(result ? "0" : "1");
        break;
      }
      case 2:
      {
        result = this.testSOL(ip);
        System.out.println(", result = " + (result ? "0" : "1"));
        out.print(result ? "0" : "1");
        break;
      }
      case 3:
      {
        int kvmResult = this.testKVM(ip);
        out.print(kvmResult);
        break;
      }
      case 4:
      {
        int tempResult = this.testSystemTemperature(ip);
        out.print(tempResult);
        break;
      }
      case 5:
      {
        firmwareVersion = this.getFirmwareVersion(ip);
        // A failed session or an empty version answer is sent to the client as the text "Error".
        if (firmwareVersion == null)
          firmwareVersion = "Error";
        out.print(firmwareVersion);
        break;
      }
      case 6:
      {
        acpiState = this.getACPIState(ip);
        out.print(acpiState);
        break;
      }
      case 9:
      {
        // When para1 is null, flashFirmware picks a ".bin" file from the working directory itself.
        int flashResult = this.flashFirmware(ip, para1);
        out.print(flashResult);
        break;
      }
    }
    
    out.close();
    in.close();
  }
  
  /**
   * Returns true only when the session starts and then closes successfully. An exception from
   * startup is treated as failure.
   */
  public boolean testLogin(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 3);
    config.setPrivilege((byte) 4);
    ISessionController sessionController = 
      IPMIVersion.getSessionController(config);
    IPMIInterface rmcp = null;
    
    try
    {
      rmcp = sessionController.startup(config);
    }
    catch (Exception ex)
    {
      return false;
    }
    
    if (rmcp != null)
    {
      boolean result = sessionController.closeSession();
      if (result == true)
        return true;
      else
        return false;
    }
    
    return false;
  }
  
  /**
   * Activates SOL with cipher suite 3, waits a second, and sends "SOL" plus a carriage return. It
   * waits another second and returns the result of closing the session.
   */
  public boolean testSOL(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 3);
    config.setPrivilege((byte) 4);
    
    SOLSessionController sessionController = new SOLSessionController();
    sessionController.startup(config);
    
    if (!sessionController.isSOLActivated)
      return false;
    
    try
    {
      Thread.sleep(1000L);
    }
    catch(InterruptedException ex)
    {
    }

    byte[] keys = new byte[4];
    keys[0] = 'S';
    keys[1] = 'O';
    keys[2] = 'L';
    keys[3] = '\r';

    sessionController.dropKey(keys);
    
    try
    {
      Thread.sleep(1000L);
    }
    catch(InterruptedException ex)
    {
    }
    
    return sessionController.closeSession();
  }
  
  // return -2 : Java code exception
  // otherwise : exit value of SIMTestApplication.exe
  public int testKVM(String host)
  {
    // The finally block returns this value in every case, so an exception from exec or waitFor
    // leaves it at -2 instead of propagating.
    int result = -2;
    
    try
    {
      Runtime rt = Runtime.getRuntime();
      String[] cmd = new String[2];
      cmd[0] = "SIMTestApplication.exe";
      cmd[1] = host;
      System.out.println("\nReady to test ...");
      Process proc = rt.exec(cmd);
      // any error message?
      InputStream stderr = proc.getErrorStream();
      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      // Echoes each stderr line of the child process until the stream ends, and only then waits
      // for its exit code.
      while ((line = br.readLine()) != null)
        System.out.println(line);
      result = proc.waitFor();
      System.out.println("Process exitValue: " + result);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      return result;
    }
  }
  
  /**
   * Returns 0 on success, 1 if there is no controller or the login fails, and 2 if no firmware
   * file is found. It returns 3 if flashing throws and 4 if flashing reports failure.
   */
  public int flashFirmware(String ip, String firmwareFilename)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 3);
    config.setPrivilege((byte) 4);
    ISessionController sessionController = 
      IPMIVersion.getSessionController(config);
    IPMIRaritanOEMCommand ipmiRaritanOEMCommand = 
      new IPMIRaritanOEMCommand(null);
    if (sessionController == null)
      return 1;
    IPMIInterface rmcp = sessionController.startup(config);
    
    if (rmcp != null)
    {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiRaritanOEMCommand.setIPMIInterface(rmcp);
      File file = new File(".");
      // A name is accepted when it contains ".bin" anywhere, so "fw.bin.old" also matches.
      // File.listFiles gives no order guarantee and yields null when the directory cannot be
      // listed.
      File[] fileList = file.listFiles(new FilenameFilter()
        {
          public boolean accept(File dir, String filename)
          {
            if (filename.indexOf(".bin") != -1)
              return true;
            return false;
          }
        });
      File firmwareFile = null;
      
      if (firmwareFilename != null)
      {
        firmwareFile = new File(firmwareFilename);
        // An explicit path must name an existing regular file, otherwise the method returns 2; the
        // directory scan result is then not used.
        if (firmwareFile.isFile() == false)
          return 2;
      }
      else
      {
        if (fileList == null || fileList.length == 0)
          return 2;  // no firmware file found
        // Only the first matching file is used, even when several ".bin" files are present.
        firmwareFile = fileList[0];
      }
      
      System.out.println("firmware:" + firmwareFile.getName());
      boolean flashReuslt;
      
      try
      {
        flashReuslt = ipmiRaritanOEMCommand.flashFirmaware(firmwareFile.getPath());
      }
      catch(Exception ex)
      {
        return 3;
      }
      
      if (flashReuslt == false)
        return 4;
      else
        return 0;
    }
    else
    {
      MessageCenter.getInstance().put("Network error");
      return 1;
    }
  }
  
  /**
   * Unlike the other methods, this one sets no retry, timeout or cipher suite, so the
   * IPMIInterfaceConfig defaults apply. It returns 1 for no controller or a failed login and 2
   * when no SDRs or no "Sys Temp" sensor are found. It returns 3 for a raw reading of 0, 0 when
   * the temperature is within range, and 4 otherwise.
   */
  public int testSystemTemperature(String ip)
  {
    int result = 100;
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);
    ISessionController sessionController = 
      IPMIVersion.getSessionController(config);
    IPMISDRCommand ipmiSDRCommand = 
      new IPMISDRCommand(null);
    IPMIInterface rmcp;
    
    if (sessionController == null)
      return 1;
    
    rmcp = sessionController.startup(config);
    
    if (rmcp != null)
    {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiSDRCommand.setIPMIInterface(rmcp);
      SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
      if(sdrInfo != null)
      {
        MessageCenter.getInstance().put(sdrInfo.toString());
      }

      // Missing repository info skips reading the SDRs, so the null list leads to code 2.
      ArrayList list = sdrInfo == null ? null : ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
      if (list == null)
        return 2;  // no SDRs read, so "Sys Temp" not found
      Iterator iter = list.iterator();
      SDRRecord item;
      while (iter.hasNext())
      {
        item = (SDRRecord)iter.next();
        // The first record whose name contains "Sys Temp" decides the result, and any later
        // matches are never checked.
        if (item.getSensorName().indexOf("Sys Temp") != -1)
        {
          byte value;
          
          value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
          // Masking turns the signed byte into 0 to 255 before conversion, so a raw byte of -56 is
          // passed as 200.
          double sysTemp = item.calSensorReading(value & 0xFF);
          String reading = item.doubleToString(sysTemp);
          double hiLimit = item.getHiLimit();
          System.out.println("Sys Temp = " + reading + "(" +
            item.getLowLimit() + " ~ "+item.getHiLimit() + ")");
          
          // A raw value of 0 gives 3 whatever it converts to. Otherwise, with hiLimit 50, 45
          // degrees gives 0, and both 25 and 55 give 4, since the lower bound is a fixed 30.
          if (value == 0)
            return 3;
          else if ((sysTemp >= 30) && !(sysTemp > hiLimit))
            return 0;
          else 
            return 4;
        }
      }
      return 2;  //"Sys Temp" not found
    }
    else
    {
      MessageCenter.getInstance().put("Network error");
      return 1;
    }
  }
  
  /**
   * Returns null when no controller is available or the login fails. Otherwise it returns whatever
   * the OEM command reads from the controller.
   */
  public String getFirmwareVersion(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 3);
    config.setPrivilege((byte) 4);
    ISessionController sessionController = 
      IPMIVersion.getSessionController(config);
    IPMIRaritanOEMCommand ipmiRaritanOEMCommand = 
      new IPMIRaritanOEMCommand(null);
    
    if (sessionController == null)
      return null;
    
    IPMIInterface rmcp = sessionController.startup(config);
    
    if (rmcp != null)
    {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiRaritanOEMCommand.setIPMIInterface(rmcp);
      return ipmiRaritanOEMCommand.getFirmwareVersionFromIPMI();
    }
    else
    {
      MessageCenter.getInstance().put("Network error");
      return null;
    }
  }
  
  /**
   * Returns 99 when no controller is available, the login fails, or no ACPI info comes back.
   * Otherwise it returns the system state number reported by the controller.
   */
  public int getACPIState(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 3);
    config.setPrivilege((byte) 4);
    ISessionController sessionController = 
      IPMIVersion.getSessionController(config);
    IPMIGlobalCommand ipmiGlobalCommand =
      new IPMIGlobalCommand(null);
    IPMIInterface rmcp;
    
    if (sessionController == null)
      return 99;
    
    rmcp = sessionController.startup(config);
    
    if (rmcp != null)
    {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiGlobalCommand.setIPMIInterface(rmcp);
      ACPIInfo acpi = ipmiGlobalCommand.getACPI();
      if (acpi == null)
        return 99;
      // Logs the state details to the console; only the numeric state is returned to the caller.
      System.out.println(acpi.getSystemStateInfo() + "(" + 
        acpi.getSystemStateDescription() + ")");
      return acpi.getSystemState();
    }
    else
    {
      MessageCenter.getInstance().put("Network error");
      return 99;
    }
  }
}
