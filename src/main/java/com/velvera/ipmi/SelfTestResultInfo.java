/*
 * Built by fromRaw from the reply bytes; getResultInfo shows the result code in hex, and
 * getDescriptionInfo turns it into text, for 57h naming each part whose bit is set in detail.
 */
package com.velvera.ipmi;

/**
 * Reply of Get Self Test Results: the result code (byte 0) and, for 57h, the failed parts
 * (byte 1).
 */
public class SelfTestResultInfo {

	/**
	 * Indexed by bit number of detail, bit 0 first.
	 */
	static final String[] FAILED_PARTS = {"SEL device inaccessible", "SDR repository inaccessible",
		"BMC FRU device inaccessible", "IPMB signal lines do not respond", "SDR repository empty",
		"internal use area of BMC FRU corrupted", "controller update boot block firmware corrupted",
		"controller operational firmware corrupted"};

	byte result;
	byte detail;

	public static SelfTestResultInfo fromRaw(byte[] raw) {
		SelfTestResultInfo info = new SelfTestResultInfo();
		info.result = raw[0];
		// A one-byte reply leaves detail 0, so 57h then names no parts.
		info.detail = raw.length > 1 ? raw[1] : 0;
		return info;
	}

	public String getResultInfo() {
		return ByteUtility.byteToHex(result) + "h";
	}

	public String getDescriptionInfo() {
		switch (result) {
			case 0x55: return "No error";
			case 0x56: return "Self Test function not implemented";
			case 0x57:
				String parts = "Corrupted or inaccessible data or devices:";
				// Example: detail 05h sets bits 0 and 2, adding "SEL device inaccessible;" and
				// "BMC FRU device inaccessible;".
				for (int i = 0; i < 8; i++) {
					if ((detail & (1 << i)) != 0) parts += " " + FAILED_PARTS[i] + ";";
				}
				return parts;
			case 0x58: return "Fatal hardware error";
			default: return "Device-specific failure";
		}
	}
}
