/*
 * Tests the user-account commands of IPMIMessagingCommand, each inside a session opened in setUp
 * and closed in tearDown. User ID 2 is expected to be named ADMIN and enabled, while ID 3 is a
 * scratch slot: tests give it a name, password or privilege, and three of the four that use it
 * blank it again afterwards. testCreateUserWithLogin enables ID 3 with known credentials and
 * proves them by opening a second session as that user.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;

import junit.framework.TestCase;

public class TestIPMIMessagingCommand extends TestCase {

	private IPMIMessagingCommand ipmiMessageingCommand = null;

	public TestIPMIMessagingCommand(String name) {
		super(name);
	}

	ISessionController sessionController;

	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiMessageingCommand = new IPMIMessagingCommand(ipmiInterface);

	}

	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}

	public void testGetCountOfCurrentEnabledUser() {
		int number = ipmiMessageingCommand.getCountOfCurrentEnabledUser();
		assertFalse(number == 0);
	}

	public void testGetNumberOfAvailableUser() {
		int number = ipmiMessageingCommand.getNumberOfAvailableUser();
		assertFalse(number == 0);
	}

	public void testGetUserNameByID() {
		String name = ipmiMessageingCommand.getUserNameByID((byte) 2);
		// Relies on the controller holding an account named ADMIN in slot 2.
		assertEquals("ADMIN", name);
	}

	public void testIsEnableUser() {
		boolean result = ipmiMessageingCommand.isEnableUser((byte) 2);
		assertEquals(true, result);
	}

	public void testSetDisableUserByID() {
		boolean result = ipmiMessageingCommand.setDisableUserByID((byte) 5);
		assertEquals(true, result);
	}

	public void testSetEnableUserByID() {
		boolean result= ipmiMessageingCommand.setEnableUserByID((byte) 2);
		assertEquals(true, result);
	}

	public void testSetUserNameByID() {
		String username = "uuuuuu";
		boolean result = ipmiMessageingCommand.setUserNameByID((byte) 3,
				username);
		assertEquals(true, result);
		String name = ipmiMessageingCommand.getUserNameByID((byte) 3);
		assertEquals(username, name);
		// An empty name is written to leave slot 3 blank again, and that write's result is
		// asserted too.
		result = ipmiMessageingCommand.setUserNameByID((byte) 3, "");
		assertEquals(true, result);
	}

	public void testSetUserPasswordByID() {
		String username = "uuuuuu";
		String password = "aaaaaa";
		boolean result = ipmiMessageingCommand.setUserNameByID((byte) 3,
				username);
		assertEquals(true, result);
		// The password goes to the same slot 3 after the name, and both are then blanked in that
		// same order.
		result = ipmiMessageingCommand.setUserPasswordByID((byte) 3, password);
		assertEquals(true, result);
		result = ipmiMessageingCommand.setUserNameByID((byte) 3, "");
		assertEquals(true, result);
		result = ipmiMessageingCommand.setUserPasswordByID((byte) 3, "");
		assertEquals(true, result);

	}

	public void testSetUserPrivilegeByID() {
		String username = "uuuuuu";
		boolean result = ipmiMessageingCommand.setUserNameByID((byte) 3,
				username);
		assertEquals(true, result);

		// Writes privilege byte 0x04 to slot 3 and expects getUserPrivilegeByID to return exactly
		// that byte.
		result = ipmiMessageingCommand.setUserPrivilegeByID((byte) 3,
				(byte) 0x04);
		assertEquals(true, result);
		byte privilege = ipmiMessageingCommand.getUserPrivilegeByID((byte) 3);
		assertEquals((byte) 0x04, privilege);
		

	}
	
	public void testCreateUserWithLogin(){
		// Declared outside the try so the cleanup results set in finally can be asserted after it.
		boolean result6, result7, result8;
		try {
			// Name, password, enable and privilege are all set before any assertion, so every step
			// is attempted even if an earlier one returned false.
			boolean result1= ipmiMessageingCommand.setUserNameByID((byte) 3, "test");
			boolean result2= ipmiMessageingCommand.setUserPasswordByID((byte) 3, "test");
			boolean result3= ipmiMessageingCommand.setEnableUserByID((byte) 3);
			boolean result4= ipmiMessageingCommand.setUserPrivilegeByID((byte) 3, (byte)4);
			assertEquals(true, result1);
			assertEquals(true, result2);
			assertEquals(true, result3);
			assertEquals(true, result4);
			
			IPMIInterfaceConfig config = TestSuiteForIPMI.getIPMIInterfaceConfig();
			config.setUserName("test");
			config.setPassword("test");
			ISessionController sessionController1=TestSuiteForIPMI.getSessionController();
			// startup must return an interface for the new account, which shows the credentials
			// set above are accepted for login.
			IPMIInterface rmcp= sessionController1.startup(config);
			assertNotNull(rmcp);
			sessionController1.closeSession();
		} finally {
			// Blanks and disables user 3 again, also when a step above failed, so the test account
			// does not stay usable.
			result6 = ipmiMessageingCommand.setUserNameByID((byte) 3, "");
			result7 = ipmiMessageingCommand.setUserPasswordByID((byte) 3, "");
			result8 =ipmiMessageingCommand.setDisableUserByID((byte) 3);
		}
		assertEquals(true, result6);
		assertEquals(true, result7);
		assertEquals(true, result8);
		
		
		// Prints the names of user IDs 1 to 10, then their enabled state, so the cleanup's effect
		// shows in the output; nothing here is asserted.
		for (int i = 1; i <= 10; i++) {
			
			String name =ipmiMessageingCommand.getUserNameByID((byte)i);
			System.out.println(i+": "+name);
		}
		
		for (int i = 1; i <= 10; i++) {
			boolean isEnable =ipmiMessageingCommand.isEnableUser((byte)i);
			System.out.println(i+": "+(isEnable ? "enable" : "disable"));
		}
	}
	

}
