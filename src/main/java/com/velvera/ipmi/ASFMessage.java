/*
 * Holds an ASF message as separate byte fields and converts between those fields and a byte array.
 * The constructor fills the 8-byte header with fixed values and allocates zeroed arrays for the
 * body. raw() writes only the header, while fromRaw reads the header and 16 body bytes, 24 bytes
 * in all. toString renders each field as hex text, one per line.
 */
package com.velvera.ipmi;

public class ASFMessage {

	byte[] IANAnum;
	byte messageType;
	byte messageTag;
	byte reserved;
	byte dataLength;

	byte[] IANAnum2;
	byte[] OEMDefined;
	byte supportedEntities;
	byte supportedInteractions;
	byte[] reserved6bytes;

	public ASFMessage() {
		IANAnum = new byte[4];
		IANAnum2 = new byte[4];
		OEMDefined = new byte[4];
		reserved6bytes = new byte[6];
		// 00,00,11,be => dec 4542
		IANAnum[0] = 0x00;
		IANAnum[1] = 0x00;
		IANAnum[2] = 0x11;
		IANAnum[3] = (byte) 0xbe;
		messageType = (byte) 0x80;
		messageTag = (byte) 0x00;
		reserved = (byte) 0x00;
		dataLength = (byte) 0x00;
	}
	
	/**
	 * Header layout: bytes 0-3 IANAnum, 4 messageType, 5 messageTag, 6 reserved, 7 dataLength.
	 * Each value goes to a fixed index, so the order of the assignments does not matter.
	 */
	public byte[] raw()
	{
		byte[] data = new byte[8];
		System.arraycopy(IANAnum, 0, data, 0, 4);
		data[5] = messageTag;
		data[4] = messageType;
		data[6] = reserved;
		data[7] = dataLength;
		return data;
	}
	
	/**
	 * Starts from a default message and overwrites every field in wire order using a running
	 * index. Input needs at least 24 bytes, or an index-out-of-bounds exception is thrown. Any
	 * bytes past 24 are ignored.
	 */
	public static ASFMessage fromRaw(byte[] data)
	{
		ASFMessage message = new ASFMessage();
		int starIndex = 0;
		System.arraycopy(data, 0, message.IANAnum, 0, 4);
		starIndex += 4;  // 4
		message.messageType = data[starIndex++];
		message.messageTag = data[starIndex++];
		message.reserved = data[starIndex++];
		message.dataLength = data[starIndex++];
		
		// The body starts at offset 8: IANAnum2 is bytes 8-11, OEMDefined is 12-15, the two single
		// bytes are 16 and 17, and the last six are 18-23.
		System.arraycopy(data, starIndex, message.IANAnum2, 0, 4);
		starIndex += 4;
		System.arraycopy(data, starIndex, message.OEMDefined, 0, 4);
		starIndex += 4;
		message.supportedEntities = data[starIndex++];
		message.supportedInteractions = data[starIndex++];
		System.arraycopy(data, starIndex, message.reserved6bytes, 0, 6);
		return message;
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("IANANum               = " + ByteUtility.bytesToHex(this.IANAnum) + "\n");
		result.append("messageTag            = " + ByteUtility.byteToHex(	this.messageTag) + "\n");
		result.append("messageType           = " + ByteUtility.byteToHex(	this.messageType) + "\n");
		result.append("reserved              = " + ByteUtility.byteToHex(	this.reserved) + "\n");
		result.append("IANAnum2              = " + ByteUtility.bytesToHex(this.IANAnum2) + "\n");
		result.append("OEMDefined            = " +ByteUtility.bytesToHex(	this.OEMDefined) + "\n");
		result.append("supportedEntities     = " + ByteUtility.byteToHex(this.supportedEntities) + "\n");
		result.append("supportedInteractions = " + ByteUtility.byteToHex(this.supportedInteractions) + "\n");
		result.append("reserved6bytes        = " + ByteUtility.bytesToHex(this.reserved6bytes) + "\n");
		return result.toString();
	}
}
