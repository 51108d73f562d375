package com.velvera.ipmi;

/**
 * One 16-byte SEL record: record ID (0-1), record type (2), time stamp (3-6, LS byte first),
 * generator ID (7-8), EvM revision (9), sensor type (10), sensor number (11), event direction
 * and type (12), event data 1-3 (13-15).
 */
public class SELRecord {

	byte[] raw;

	public static SELRecord fromRaw(byte[] raw) {
		SELRecord record = new SELRecord();
		record.raw = raw;
		return record;
	}

	public byte[] getTimeStamp() {
		byte[] timeStamp = new byte[4];
		System.arraycopy(raw, 3, timeStamp, 0, 4);
		return timeStamp;
	}

	public byte getSensorType() { return raw[10]; }

	public byte getSensorNumber() { return raw[11]; }

	/** Bit 7 of byte 12: 0 assertion, 80h deassertion. */
	public byte getEventDir() { return (byte) (raw[12] & 0x80); }

	public byte getEventType() { return (byte) (raw[12] & 0x7F); }

	public byte getEventData1() { return raw[13]; }

	public byte getEventData2() { return raw[14]; }

	public byte getEventData3() { return raw[15]; }

	public String toString() {
		return ByteUtility.bytesToHex(raw);
	}
}
