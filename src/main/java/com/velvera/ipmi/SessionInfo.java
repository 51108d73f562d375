/*
 * Holds one remote session's details as parsed from an 18-byte response: six single-byte fields,
 * then a 4-byte IP address, a 6-byte MAC address and a 2-byte port. fromRaw fills a new instance
 * from that layout. The setters and getters expose each field, and toString combines hex dumps of
 * the fields with the formatted address and port helpers.
 */
package com.velvera.ipmi;

public class SessionInfo
{
    private byte sessionHandle;
    private byte numberOfPossibleActiveSessions;
    private byte numberOfCurrentlyActiveSessions;
    private byte userID;
    private byte operatingPrivilegeLevel;
    private byte sessionProtocol;
    /**
     * These default sizes match the layout that fromRaw copies into, and the formatting methods
     * read exactly 4 and 6 bytes from them.
     */
    private byte[] ipAddress = new byte[4];
    private byte[] macAddress = new byte[6] ;
    private byte[] portNumber = new byte[2];

    public SessionInfo()
    {
    }


    /**
     * Any length other than 18 returns null. Offsets: 0 handle, 1 possible sessions, 2 active
     * sessions, 3 user ID, 4 privilege, 5 protocol data, 6 to 9 IP, 10 to 15 MAC, 16 to 17 port,
     * giving 6 + 4 + 6 + 2 = 18.
     */
    public static SessionInfo fromRaw(byte[] raw)
    {

        if(raw.length != 18)
        {
            return null;
        }

        SessionInfo sessionInfo = new SessionInfo();

        int index =0;
        sessionInfo.sessionHandle = raw[index]; index++;
        sessionInfo.numberOfPossibleActiveSessions = raw[index] ; index++ ;
        sessionInfo.numberOfCurrentlyActiveSessions = raw[index] ;index++;
        sessionInfo.userID = raw[index] ;index++;
        sessionInfo.operatingPrivilegeLevel = raw[index] ;index++;
        sessionInfo.sessionProtocol  = raw[index] ;index++;
        System.arraycopy(raw,index,sessionInfo.ipAddress,0, 4) ; index+=4;
        System.arraycopy(raw,index,sessionInfo.macAddress,0, 6) ; index+=6;
        System.arraycopy(raw,index,sessionInfo.portNumber,0, 2) ;
        return sessionInfo;

    }

    /**
     * The two session counts print in decimal as signed byte values; the other single-byte fields
     * print through ByteUtility with an h suffix.
     */
    public String toString(){

      StringBuffer sb = new StringBuffer();
      sb.append("\n SessionHandler = " + ByteUtility.byteToHex(sessionHandle) + "h");
      sb.append("\n Number of possible active sessions = " + numberOfPossibleActiveSessions);
      sb.append("\n Number of currently active sessions = " + numberOfCurrentlyActiveSessions);
      sb.append("\n User ID = " + ByteUtility.byteToHex(userID) + "h");
      sb.append("\n Operating Privilege Level = " + ByteUtility.byteToHex(operatingPrivilegeLevel) + "h");
      sb.append("\n Session protocol auxiliary data = " + ByteUtility.byteToHex(sessionProtocol) + "h");
      sb.append("\n IP Address of remote console = " + ByteUtility.bytesToHex(ipAddress) + "(" +
                this.getFormatedIPAddress() + ")");
      sb.append("\n Mac Address of remote console= " + ByteUtility.bytesToHex(macAddress) + "(" +
                 this.getFormatedMACAddress()  + ")");
      sb.append("\n Port Number = " + ByteUtility.bytesToHex(portNumber) + "(" +
                this.getFormatedPortNumber() + ")");

      return sb.toString();
    }

    public void setSessionHandle(byte sessionHandle){ this.sessionHandle = sessionHandle;}
    public void setNumberOfPossibleActiveSessions(byte numberOfPossibleActiveSessions){ this.numberOfPossibleActiveSessions = numberOfPossibleActiveSessions;}
    public void setNumberOfCurrentlyActiveSession(byte numberOfCurrentlyActiveSession){ this.numberOfCurrentlyActiveSessions = numberOfCurrentlyActiveSession ;}
    public void setUserID(byte userID){this.userID = userID;}
    public void setOperatingPrivilegeLevel(byte operatingPrivilegeLevel){this.operatingPrivilegeLevel = operatingPrivilegeLevel;}
    public void setSessionProtocol(byte sessionProtocol){ this.sessionProtocol = sessionProtocol ;}
    /**
     * The setters keep the caller's array reference rather than a copy, and the getters return the
     * stored arrays, so a change through either side shows in this object. IP or MAC arrays
     * shorter than 4 or 6 bytes make the formatting methods throw ArrayIndexOutOfBoundsException.
     */
    public void setIpAddress(byte[] ipAddress){ this.ipAddress = ipAddress;}
    public void setMacAddress( byte[] macAddress){ this.macAddress = macAddress ;}
    public void setPortNumber( byte[] portNumber){ this.portNumber = portNumber;}

    public byte getSessionHandle(){ return  sessionHandle ;}
    public byte getNumberOfPossibleActiveSessions(){ return this.numberOfPossibleActiveSessions  ;}
    public byte getNumberOfCurrentlyActiveSession(){ return this.numberOfCurrentlyActiveSessions  ;}
    public byte getUserID(){ return this.userID;}
    public byte getOperatingPrivilegeLevel(){ return this.operatingPrivilegeLevel;}
    public byte getSessionProtocol(){ return this.sessionProtocol ;}
    public byte[] getIpAddress(){  return  this.ipAddress ;}
    public byte[] getMacAddress(){ return  this.macAddress;}
    public byte[] getPortNumber(){ return this.portNumber ;}

    /**
     * Joins the six MAC bytes in order with colons, each converted through ByteUtility.byteToHex.
     */
    public String getFormatedMACAddress(){
      return ByteUtility.byteToHex(macAddress[0]) + ":" +
                   ByteUtility.byteToHex(macAddress[1]) + ":" +
                   ByteUtility.byteToHex(macAddress[2]) + ":" +
                   ByteUtility.byteToHex(macAddress[3]) + ":" +
                   ByteUtility.byteToHex(macAddress[4]) + ":" +
                   ByteUtility.byteToHex(macAddress[5]);
    }

    /**
     * Masking with 0xff maps each signed byte into 0..255: for example byte 0xC0 is -64 as a Java
     * byte and prints as 192.
     */
    public String getFormatedIPAddress(){
        return "" + (ipAddress[0] & 0xff) + "." +
                     (ipAddress[1] & 0xff) + "." +
                     (ipAddress[2] & 0xff) + "." +
                     (ipAddress[3] & 0xff);

    }

    public int getFormatedPortNumber(){
      return ByteUtility.twoBytesToIntMSB(portNumber);
    }


}
