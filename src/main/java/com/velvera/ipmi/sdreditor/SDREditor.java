/*
 * Starts the SDR editor in one of three modes, chosen by how many arguments there are. No
 * arguments opens the login dialog, eight run a headless update, and one prints the version or the
 * usage text. The headless path runs from runSDRUpdate through Processor session setup and
 * authentication into updateSDR. updateSDR parses the SDR text file into 64-byte records, clears
 * the server's repository and then adds each record in file order. Most failures print a message
 * and end the JVM with System.exit(0); a failed clear instead closes the session and returns.
 */
package com.velvera.ipmi.sdreditor;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The starter of this program.
 *
 */
public class SDREditor {

    public SDREditor() {
    }

    /**
     * The main entry of the program.
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            LoginDlg d = new LoginDlg();
            d.setSize(310, 140);
            d.setVisible(true);
        } else if (args.length == 8) {
            // Eight arguments are read as four flag/value pairs. Nothing checks that each of the
            // four flags actually appears.
            runSDRUpdate(args);
        } else if (args.length == 1) {
            if (args[0].equals("-version") || args[0].equals("-v")) {
                System.out.println("IPMI SDR Editor " + Processor.getVersion() + " - Example Hardware Co.");
            } else {
                usage();
            }
        } else {
            usage();
        }
    }

    /**
     * Update the SDR from a file.
     *
     * @param args String[]
     */
    private static void runSDRUpdate(String[] args) {
        String ip = "";
        String u = "";
        String p = "";
        String f = "";
        // Steps by two so that args[i] is a flag and args[i + 1] is its value. A repeated flag
        // keeps its last value, and a flag that never appears leaves its variable as an empty
        // string.
        for (int i = 0; i < args.length; i += 2) {
            if (args[i].equals("-ip")) {
                ip = args[i + 1];
            } else if (args[i].equals("-u")) {
                u = args[i + 1];
            } else if (args[i].equals("-p")) {
                p = args[i + 1];
            } else if (args[i].equals("-f")) {
                f = args[i + 1];
            } else {
                System.out.println("Unknown command: " + args[i]);
                // An unknown flag prints the usage text and stops the JVM, even though the exit
                // status is 0.
                usage();
                System.exit(0);
            }
        }
        if (!Processor.isIPAddress(ip)) {
            System.out.println(ip + " is not a valid IP address!");
            System.exit(0);
        }
        Processor p1 = new Processor(ip);
        // The order is fixed: open a session, then authenticate, and only then touch the
        // repository.
        if (p1.getSession())  {
            if (p1.getAuthentication(u, p)) {
                updateSDR(p1, f);
            } else {
                // After a failed login, the last MessageCenter message picks the text. If "0Dh"
                // appears after its first character the username is blamed; otherwise the password
                // is.
                if (MessageCenter.getInstance().getMessage().indexOf(
                            "0Dh") > 0) {
                    System.out.println(
                            "Username is not valid! Please make sure you enter a valid username\n" +
                            "that has the adminstration privilege.");
                } else {
                    System.out.println("Incorrect password!");
                }
            }
        } else {
            System.out.println("Can not establish an IPMI session! Is IP address correct?");
        }
    }

    /**
     * Write SDR to the server.
     *
     * @param p Processor
     * @param f String
     */
    private static void updateSDR(Processor p, String f) {
        int j = 0;
        File file = new File(f);
        if (!file.exists()) {
            System.out.println(f + " does not exist!");
            System.exit(0);
        }

        Vector<byte[]> rawData;
        try {
            // The file holds the record count on its first line, then one line per record of
            // decimal integers separated by ';'.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // A missing or non-numeric first line throws here. If the file has fewer record lines
            // than the count, readLine returns null and the tokenizer throws. Both cases land in
            // the catch below.
            int size = (new Integer(line)).intValue();
            rawData = new Vector<byte[]>(size);
            for (int i = 0; i < size; i++) {
                line = reader.readLine();
                // Each record is a fixed 64-byte array. A line with fewer tokens leaves trailing
                // zeros; one with more than 64 overruns temp, and the exception is reported as an
                // unreadable file.
                byte[] temp = new byte[64];
                StringTokenizer token = new StringTokenizer(line, ";");
                while (token.hasMoreTokens()) {
                    // byteValue keeps the low 8 bits, so "200" becomes -56. This reverses the
                    // unsigned form that SDRTable.saveSDR writes.
                    temp[j] = (new Integer(token.nextToken()).byteValue());
                    j++;
                }
                rawData.add(temp);
                // j indexes within one record, so it restarts at 0 for the next line.
                j = 0;
            }
            reader.close();
        } catch (Exception ex) {
            // The assignment only satisfies Java's definite-assignment rule, because System.exit
            // follows.
            rawData = new Vector<byte[]>();
            System.out.println("Can not open the file:" + file.getPath());
            System.exit(0);
        }
        // The whole repository is cleared before anything is added. The server holds exactly the
        // file's records only if every add succeeds; a failed add exits with the earlier records
        // already stored.
        if (p.clearSDR()) {
            for (int i = 0; i < rawData.size(); i++) {
                byte[] data = rawData.get(i);
                if (!p.addSDR(data)) {
                    // i is the record's zero-based position in the file, not an ID read from its
                    // bytes.
                    System.out.println("Failed to load SDRID: " + i);
                    System.exit(0);
                }
            }
        } else {
            System.out.println(MessageCenter.getInstance().getMessage());
            p.closeSession();
            return;
        }
        System.out.println("The SDR was loaded Successful!");
        // The session is closed after every record has been added, or above when clearing fails.
        p.closeSession();
    }

