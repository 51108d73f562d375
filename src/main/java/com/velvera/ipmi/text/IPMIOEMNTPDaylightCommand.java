/*
 * Shows or sets whether daylight saving applies to the NTP clock. runCommand reads the general NTP
 * record with selector 0, and isAutoDSTSupport on that record picks one of two layouts. The
 * auto-DST layout keeps its flag in byte 3 and is read and written through the
 * isNewNTP/setNewNTPSettings helpers. The older layout keeps the flag in byte 6 and is written
 * back with setNTPDateTime. To set the flag, the command edits the record it just read and sends
 * the whole record back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPDaylightCommand extends IPMIX10OEMWebSettingAbstractCommand {

    /**
     * Selector for the general NTP record, passed to both getNTPDateTime and setNTPDateTime; the
     * other NTP commands use the same value.
     */
    private static final byte NTPSetting = 0;


    @Override
    public boolean preValidate() {
        // A null array means "show". Otherwise only "yes" or "no", in any case, gets through, so
        // runCommand's else-if branches always match one of them.
        if ((this.parameters != null)
                && (!this.parameters[0].equalsIgnoreCase("yes"))
                && (!this.parameters[0].equalsIgnoreCase("no"))) {
            MOut.G(this).println("Parameter error!");
            MOut.G(this).println("Usage: ipmi oem x10cfg ntp daylight [yes|no]");
            return false;
        }
        return true;
    }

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
        byte out_ntp1[] = web.getNTPDateTime(NTPSetting);
        boolean autoDst = web.isAutoDSTSupport(out_ntp1);
        if (this.parameters == null) {
            // show info
            if(autoDst) {
                try {
                    MOut.G(this).println(web.isNewNTPAutoDSTEnable(out_ntp1) ? "Yes" : "No");
                    statusCode = 0;
                } catch (IPMIException ex) {
                    MOut.G(this).println("Failed");
                    statusCode = 149;
                }
            } else {
                // In the older layout, only byte 6 equal to 0x01 prints Yes; any other value
                // prints No.
                MOut.G(this).println(out_ntp1[6] == 0x01 ? "Yes" : "No");
                statusCode = 0;
            }
            return;
        }
        
        // check if locked
        if(checkIfSystemLockdown()) {
            return;
        }
        
        if(autoDst) {
            if (this.parameters[0].equalsIgnoreCase("yes")) {
                // Only byte 3 changes; every other byte of the record read above goes back
                // unchanged, so the rest of the NTP settings are kept.
                out_ntp1[3] = 0x01;
            } else if ((this.parameters[0].equalsIgnoreCase("no"))) {
                out_ntp1[3] = 0x00;
            }
            try {
                web.setNewNTPSettings(out_ntp1);
                MOut.G(this).println("Done");
                statusCode = 0;
            } catch (IPMIException ex) {
                // Auto DST may not be supported in this time zone.
                MOut.G(this).println("Failed. Auto DST may not be supported in this time zone.");
                statusCode = 149;
            }
        } else {
            if (this.parameters[0].equalsIgnoreCase("yes")) {
                out_ntp1[6] = 0x01;
            } else if ((this.parameters[0].equalsIgnoreCase("no"))) {
                out_ntp1[6] = 0x00;
            }

            // This path has no IPMIException handler, so a failed write propagates out of
            // runCommand instead of printing "Failed".
            web.setNTPDateTime(NTPSetting, out_ntp1);
            MOut.G(this).println("Done");
            statusCode = 0;
        }
    }

}
