/*
 * Prints every System Event Log entry with its time, sensor type, sensor name and decoded event
 * text. It reads the SDR repository first, and only uses it to decide whether any sensor is named
 * "CPU Temp", which sets the multiple-CPU flag passed to the event decoder. Sensor names and
 * threshold conversions come from static maps on SDRRecord, keyed by sensor number. Threshold
 * events of fan, voltage and temperature sensors get a converted reading and threshold appended.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class SELListCommand extends SuperBladeCommand
{
    public SELListCommand()
    {
        super();
    }
    
    public void runCommand() throws Exception
    {
        IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
        
        ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        ipmiSDRCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        ipmiOEMCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        // A null product ID becomes two zero bytes, so the event decoder always gets a non-null
        // array.
        byte[] productID = ipmiOEMCommand.getProductID();
        if (productID == null)
            productID = new byte[2];

        MOut.G(this).println("Getting SDR records ...");
        
        SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
        ArrayList sensorList = ipmiSDRCommand.getSDRsEx(sdrInfo.getRecordCount());
        // Stays true unless some SDR is named "CPU Temp" (any case), for example a board with one
        // "CPU Temp" sensor sets it to false.
        boolean isMultipleCPU = true;
        for(int i=0; i<sensorList.size(); i++)
        {
            SDRRecord sdr = (SDRRecord)sensorList.get(i);
            if(sdr.getSensorName().equalsIgnoreCase("CPU Temp"))
                isMultipleCPU = false;
        }
        
        SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
        MOut.G(this).println("Getting SEL records ...");
        // The number of entries requested is the log-entry count from the SEL info read just
        // before.
        ArrayList list = ipmiSELCommand.getSELEntries(selInfo.getLogEntries());
        int count = 0;
        if(list.size() != 0)
        {
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
                SELRecord item = (SELRecord) iter.next();
                ArrayList<String> events = new ArrayList();
                {
                    MOut.G(this).println("------------------------------------------------------------------");
                    // Events are numbered from 1 in log order, so the third record prints
                    // "Event:3".
                    MOut.G(this).print("Event:" + (count + 1));
                    MOut.G(this).print(" Time:" + ByteUtility.fourByteToDateFormat2(item.getTimeStamp()));
                    MOut.G(this).println(" Type:"+ 
                        GlobalDefine.getSensorType(item.getSensorType()&0xff, item.getEventData1() ));
                    
                    // With "-v" as the first parameter, the raw record is printed through
                    // System.out rather than MOut.
                    if(parameters  != null && 
                       parameters.length >= 1 &&
                       parameters[0].equals("-v"))
                        System.out.println(item.toString());
                    // The sensor type is masked to 0–255 so 0xC1–0xC5 compare as unsigned, for
                    // example a byte of -63 becomes 0xC1 and passes.
                    if((item.getSensorType()&0xff) >= 0xC1 && (item.getSensorType()&0xff) <= 0xC5)
                    {
                        // These signed bytes equal 0xC0, 0xC1, 0xC2 and 0xC3. For them the sensor
                        // number is appended, printed as a signed byte, so 0xF0 prints as -16.
                        if(item.getEventData1() == -64 ||
                           item.getEventData1() == -63 ||
                           item.getEventData1() == -62 ||
                           item.getEventData1() == -61 )
                        {
                            MOut.G(this).print(GlobalDefine.getSensorType(item.getSensorType()&0xff, item.getEventData1())+" "+
                                          (byte)(item.getSensorNumber() & 0xff));                            
                        }
                        else
                        {
                            MOut.G(this).print(GlobalDefine.getSensorType(item.getSensorType()&0xff, item.getEventData1()));
                        }
                    }
                    else
                    {
                        
                        // Keys are the unsigned sensor number as a decimal string, for example
                        // sensor byte 0x8A looks up "138".
                        Object sensorName =  SDRRecord.sensorNumberToSensorName.get("" + (item.getSensorNumber() & 0xff));
                        if (sensorName != null)
                            MOut.G(this).print(sensorName.toString());
                        else
                            MOut.G(this).print("#0x" + ByteUtility.byteToHex(item.getSensorNumber()));                        
                    
                    }
                    
                    // calculation
                    String reading = "";
                    // Only event type 0x01 gets a numeric reading. Event data 2 is converted as
                    // the reading and event data 3 as the threshold, both through the matching SDR
                    // record's calSensorReading.
                    if (item.getEventType() == 0x01)
                    {
                        int offset = item.getEventData1() & 0x0f;
                        SDRRecord sdrRecord = (SDRRecord)SDRRecord.sensorNumberToSDRRecord.get(""+(item.getSensorNumber()& 0xff));
                        if(sdrRecord !=null)
                        {
                            // reading is the actual value
                            double readingValue = sdrRecord.calSensorReading(item.getEventData2()& 0xff);
                            double threshold = sdrRecord.calSensorReading(item.getEventData3()& 0xff);
                                // Fans are truncated to whole RPM, while voltage and temperature
                                // use two decimals, so 12.0 prints as "12.00". Sensor types other
                                // than these three add nothing to the reading.
                                if(item.getSensorType() == SDRRecord.SENSOR_TYPE_FAN)
                                {
                                    reading += "\nReading = "+(int)readingValue+" RPM"+", Threshold = "+(int)threshold+" RPM";
                                }
                                else if(item.getSensorType() == SDRRecord.SENSOR_TYPE_VOLTAGE)
                                {
                                    reading += "\nReading = "+String.format("%3.2f", readingValue)+" V"+
                                                  ", Threshold = "+String.format("%3.2f", threshold)+" V";
                                }
                                else if(item.getSensorType() == SDRRecord.SENSOR_TYPE_TEMPERATURE)
                                {
                                    reading += "\nReading = "+String.format("%3.2f", readingValue)+" C"+
                                                     ", Threshold = "+String.format("%3.2f", threshold)+" C";
                                }
                        }
                    }
                    // The event direction and event type are ORed into one byte for the decoder,
                    // followed by the appended reading text, which is empty when there is none.
                    MOut.G(this).println("  " + 
                            GlobalDefine.getEventType(
                                    (byte)(item.getEventDir() | item.getEventType()), 
                                    item.getSensorType(), item.getEventData1(), item.getEventData2(), item.getEventData3(), productID, item.getSensorNumber(), isMultipleCPU) + reading);
                    
                }
                count++;
            }
        }
        else
        {
            // An empty log still finishes with status 0.
            MOut.G(this).println("SEL empty");
        }     

        statusCode = 0;
    }

}
