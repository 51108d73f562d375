/*
 * Sends the IPMI SDR repository commands (info, reserve, get, add, delete, clear) and Get Sensor
 * Reading to a BMC through the inherited ipmiInterface. Each *Command method only builds a request
 * and returns the raw reply, or null when none arrives. The wrappers above them check the
 * completion code, post any failure to MessageCenter and return null, false or -1. Delete, clear
 * and both repository walks first take a reservation ID from ReserveSDR and pass it in their
 * requests. getSDRs follows next-record IDs from 0000h and assembles each record from three
 * partial reads for SDRRecord.fromRaw; getSDRsEx also files the records by sensor number, and
 * getNMSDR walks record headers looking for the Node Manager record.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class IPMISDRCommand extends IPMICommand {

    public IPMISDRCommand(IPMIInterface ipmiInterface)
    {
        super(ipmiInterface);
    }

    public IPMIMessage getSDRRepositoryInfoCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        // 28h is the netFnLun byte of the storage net function (0Ah shifted left two bits, LUN 0)
        // and 20h the command; the sensor reading request below uses 10h in the same way.
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x20, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * Delete SDR request data is the two reservation ID bytes, then the two record ID bytes; both
     * arrays need at least two bytes or arraycopy throws.
     */
    public IPMIMessage deleteSDRCommand(byte[] reservationID, byte[] recordID)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[4];
        System.arraycopy(reservationID,0,data,0,2);
        System.arraycopy(recordID,0,data,2,2);

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x26, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * Clear SDR Repository request data is the reservation ID, the ASCII confirmation 'C','L','R',
     * then the action byte; clearSDR sends both actions.
     */
    public IPMIMessage clearSDRCommand(byte[] reservationID, byte cmd)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[6];
        System.arraycopy(reservationID,0,data,0,2);
        data[2] = (byte) 'C';
        data[3] = (byte) 'L';
        data[4] = (byte) 'R';
        data[5] = cmd; //0xAA to start erasure, 0x00 to get status

        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x27, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * The caller's bytes go out unchanged as the whole Add SDR request data; nothing here frames
     * or checks them.
     */
    public IPMIMessage addSDRCommand(byte[] data)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x24, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * Reserve SDR Repository takes no request data; the callers copy the first two reply bytes as
     * the reservation ID.
     */
    public IPMIMessage ReserveSDR()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[0];
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x22, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * The reply data starts with the next record's ID (2 bytes, FFFFh after the last), followed by
     * the requested record bytes, which is why every caller copies record bytes from index 2.
     */
    public IPMIMessage getSDRCommand(byte[] reservationID, byte[] recordID, byte offset, byte bytesToRead)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[6];
        System.arraycopy(reservationID, 0, data, 0, 2);
        System.arraycopy(recordID, 0, data, 2, 2);
        //selected + reservationID
        //next record ID
        //offset
        //bytesToRead
        data[4] = offset;
        data[5] = bytesToRead;
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x23, data);
        
        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * Get Sensor Reading for one sensor number; getSensorReading keeps the first reply byte,
     * getFullSensorValue the whole reply.
     */
    public IPMIMessage getSensorReadingCommand(byte sensorNumber)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = sensorNumber;

        ipmiMessage.setCommandAndData((byte) 0x10, (byte) 0x2D, data);

        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * Completion code 81h gets its own message, any other non-zero code is described by
     * GlobalDefine, and a missing reply gives null as well.
     */
    public SDRInfo getSDRRepositoryInfoModal()
    {
        IPMIMessage resMessage = this.getSDRRepositoryInfoCommand();
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return SDRInfo.fromRaw(resMessage.data);
            }
            else if(resMessage.completionCode == 0x81)
            {
                MessageCenter.getInstance().put(this, "cannot execute command, SEL erase in progress");
                return null;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute get SDR repository info");
            return null;
        }
    }

    /**
     * Returns the whole reply data, not just two bytes. Null on any failure, which makes every
     * caller here give up before sending anything else.
     */
    public byte[] getSDRReservationID()
    {
        IPMIMessage resMessage = this.ReserveSDR();

        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return resMessage.data;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute Get Reserve SDR ID");
            return null;
        }
    }
    /**
     * Starts an erase (action AAh), then polls its status (action 00h) once a second, up to 20
     * times, so the wait is about 20 s plus round trips. True only when a poll's first reply byte
     * is 01h; false on a failed reservation, a failed or unanswered poll, or when the 20 polls end
     * without 01h.
     */
    public boolean clearSDR()
    {
        byte initErease = (byte) 0xAA;
        byte getStatus = (byte) 0x00;

        byte[] reservationID = this.getSDRReservationID();
        if (reservationID == null)
        {
            return false;
        }
        // Only this first request posts its own failure message; a failed or unanswered status
        // request inside the loop returns false without posting one.
        IPMIMessage resMessage = this.clearSDRCommand(reservationID, initErease);

        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                for (int i=0;i<20;i++)//20*1=20S
                {
                    try
                    {
                        // An interrupt only prints here and the loop goes on, so the poll count
                        // still bounds the wait; the thrown exception clears the thread's
                        // interrupt status and it is not set again.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex)
                    {
                        System.out.println(ex.getStackTrace());
                    }
                    // A new reservation is taken before every status request.
                    reservationID = this.getSDRReservationID();
                    if (reservationID == null)
                    {
                        return false;
                    }
                    resMessage = this.clearSDRCommand(reservationID, getStatus);
                    // With completion code 0, any status byte other than 01h keeps the loop
                    // polling.
                    if (resMessage != null && resMessage.completionCode == 0x00)
                    {
                        if (resMessage.data[0] == 0x01)
                        {
                            return true;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                return false;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
    }

    /**
     * True only on completion code 0; the record passes unchanged to addSDRCommand.
     */
    public boolean addSDR(byte[] data)
    {
        IPMIMessage resMessage = addSDRCommand(data);
        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
    }

    /**
     * Takes its own reservation, so no earlier call is needed; true only on completion code 0.
     */
    public boolean deleteSDR(int recordID)
    {
        byte[] recordIDBytes = new byte[2];
        ByteUtility.intTo2Bytes(recordIDBytes, 0, recordID);
        byte[] reservationID = this.getSDRReservationID();
        if (reservationID == null)
        {
            return false;
        }
        IPMIMessage resMessage = this.deleteSDRCommand(reservationID,recordIDBytes);

        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return true;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return false;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
    }

    /**
     * This function is used to get sensor's information from SDR repository.
     * @param length Max record number in SDR repository.
     */
    public ArrayList getSDRs(int length)
    {
        // Records are added in the order they are read. A record whose reads fail is left out, so
        // the list may be shorter than length or empty; it is null only when no reservation is
        // granted.
        ArrayList list = new ArrayList();
        // Record ID 0000h asks for the first record; after each fully read record it becomes the
        // next record ID from the first reply.
        byte[] recordID = new byte[2];
        byte offset = 0;
        // Three reads of 22, 22 and 20 bytes at offsets 0, 22 and 44 fill bytes 0-21, 22-43 and
        // 44-63 of the 64-byte buffer.
        byte byteToRead = 22;
        byte[] reservationID = this.getSDRReservationID();
        if (reservationID == null)
        {
            return null;
        }

        // length counts passes, not records. Nothing checks for the FFFFh end marker, and a failed
        // pass leaves recordID unchanged, so the next pass asks for the same record again.
        // testGetSDRs passes the record count from getSDRRepositoryInfoModal.
        for (int i=0;i<length;i++)
        {
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            IPMIMessage resMessage = this.getSDRCommand(reservationID, recordID, offset, byteToRead);
            if (resMessage != null)
            {
                if (resMessage.completionCode == 0)
                {
                    byte[] bytes = null;
                    bytes = new byte[64];
                    // Skips the two next-record-ID bytes, so the first reply's data needs at least
                    // 24 bytes.
                    System.arraycopy(resMessage.data, 2, bytes, 0, byteToRead);

                    // Both later reads go out before either reply is checked.
                    IPMIMessage resMessage2 = this.getSDRCommand(reservationID, recordID, byteToRead, byteToRead);
                    IPMIMessage resMessage3 = this.getSDRCommand(reservationID, recordID, (byte)(byteToRead*2), (byte)20);

                    if (resMessage2 != null && resMessage2.completionCode == 0)
                    {
                        // Copies however many record bytes the reply holds past its two-byte next
                        // record ID.
                        System.arraycopy(resMessage2.data, 2, bytes, byteToRead, resMessage2.data.length - 2);

                        if (resMessage3 != null && resMessage3.completionCode == 0)
                        {
                            System.arraycopy(resMessage3.data, 2, bytes, byteToRead*2, resMessage3.data.length - 2);
                        }
                        else
                        {
                            MessageCenter.getInstance().put(this, "3nd Get SDR error:" + (resMessage3 != null ? GlobalDefine.getCompletionCodeString(resMessage3.completionCode) : "no response"));
                            // continue skips both the list add and the recordID advance below.
                            continue;
                        }
                    }
                    else
                    {
                        MessageCenter.getInstance().put(this, "2nd Get SDR error:" + (resMessage2 != null ? GlobalDefine.getCompletionCodeString(resMessage2.completionCode) : "no response"));
                        continue;
                    }

                    // Advancing only after all three reads succeed keeps a failed record from
                    // being passed over.
                    System.arraycopy(resMessage.data, 0, recordID, 0, 2);

                    // fromRaw always receives all 64 bytes, zero wherever the replies filled
                    // nothing.
                    list.add(SDRRecord.fromRaw(bytes));

                }
                else
                {
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                }
            }
            else
            {
                MessageCenter.getInstance().put(this, "Can't execute Get SDR");
                // A missing reply ends the walk, returning the records read so far.
                break;
            }
        }

        return list;
    }

    /**
     * getSDRs, also keeping each record in SDRRecord.sensorNumberToSDRRecord.
     */
    public ArrayList getSDRsEx(int length)
    {
        ArrayList list = getSDRs(length);
        // The key is the sensor number as an unsigned decimal string: sensor byte 9Ah (-102
        // signed) gives "154". A later record with the same sensor number replaces the earlier one
        // in the map.
        for (Object sdr : list)
            SDRRecord.sensorNumberToSDRRecord.put("" + (((SDRRecord) sdr).getSensorNumber() & 0xFF), sdr);
        return list;
    }

    /**
     * The Intel Node Manager discovery record of the repository, or null when it holds none (or
     * cannot be read). Reads the five header bytes of each record, and 16 bytes of a C0h record.
     */
    public SDRRecordC0h_NMOEMSDR getNMSDR()
    {
        byte[] reservationID = this.getSDRReservationID();
        // A null reservation skips the loop and gives null. The walk ends when both ID bytes are
        // FFh, which their AND tests: FFh & 00h is 00h and keeps it going.
        byte[] recordID = new byte[2];
        // The last record's next record ID is FFFFh.
        while (reservationID != null && (recordID[0] & recordID[1]) != (byte) 0xFF)
        {
            // Reading five bytes makes the reply the 2-byte next ID plus the record header, so
            // data[5] is the record type and data[6] the count of bytes after the header; a failed
            // or short reply ends the search with null.
            IPMIMessage header = this.getSDRCommand(reservationID, recordID, (byte) 0, (byte) 5);
            if (header == null || header.completionCode != 0 || header.data.length < 7)
            {
                return null;
            }
            // A C0h record with at least 11 body bytes has at least 16 bytes in all (5 header +
            // 11), which the next read fetches from offset 0.
            if (header.data[5] == (byte) 0xC0 && (header.data[6] & 0xFF) >= 11)
            {
                IPMIMessage record = this.getSDRCommand(reservationID, recordID, (byte) 0, (byte) 16);
                if (record != null && record.completionCode == 0 && record.data.length >= 14)
                {
                    // The record bytes, header included, go to the constructor; isNMOEMSDR rejects
                    // other C0h records, and the walk then moves on.
                    SDRRecordC0h_NMOEMSDR sdr = new SDRRecordC0h_NMOEMSDR(Arrays.copyOfRange(record.data, 2, record.data.length));
                    if (sdr.isNMOEMSDR())
                    {
                        return sdr;
                    }
                }
            }
            // The header reply's next ID advances the walk past every record, matched or not.
            System.arraycopy(header.data, 0, recordID, 0, 2);
        }
        return null;
    }

    /**
     * Returns the raw first reply byte; testGetSDRs turns it into a value with
     * SDRRecord.calSensorReading. The failure value -1 is the same byte as a reading of FFh.
     */
    public byte getSensorReading(byte sensorNumber)
    {
        IPMIMessage resMessage = this.getSensorReadingCommand(sensorNumber);

        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                return resMessage.data[0];
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return -1;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Reading");
            return -1;
        }
    }

    /**
     * Returns a copy of the whole reply, including the bytes after the reading; null on failure.
     */
    public byte[] getFullSensorValue(byte sensorNumber)
    {
        IPMIMessage resMessage = this.getSensorReadingCommand(sensorNumber);

        if (resMessage != null)
        {
            if (resMessage.completionCode == 0)
            {
                byte[] bytes = new byte[resMessage.data.length];
                System.arraycopy(resMessage.data, 0, bytes, 0, bytes.length);
                return bytes;
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
                return null;
            }
        }
        else
        {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Value");
            return null;
        }
    }
    
    /**
     * Logs in over RMCP to the BMC named by the bmc.ip system property, deletes record 12h, prints
     * the result and closes the session. The command object is built without an interface and gets
     * one through setIPMIInterface after startup succeeds.
     */
    public static void testDeleteSDR()
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);

        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        IPMIInterface rmcp = sessionController.startup(config);

        if (rmcp != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
            return;
        }

        ipmiSDRCommand.setIPMIInterface(rmcp);

        boolean result = ipmiSDRCommand.deleteSDR(0x12);
        System.out.println("result =" + result);

        sessionController.closeSession();
    }
    
    /**
     * Runs only testAddSDR.
     */
    public static void main(String args[])
    {
        testAddSDR();
    }
    
    /**
     * Sends each byte array of a serialized Vector through addSDR and prints the index of each one
     * the BMC refuses.
     */
    public static void testAddSDR()
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);

        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        IPMIInterface rmcp = sessionController.startup(config);

        if (rmcp != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
            return;
        }

        ipmiSDRCommand.setIPMIInterface(rmcp);
        
        Vector rawData;
        try
        {
            // The file is read as a serialized Java object; any failure, such as no file or a
            // wrong type, leaves an empty Vector, so nothing is added.
            ObjectInputStream oos = new ObjectInputStream(new FileInputStream("C:\\Temp\\test2.txt"));
            rawData = (Vector) oos.readObject();
            
        }
        catch (Exception ex)
        {
            rawData = new Vector();
        }
        
        System.out.println("rawData.size=" + rawData.size());
        byte[] dat;
        for (int i=0;i<rawData.size();i++)
        {
            dat = (byte[]) rawData.get(i); 
            if (!ipmiSDRCommand.addSDR(dat))
            {
                System.out.println("Failed to add SDR=" + i);
            }
        }
        
        sessionController.closeSession();
    }
    
    /**
     * Same login steps as the other tests, then clearSDR, which can block for about 20 s.
     */
    public static void testClearSDR()
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);

        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        IPMIInterface rmcp = sessionController.startup(config);

        if (rmcp != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
            return;
        }

        ipmiSDRCommand.setIPMIInterface(rmcp);

        boolean result = ipmiSDRCommand.clearSDR();
        System.out.println("result =" + result);

        sessionController.closeSession();
    }
    
    /**
     * Reads every record, takes a reading for each type 1 record, prints the
     * sensorNumberToSensorName map, then deletes record 12h.
     */
    public static void testGetSDRs()
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);

        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        IPMIInterface rmcp = sessionController.startup(config);

        if (rmcp != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
            return;
        }

        ipmiSDRCommand.setIPMIInterface(rmcp);

        SDRInfo sdrInfo = null;
        sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();

        // A null repository info gives a null list, and the loop below then iterates an empty one.
        ArrayList list = sdrInfo == null ? null : ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());

        for (Iterator iter = (list == null ? new ArrayList() : list).iterator(); iter.hasNext(); )
        {
            SDRRecord item = (SDRRecord) iter.next();

            if (item != null && item.getRecordType() == 1)
            {
                // Intrusion and power supply sensors take the full reply through
                // getFullSensorValue; the others take the reading byte, masked to 0-255 before
                // calSensorReading converts it.
                if (item.getSensorType() != SDRRecord.SENSOR_TYPE_INTRUSION && item.getSensorType() != SDRRecord.SENSOR_TYPE_POWER_SUPPLY)
                {
                    byte value = 0x00;
                    value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
                    item.doubleToString(item.calSensorReading(value & 0xFF));
                    item.doubleToString(item.getHiLimit());
                    item.doubleToString(item.getLowLimit());

                    item.getRecordID();

                }
                else
                {
                    ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
                    
                }
            }
            else if (item != null && item.getRecordType() == 3)
            {
            }

        }

        System.out.println("\n=============================================");
        // Prints the static SDRRecord.sensorNumberToSensorName map as key = value lines.
        for (Iterator iter = SDRRecord.sensorNumberToSensorName.keySet().iterator(); iter.hasNext(); )
        {
            Object key = iter.next();
            Object value = SDRRecord.sensorNumberToSensorName.get(key);
            System.out.println(key + " = " + value);
        }
        System.out.println("=============================================\n");
        
        System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        boolean result = ipmiSDRCommand.deleteSDR(0x12);
        System.out.println("result =" + result);
        System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");

        sessionController.closeSession();
    }
}
