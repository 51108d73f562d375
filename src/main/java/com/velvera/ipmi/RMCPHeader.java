package com.velvera.ipmi;

/**
 * RMCP header: version 06h, reserved, sequence FFh (no RMCP ack), class of message (07h IPMI,
 * 06h ASF).
 */
public class RMCPHeader {

	public byte classOfMesg = 0x07;

	public byte[] raw() {
		return new byte[] { 0x06, 0x00, (byte) 0xFF, classOfMesg };
	}
}
