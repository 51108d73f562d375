/*
 * Holds one Serial-over-LAN payload of four header bytes (packet sequence number, ACK/NACK
 * sequence number, character count, operation) followed by character data. fromRaw and raw convert
 * between this object and that byte layout, in the same order.
 */
package com.velvera.ipmi;

public class SOLMessage implements IIPMIMessage {
	
	private byte	packetSequenceNumber;
	private byte	packetACKandNACKSequenceNumber;
	private byte	characterCount;
	private byte	operation;
	/**
	 * Public because RMCP.update reads it directly; may be null, which raw and toString treat as
	 * no data.
	 */
	public byte[] data;

	/**
	 * Needs at least 4 bytes; everything after the header becomes data, so a 4-byte input gives an
	 * empty array.
	 */
	public static SOLMessage fromRaw(byte[] raw) {
		SOLMessage solMessage = new SOLMessage();
		solMessage.setPacketSequenceNumber(raw[0]);
		solMessage.setPacketACKandNACKSequenceNumber(raw[1]);
		solMessage.setCharacterCount(raw[2]);
		solMessage.setOperation(raw[3]);
		solMessage.data = new byte[raw.length - 4];
		System.arraycopy(raw, 4, solMessage.data, 0, solMessage.data.length);
		
		return solMessage;
	}
	
	public byte[] raw() {
		// Null data encodes as a bare 4-byte header.
		int dataSize = (data == null) ? (0) : (data.length); 
		byte[] bytes  = new byte[4 + dataSize];
		bytes[0] = packetSequenceNumber;
		bytes[1] = packetACKandNACKSequenceNumber;
		bytes[2] = characterCount;
		bytes[3] = operation;
		if(data != null)
			System.arraycopy(data, 0, bytes, 4, data.length);
				
		return bytes;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("packetSequenceNumber =" + ByteUtility.byteToHex(packetSequenceNumber) + "\n");
		sb.append("packetACKandNACKSequenceNumber =" + ByteUtility.byteToHex(packetACKandNACKSequenceNumber) + "\n");
		sb.append("characterCount =" + ByteUtility.byteToHex(characterCount) + "\n");
		sb.append("operation =" + ByteUtility.byteToHex(operation) + "\n");
		// Data is decoded with the platform default charset.
		if(data != null)
			sb.append("data =" + new String(data) + "\n");
		return sb.toString();
	}
	
	public void setPacketSequenceNumber(byte packetSequenceNumber) {
		this.packetSequenceNumber = packetSequenceNumber;
	}

	public void setPacketACKandNACKSequenceNumber(byte packetACKandNACKSequenceNumber) {
		this.packetACKandNACKSequenceNumber = packetACKandNACKSequenceNumber;
	}

	public void setCharacterCount(byte characterCount) {
		this.characterCount = characterCount;
	}
	
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	
	/**
	 * Stores the given array itself without copying; RMCP.update relies on this to swap data
	 * temporarily and restore it.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public byte getPacketSequenceNumber() {
		return packetSequenceNumber;
	}

	public byte getPacketACKandNACKSequenceNumber() {
		return packetACKandNACKSequenceNumber;
	}
	
	public byte getCharacterCount() {
		return characterCount;
	}

	public byte getOperation() {
		return operation;
	}
	
	public byte[] getData() {
		return data;
	}

	
}
