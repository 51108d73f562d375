package com.velvera.ipmi;

/**
 * Asks a BMC which IPMI versions it speaks (Get Channel Authentication Capabilities for IPMI
 * v2.0 data, outside a session) and picks the session controller for it.
 */
public class IPMIVersion {

	public static final int RMCP_15 = 0;
	public static final int RMCP_20 = 1;
	public static final int RMCP_PLUS = 2;
	public static final int UNKNOWN = 0x79;

	/**
	 * 0 = IPMI 1.5 only, 1 = an IPMI 2.0 BMC without RMCP+ connections, 2 = RMCP+, 0x79 = no answer.
	 */
	public static int checkIPMIVersion(IPMIInterfaceConfig config) {
		RMCP rmcp = new RMCP();
		rmcp.initialize(config);
		IPMIMessagingCommand command = new IPMIMessagingCommand(rmcp);
		IPMIMessage resMessage = command.GetChannelAuthenticationCapabilitiesCommandForPlus();
		int version = UNKNOWN;
		if (resMessage != null && resMessage.completionCode == 0 && resMessage.data.length >= 4) {
			// byte 1 bit 7: IPMI v2.0 data present; byte 3 bit 1: IPMI v2.0 connections supported
			if ((resMessage.data[1] & 0x80) == 0) {
				version = RMCP_15;
			} else {
				version = (resMessage.data[3] & 0x02) != 0 ? RMCP_PLUS : RMCP_20;
			}
		} else if (resMessage != null) {
			// a BMC that knows no IPMI v2.0 data refuses the 81h channel byte
			resMessage = command.GetChannelAuthenticationCapabilitiesCommand();
			if (resMessage != null && resMessage.completionCode == 0) version = RMCP_15;
		}
		rmcp.closeSocket();
		return version;
	}

	/**
	 * Null when the BMC does not answer.
	 */
	public static ISessionController getSessionController(IPMIInterfaceConfig config) {
		switch (checkIPMIVersion(config)) {
			case RMCP_PLUS:
				return new RMCPPlusSessionController();
			case RMCP_15:
			case RMCP_20:
				return new RMCPSessionController();
			default:
				return null;
		}
	}
}
