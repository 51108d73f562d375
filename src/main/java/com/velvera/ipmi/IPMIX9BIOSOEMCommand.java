package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;

/**
 * What the BIOS reported to the BMC at boot, read with the OEM request 30h/9Bh (netFnLun byte
 * C0h): data the 4-byte selector, LSB first; selector 01000000h answers the BIOS version as
 * ASCII, padded with blanks.
 */
public class IPMIX9BIOSOEMCommand extends IPMICommand {

	public IPMIX9BIOSOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public BIOSInfo getBIOSInfo(int selector) throws IPMIException {
		byte[] data = new byte[4];
		ByteUtility.intTo4Bytes(data, 0, selector);
		return new BIOSInfo(request((byte) 0xC0, (byte) 0x9B, data, "get BIOS info"));
	}

	public static class BIOSInfo {
		byte[] raw;

		BIOSInfo(byte[] raw) {
			this.raw = raw;
		}

		/** The text as the BMC holds it, blanks included. */
		public String toStringFromBMC() {
			return new String(raw, StandardCharsets.US_ASCII);
		}
	}
}
