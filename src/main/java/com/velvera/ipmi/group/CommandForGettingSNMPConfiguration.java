/*
 * Reads the host's SNMP alert settings over IPMI: the community string and each configured trap
 * destination. The destination count is read first. Destinations 1 through that count are then
 * read by index, each giving an IP and a MAC.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.lang.L;

public class CommandForGettingSNMPConfiguration extends Command {

	/**
	 * Data keys; only destinations 1 to 3 have keys, so later destinations appear in the
	 * description alone.
	 */
	public static String SNMP_COMMUNITY="SNMP_COMMUNITY";
	public static String SNMP_DESC_IP_1="SNMP_DESC_IP_1";
	public static String SNMP_DESC_IP_2="SNMP_DESC_IP_2";
	public static String SNMP_DESC_IP_3="SNMP_DESC_IP_3";
	public static String SNMP_DESC_MAC_1="SNMP_DESC_MAC_1";
	public static String SNMP_DESC_MAC_2="SNMP_DESC_MAC_2";
	public static String SNMP_DESC_MAC_3="SNMP_DESC_MAC_3";
	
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

		result.description += "\n";
		// get community string
		String community = ipmiLANCommand.getCommunityString();
		if (community != null) {
			result.description += "Community String = " + community + "\n";
			result.setSingleData(SNMP_COMMUNITY, community);
		}
		
		// get destination
		int totalDestination = ipmiLANCommand.getNumberOfDestination();
		// Indices start at 1; a count of zero or less skips the loop.
		for (int i = 1; i <= totalDestination; i++) {
			String ip = ipmiLANCommand.getDestinationIP((byte) (i));
			String mac = ipmiLANCommand.getDestinationMAC((byte) (i));
			// A destination is skipped when its IP is null, but its MAC is stored even when null.
			if (ip != null) {
				result.description += "Destination(" + i + ") IP address : "
						+ ip + "   MAC : " + mac;
				switch(i){
				case 1:
					result.setSingleData(SNMP_DESC_IP_1, ip);
					result.setSingleData(SNMP_DESC_MAC_1, mac);
					break;
				case 2:
					result.setSingleData(SNMP_DESC_IP_2, ip);
					result.setSingleData(SNMP_DESC_MAC_2, mac);
					break;
				case 3:
					result.setSingleData(SNMP_DESC_IP_3, ip);
					result.setSingleData(SNMP_DESC_MAC_3, mac);
					break;
				}
			}
			// The separating newline is added for every index but the last, even for skipped ones.
			// With a count of 3 and destination 2 empty, two newlines sit between the lines for 1
			// and 3.
			if (i != totalDestination)
				result.description += "\n";
		}

		// Success is reported whatever the getters return, once the session has started.
		result.booleanResult = true;
		sessionController.closeSession();
		return result;
	}
	
	public String toString(){
		return "Get SNMP Configuration";
	}

}
