/*
 * Switches the host's UID LED on through an OEM command. It takes the same path as the disable
 * command: controller from the host config, session start, interface set on the OEM command, one
 * call, then session close.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForEnableUIDLED extends Command {

	
	@Override
	public Result execute(Host host) {
		IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
		Result result = new Result(this, host);
		ISessionController sessionController = IPMIVersion.getSessionController(host.config);
		if (sessionController == null) {
    		result.booleanResult = false;
    		result.description = L.t("group.Cannot_connect_to_the_host");
            return result;
        }
		IPMIInterface rmcp = sessionController.startup(host.config);
		if (rmcp == null) {
			result.booleanResult = false;
			result.description = L.t("group.Cannot_login_to") + host.getIp();
			return result;
		}
		ipmiOEMCommand.setIPMIInterface(rmcp);
		// A false return becomes the unsupported-device message below, with no other failure text.
		boolean bResult = ipmiOEMCommand.enableUIDLED();

		if (bResult) {
			result.booleanResult = true;
			result.description = "UID LED enabled";
		} else {
			result.booleanResult = false;
			result.description = "This device doesn't support enable UID LED";
		}
		// Closed only on this path; the earlier returns happen before or at session start.
		sessionController.closeSession();
		return result;
	}

	public String toString(){
		return "Enable UID LED";
	}

}
