/*
 * Changes a host's subnet mask through the IPMI LAN configuration. The String option is validated
 * as an address, a session is opened from host.config, and an IPMILanCommand on that session
 * writes the mask. The Result carries true or a localized reason. Any failing stage returns early
 * and skips the rest.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSetSubnetMask extends Command{
    public Result execute(Host host) {
        String mask = null;
        IPMILanCommand lanCommand = new IPMILanCommand(null);
        Result result = new Result(this, host);

        if (option instanceof String) {
            mask = (String) option;
        } else {
            result.booleanResult = false;
            result.description = "Parameter error";
            return result;
        }

        // The mask goes through the IP address test, so it must be in dotted form such as
        // 255.255.255.0.
        if (!IPMILanCommand.isIPAddress(mask)) {
            result.booleanResult = false;
            result.description = L.t("group.Subnet_Mask_format_error");
            return result;
        }

        // Same connect-then-login sequence as the other set commands; both null checks stop the
        // code from using a session that does not exist.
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
        boolean isMaskSet = lanCommand.setSubnetMask(mask);
        if (isMaskSet) {
            result.booleanResult = true;
            result.description = "Set Subnet Mask OK";
        } else {
            result.booleanResult = false;
            result.description = L.t("group.Set_Subnet_Mask_failed");
        }
        // Closed after the write, whatever its outcome.
        sessionController.closeSession();
        return result;
    }

    public String toString() {
        return "Set Subnet Mask";
    }
}
