/*
 * Fetches the System Event Log summary from the host and reports it. The SELInfo is stored on the
 * Host as well as in the Result, so later commands on the same host can read it.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.lang.L;

public class CommandForGettingSELInfo extends Command {

	/**
	 * Key for the SELInfo in the Result's data.
	 */
	public static String SEL_INFO_OBJECT = "SEL_INFO_OBJECT";
	
	@Override
	public Result execute(Host host) {
		IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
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
		ipmiSELCommand.setIPMIInterface(rmcp);
		ipmiSDRCommand.setIPMIInterface(rmcp);
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		if (selInfo != null) {
			// The host copy is updated only on success; a failed read leaves any earlier
			// host.selInfo in place.
			host.selInfo = selInfo;
			result.booleanResult = true;
			result.description += "\n";
			result.description += selInfo.toString();
			
			result.setSingleData(SEL_INFO_OBJECT, selInfo);
		} else {
			result.booleanResult = false;
			// Failure replaces the description instead of appending.
			result.description = L.t("group.Get_SEL_Info_failed");
		}
		sessionController.closeSession();
		return result;
	}
	
	public String toString(){
		return "Get SEL Info";
	}
	

}
