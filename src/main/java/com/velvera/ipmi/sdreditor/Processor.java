/*
 * Wraps one IPMI connection to a single IP address. getSession, getAuthentication and getSDRInfo
 * must run in that order, because each step uses the session controller, interface or record list
 * stored by the step before it. addSDR, delSDR and clearSDR reuse the authenticated interface.
 * getSDRRecord turns the fetched list into table rows and, as a side effect, fills recordIDs and
 * rawData for their getters to return.
 */
package com.velvera.ipmi.sdreditor;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Processor {
  private IPMIInterfaceConfig config = new IPMIInterfaceConfig();
  /**
   * Starts without an interface; each command method attaches the current rmcp before use, so the
   * command always works on the latest login.
   */
  private IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
  private ISessionController sessionController;
  private IPMIInterface rmcp;
  private ArrayList SDRList;
  private Vector<byte[]> rawData;
  private int[] recordIDs;

  private static String version = "v1.02 Build(070125)";

  /**
   * Constructor
   */

  public Processor(String ip) {
    config.setIp(ip);
  }

  public boolean getSession() {
    sessionController = IPMIVersion.getSessionController(config);

    if (sessionController == null) {
      return false;
    }
    else {
      return true;
    }
  }

  public boolean getAuthentication(String username, String pswd) {
    config.setUserName(username);
    config.setPassword(pswd);
    // The privilege is fixed at 4 for every login; the username and password are kept in config
    // alongside the IP address.
    config.setPrivilege( (byte) 4);

    // A null interface means login failed; LoginDlg then checks the MessageCenter text to choose
    // its message.
    rmcp = sessionController.startup(config); // get RMCP interface

    if (rmcp != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean getSDRInfo() {
    ipmiSDRCommand.setIPMIInterface(rmcp);

    SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
    if (sdrInfo != null) {
      SDRList = ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
      return true;
    }
    else {
      return false;
    }
  }

  public boolean addSDR(byte[] data) {
    ipmiSDRCommand.setIPMIInterface(rmcp);

    return ipmiSDRCommand.addSDR(data);
  }

  public boolean delSDR(int id) {
    ipmiSDRCommand.setIPMIInterface(rmcp);

    return ipmiSDRCommand.deleteSDR(id);
  }

  public boolean clearSDR() {
    ipmiSDRCommand.setIPMIInterface(rmcp);

    return ipmiSDRCommand.clearSDR();
  }

  public static String getVersion() {
    return version;
  }

  /**
   * Counts only records of type 1, and that count is the number of rows getSDRRecord returns.
   */
  private int getDataSize() {
    int size = 0;

    Iterator iter = SDRList.iterator();
    while (iter.hasNext()) {
      SDRRecord item = (SDRRecord) iter.next();
      if (item.getRecordType() == 1) {
        size = size + 1;
      } // end if...Full SDR
    } // end while...SDR List

    return size;
  }

  /**
   * Needs getSDRInfo to have filled SDRList first. Builds one row per type-1 record, holding the
   * sensor name and a false flag, and sets recordIDs[row] to that record's ID so rows and IDs stay
   * aligned. For example, a list of types 1, 2, 1 gives two rows, the IDs of the first and third
   * records, and the raw data of all three records.
   */
  public Object[][] getSDRRecord() {
    int row = 0;
    int size = getDataSize();
    Vector<byte[]> raws = new Vector();
    Object SDRData[][] = new Object[size][3];
    recordIDs = new int[size];

    Iterator iter = SDRList.iterator();
    while (iter.hasNext()) {
      SDRRecord item = (SDRRecord) iter.next();
      // Raw bytes are added for every record before the type test, so rawData follows SDRList
      // order rather than row order.
      raws.add(item.getRaw());

      if (item.getRecordType() == 1) {
        if (item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION) {
          String sensorName = item.getSensorName();
          String status = "";
          ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
          int recordID = item.getRecordID();
          recordIDs[row] = recordID;

          Object data[] = {sensorName, new Boolean(false)};
          SDRData[row] = data;
        }
        else if (item.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY) {
          String sensorName = item.getSensorName();
          String status = "";
          ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
          int recordID = item.getRecordID();
          recordIDs[row] = recordID;

          Object data[] = {sensorName, new Boolean(false)};
          SDRData[row] = data;
        }
        else {
          byte value = 0;
          value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());

          // The reading byte is masked to the range 0 to 255, so values above 127 are not passed
          // on as negative ints; for example, 0x80 becomes 128.
          double sensorReading = item.calSensorReading(value &
              0x000000FF);
          item.doubleToString(sensorReading);

          double hiLimit = item.getHiLimit();
          item.doubleToString(hiLimit);

          double lowLimit = item.getLowLimit();
          item.doubleToString(lowLimit);

          String sensorName = item.getSensorName();
          int recordID = item.getRecordID();
          recordIDs[row] = recordID;

          Object data[] = {sensorName, new Boolean(false)};
          SDRData[row] = data;
        } // end if (Sensor Type)

        row = row + 1;
      } // end if (full sdr)
    } // end while

    rawData = raws;
    return SDRData;
  }

  public int[] getRecordIDs() {
    return recordIDs;
  }

  public Vector<byte[]> getRawData() {
    return rawData;
  }

  public boolean closeSession() {
    return sessionController.closeSession();
  }

  /**
   * check IP address
   */
  public static boolean isIPAddress(String ipAddressCandidate) {
    Pattern ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    Matcher m = ipPattern.matcher(ipAddressCandidate);

    return m.matches();
  }
}
