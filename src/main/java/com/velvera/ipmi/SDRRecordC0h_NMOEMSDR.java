package com.velvera.ipmi;

/**
 * The Intel Node Manager discovery record, an OEM SDR (type C0h), as the Intel Node Manager
 * specification lays it out: record ID (2), SDR version, type C0h, length, the Intel IANA number
 * 57 01 00, record subtype 0Dh, version, the Node Manager's slave address (bits 7:1), its channel
 * (bits 7:4) and LUN (bits 1:0), then the numbers of its health, exception, operational
 * capabilities and alert threshold sensors.
 */
public class SDRRecordC0h_NMOEMSDR {

	private byte[] raw;

	/** raw: the record from its first byte, at least 12 bytes. */
	public SDRRecordC0h_NMOEMSDR(byte[] raw) {
		this.raw = raw;
	}

	public boolean isNMOEMSDR() {
		return raw[3] == (byte) 0xC0 && raw[5] == 0x57 && raw[6] == 0x01 && raw[7] == 0x00 && raw[8] == 0x0D;
	}

	/** True when the Node Manager is a controller of its own on IPMB, not the BMC (20h). */
	public boolean isIPMB() {
		return getSlaveAddress() != 0x20;
	}

	/** The 8-bit form of the slave address (bit 0 clear), as IPMB messages carry it. */
	public byte getSlaveAddress() {
		return (byte) (raw[10] & 0xFE);
	}

	public byte getChannel() {
		return (byte) ((raw[11] >> 4) & 0x0F);
	}
}
