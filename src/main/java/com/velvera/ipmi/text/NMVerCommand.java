/*
 * Reads the NM OEM SDR through the inherited ipmiCMMOEMCommand's interface, then queries the
 * version through IPMIDCMOEMCommand and prints it. The SDR decides the route: either a bridged
 * IPMB target built from the record's slave address and channel, or the interface itself. Any
 * missing record (153), exception or null reply (149) prints one line and returns early.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMVerCommand extends SuperBladeCommand {
	public NMVerCommand() {

	}

	public void runCommand() throws Exception {
		IPMIDCMOEMCommand ipmiDCMOEMCommand = null;
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(ipmiCMMOEMCommand
				.getIPMIInterface());
		SDRRecordC0h_NMOEMSDR nmOEMSDR = ipmiSDRCommand.getNMSDR();
		// A null record and a record that fails isNMOEMSDR are treated the same: there is no route
		// to query.
		if (nmOEMSDR != null && nmOEMSDR.isNMOEMSDR()) {
			if (nmOEMSDR.isIPMB()) {
				// create ipmb object
				IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
				ipmb.setAddress(nmOEMSDR.getSlaveAddress());
				ipmb.setChannel(nmOEMSDR.getChannel());
				// The address, channel and type are set before the IPMB object is handed to
				// IPMIDCMOEMCommand.
				ipmb.setIpmbType(0);
				ipmiDCMOEMCommand = new IPMIDCMOEMCommand(ipmb);
			} else {
				ipmiDCMOEMCommand = new IPMIDCMOEMCommand(ipmiCMMOEMCommand
						.getIPMIInterface());
			}
		} else {
			MOut.println("This device does not support Node Manager");
			statusCode = 153;
			return;
		}
		IPMIDCMOEMCommand.NodeManagerVersion ver = null;
		try {
			ver = ipmiDCMOEMCommand.getNodeManagerVersion();
		} catch (Exception ex) {
			MOut.println(ex.getMessage());
			statusCode = 149;
			return;
		}
		if (ver == null) {
			MOut.println("Call getNodeManagerVersion failed");
			statusCode = 149;
			return;
		}
		// Only version bytes 0x01 and 0x02 are mapped. For example, 0x02 prints "1.5"; any other
		// value prints "unknown".
		if (ver.nodeManagerVersion == 0x01) {
			MOut.println("Node Manager Version = 1.0");
		} else if (ver.nodeManagerVersion == 0x02) {
			MOut.println("Node Manager Version = 1.5");
		} else {
			MOut.println("Node Manager Version = unknown");
		}
		// The major revision is printed in decimal. The minor revision goes through
		// ByteUtility.byteToHex and is printed after a dot.
		MOut.println("Firmware Version     = "
				+ ver.majorFirmwareRevision
				+ "."
				+ com.velvera.ipmi.ByteUtility
						.byteToHex(ver.minorFirmwareRevision));
	}
}
