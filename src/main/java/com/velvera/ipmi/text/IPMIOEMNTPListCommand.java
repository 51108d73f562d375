/*
 * Prints a table of the current NTP settings. It reads three records through getNTPDateTime:
 * selector 0 for state, time zone and daylight saving, and selectors 1 and 2 for the primary and
 * secondary server names as raw text. isAutoDSTSupport on record 0 chooses between helper-decoded
 * fields and fixed byte offsets. The output is built in one block, so a decoding failure prints
 * only "Failed" with status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPListCommand extends IPMIX10OEMWebSettingAbstractCommand {

    private static final byte NTPSetting = 0;
    private static final byte PrimaryNTP = 1;
    private static final byte SecondaryNTP = 2;


    @Override
    public void runCommand() throws Exception {
        if(!isX10CFGSupported()) {
            MOut.G(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        if(checkIfSWProductKeyNotActivated()) {
            return;
        }

        IPMIOEMWebSettingCommand web = new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

        // All three reads happen before any decoding; an exception from any of them propagates out
        // of runCommand.
        byte out_ntp1[] = web.getNTPDateTime(NTPSetting);
        byte out_primaryNTP[] = web.getNTPDateTime(PrimaryNTP);
        byte out_secondaryNTP[] = web.getNTPDateTime(SecondaryNTP);
        boolean autoDst = web.isAutoDSTSupport(out_ntp1);

        String status = null;
        String timeZone = null;
        String daylightSaving = null;
        String primaryNTP = new String(out_primaryNTP);
        String secondaryNTP = new String(out_secondaryNTP);

        if(autoDst) {
            try {
                status = (web.isNewNTPTimeUpdateWithNTP(out_ntp1)) ? "Enable" : "Disable";
                timeZone = web.getNewNTPTimeZone(out_ntp1);
                daylightSaving = web.isNewNTPAutoDSTEnable(out_ntp1) ? "Yes" : "No";
            } catch (IPMIException ex) {
                MOut.G(this).println("Failed");
                statusCode = 149;
                return;
            }
        } else {
            // Older layout: byte 0 equal to zero means Disable and any other value means Enable.
            // Bytes 1 to 5 hold the zone as text, for example "+0800", which prints as "UTC
            // +0800".
            status = (out_ntp1[0] == 0x00) ? "Disable" : "Enable";
            timeZone = "UTC " + new String(out_ntp1).substring(1, 6);
            // Daylight Saving Time
            daylightSaving = (out_ntp1[6] == 0x01) ? "Yes" : "No";
        }


        StringBuilder sb = new StringBuilder();
        // The label column is 25 wide in auto-DST mode to fit "Auto Daylight Saving Time" (25
        // characters), and 20 otherwise to fit "Secondary NTP Server" (20 characters). Each row
        // ends with the line separator.
        String s = "%-" + (autoDst ? "25s" : "20s") + " : %-60s" + System.lineSeparator();

        // print Status
        sb.append(String.format(s, "NTP State", status));
        // print Time Zone
        sb.append(String.format(s, "Time Zone", timeZone));
        // print Primary NTP
        sb.append(String.format(s, "Primary NTP Server", primaryNTP));
        // print Secondary NTP
        sb.append(String.format(s, "Secondary NTP Server", secondaryNTP));
        // print Daylight Saving Time
        sb.append(String.format(s, (autoDst ? "Auto " : "") + "Daylight Saving Time", daylightSaving));

        // print is used rather than println because every formatted row already ends its own line.
        MOut.G(this).print(sb.toString());
        statusCode = 0;
    }
}
