/*
 * Reads the host's LAN settings over IPMI: IP, MAC, subnet mask, gateway IP and gateway MAC, one
 * getter each on the same session. Each value found is appended to the description as a labelled
 * line and stored under its key constant. A value that comes back null is skipped.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingLANConfiguration extends Command {

	/**
	 * Keys for the single values in the Result's data; a key is absent when its getter returned
	 * null.
	 */
	public static String IP = "IP";
	public static String MAC = "MAC";
	public static String GATEWAY_IP = "GATEWAY_IP";
	public static String GATEWAY_MAC = "GATEWAY_MAC";
	public static String SUBNET_MASK = "SUBNET_MASK";
	
	@Override
	public Result execute(Host host) {
		IPMILanCommand ipmiLANCommand = new IPMILanCommand(null);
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
		ipmiLANCommand.setIPMIInterface(rmcp);
		// The value lines follow one newline after whatever description the Result started with.
		result.description += "\n";
		// get IP
		String ip = ipmiLANCommand.getIP();
		if (ip != null) {
			result.description += "IP          = " + ip + "\n";
			result.setSingleData(IP, ip);
		}
		// get MAC
		String mac = ipmiLANCommand.getMAC();
		if (mac != null) {
			result.description += "MAC         = " + mac + "\n";
			result.setSingleData(MAC, mac);
		}

		// get Subnet mask
		String sm = ipmiLANCommand.getSubnetMask();
		if (sm != null) {
			result.description += "Subnet Mask = " + sm + "\n";
			result.setSingleData(SUBNET_MASK, sm);
		}

		// get Getway ip
		String gip = ipmiLANCommand.getGatewayIP();
		if (gip != null) {
			result.description += "Getway IP   = " + gip + "\n";
			result.setSingleData(GATEWAY_IP, gip);
		}

		// get Getway MAC
		String gmac = ipmiLANCommand.getGatewayMAC();
		if (gmac != null) {
			// The last line has no trailing newline, so the text does not end in an empty line.
			result.description += "Getway MAC  = " + gmac;
			result.setSingleData(GATEWAY_MAC, gmac);
		}

		// Success is reported even if every getter returned null; only session setup can fail this
		// command.
		result.booleanResult = true;
		sessionController.closeSession();
		return result;
	}

	public String toString() {
		return "Get LAN Configuration";
	}



}