    /**
     * Print the command line usage.
     */
    private static void usage() {
        System.out.println("Usage: SDREditor -ip 192.168.1.115 -u ADMIN -p ADMIN -f C:\\temp\\SDR.txt");
        System.out.println("-ip\tThe IP address of a computer to connect.");
        System.out.println("-u\tA valid username which has the administration privilege.");
        System.out.println("-p\tPassword.");
        System.out.println("-f\tThe SDR to be loaded.");
        System.out.println("-v (-version)\tShow version number.");
    }

    /**
     * Reads a Java-serialized Vector of raw records from a fixed path, decodes each with
     * SDRRecord.fromRaw and prints it. Any read failure yields an empty vector, so only the size
     * line is printed.
     */
    private static void test3() {
        Vector<byte[]> rawData;
        try {
            ObjectInputStream ois = new ObjectInputStream(new
                    FileInputStream("C:\\Temp\\test2.txt"));
            rawData = (Vector) ois.readObject();
        } catch (Exception ex) {
            rawData = new Vector<byte[]>();
        }
        System.out.println("rawData.size=" + rawData.size());
        for (int i = 0; i < rawData.size(); i++) {
            SDRRecord item = SDRRecord.fromRaw(rawData.get(i));
            if (item != null) {
                System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                System.out.println("i=" + i + "\n" + item.toString());
                System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
            } else {
                System.out.println("Item is null!");
            }
        }
    }

    /**
     * Prints the same per-record dump as test3, but from a live server reached through Processor
     * at the host given by the bmc.ip system property. The results of getSession and
     * getAuthentication are ignored.
     */
    private static void test2() {
        Processor p = new Processor(System.getProperty("bmc.ip"));
        p.getSession();
        p.getAuthentication("ADMIN", "ADMIN");
        p.getSDRInfo();
        p.getSDRRecord();
        Vector<?> raws = p.getRawData();
        new IPMISDRCommand(null);
        System.out.println("raws Size=" + raws.size());
        for (int i = 0; i < raws.size(); i++) {
            SDRRecord item = SDRRecord.fromRaw(
                    (byte[])raws.get(i));
            if (item != null) {
                System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                System.out.println("i=" + i + "\n" + item.toString());
                System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
            } else {
                System.out.println("Item is null!");
            }
        }
    }

    /**
     * Talks to the server through the lower-level IPMI classes rather than Processor. It logs in,
     * reads the repository info, fetches that many records, prints one reading per sensor, then
     * dumps the sensor-number map.
     */
    public static void test() {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 4);
        ISessionController sessionController = IPMIVersion.getSessionController(
                config);

        IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);

        // startup returns null on failure, which selects the "Network error" branch.
        IPMIInterface rmcp = sessionController.startup(config);
        if (rmcp != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmiSDRCommand.setIPMIInterface(rmcp);

            SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
            if (sdrInfo != null) {
                System.out.println("\n=============================================");
                MessageCenter.getInstance().put(sdrInfo.toString());
                System.out.println("=============================================\n");
            }

            // A null sdrInfo gives a null list, which the loop replaces with an empty one.
            ArrayList<?> list = sdrInfo == null ? null : ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());

            String reading, hi, low;
            for (Iterator<?> iter = (list == null ? new ArrayList<Object>() : list).iterator(); iter.hasNext(); ) {
                SDRRecord item = (SDRRecord) iter.next();
                // Intrusion and power-supply sensors are printed as the hex of their full sensor
                // value. All other sensors get a converted reading and their limits.
                if (item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION
                        || item.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY) {
                    byte[] value = ipmiSDRCommand.getFullSensorValue(item.
                            getSensorNumber());
                    if (value != null) {
                        System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        System.out.println("Record type=" + item.getRecordType());
                        String status = item.getSensorName() + ",\t" +
                                        "status = " +
                                        ByteUtility.bytesToHex(value);
                        System.out.println(status);
                        System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
                    }
                } else {
                    byte value = 0;
                    value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
                    // The & 0xff turns the signed byte into 0..255 before conversion, so a raw -1
                    // is passed as 255.
                    reading = item.doubleToString(item.
                            calSensorReading( (int) value & 0xff));
                    hi = item.doubleToString(item.getHiLimit());
                    low = item.doubleToString(item.getLowLimit());
                    int recordID = item.getRecordID();
                    System.out.println("\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    System.out.println("Record type=" + item.getRecordType());
                    String status = "ID=" + recordID + ", " + item.getSensorName() +
                                    ",\t" + "value =" +
                                    reading + "(" + item.getUnit() +
                                    "),\t Low = " + low + ",\t Hi = " +
                                    hi + ",\t rawValue = " +
                                    value;

                    System.out.println(status);
                    System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n");
                }
            }
            System.out.println("\n=============================================");
            for (Iterator<?> iter = SDRRecord.sensorNumberToSensorName.keySet().
                    iterator(); iter.hasNext(); ) {
                Object item = iter.next();
                Object value = SDRRecord.sensorNumberToSensorName.
                               get(item);
                System.out.println(item + " = " + value);
            }
            System.out.println("=============================================\n");
            // closeSession is reached only when startup succeeded.
            sessionController.closeSession();
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }
}
