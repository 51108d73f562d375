package com.velvera.ipmi;

/**
 * OEM commands of a blade chassis management module (CMM). The command-line tool's commands log in
 * through it and send every request through its interface, also on a plain BMC.
 *
 * The CMM's requests go to NetFn 32h (netFnLun byte C8h); slots count from 1, numbers are LSB
 * first:
 *   01h get CMM status: [0] 1 master, 0 slave; [1] blade slots; [2] power supply slots;
 *       [3] bit 0 set when the CMM bridges requests to the blades' BMCs over IPMB
 *   02h get blade, slot: [0] 1 present; [1] board model
 *   03h get blade power, slot: [0..1] the blade's power draw in W
 *   04h get power supply, slot: [0] 1 present; [1..2] AC input voltage in V; [3..4] AC input
 *       current (RMS) in 1/100 A
 *   05h get blade hardware info, slot: [0] 1 when the blade's BMC has reported it; [1..24] the
 *       blade's four host MACs
 *   06h set normal function, [0] 1 enable, 0 disable: while enabled the CMM polls the blades
 *       over IPMB itself and answers bridged requests with "node busy" (C0h)
 *   07h get MEL info: [0..1] number of entries; [2..3] size of the log in bytes
 *   08h read MEL data, offset (2 bytes), count (at most 32): [0] count read; the bytes
 */
public class IPMICMMOEMCommand extends IPMICommand {

	static final byte NETFN_LUN = (byte) 0xC8;

	public IPMICMMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/** Sends one CMM request; null when no reply came. */
	IPMIMessage cmmCommand(byte cmd, byte[] data) {
		IPMIMessage reqMessage = new IPMIMessage();
		reqMessage.setCommandAndData(NETFN_LUN, cmd, data);
		return ipmiInterface.send(reqMessage);
	}

	/** The reply's data of a CMM request; IPMIException when it fails. */
	public byte[] cmmData(byte cmd, byte... data) throws IPMIException {
		return request(NETFN_LUN, cmd, data, "CMM command " + ByteUtility.byteToHex(cmd) + "h");
	}

	/** False only when the device says it is a slave CMM; a plain BMC counts as master. */
	public boolean isMaster() {
		IPMIMessage resMessage = cmmCommand((byte) 0x01, new byte[0]);
		return resMessage == null || resMessage.completionCode != 0 || resMessage.data.length < 1
				|| resMessage.data[0] != 0;
	}

	public BladeHWInfo getBladeHWInfo(byte moduleIndex) throws IPMIException {
		return new BladeHWInfo(cmmData((byte) 0x05, moduleIndex));
	}

	public void setEnabledNormalFunctionCommand(boolean enable) throws IPMIException {
		cmmData((byte) 0x06, (byte) (enable ? 1 : 0));
	}

	/** A blade's hardware information as the CMM holds it. */
	public static class BladeHWInfo {
		byte[] raw;

		BladeHWInfo(byte[] raw) {
			this.raw = raw;
		}

		public boolean isDataReady() {
			return raw.length >= 25 && raw[0] == 1;
		}

		/** Host MAC index + 1 (0 to 3), as XX:XX:XX:XX:XX:XX. */
		public String getMAC(int index) {
			StringBuffer mac = new StringBuffer();
			for (int i = 0; i < 6; i++) {
				mac.append(i == 0 ? "" : ":").append(ByteUtility.byteToHex(raw[1 + 6 * index + i]));
			}
			return mac.toString();
		}

		public String getMAC3() {
			return getMAC(2);
		}

		public String getMAC4() {
			return getMAC(3);
		}
	}
}
