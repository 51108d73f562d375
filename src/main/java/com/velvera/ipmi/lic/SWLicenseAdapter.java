package com.velvera.ipmi.lic;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * Licence checks that open their own session with the BMC's configuration.
 */
public class SWLicenseAdapter {

	/** True when the BMC has a software FRU, which holds its product keys. */
	public static boolean isSWFRUSupported(IPMIInterfaceConfig config) throws IPMIException {
		IPMISoftwareFRUCommand fru = new IPMISoftwareFRUCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config, fru);
		if (session == null)
			throw new IPMIException("Login error!");
		try {
			return fru.checkIfSoftwareFRUExist();
		} finally {
			session.closeSession();
		}
	}

	/**
	 * True when the SFT-SUM-LIC product key is activated. No such key is made here, so this
	 * check refuses.
	 */
	public static boolean check_SFT_SUM_LIC_ProductKey(IPMIInterfaceConfig config) throws SWKeyExpiredException {
		return false;
	}
}
