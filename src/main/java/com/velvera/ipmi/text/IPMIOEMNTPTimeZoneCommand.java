/*
 * Shows or sets the NTP time zone. runCommand reads the general NTP record with selector 0, and
 * isAutoDSTSupport chooses the layout. In the auto-DST layout, byte 1 holds a 1-based index into
 * the table from getNewNTPTimeZoneMap, and that table is printed for the user to choose from. In
 * the older layout, bytes 1 to 5 hold the zone as five characters such as "+0800", checked by
 * isNTPValidParams. To set a zone, the command edits the record that was just read and writes the
 * whole record back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMNTPTimeZoneCommand extends IPMIX10OEMWebSettingAbstractCommand {

    private static final byte NTPSetting = 0;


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
        byte ntp[] = web.getNTPDateTime(NTPSetting);
        boolean autoDst = web.isAutoDSTSupport(ntp);
        if (parameters == null) {
            if(autoDst) {
                try {
                    printNewTimeZoneFormat();
                    MOut.G(this).println("----------------------");
                    // Byte.toUnsignedInt keeps an index above 127 from printing as a negative
                    // number.
                    MOut.G(this).println("Time Zone[" + Byte.toUnsignedInt(ntp[1]) + "]: " + web.getNewNTPTimeZone(ntp));
                    statusCode = 0;
                } catch (IPMIException ex) {
                    MOut.G(this).println("Failed");
                    statusCode = 149;
                }
            } else {
                MOut.G(this).println(new String(ntp).substring(1, 6));
                statusCode = 0;
            }
        } else {
            // check if locked
            if(checkIfSystemLockdown()) {
                return;
            }
            
            if(autoDst) {
                // Input that does not parse leaves the index at 0, which fails the range check
                // below and shows the table and usage instead. For example, "abc" becomes 0 and
                // gets status 147, while "3" is accepted when the table has at least 3 entries.
                int timeZoneIdx = 0;
                try {
                    timeZoneIdx = Integer.valueOf(parameters[0]);
                } catch (NumberFormatException e) { }
                // Valid indexes run from 1 to the table size, inclusive.
                if (0 < timeZoneIdx && timeZoneIdx <= IPMIOEMWebSettingCommand.getNewNTPTimeZoneMap().size()) {
                    try {
                        ntp[1] = (byte)timeZoneIdx;
                        web.setNewNTPSettings(ntp, true);
                        MOut.G(this).println("Done");
                        statusCode = 0;
                    } catch (IPMIException ex) {
                        MOut.G(this).println("Failed");
                        statusCode = 149;
                    }
                    // reapply the settings when auto DST is enabled
                    if(web.isNewNTPAutoDSTEnable(ntp)) {
                        try {
                            web.setNewNTPSettings(ntp);
                        }catch (IPMIException ignored) { }
                    }
                } else {
                    printNewTimeZoneFormat();
                    MOut.G(this).println("----------------------");
                    MOut.G(this).println("Parameter error!\n");
                    MOut.G(this).println("Usage: ipmi oem x10cfg ntp timezone [index]");
                    statusCode = 147;
                }
            } else {
                // In the older layout the text is validated before the NTP state is checked, so a
                // bad zone is reported even when NTP is disabled.
                if(!isNTPValidParams()) {
                    return;
                }
                // Only exactly 0x01 counts as enabled here, although the list command shows any
                // nonzero value as Enable.
                if (ntp[0] != 0x01) {
                    MOut.G(this).println("Setting NTP timezone failed, because NTP status is disabled.");
                    statusCode = 149;
                    return;
                }
                // Copies the first five bytes of the parameter's default-charset encoding into
                // bytes 1 to 5. The five-character length was checked in isNTPValidParams; for
                // example, "+0800" fills those bytes in order.
                System.arraycopy(parameters[0].getBytes(), 0, ntp, 1, 5);
                web.setNTPDateTime(NTPSetting, ntp);
                MOut.G(this).println("Done");
                statusCode = 0;
            }
        }
    }

    /**
     * Checks the sign and the two hour digits only: with "-" the hours must be 1 to 12, and with
     * "+" they must be 0 to 14. The last two characters are not parsed. So "+1400" passes, while
     * "-0000" and "+1500" fail. A parse error or any other exception falls to the same error
     * output with status 147.
     */
    private boolean isNTPValidParams() {
        try {
            // the time zone is copied as exactly five characters, e.g. "+0800"
            if(parameters[0].length() != 5) {
                MOut.G(this).println("Parameter error!\n");
                printTimeZoneFormat();
                statusCode = 147;
                return false;
            }
            // check time zone
            if(parameters[0].substring(0,1).equals("-")) {
                if((Integer.parseInt(parameters[0].substring(1,3)) <= 12 ) && (Integer.parseInt(parameters[0].substring(1,3)) >= 1 )) {
                    return true;
                }
                else {
                    MOut.G(this).println("Parameter error!\n");
                    printTimeZoneFormat();
                    statusCode = 147;
                    return false;
                }
            } else if(parameters[0].substring(0,1).equals("+")) {
                if((Integer.parseInt(parameters[0].substring(1,3)) <= 14 ) && (Integer.parseInt(parameters[0].substring(1,3)) >= 0 )) {
                    return true;
                }
                else {
                    MOut.G(this).println("Parameter error!\n");
                    printTimeZoneFormat();
                    statusCode = 147;
                    return false;
                }
            } else {
                MOut.G(this).println("Parameter error!\n");
                printTimeZoneFormat();
                statusCode = 147;
                return false;
            }

        } catch (Exception ex) {
            MOut.G(this).println("Parameter error!\n");
            printTimeZoneFormat();
            statusCode = 147;
            return false;
        }
    }

    /**
     * Prints the whole zone table through getNewNTPTimeZoneList, with each row formatted as
     * columns of width 3, 11 and a left-aligned 55.
     */
    private void printNewTimeZoneFormat() throws IPMIException {
        String s = "%3s %11s %-55s" +  System.lineSeparator();
        MOut.G(this).print(IPMIOEMWebSettingCommand.getNewNTPTimeZoneList(s));
    }

    /**
     * The stated range matches the bounds enforced in isNTPValidParams.
     */
    void printTimeZoneFormat() {
        MOut.G(this).println("Time Zone Range: -1200 ~ +1400");
    }
}
