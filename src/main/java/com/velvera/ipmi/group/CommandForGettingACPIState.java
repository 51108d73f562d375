/*
 * Reads the host's ACPI power state over IPMI and reports it as text and as an ACPIInfo object.
 * After the session starts, the global command gets the interface and getACPI is called. A
 * non-null answer means success.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingACPIState extends Command{

	/**
	 * Key under which the ACPIInfo object is stored in the Result's data.
	 */
	public final static String ACPI_INFO = "ACPI_INFO";
	
	@Override
	public Result execute(Host host) {
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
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
		ipmiGlobalCommand.setIPMIInterface(rmcp);
		ACPIInfo acpiInfo = ipmiGlobalCommand.getACPI();
		if (acpiInfo != null) {
			result.booleanResult = true;
			// Appends to whatever description the Result constructor set, so the four state lines
			// follow it on new lines; the last line has no trailing newline.
			result.description += "\n";
			result.description += "ACPI state: " + acpiInfo.getSystemStateInfo() + "\n";
			result.description += "ACPI Description: " + acpiInfo.getSystemStateDescription() + "\n";
			result.description += "Device state: " + acpiInfo.getDeviceStateInfo() + "\n";
			result.description += "Device Description: " + acpiInfo.getDeviceStateDescription();
			result.setSingleData(ACPI_INFO, acpiInfo);
		} else {
			result.booleanResult = false;
			// On failure the description is replaced rather than appended to.
			result.description = "Get ACPI status failed";
		}
		sessionController.closeSession();
		return result;
	}
	
	public String toString(){
		return "Get ACPI State";
	}
	
	
}
