/*
 * Implements IPMIInterface over the local KCS path by calling native methods from the
 * KCSNativeMethod library. initialize must run first, because it loads the library behind every
 * native method. send and drop then pass the request's netFnLun, command and data to
 * executeCommand, and send fetches the reply bytes with getResult only when the completion code is
 * zero. The main method is a manual test that uses the same instance for global, LAN, FRU, SDR and
 * SEL commands.
 */
package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * KCS IPMI interface backed by a native library
 */
public class KCS implements IPMIInterface{
    
    /**
     * execute Async command
     * @param netFnLun
     * @param cmd
     * @param data
     * @return
     */
    public native byte executeAsyncCommand(int netFnLun , int cmd, byte[] data);

    /**
     * execute command in sync
     * @param netFnLun
     * @param cmd
     * @param data
     * @return
     */
    public native byte executeCommand(int netFnLun , int cmd, byte[] data);
    /**
     * get result
     * @return
     */
    public native byte[] getResult();

    public native int getResultLength();

    /**
     * initialize
     * @param config
     */
    public void initialize(IPMIInterfaceConfig config) {
        // config is not read; calling any native method before this load throws
        // UnsatisfiedLinkError.
        System.loadLibrary("KCSNativeMethod");
    }
    /**
     * send a IPMIMessage to driver
     * @param ipmiMessage
     * @return
     */
    public IPMIMessage send(IIPMIMessage ipmiMessage) {
        // The cast assumes an IPMIMessage; any other IIPMIMessage type throws ClassCastException.
        IPMIMessage anIPMIMessage = (IPMIMessage) ipmiMessage;
        
        byte completeCode = executeCommand(anIPMIMessage.netFnLun, anIPMIMessage.cmd, anIPMIMessage.data);
        
        IPMIMessage resIPMIMessage = new IPMIMessage();
        // Reply data is fetched only on completion code 0; on failure, data keeps whatever a new
        // IPMIMessage holds.
        if (completeCode == 0){
            resIPMIMessage.data = getResult();
        }
        resIPMIMessage.completionCode = completeCode;
        // A new message is always returned and never null, so the null-reply branches in the
        // command classes are not reached through this interface.
        return resIPMIMessage;
    }
    /**
     * send a IPMIMessage to driver without response
     * @param ipmiMessage
     */
    public void drop(IIPMIMessage ipmiMessage) {
        IPMIMessage anIPMIMessage = (IPMIMessage) ipmiMessage;
        // The completion code and any reply data are discarded.
        executeCommand(anIPMIMessage.netFnLun, anIPMIMessage.cmd, anIPMIMessage.data);
    }

