package com.velvera.ipmi;

/**
 * The BMC's software licences (OEM command A0h, NetFn 30h; data[0] the function, then its data):
 * the out-of-band (OOB) key, the node product keys and the DCMS licence.
 */
public class IPMIOOBLicenseCommand extends IPMICommand {

	static final byte LICENSE = (byte) 0xA0;
	/** Reply [0]: 1 the OOB key is activated, 0 not. */
	public static final byte GET_OOB_KEY = 0x01;
	/** Data: the key as text. */
	public static final byte ACTIVATE_OOB_KEY = 0x02;
	public static final byte CLEAR_OOB_KEY = 0x03;
	/**
	 * Data: the index of a node product key. Reply [0]: the number of keys, then, for an index
	 * below it, the key's name, creation date, expiry date and signature, each ending in 0.
	 */
	public static final byte GET_NODE_PRODUCT_KEY = 0x04;
	public static final byte CLEAR_NODE_PRODUCT_KEYS = 0x05;
	public static final byte CLEAR_HSM_DCMS_LICENSE = 0x06;

	public IPMIOOBLicenseCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public IPMIMessage licenseCommand(byte function, byte[] pData) {
		byte[] data = new byte[1 + pData.length];
		data[0] = function;
		System.arraycopy(pData, 0, data, 1, pData.length);
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 0xC0, LICENSE, data);
		return ipmiInterface.send(ipmiMessage);
	}

	/** The reply's data; IPMIException when there is none or its completion code is not 0. */
	public byte[] license(byte function, byte[] pData, String name) throws IPMIException {
		IPMIMessage resMessage = licenseCommand(function, pData);
		if (!succeeded(resMessage, name))
			throw new IPMIException("Can't execute " + name);
		return resMessage.data;
	}

	public void clearHSMDCMSLicense() throws IPMIException {
		license(CLEAR_HSM_DCMS_LICENSE, new byte[0], "clear DCMS license");
	}
}
