package com.velvera.ipmi;

/**
 * Opens a session to a BMC and closes it again. startup returns null when the login fails.
 */
public interface ISessionController {

	public IPMINetworkInterface startup(IPMIInterfaceConfig config);

	public boolean closeSession();
}
