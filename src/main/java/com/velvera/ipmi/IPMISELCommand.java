/*
 * Builds IPMI System Event Log requests for the storage network function, sends them through the
 * IPMIInterface held by the IPMICommand base, and turns the replies into records, strings or
 * success flags. The low-level *Command methods each pack a request body and return the raw reply.
 * The higher-level methods call them, check for a null reply or a nonzero completion code, and
 * report any failure to the shared MessageCenter instead of throwing. Reading entries or clearing
 * the log first takes a reservation ID from getSELReservationID and puts it in each request. The
 * static main methods are manual test drivers that open an RMCP session, load SDRs, then exercise
 * the SEL calls.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class IPMISELCommand extends IPMICommand{

    public IPMISELCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    /**
     * Get SEL Info Command
     * @return
     */
    public IPMIMessage getSELInfoCommand( ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[0];// no data

        // 0x28 is the storage network function 0x0A shifted left two bits with LUN 0, and 0x40 is
        // Get SEL Info, which takes an empty body.
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x40, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Reserve SEL Command
     * @return
     */
    public IPMIMessage ReserveSELCommand( ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[0];// no data

        // Reserve SEL takes no body; the first two bytes of its reply are the reservation ID that
        // Get SEL Entry and Clear SEL need.
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x42, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get SEL Entry Command
     * @param reservationID
     * @param recordID
     * @param offset
     * @return
     */
    public IPMIMessage getSELEntryCommand( byte[] reservationID , byte[] recordID , byte offset ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        // 6 bytes
        byte[] data = new byte[6];
        // Request layout: bytes 0-1 are the reservation ID, 2-3 the record ID to read, 4 the
        // offset into the record and 5 the count of bytes to read; both arrays must hold at least
        // two bytes or arraycopy throws.
        System.arraycopy(reservationID, 0, data, 0, 2);
        System.arraycopy(recordID, 0, data, 2, 2);
        data[4] = offset;
        // 0xFF asks for the whole record from the offset, so the reply carries the next record ID
        // followed by the full 16-byte record that getSELEntries unpacks.
        data[5] = (byte) 0xff;

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x43, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Add SEL Entry Command
     * @param record
     * @return
     */
    public IPMIMessage addSELEntryCommand(byte[] record  ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[16];
        // Only the first 16 bytes of record are sent: a shorter array makes arraycopy throw
        // IndexOutOfBoundsException, and any bytes past 16 are dropped.
        System.arraycopy(record, 0, data, 0, 16);

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x44, data);

        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Clear SEL Entry Command
     * @param reservationID
     * @return
     */
    public IPMIMessage clearSELEntryCommand( byte[] reservationID , byte action ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[6];
        System.arraycopy(reservationID, 0, data, 0, 2);

        // Clear SEL expects this fixed 'CLR' marker between the reservation ID and the action
        // byte.
        data[2] = 0x43;//C
        data[3] = 0x4c;//L
        data[4] = 0x52;//R

        // The action comes from the caller; clearSEL passes 0xAA.
        data[5] = action;

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x47, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get SEL Time Command
     * @return
     */
    public IPMIMessage getSELTimeCommand( ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[0];// no data

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x48, data);
        return ipmiInterface.send(ipmiMessage);
    }

    /**
     * Set SEL Time Command
     * @param time
     * @return
     */
    public IPMIMessage setSELTimeCommand( byte[] time ){
        IPMIMessage ipmiMessage = new IPMIMessage();

        byte[] data = new byte[4];
        // time must hold at least four bytes, as built by setSELTimeByCalendar; only the first
        // four are sent.
        System.arraycopy(time, 0, data, 0, 4);

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x49, data);
        return ipmiInterface.send(ipmiMessage);
    }


    /**
     * get SELInfo Modal
     * @return
     */
    public SELInfo getSELInfoModal(){
        // On success SELInfo.fromRaw parses the raw reply; every failure path posts a message and
        // returns null, so callers must guard on null before reading the log entry count.
        IPMIMessage resMessage = getSELInfoCommand();
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                return SELInfo.fromRaw(resMessage.data);
            }else {
                // 0x81 is reported with a SEL-specific text; any other nonzero code goes through
                // GlobalDefine.getCompletionCodeString.
                if (resMessage.completionCode == (byte) 0x81 ){
                    MessageCenter.getInstance().put(this,"cannot execute command, SEL erase " +
                            "in progress");
                }else{
                    MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                }
                return null;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute get sel info");
            return null;
        }
    }

    /**
     * get all SEL entries
     * @return [SELRecord,SELRecord,...]
     */
    public ArrayList getSELEntries( int logEntryNumber ){
        // Walks the log as a chain: record ID 0x0000 fetches the first entry, and the first two
        // bytes of each reply give the ID of the next one, which is copied into recordID for the
        // next request. Exactly logEntryNumber requests are made, so the caller passes the count
        // from getSELInfoModal; a count of zero or less returns an empty list.
        ArrayList list = new ArrayList();

        // init variable
        byte[] recordID = new byte[2];
        byte offset = (byte) 0;

        // One reservation is taken for the whole walk and reused in every request.
        byte[] reservationID = getSELReservationID();
        // Returns null rather than an empty list when no reservation could be made;
        // getSELReservationID has already reported why.
        if (reservationID == null)
            return null;

        // start to get SEL entries
        for (int i=0;i < logEntryNumber; i++){
            MessageCenter.getInstance().put(this,
                    L.t("sel.Getting_SEL_entry")+" (" +( i+1 ) + "/" + logEntryNumber +")");
            IPMIMessage resMessage = getSELEntryCommand( reservationID , recordID , offset );

            if (resMessage != null){
                if (resMessage.completionCode == 0){

                    byte[] byte16 = new byte[16];

                    // Reply bytes 2-17 are the 16-byte record; for example, a reply starting 0x05
                    // 0x00 names 0x0005 as the next ID, and the record begins at index 2.
                    System.arraycopy(resMessage.data, 2, byte16, 0, 16);

                    list.add(SELRecord.fromRaw(byte16));

                    // Advancing recordID here is what moves the walk; on a nonzero completion code
                    // it is left unchanged, so the next iteration requests the same record again.
                    System.arraycopy(resMessage.data, 0, recordID, 0, 2);

                }else{
                    MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                }

            }else{
                MessageCenter.getInstance().put(this,"Can't execute Get SEL entry");
                // A null reply stops the walk, and the entries read so far are returned.
                break;
            }
        }

        return list;
    }

    /**
     * get SEL reservation id
     * @return
     */
    public byte[] getSELReservationID(){
        // Returns the whole reply data; the request builders use only its first two bytes.
        IPMIMessage resMessage = ReserveSELCommand();
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                return resMessage.data;
            }else {
                MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute Get Reserve SEL ID");
            return null;
        }
    }

    /**
     * get SEL Time with format
     * @return
     */
    public String getSELTimeWithFormat(){
        IPMIMessage resMessage = getSELTimeCommand();
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                // ByteUtility.fourByteToDate formats the four-byte SEL clock value from the reply.
                return ByteUtility.fourByteToDate(resMessage.data);
            }else{
                MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute Get SEL Time");
            return null;
        }
    }

    /**
     * set SEL Time by Calendar
     * @param c
     * @return
     */
    public boolean setSELTimeByCalendar( Calendar c ){
        // ms
        long time = c.getTime().getTime();
        // The default time zone's offset at that time (ZONE_OFFSET and DST_OFFSET, as
        // ByteUtility.fourByteToDate takes off), not the zone set on c. Example: epoch 0 with a
        // UTC+8 default gives 0 + 28,800,000 ms.
        time += TimeZone.getDefault().getOffset(time);
        // s
        time /= 1000;
        // Integer division has already dropped any fraction, so 1,500 ms becomes 1 s; the int cast
        // keeps that seconds value for the four bytes Set SEL Time expects.
        byte[] byte4 = new byte[4];
        ByteUtility.intTo4Bytes(byte4, 0, (int) time);

        IPMIMessage resMessage = setSELTimeCommand(byte4);
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                return true;
            }else{
                MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute Set SEL Time");
            return false;
        }
    }

    /**
     *  clear all SEL
     * @return
     */
    public boolean clearSEL(){
        // Clear SEL needs a fresh reservation; without one the method stops and returns false.
        byte[] reservationID = getSELReservationID();
        if (reservationID == null)
            return false;
        // ‘erase’ (i.e., initiate erasure if log is empty)
        byte action = (byte) 0xAA;
        
        IPMIMessage resMessage = clearSELEntryCommand(reservationID,action);
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                return true;
            }else{
                MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute Clear SEL entry");
            return false;
        }
    }

    /**
     * add SEL with customized record data
     * @param record  a 16 bytes byte array that is composed by user
     * @return
     */
    public boolean addSEL( byte[] record ){
        // A nonzero completion code returns false, with 0x80 and 0x81 given their own texts.
        IPMIMessage resMessage = addSELEntryCommand(record);
        if (resMessage != null){
            if (resMessage.completionCode == 0){
                return true;
            }else{
                switch (resMessage.completionCode) {
                    case (byte) 0x80:
                    MessageCenter.getInstance().put(this,"operation not supported for this Record Type");
                    break;

                    case (byte) 0x81:
                    MessageCenter.getInstance().put(this,"cannot execute command, SEL erase in progress");
                    break;

                    default:
                    MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                    break;
                }
                return false;
            }

        }else{
            MessageCenter.getInstance().put(this,"Can't execute Add SEL Time");
            return false;
        }
    }

    /**
     * Test driver: logs into the BMC named by the bmc.ip system property, loads SDRs, adds one
     * hand-built record, then prints the log entry count.
     */
    public static void main_addsel( String[] args ) {

        IPMIInterfaceConfig rmcpConfig = new IPMIInterfaceConfig();
        rmcpConfig.setIp(System.getProperty("bmc.ip"));
        rmcpConfig.setUserName("ADMIN");
        rmcpConfig.setPassword("ADMIN");
        rmcpConfig.setPrivilege((byte) 4);

        ISessionController rmcp = IPMIVersion.getSessionController(rmcpConfig);

        // channel
        IPMISELCommand ipmiSELCommand =new IPMISELCommand(null);
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        // rmcp
        IPMIInterface interfaces = rmcp.startup(rmcpConfig);

        if (interfaces != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");

            // The command objects start with a null interface, so setIPMIInterface must run before
            // any command is sent.
            ipmiSELCommand.setIPMIInterface(interfaces);
            ipmiSDRCommand.setIPMIInterface(interfaces);

            // get SDR
            SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
            // SDRs are loaded before the SEL work, using the record count from the repository
            // info.
            if (sdrInfo != null)
                ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
            
            // add sel
            byte[] record = new byte[] {3 , 0,2,0x11, -84, -53, 0x43, 0x20,
                        0, 4,4,0xc,
                        0x01,0x54,0,0x12};
            
            boolean result = ipmiSELCommand.addSEL(record);
            if (result){
                System.out.println("Add SEL ok");
            }else{
                System.out.println("add SEL failed");
            }

            // get sel 
            SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
            if (selInfo != null)
                System.out.println("log entrys after add = " + selInfo.getLogEntries() );

            
            // closeSession runs only when startup returned an interface.
            rmcp.closeSession();
        }else {
            MessageCenter.getInstance().put("Network error");
        }
    }

    /**
     * Test driver that reads the SEL info and every entry, then posts one tab-separated line per
     * record: timestamp, sensor type, sensor name and event text.
     */
    public static void main_all( String[] args ) {

        IPMIInterfaceConfig rmcpConfig = new IPMIInterfaceConfig();
        rmcpConfig.setIp(System.getProperty("bmc.ip"));
        rmcpConfig.setUserName("ADMIN");
        rmcpConfig.setPassword("ADMIN");
        rmcpConfig.setPrivilege((byte) 4);

        ISessionController rmcp = IPMIVersion.getSessionController(rmcpConfig);

        // channel
        IPMISELCommand ipmiSELCommand =new IPMISELCommand(null);
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        // rmcp
        IPMIInterface interfaces = rmcp.startup(rmcpConfig);

        if (interfaces != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmiSELCommand.setIPMIInterface(interfaces);
            ipmiSDRCommand.setIPMIInterface(interfaces);
            // get SDR
            SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
            if (sdrInfo != null)
                ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
            
            SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
            if (selInfo != null) {
                MessageCenter.getInstance().put(selInfo.toString());
            }

            // get all sel entries
            ArrayList list = selInfo == null ? null : ipmiSELCommand.getSELEntries( selInfo.getLogEntries() );
            // A null list and an empty list are both reported as a failed read.
            if (list != null && list.size() != 0){
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    SELRecord item = (SELRecord) iter.next();

                    String msg = ByteUtility.fourByteToDate( item.getTimeStamp() ) + "\t";

                    msg += GlobalDefine.getSensorType(item.getSensorType() & 0xff);
                    msg += "\t";
                    // Names are looked up by the unsigned sensor number as a decimal string, so
                    // byte 0xFF gives key "255"; a number missing from the map is printed as null.
                    msg += SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff));
                    msg += "\t";
                    // Only the low nibble of event data 1 is passed, so 0x57 becomes 0x07.
                    msg += GlobalDefine.getEventType(item.getEventType(), item.getSensorType(), (byte)(item.getEventData1() & 0x0F )) ;

                    MessageCenter.getInstance().put(msg);
                }

            }else{
                MessageCenter.getInstance().put("get sel entry failed");
            }

            rmcp.closeSession();
        }else {
            MessageCenter.getInstance().put("Network error");
        }
    }


    /**
     * Stress driver: removes the MessageCenter observers, then runs getSELTest 100,000 times, each
     * run with its own session.
     */
    public static void main(String[] args) {
MessageCenter.getInstance().deleteObservers();
        for (int i=0  ;i< 100000; i++ ){
System.out.println("i =" + i);
        
            getSELTest();
            if ( i %1000 == 0 ){
            }
        }
    }

    /**
     * Same steps as main_all; each call builds a new config, session and set of command objects,
     * and closes the session at the end.
     */
    public static void getSELTest() {

        IPMIInterfaceConfig rmcpConfig = new IPMIInterfaceConfig();
        rmcpConfig.setIp(System.getProperty("bmc.ip"));
        rmcpConfig.setUserName("ADMIN");
        rmcpConfig.setPassword("ADMIN");
        rmcpConfig.setPrivilege((byte) 4);

        ISessionController rmcp = IPMIVersion.getSessionController(rmcpConfig);

        // channel
        IPMISELCommand ipmiSELCommand =new IPMISELCommand(null);
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        // rmcp
        IPMIInterface interfaces = rmcp.startup(rmcpConfig);

        if (interfaces != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmiSELCommand.setIPMIInterface(interfaces);
            ipmiSDRCommand.setIPMIInterface(interfaces);
            // get SDR
            SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
            if (sdrInfo != null)
                ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());

            SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
            if (selInfo != null) {
                MessageCenter.getInstance().put(selInfo.toString());
            }

            // get all sel entries
            ArrayList list = selInfo == null ? null : ipmiSELCommand.getSELEntries( selInfo.getLogEntries() );
            if (list != null && list.size() != 0){
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    SELRecord item = (SELRecord) iter.next();

                    String msg = ByteUtility.fourByteToDate( item.getTimeStamp() ) + "\t";

                    msg += GlobalDefine.getSensorType(item.getSensorType() & 0xff);
                    msg += "\t";
                    msg += SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff));
                    msg += "\t";
                    msg += GlobalDefine.getEventType(item.getEventType(), item.getSensorType(), (byte)(item.getEventData1() & 0x0F )) ;

                    MessageCenter.getInstance().put(msg);
                }

            }else{
                MessageCenter.getInstance().put("get sel entry failed");
            }

            rmcp.closeSession();
        }else {
            MessageCenter.getInstance().put("Network error");
        }
    }

}
