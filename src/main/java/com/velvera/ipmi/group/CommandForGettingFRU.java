/*
 * Reads the host's FRU inventory data over IPMI and returns it as text and as a FRUInfo object.
 * After the session starts, the FRU command gets the interface, and getFRUData returning non-null
 * means success.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingFRU extends Command {

	/**
	 * Key for the FRUInfo object in the Result's data.
	 */
	public final static String FRU_INFO = "FRU_INFO";
	
	@Override
	public Result execute(Host host) {
		IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand(null);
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
		ipmiFRUCommand.setIPMIInterface(rmcp);
		FRUInfo fruInfo = ipmiFRUCommand.getFRUData();
		if (fruInfo != null) {
			result.booleanResult = true;
			result.description += "\n";
			// Relies on FRUInfo's toString for the readable text.
			result.description += fruInfo.toString();
			
			result.setSingleData(FRU_INFO, fruInfo);
		} else {
			result.booleanResult = false;
			// On failure the description is overwritten with the message from L.t, not appended
			// to.
			result.description = L.t("group.Get_FRU_info_failed");
		}
		sessionController.closeSession();
		return result;
	}
	
	public String toString(){
		return "Get FRU Info";
	}
	
}
