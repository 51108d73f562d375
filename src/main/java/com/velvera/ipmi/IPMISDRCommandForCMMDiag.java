package com.velvera.ipmi;

import java.util.ArrayList;

/**
 * The SDR repository as the CMM diagnosis reads it.
 */
public class IPMISDRCommandForCMMDiag extends IPMISDRCommand {

	public IPMISDRCommandForCMMDiag(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * The repository's records (SDRRecord), read one by one as getSDRs reads them; throws when
	 * the repository cannot be reserved. The flag, the power state, the GUID and the
	 * configuration change nothing in how a CMM's records are read.
	 */
	public ArrayList getSDRbyLine(int count, boolean isVerbose, boolean isPowerOn, byte[] guid,
			IPMIInterfaceConfig config) throws IPMIException {
		ArrayList list = getSDRs(count);
		if (list == null)
			throw new IPMIException("Can't reserve the SDR repository");
		return list;
	}
}
