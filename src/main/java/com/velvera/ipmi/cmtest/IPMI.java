/*
 * Answers one request per connection for a CMServer service. It reads a single line "ip,command"
 * and runs a login test (command 1) or a Serial-over-LAN test (command 2) against that address
 * with fixed ADMIN credentials and privilege 4. It writes "0" for success or "1" for failure back
 * to the client and echoes the request and result to standard output. Each test builds its own
 * config and session controller, so no state is shared between requests.
 */
package com.velvera.ipmi.cmtest;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SOLSessionController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

class IPMI implements CMServer.Service
{

  public void serve(InputStream input, OutputStream output) throws IOException
  {
    // This stays false for any command number other than 1 or 2, so such requests are answered
    // with "1".
    boolean result = false;
    final BufferedReader in = new BufferedReader(new InputStreamReader(input));
    final PrintWriter out = new PrintWriter(new BufferedWriter
      (new OutputStreamWriter(output)));

    String str = in.readLine();
    
    StringTokenizer st = new StringTokenizer(str, ",");
    
    String ip = null;
    String commandStr = null;
    
    try
    {
      // An empty line, or one without a comma, makes nextToken throw, and the client gets "1"
      // before any test runs.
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

    int command = Integer.parseInt(commandStr);
    
    System.out.print("IP = " + ip + " command = " + commandStr);
    
    switch (command)
    {
      case 1:
      {
        result = this.testLogin(ip);
        break;
      }
      case 2:
      {
        result = this.testSOL(ip);
        break;
      }
    }
    
    System.out.println(", result = " + (result ? "0" : "1"));
    // The answer inverts the boolean: "0" means the test passed and "1" means it failed.
    out.print(result ? "0" : "1");

    out.close();
    in.close();
  }
  
  /**
   * Returns true only when startup yields an interface and closeSession also reports success. Any
   * exception thrown by startup counts as a failed login.
   */
  public boolean testLogin(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    // With zero retries, a host that does not answer fails on the first timeout.
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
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
   * Starts a SOL session with cipher suite 1 and gives up if SOL was not activated. It then types
   * a short line on the console and returns whether the session closed cleanly.
   */
  public boolean testSOL(String ip)
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(0);
    config.setTimeout(10);
    config.setIp(ip);
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID((byte) 1);
    config.setPrivilege((byte) 4);
    
    SOLSessionController sessionController = new SOLSessionController();
    sessionController.startup(config);
    
    if (!sessionController.isSOLActivated)
      return false;
    
    try
    {
      // Pauses one second before sending keys; an interrupt only cuts the pause short and is
      // otherwise ignored.
      Thread.sleep(1000L);
    }
    catch(InterruptedException ex)
    {
    }

    // The four bytes are the characters S, O, L followed by a carriage return, sent as console
    // keystrokes.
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
}
