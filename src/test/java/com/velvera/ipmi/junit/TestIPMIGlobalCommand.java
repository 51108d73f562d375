/*
 * Calls the global commands of IPMIGlobalCommand on a live controller: device information,
 * self-test result, ACPI power state and a cold reset. Each test runs inside its own session,
 * started in setUp from the suite's configuration and closed in tearDown. The read tests assert
 * only that a result object came back, then print its fields.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SelfTestResultInfo;

import junit.framework.TestCase;

public class TestIPMIGlobalCommand extends TestCase {
	ISessionController sessionController;

	public TestIPMIGlobalCommand(String name) {
		super(name);
	}

	private IPMIGlobalCommand ipmiGlobalCommand = null;

	

	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiGlobalCommand = new IPMIGlobalCommand(ipmiInterface);

	}
    
	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}

	public void testGetDevice() {
		DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
		assertNotNull(deviceInfo);
		System.out.println(deviceInfo.toString());
	}
	
	

	public void testGetSelfTestResult() {
		SelfTestResultInfo selfTestResultInfo = ipmiGlobalCommand.getSelfTestResult();
		assertNotNull(selfTestResultInfo);
		System.out.println("Self tset result ="+selfTestResultInfo.getResultInfo());
		System.out.println("Self tset result desc ="+selfTestResultInfo.getDescriptionInfo());
		
	}
	public void testGetACPI() {
		ACPIInfo acpiInfo = ipmiGlobalCommand.getACPI();
		assertNotNull(acpiInfo);
		System.out.println("System state info = "+acpiInfo.getSystemStateInfo());
		System.out.println("System state desc = "+acpiInfo.getSystemStateDescription());
		System.out.println("Device state info = "+acpiInfo.getDeviceStateInfo());
		System.out.println("Device state desc = "+acpiInfo.getDeviceStateDescription());
		
	}

	/**
	 * The outcome of coldReset is printed, not asserted, so this test fails only if a call throws.
	 */
	public void testColdReset() {
		boolean result = ipmiGlobalCommand.coldReset();
		System.out.println("cold reset = "+result);
		// Waits ten seconds before the test returns and tearDown closes the session; an interrupt
		// ends the wait early without failing the test.
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
		}
		
	}

}
