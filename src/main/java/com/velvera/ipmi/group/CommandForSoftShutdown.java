/*
 * Asks a host's chassis for a soft shutdown. No option is read. The command opens a session from
 * host.config, logs in, sends the request through IPMIChassisCommand and closes the session.
 * Success means softShutdown returned true, which the description reports as the command having
 * been sent.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForSoftShutdown extends Command{
    public Result execute(Host host) {
        IPMIChassisCommand chassisCommand = new IPMIChassisCommand(null);
        Result result = new Result(this, host);

        ISessionController sessionController = IPMIVersion
                .getSessionController(host.config);
        if (sessionController == null) {
            result.booleanResult = false;
            result.description = L.t("group.Cannot_connect_to_the_host");
            return result;
        }

        IPMIInterface lanInterface = sessionController.startup(host.config);
        if (lanInterface == null) {
        	result.booleanResult = false;
        	result.description = L.t("group.Cannot_login_to")
        			+ host.getIp();
        	return result;
        }

        chassisCommand.setIPMIInterface(lanInterface);
        // The flag reflects the send; this method itself does not poll the host's power state
        // afterwards.
        boolean bResult = chassisCommand.softShutdown();
        if (bResult) {
            result.booleanResult = true;
            result.description = "Soft shutdown command has been sent";
        } else {
            result.booleanResult = false;
            result.description = L.t("group.Send_soft_shut_down_failed");
        }
        sessionController.closeSession();
        return result;
    }
    /**
     * Unlike the set commands, this label is localized.
     */
    public String toString() {
        return L.t("group.Soft_shutdown");
    }
}