    //  test
    public static void main(String[] args) {
        // Test driver run on the managed host itself; no session or config is needed, so
        // initialize gets null.
        KCS kcs =new KCS();
        kcs.initialize(null);

        // global
        IPMIGlobalCommand ipmiGlobalCommand =new IPMIGlobalCommand(kcs);
        DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
        ACPIInfo acpiInfo = ipmiGlobalCommand.getACPI();
        MessageCenter.getInstance().put(deviceInfo.toString());
        MessageCenter.getInstance().put( acpiInfo.getDeviceStateInfo() );
        MessageCenter.getInstance().put( acpiInfo.getSystemStateInfo() );
        //LAN
        IPMILanCommand ipmiLanCommand = new IPMILanCommand(kcs);
        String ip = ipmiLanCommand.getIP();
        if ( ip != null  )
            MessageCenter.getInstance().put("IP = "+ ip);

        String mac = ipmiLanCommand.getMAC();
        if ( mac != null  )
            MessageCenter.getInstance().put("MAC = "+ mac);

        String subnetMask = ipmiLanCommand.getSubnetMask();
        if ( subnetMask != null  )
            MessageCenter.getInstance().put("Subnet Mask = "+ subnetMask);

        String getwayIP = ipmiLanCommand.getGatewayIP();
        if ( getwayIP != null  )
            MessageCenter.getInstance().put("Getway IP = "+ getwayIP);

        String getwayMAC = ipmiLanCommand.getGatewayMAC();
        if ( getwayMAC != null  )
            MessageCenter.getInstance().put("Getway MAC = "+ getwayMAC);

        String communityString = ipmiLanCommand.getCommunityString();
        if ( communityString != null  )
            MessageCenter.getInstance().put("Community String = "+ communityString);

        int numberOfDestination = ipmiLanCommand.getNumberOfDestination();
MessageCenter.getInstance().put("Number of Destination = "+ numberOfDestination);

        // Destination indexes run from 0 to the count minus one, each cast to a byte selector.
        for (int j=0 ; j< numberOfDestination ;j++ ){
            String dIP = ipmiLanCommand.getDestinationIP( (byte) j );
            String dMAC = ipmiLanCommand.getDestinationMAC( (byte) j);
            // print
            if ( dIP != null  )
                MessageCenter.getInstance().put("Destination IP address : "+ dIP + ", MAC : " + dMAC );
        }

        // FRU
        IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand(kcs);
        int size = ipmiFRUCommand.getFRUSize();
System.out.println("FRU size =" +size);
        FRUInfo fruInfo = ipmiFRUCommand.getFRUData();
System.out.println(fruInfo.toString());

        // SDR
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(kcs);
        SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
        if (sdrInfo != null) {
            MessageCenter.getInstance().put(sdrInfo.toString());
        }
        ArrayList list = sdrInfo == null ? null : ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
        Iterator iter = (list == null ? new ArrayList() : list).iterator();
        while (iter.hasNext()) {
            SDRRecord item = (SDRRecord) iter.next();

            // Intrusion and power-supply sensors are read as raw state bytes and printed in hex;
            // every other sensor is read as one byte and converted with the record's scaling.
            if ( item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION || item.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY ){
                byte[] value = ipmiSDRCommand.getFullSensorValue( item.getSensorNumber() );
System.out.println(item.getSensorName() + ",\t" + "status = "+ ByteUtility.bytesToHex( value ) );
                System.out.println(  item.toSensorString() );
            }else {
                byte value = 0;
                value = ipmiSDRCommand.getSensorReading( item.getSensorNumber() );
                // value & 0xff makes the byte unsigned before calSensorReading scales it, so raw
                // -56 becomes 200.
                String reading = item.doubleToString( item.calSensorReading( value & 0xff ) );
                String hi = item.doubleToString( item.getHiLimit() );
                String low = item.doubleToString( item.getLowLimit() );
                System.out.println(item.getSensorName() + ",\t" + "value =" + reading +"(" + item.getUnit() + ")" +",\t"
                        + " Low = " + low + ",\t" + " Hi = " + hi
                        + ",\t" + " rawValue = " + value );
            }
        }

        // Dumps the sensor-number-to-name map that the SEL lines below use for sensor names.
        Iterator iter1 = SDRRecord.sensorNumberToSensorName.keySet().iterator();
        while ( iter1.hasNext()){
            Object item = iter1.next();
            Object value = SDRRecord.sensorNumberToSensorName.get( item );
System.out.println( item + " = " + value );
        }
        // sel
        IPMISELCommand ipmiSELCommand =new IPMISELCommand(kcs);
        // The repository is read again before the SEL section.
        sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
        if (sdrInfo != null)
            ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
        SELInfo selInfo = ipmiSELCommand.getSELInfoModal();

        if (selInfo != null) {
            MessageCenter.getInstance().put(selInfo.toString());
        }
        list = selInfo == null ? null : ipmiSELCommand.getSELEntries( selInfo.getLogEntries() );
        if (list != null && list.size() != 0){
            iter = list.iterator();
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
        // Sets the SEL clock from the current time, then reads it back to show the result.
        boolean result = ipmiSELCommand.setSELTimeByCalendar(Calendar.getInstance());
        if (result){
System.out.println("set sel time ok");
        }else{
System.out.println("set sel time failed");
        }

        String selTime = ipmiSELCommand.getSELTimeWithFormat();
        MessageCenter.getInstance().put("SEL Time =" + selTime);
        
}

}
