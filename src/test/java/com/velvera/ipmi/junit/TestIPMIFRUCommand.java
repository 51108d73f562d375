/*
 * Checks FRU reads through IPMIFRUCommand, with a session opened in setUp and closed in tearDown
 * around each test. One test requires a nonzero FRU size, the other a non-null FRUInfo, and both
 * print what they read.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.ISessionController;

import junit.framework.TestCase;

public class TestIPMIFRUCommand extends TestCase {
	ISessionController sessionController;

	public TestIPMIFRUCommand(String name) {
		super(name);
	}

	private IPMIFRUCommand ipmiFRUCommand = null;

	
	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiFRUCommand = new IPMIFRUCommand(ipmiInterface);

	}

	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}
	public void testGetFRUSize() {
		int size = ipmiFRUCommand.getFRUSize();
		System.out.println("FRU size ="+size);
		// A size of 0 fails the test; any other value, negative ones included, passes.
		assertFalse(size == 0);
	}
	

	public void testGetFRUData() {
		FRUInfo fruInfo = ipmiFRUCommand.getFRUData();
		System.out.println(fruInfo.toString());
		assertNotNull(fruInfo);

	}

}
