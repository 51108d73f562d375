package com.velvera.ipmi;

/**
 * The software FRU: FRU device 0Fh, which holds the BMC's software licence data where the board
 * keeps its product keys itself (boards without one keep them in their Redfish service).
 */
public class IPMISoftwareFRUCommand extends IPMICommand {

	static final byte SOFTWARE_FRU = 0x0F;

	public IPMISoftwareFRUCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * True when the BMC has the software FRU (Get FRU Inventory Area Info, Storage 10h, answers
	 * a size). IPMIException when no reply comes.
	 */
	public boolean checkIfSoftwareFRUExist() throws IPMIException {
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x10, new byte[] {SOFTWARE_FRU});
		IPMIMessage resMessage = ipmiInterface.send(ipmiMessage);
		if (resMessage == null)
			throw new IPMIException("Can't execute get FRU inventory area info");
		return resMessage.completionCode == 0 && ByteUtility.twoBytesToIntLSB(resMessage.data) > 0;
	}
}
