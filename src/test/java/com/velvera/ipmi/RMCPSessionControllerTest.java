package com.velvera.ipmi;

import static org.junit.Assert.*;

import org.junit.Test;

/** IPMI 1.5 sessions and the version probe against the BMC stand-in. */
public class RMCPSessionControllerTest {

	static IPMIInterfaceConfig config(String ip, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName("ADMIN");
		config.setPassword(password);
		config.setTimeout(1);
		return config;
	}

	@Test
	public void loginReadsDeviceInfoAndLogsOut() {
		RMCPSessionController controller = new RMCPSessionController();
		IPMIGlobalCommand command = new IPMIGlobalCommand(controller.startup(config(System.getProperty("bmc.ip"), "ADMIN")));
		DeviceInfo deviceInfo = command.getDevice();
		assertEquals(0x20, deviceInfo.deviceID);
		assertEquals(0x02, deviceInfo.IPMIVersion);
		assertTrue(controller.closeSession());
	}

	@Test
	public void wrongPasswordGivesNoSession() {
		assertNull(new RMCPSessionController().startup(config(System.getProperty("bmc.ip"), "wrong")));
	}

	@Test
	public void versionProbePicksTheController() {
		assertEquals(IPMIVersion.RMCP_PLUS, IPMIVersion.checkIPMIVersion(config(System.getProperty("bmc.ip"), "ADMIN")));
		// nothing listens on 127.0.0.9: no answer, no controller
		assertNull(IPMIVersion.getSessionController(config("127.0.0.9", "ADMIN")));
	}
}
