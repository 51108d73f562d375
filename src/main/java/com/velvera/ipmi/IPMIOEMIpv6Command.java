package com.velvera.ipmi;

/**
 * The BMC's IPv6 settings kept outside the LAN configuration parameters: its DNS server (OEM
 * command A2h, NetFn 30h; data[0] the function). The server is set through
 * IPMIOEMWebSettingCommand.setDNS.
 */
public class IPMIOEMIpv6Command extends IPMICommand {

	static final byte IPV6 = (byte) 0xA2;
	static final byte GET_DNS = 0x01;
	static final byte CLEAR_DNS = 0x02;

	public IPMIOEMIpv6Command(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public IPMIMessage ipv6Command(byte function) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 0xC0, IPV6, new byte[] {function});
		return ipmiInterface.send(ipmiMessage);
	}

	/**
	 * The IPv6 DNS server's address as text, or null when none is set or on error.
	 */
	public byte[] getIPV6DNS() {
		IPMIMessage resMessage = ipv6Command(GET_DNS);
		return succeeded(resMessage, "get IPv6 DNS") && resMessage.data.length > 0 ? resMessage.data : null;
	}

	/**
	 * False when no server was set (or on error).
	 */
	public boolean clearIPV6DNS() {
		return succeeded(ipv6Command(CLEAR_DNS), "clear IPv6 DNS");
	}
}
