/*
 * Reads and writes the LAN settings of the managed controller through IPMILanCommand: community
 * string, own IP, MAC and subnet mask, gateway IP and MAC, and the IP and MAC kept per destination
 * selector. Every test gets its own session from setUp and gives it up in tearDown. The read tests
 * assert non-null values and print them; the write tests save the current value, write a test
 * value, read it back, compare, and then write the saved value back so the controller keeps its
 * settings.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.ISessionController;

import junit.framework.TestCase;

public class TestIPMILanCommand extends TestCase {

	private IPMILanCommand ipmiLanCommand = null;

	public TestIPMILanCommand(String name) {
		super(name);
	}

	ISessionController sessionController;

	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiLanCommand = new IPMILanCommand(ipmiInterface);
	}

	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}

	public void testSetCommunityString() {
		String backup = ipmiLanCommand.getCommunityString();
		String communityString = "test";
		ipmiLanCommand.setCommunityString(communityString);
		String compare = ipmiLanCommand.getCommunityString();
		assertEquals(communityString, compare);
		// This restore is reached only when the comparison above holds, because a mismatch throws
		// from assertEquals first.
		ipmiLanCommand.setCommunityString(backup);
	}

	public void testGetCommunityString() {
		String communityString = ipmiLanCommand.getCommunityString();
		assertNotNull(communityString);
		System.out.println("communityString =" + communityString);

	}

	public void testGetDestinationIP() {
		// Destination selectors 1, 2 and 3 are read; each must return a non-null string.
		String ip1 = ipmiLanCommand.getDestinationIP((byte) 1);
		String ip2 = ipmiLanCommand.getDestinationIP((byte) 2);
		String ip3 = ipmiLanCommand.getDestinationIP((byte) 3);
		assertNotNull(ip1);
		assertNotNull(ip2);
		assertNotNull(ip3);
		System.out.println("ip1 =" + ip1);
		System.out.println("ip2 =" + ip2);
		System.out.println("ip3 =" + ip3);
	}

	public void testGetDestinationMAC() {
		String mac1 = ipmiLanCommand.getDestinationMAC((byte) 1);
		String mac2 = ipmiLanCommand.getDestinationMAC((byte) 2);
		String mac3 = ipmiLanCommand.getDestinationMAC((byte) 3);
		assertNotNull(mac1);
		assertNotNull(mac2);
		assertNotNull(mac3);
		System.out.println("mac1 =" + mac1);
		System.out.println("mac2 =" + mac2);
		System.out.println("mac3 =" + mac3);
	}

	public void testGetGatewayIP() {
		String gatewayIP = ipmiLanCommand.getGatewayIP();
		assertNotNull(gatewayIP);
		System.out.println("gatewayIP =" + gatewayIP);
	}

	public void testGetGatewayMAC() {
		String gatewayMAC = ipmiLanCommand.getGatewayMAC();
		assertNotNull(gatewayMAC);
		System.out.println("gatewayMAC =" + gatewayMAC);
	}

	public void testGetIP() {
		String ip = ipmiLanCommand.getIP();
		assertNotNull(ip);
		System.out.println("ip =" + ip);
	}

	public void testGetMAC() {
		String mac = ipmiLanCommand.getMAC();
		assertNotNull(mac);
		System.out.println("mac =" + mac);
	}

	public void testGetNumberOfDestination() {
		int i = ipmiLanCommand.getNumberOfDestination();
		// Any count other than 0 passes.
		assertFalse(i == 0);
		System.out.println(" Number of Destination=" + i);

	}

	public void testGetSubnetMask() {
		String subnetMask = ipmiLanCommand.getSubnetMask();
		assertNotNull(subnetMask);
		System.out.println("subnetMask =" + subnetMask);

	}

	public void testSetDesitnationIPandMAC() {
		// The same IP and MAC are written to every selector in turn; the MAC is given in
		// colon-separated form and must read back as exactly that text.
		String testIP = "192.168.1.1";
		String testMAC = "00:11:22:33:44:55";
		String backupIP = null;
		String backupMAC = null;
		String storedIP = null;
		String storedMAC = null;
		// Covers selectors 0 through 3, four in all, one more than testGetDestinationIP reads;
		// each pass saves that selector's pair, writes the test pair, checks it and writes the
		// saved pair back before moving on.
		for (int i = 0; i <= 3; i++) {
			backupIP = ipmiLanCommand.getDestinationIP((byte) i);
			backupMAC = ipmiLanCommand.getDestinationMAC((byte) i);
			ipmiLanCommand.setDesitnationIPandMAC((byte) i, testIP, testMAC);
			storedIP = ipmiLanCommand.getDestinationIP((byte) i);
			storedMAC = ipmiLanCommand.getDestinationMAC((byte) i);
			assertEquals(testIP, storedIP);
			assertEquals(testMAC, storedMAC);
			// Writing the saved pair back inside the loop means at most one selector holds the
			// test values at a time.
			ipmiLanCommand.setDesitnationIPandMAC((byte) i, backupIP,
					backupMAC);

		}
	}

	public void testSetGatewayIP() {
		String backup = ipmiLanCommand.getGatewayIP();
		String gatewayIP = "192.168.1.1";
		// Written and read back as dotted text; the getter must return the same string, not a
		// reformatted one.
		ipmiLanCommand.setGatewayIP(gatewayIP);
		String compare = ipmiLanCommand.getGatewayIP();
		assertEquals(gatewayIP, compare);
		ipmiLanCommand.setGatewayIP(backup);
	}

	public void testSetGatewayMAC() {
		String backup = ipmiLanCommand.getGatewayMAC();
		String gatewayMAC = "00:11:22:33:44:55";
		ipmiLanCommand.setGatewayMAC(gatewayMAC);
		String compare = ipmiLanCommand.getGatewayMAC();
		assertEquals(gatewayMAC, compare);
		ipmiLanCommand.setGatewayMAC(backup);
	}

	public void testSetIP() {
		String backup = ipmiLanCommand.getIP();
		String ip = "192.168.1.1";
		ipmiLanCommand.setIP(ip);
		String compare = ipmiLanCommand.getIP();
		assertEquals(ip, compare);
		ipmiLanCommand.setIP(backup);
	}

	public void testSetMAC() {
		String backup = ipmiLanCommand.getMAC();
		String mac = "00:11:22:33:44:55";
		ipmiLanCommand.setMAC(mac);
		String compare = ipmiLanCommand.getMAC();
		assertEquals(mac, compare);
		ipmiLanCommand.setMAC(backup);
	}

	public void testSetSubnetMask() {
		String backup = ipmiLanCommand.getSubnetMask();
		// The mask written must read back identically.
		String mask = "255.255.252.0";
		ipmiLanCommand.setSubnetMask(mask);
		String compare = ipmiLanCommand.getSubnetMask();
		assertEquals(mask, compare);
		ipmiLanCommand.setSubnetMask(backup);
	}

}
