/*
 * Points one of a host's SNMP trap destinations at an IP and MAC pair. The option must be a
 * SnmpDestination holding ip, mac and index. All three are validated before any connection, so
 * rejected input never opens a session. After login, the LAN command writes the pair into the
 * chosen slot, the session is closed, and the Result reports success or the localized failure.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetSNMPDestination extends Command{

    public Result execute(Host host) {
        SnmpDestination destination = null;

        IPMILanCommand lanCommand = new IPMILanCommand(null);
        Result result = new Result(this, host);

        if (option instanceof SnmpDestination) {
            destination = (SnmpDestination) option;
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
            return result;
        }


        // Checks run in the order IP, MAC, index, and only the first failure's message is
        // reported.
        if (!IPMILanCommand.isIPAddress(destination.ip)) {
            result.booleanResult = false;
            result.description = L.t("group.IP_format_error");
            return result;
        }

        if (!IPMILanCommand.isMacAddress(destination.mac)) {
            result.booleanResult = false;
            result.description = L.t("group.MAC_format_error");
            return result;
        }

        // Only slots 1, 2 and 3 are accepted; an index of 0 or 4 returns here without contacting
        // the host.
        if (destination.index < 1 || destination.index > 3) {
            result.booleanResult = false;
            result.description = "Index range error (should be 1 to 3)";
            return result;
        }

        ISessionController sessionController = IPMIVersion
                .getSessionController(host.config);
        if (sessionController == null) {
            result.booleanResult = false;
            result.description = L.t("group.Cannot_connect_to_the_host");
            return result;
        }

        IPMIInterface lanInterface = sessionController
                .startup(host.config);
        if (lanInterface == null) {
            result.booleanResult = false;
            result.description = L.t("group.Cannot_login_to")
                    + host.getIp();
            return result;
        }

        lanCommand.setIPMIInterface(lanInterface);
        // The slot number selects which destination entry receives the address pair.
        boolean isIPSet = lanCommand.setDesitnationIPandMAC(destination.index,
                destination.ip, destination.mac);
        if (isIPSet) {
            result.booleanResult = true;
            result.description = "Set SNMP Desitnation OK";
        } else {
            result.booleanResult = false;
            result.description = L.t("group.Set_SNMP_Desitnation_failed");
        }
        // Reached only after a successful login, so a session is open at this point.
        sessionController.closeSession();
        return result;
    }

    public String toString() {
        return "Set SNMP Destination";
    }
}
