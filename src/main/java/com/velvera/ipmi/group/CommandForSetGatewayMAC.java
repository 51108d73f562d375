/*
 * Sets a BMC's gateway MAC address on one host during a group run. The String option is checked
 * for MAC format, then a session is opened from host.config through IPMIVersion, and an
 * IPMILanCommand bound to that session sends the new value. Each stage that fails returns a Result
 * with booleanResult false and a reason, and the later stages are skipped. Once login succeeds,
 * the session is closed after the set attempt whether it worked or not.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetGatewayMAC extends Command{
    public Result execute(Host host) {
        String mac = null;
        // Created without an interface; the interface from the login is attached just before the
        // set call.
        IPMILanCommand lanCommand = new IPMILanCommand(null);

        Result result = new Result(this, host);

        // A null option also fails here, since instanceof is false for null.
        if (option instanceof String) {
            mac = (String) option;
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
            return result;
        }

        // The format is checked before any network work, so a malformed MAC never opens a session.
        if (!IPMILanCommand.isMacAddress(mac)) {
            result.booleanResult = false;
            result.description = "MAC format error";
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
        boolean isGatewatMacSet = lanCommand.setGatewayMAC(mac);
        if (isGatewatMacSet) {
            result.booleanResult = true;
            result.description = "Set gateway MAC OK";
        } else {
            result.booleanResult = false;
            result.description = L.t("group.Set_gateway_MAC_failed");
        }
        sessionController.closeSession();
        return result;
    }

    public String toString() {
        return "Set Gateway MAC";
    }
}
