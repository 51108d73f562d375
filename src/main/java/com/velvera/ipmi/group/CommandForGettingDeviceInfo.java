/*
 * Reads the host's device identity over IPMI and returns it as readable text plus a DeviceInfo
 * object. It follows the same session steps as the other group commands, and a non-null answer
 * from getDevice means success.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingDeviceInfo extends Command {
	
	/**
	 * Data key for the DeviceInfo object; it is not final, so reassigning it changes where later
	 * results store the object.
	 */
	public static String DEVICE_INFO_OBJECT = "DEVICE_INFO_OBJECT";

	@Override
	public Result execute(Host host) {
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
		Result result = new Result(this, host);
		ISessionController sessionController = IPMIVersion
				.getSessionController(host.config);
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
		ipmiGlobalCommand.setIPMIInterface(rmcp);
		DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
		if (deviceInfo != null) {
			result.booleanResult = true;
			// The readable text is appended after a newline to the constructor's description; on
			// failure the description is replaced instead.
			result.description += "\n";
			result.description += deviceInfo.toReadableString();
			result.setSingleData(DEVICE_INFO_OBJECT, deviceInfo);
		} else {
			result.booleanResult = false;
			result.description = "Get Device Info failed";
		}
		sessionController.closeSession();
		return result;
	}

	public String toString() {
		return "Get Device Info";
	}

}
