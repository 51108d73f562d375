package com.velvera.ipmi;

/**
 * The TCP ports of a CMM's network services (OEM NetFn 30h). Get Service Port, command 70h:
 * request [service] (2: the KVM), reply [port LSB, port MSB].
 */
public class IPMIOEMPortServiceCommand extends IPMICommand {

	public static final byte GET_SERVICE_PORT = (byte) 0x70;

	public IPMIOEMPortServiceCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * The port the given service listens on; throws when no reply comes or the CMM refuses.
	 */
	public int getPort(byte service) throws IPMIException {
		byte[] port = request((byte) 0xC0, GET_SERVICE_PORT, new byte[] {service}, "get service port");
		return (port[0] & 0xFF) | ((port[1] & 0xFF) << 8);
	}
}
