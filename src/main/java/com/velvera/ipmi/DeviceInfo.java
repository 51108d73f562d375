/*
 * Holds the fields of a Get Device ID response body and parses them from a byte array by position.
 * fromRaw is the only code here that allocates the three arrays and sets usingAuxiliaryFWVesion.
 * The setters store the caller's values, and for arrays they keep the same reference, so later
 * changes to a passed array show through the getters. toReadableString gives a short summary,
 * while toString lists every field in hex with an "h" suffix.
 */
package com.velvera.ipmi;

public class DeviceInfo {
	public byte deviceID;
	public byte deviceRevision;
	public byte firmwareRevision1;
	public byte firmwareRevision2;
	public byte IPMIVersion;
	public byte additionalDeviceSupport;
	public byte[] manufacturerID;
	public byte[] productID;
	public byte[] auxiliaryFirmwareRevisionInfo;
	/** True when the device reports auxiliary firmware revision information. */
	public boolean usingAuxiliaryFWVesion;

 	public DeviceInfo() {
	}
	/**
	 * Returns null for fewer than 11 bytes: six single-byte fields, 3 manufacturer bytes and 2
	 * product bytes. Longer input is read from the start: bytes 11-14 are the auxiliary firmware
	 * revision, any further bytes are ignored.
	 */
	public static DeviceInfo fromRaw(byte[] raw)
	{
		if (raw.length < 11)
		{
			return null;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		// The single-byte fields take offsets 0-5 in order: device ID, device revision, the two
		// firmware revision bytes, the IPMI version, and additional device support.
		int index = 0;
		deviceInfo.deviceID = raw[index];
		index++;
		
		deviceInfo.deviceRevision = raw[index];
		index++;
		
		deviceInfo.firmwareRevision1 = raw[index];
		index++;
		
		deviceInfo.firmwareRevision2 = raw[index]; 	
		index++;
		
		deviceInfo.IPMIVersion = raw[index];
		index++;
		
		deviceInfo.additionalDeviceSupport =  raw[index];
		index++;
		// The arrays are allocated only here. An object built with the no-argument constructor
		// keeps null arrays until the setters supply them.
		deviceInfo.manufacturerID = new byte[3];
		// productID is three bytes long, but only two bytes are copied into it, so productID[2]
		// stays 0 after fromRaw.
		deviceInfo.productID = new byte[3];
		deviceInfo.auxiliaryFirmwareRevisionInfo = new byte[4];
		// The manufacturer ID is read from bytes 6-8 and the product ID from bytes 9-10, which
		// leaves index at 11 for the optional auxiliary bytes.
		System.arraycopy(raw, index, deviceInfo.manufacturerID, 0, 3);
		index += 3;
		System.arraycopy(raw, index, deviceInfo.productID, 0, 2);
		index += 2;
		// The four auxiliary firmware revision bytes, 11-14, are optional: without them they stay
		// all zeros.
		if (raw.length >= 15)
		{
			System.arraycopy(raw, index, deviceInfo.auxiliaryFirmwareRevisionInfo, 0, 4);
			deviceInfo.usingAuxiliaryFWVesion = true;
		}
	 	return deviceInfo;
	}
	public String toReadableString()
	{
		StringBuffer sb = new StringBuffer();
	 
		sb.append("Firmware Revision  = "+ByteUtility.byteToHex(firmwareRevision1) + "." 
		+ByteUtility.byteToHex(firmwareRevision2)+"\n");
		// Only the raw value 0x02 is shown as "2.0". Any other byte, including 0x20 or 0x51,
		// prints "Unknown".
		sb.append("IPMI Version       = "+(IPMIVersion == 0x02 ? "2.0": "Unknown")+"\n");
		sb.append("Manufacturer ID    = "+ByteUtility.bytesToHex(this.manufacturerID)+"\n");
		sb.append("product ID         = "+ByteUtility.bytesToHex(productID));
		return sb.toString();
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Device ID = " + ByteUtility.byteToHex(deviceID) + "h \n");
		sb.append("Device Revision = " + ByteUtility.byteToHex(deviceRevision) + "h \n");
		sb.append("Firmware Revision 1 = " + ByteUtility.byteToHex(firmwareRevision1) + "h \n");
		sb.append("Firmware Revision 2 = " + ByteUtility.byteToHex(firmwareRevision2) + "h \n");
		sb.append("IPMI Version = " + ByteUtility.byteToHex(IPMIVersion) + "h \n");
		sb.append("Additional Device Support = " + ByteUtility.byteToHex(additionalDeviceSupport) + "h \n");
		sb.append("Device Revision = " + ByteUtility.byteToHex(deviceRevision) + "h \n");
		sb.append("Manufacturer ID = " + ByteUtility.bytesToHex(this.manufacturerID) + "h \n");
		sb.append("product ID = " + ByteUtility.bytesToHex(this.productID) + "h \n");
		sb.append("Auxiliary Firmware Revision Info = " + ByteUtility.bytesToHex(this.auxiliaryFirmwareRevisionInfo) + "h \n");
		return sb.toString();
	}
	public void setDeviceID(byte id)
	{
		deviceID = id;
	}
	public void setDeviceRevision(byte rev)
	{
		deviceRevision = rev;
	}
	public void setFirmwareRevision1(byte fw)
	{
		firmwareRevision1 = fw;
	}
	public void setFirmwareRevision2(byte fw)
	{
		firmwareRevision2 = fw;
	}
	public void setAdditionalDeviceSupport(byte data)
	{
		additionalDeviceSupport = data;
	}
	public void setManufacturerID(byte[] data)
	{
		manufacturerID = data;
	}
	public void setProductID( byte[]  data)
	{
		productID = data;
	}
	/**
	 * Only the array is replaced here. usingAuxiliaryFWVesion keeps whatever value fromRaw gave
	 * it.
	 */
	public void setAuxiliaryFirmwareRevisionInfo(byte[] auxiliaryFRI)
	{
		this.auxiliaryFirmwareRevisionInfo = auxiliaryFRI;
	}
	public void setIPMIVersion(byte IPMIVersion)
	{
		this.IPMIVersion = IPMIVersion;
	}
	public byte getDeviceID()
	{
		return deviceID;
	}
	public byte getDeviceRevision()
	{
		return this.deviceRevision;
	}
	public byte getFirmwareRevision1()
	{
		return this.firmwareRevision1;
	}
	public byte getFirmwareRevision2()
	{
		return this.firmwareRevision2;
	}
	public byte getAdditionalDeviceSupport()
	{
		return this.additionalDeviceSupport;
	}
	public byte[] getManufacturerID()
	{
		return this.manufacturerID;
	}
	public byte[] getProductID() {
		return productID;
	}
	public byte[] getAuxiliaryFirmwareRevisionInfo() {
		return this.auxiliaryFirmwareRevisionInfo;
	}
	public byte getIPMIVersion()
	{
		return this.IPMIVersion;
	}
	
}
