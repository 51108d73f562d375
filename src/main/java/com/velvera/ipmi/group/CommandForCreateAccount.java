/*
 * Sets up one IPMI user slot on a host from the IPMIUserAccount held in the command's option. A
 * session controller is picked from the host config, and a session is started to get the
 * interface. That interface is handed to a messaging command, which sets the name, password,
 * enable state and privilege for one user ID. Every early exit returns a Result with booleanResult
 * false and a description.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForCreateAccount extends Command {

	@Override
	public Result execute(Host host) {
		IPMIUserAccount ipmiUserAccount = null;
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);

		Result result = new Result(this, host);
		// Any other option type, null included, skips all host contact and gives the parameter
		// error.
		if (option instanceof IPMIUserAccount) {
			ipmiUserAccount = (IPMIUserAccount)option;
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
			ipmiMessagingCommand.setIPMIInterface(rmcp);
			boolean bUserName = ipmiMessagingCommand.setUserNameByID(ipmiUserAccount.userId, ipmiUserAccount.username);
			boolean bPassword = ipmiMessagingCommand.setUserPasswordByID(ipmiUserAccount.userId, ipmiUserAccount.password);
			boolean bUserEnable = ipmiMessagingCommand.setEnableUserByID(ipmiUserAccount.userId);
			boolean bPrivilege = ipmiMessagingCommand.setUserPrivilegeByID(ipmiUserAccount.userId, ipmiUserAccount.userPrivilege);
			// All four setters run even when an earlier one fails, so a partly updated user can
			// remain on the host while the result reports failure.
			if (bUserName&&bPassword&&bUserEnable&&bPrivilege) {
				result.booleanResult = true;
				result.description = "User account created";
			} else {
				result.booleanResult = false;
				result.description = "Create user account failed";
			}
			sessionController.closeSession();
		} else {
			result.booleanResult = false;
			result.description = "Parameter error";
		}
		return result;
	}
	public String toString(){
		return "Create Account";
	}

}
