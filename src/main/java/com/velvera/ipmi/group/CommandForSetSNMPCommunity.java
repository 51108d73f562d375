/*
 * Sends a new SNMP community string to one host in a group run, through the same stages as the
 * other set commands: option check, session controller from host.config, login through startup,
 * then the LAN command on the resulting interface. Failures before login return at once with
 * booleanResult false and a reason. After login, the set call decides the outcome and the session
 * is closed. The Result carries the host and this command, so observers of HostManager can report
 * it.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

/**
 * Sets the SNMP community string on each host. The option must be a String and is passed through
 * as community with no format check.
 */
public class CommandForSetSNMPCommunity extends Command{
    public Result execute(Host host) {
        String community = null;

        // Bound to the logged-in interface later, before setCommunityString is called.
        IPMILanCommand lanCommand = new IPMILanCommand(null);
        Result result = new Result(this, host);

        if (option instanceof String) {
            community = (String) option;
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
            return result;
        }

        if (community == null) {
            result.booleanResult = false;
            result.description = "Null String error";
            return result;
        }

        // A null controller means no session could be built from the host's config. A null
        // interface from startup means login failed, and that message carries the host IP.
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
        boolean isCommunitySet = lanCommand.setCommunityString(community);
        if (isCommunitySet) {
            result.booleanResult = true;
            result.description = "Set SNMP Community OK";
        } else {
            result.booleanResult = false;
            result.description = L.t("group.Set_SNMP_Community_failed");
        }
        sessionController.closeSession();
        return result;
    }

    public String toString() {
        return "Set SNMP Community";
    }
}
