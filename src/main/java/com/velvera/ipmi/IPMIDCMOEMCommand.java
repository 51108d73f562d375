package com.velvera.ipmi;

/**
 * The Node Manager commands of the Data Center Manager: Get Node Manager Version (NetFn 2Eh,
 * CAh, the Intel IANA number first), as the Intel Node Manager specification lays it out.
 */
public class IPMIDCMOEMCommand extends IPMICommand {

	public static class NodeManagerVersion {
		/** 01h 1.0, 02h 1.5, 03h 2.0 and on. */
		public byte nodeManagerVersion;
		public byte majorFirmwareRevision;
		/** BCD, as the firmware revision of Get Device ID. */
		public byte minorFirmwareRevision;
	}

	public IPMIDCMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Reply: IANA number, version, IPMI interface version, patch version, major and minor
	 * firmware revision.
	 */
	public NodeManagerVersion getNodeManagerVersion() throws IPMIException {
		byte[] data = IPMINM20Command.nmCommand(ipmiInterface, (byte) 0xCA);
		NodeManagerVersion ver = new NodeManagerVersion();
		ver.nodeManagerVersion = data[3];
		ver.majorFirmwareRevision = data[6];
		ver.minorFirmwareRevision = data[7];
		return ver;
	}
}
