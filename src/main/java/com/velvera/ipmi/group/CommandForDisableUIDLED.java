/*
 * Switches the host's UID LED off through an OEM command. The session controller comes from the
 * host config and a session is started. Its interface is handed to the OEM command, and the
 * session is closed after the single call.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForDisableUIDLED extends Command{

	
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

		// The command only returns true or false, so the cause of a failure is not available here.
		boolean bResult = ipmiOEMCommand.disableUIDLED();

		if (bResult) {
			result.booleanResult = true;
			result.description = "UID LED disabled";
		} else {
			result.booleanResult = false;
			// Any false return is reported as the device lacking support, whatever the real cause.
			result.description = "This device doesn't support disable UID LED";
		}
		sessionController.closeSession();
		return result;
	}
	public String toString(){
		return "Disable UID LED";
	}

}
