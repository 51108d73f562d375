/*
 * Exercises the four chassis power commands of IPMIChassisCommand against a live controller. setUp
 * gets a session controller from TestSuiteForIPMI, starts a session with the suite's interface
 * configuration and wraps the returned IPMIInterface in the command object; tearDown closes that
 * session, and JUnit runs this pair around every test method. Each test waits twenty seconds,
 * sends one power command and asserts that it reported true.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.ISessionController;

import junit.framework.TestCase;

public class TestIPMIChassisCommand extends TestCase {
	ISessionController sessionController;

	public TestIPMIChassisCommand(String name) {
		super(name);
	}

	private IPMIChassisCommand ipmiChassisCommand = null;

	

	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiChassisCommand = new IPMIChassisCommand(ipmiInterface);

	}
    
	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}
	public void testPowerDown() {
		// An interrupt only cuts the wait short; the command is still sent and checked.
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
		boolean result = ipmiChassisCommand.powerDown();
		assertTrue(result);
	}

	public void testPowerUp() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
		boolean result = ipmiChassisCommand.powerUp();
		assertTrue(result);
	}
	public void testPowerCycle() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
		boolean result = ipmiChassisCommand.powerCycle();
		assertTrue(result);
	}
	public void testReset() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
		boolean result = ipmiChassisCommand.reset();
		assertTrue(result);
	}

}
