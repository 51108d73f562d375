/*
 * Logs in over RMCP+ with cipher suite 3. A wrong password must give no session, with the RAKP 4
 * status left in MessageCenter. The right password must get a session from the factory that reads
 * the device ID and then closes.
 */
package com.velvera.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * IPMI 2.0 (RMCP+) login against the BMC stand-in.
 */
public class RMCPPlusSessionControllerTest {

	static IPMIInterfaceConfig config(String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword(password);
		// Both tests use the same suite, so they differ only by password.
		config.setCipherSuiteID((byte)3);
		return config;
	}

	@Test
	public void wrongPasswordGivesNoSession() {
		assertNull(new RMCPPlusSessionController().startup(config("wrong")));
		// startup returns only null, so the reason for the failure is read from the MessageCenter
		// singleton.
		assertTrue(MessageCenter.getInstance().getMessage().startsWith("RAKP 4 status 0Fh"));
	}

	@Test
	public void encryptedSessionReadsDeviceID() {
		IPMIGlobalCommand command = new IPMIGlobalCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config("ADMIN"), command);
		// Shows that the factory picked the 2.0 controller for this config.
		assertTrue(sessionController instanceof RMCPPlusSessionController);
		assertEquals(0x20, command.getDevice().deviceID);
		assertTrue(sessionController.closeSession());
	}
}
