/*
 * Runs the command-line tool's words in process the way its main does and checks their output and
 * status. Other test classes reuse it as their runner through runOn and its ip, user and status
 * fields. runOn parses the words into a Command, gives it a login config and the parser, swaps
 * System.out for a buffer while execute runs, and then reads the status code. Tests that change
 * the device, such as the password or the IPv6 DNS server, set it back afterwards.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SessionControllerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Test;

/** The command-line tool's commands, run as SuperBladeTool.main runs them, against the BMC stand-in. */
public class SuperBladeToolTest {

	/**
	 * Status code of the last runOn; callers read it after each run.
	 */
	int status;
	/** The BMC or CMM that run talks to. */
	String ip = System.getProperty("bmc.ip");
	/** The user that run logs in with. */
	String user = "ADMIN";

	/**
	 * Points at bmc.ip; runOn replaces the address, while library sessions opened by tests keep
	 * it.
	 */
	static IPMIInterfaceConfig config(String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName(user);
		config.setPassword(password);
		return config;
	}

	String run(String password, String... words) throws Exception {
		return runOn(ip, password, words);
	}

	/** Parses the words, runs the command on that BMC like main does and returns what it printed. */
	String runOn(String ip, String password, String... words) throws Exception {
		Parser parser = new Parser();
		// The message center is a singleton, so observers left by an earlier run are cleared
		// before this one.
		MessageCenter.getInstance().deleteObservers();
		// parse gives null for incomplete or unknown words, so the words must name a full command
		// before setConfig is called.
		Command command = parser.parse(parser.argumentRoot, words);
		IPMIInterfaceConfig config = config(user, password);
		config.setIp(ip);
		command.setConfig(config);
		command.setOriginalParser(parser);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The buffer collects all that execute prints; finally puts the console back even if
		// execute throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			command.execute();
		} finally {
			System.setOut(out);
		}
		status = command.getStatusCode();
		return buffer.toString();
	}

	@Test
	public void parserFindsCommandsAndLeftoverWords() {
		Parser parser = new Parser();
		// Empty words, a group name alone, or an unknown first word give null; a full path gives a
		// Command whose leftover words become its parameters, or null when there are none.
		assertNull(parser.parse(parser.argumentRoot, new String[] {}));
		assertNull(parser.parse(parser.argumentRoot, new String[] {"sel"}));
		assertNull(parser.parse(parser.argumentRoot, new String[] {"nosuch", "list"}));
		Command command = parser.parse(parser.argumentRoot, new String[] {"sel", "list"});
		assertTrue(command instanceof SELListCommand);
		assertNull(command.getParameters());
		command = parser.parse(parser.argumentRoot, new String[] {"user", "setpwd", "4", "oper"});
		assertArrayEquals(new String[] {"4", "oper"}, command.getParameters());
	}

	@Test
	public void userSetpwdSetsThePassword() throws Exception {
		// User 4 gets the password changed; a privilege-3 session as oper with that password then
		// proves it works before it is set back to oper.
		assertTrue(run("ADMIN", "user", "setpwd", "4", "changed").contains("Done"));
		assertEquals(0, status);
		IPMIInterfaceConfig oper = config("oper", "changed");
		oper.setPrivilege((byte) 3);
		ISessionController session = SessionControllerFactory.createSessionController(oper, new IPMISELCommand(null));
		run("ADMIN", "user", "setpwd", "4", "oper");
		assertNotNull(session);
		session.closeSession();
	}

	@Test
	public void badWordsAndFailedLoginStopTheCommand() throws Exception {
		// A 21-character password is refused with the usage text and status 147.
		assertTrue(run("ADMIN", "user", "setpwd", "3", "123456789012345678901").contains("Usage: user setpwd"));
		assertEquals(147, status);
		// A wrong password stops before the command runs, with status 146.
		assertTrue(run("wrong", "ipmi", "oem", "systemmac").contains("Login error!"));
		assertEquals(146, status);
	}

	@Test
	public void selListNamesTheEventsWithReadings() throws Exception {
		IPMISELCommand sel = new IPMISELCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config("ADMIN", "ADMIN"), sel);
		// FAN1 (41h) lower critical going low: reading 05h, threshold 06h (75 RPM per count)
		sel.addSEL(new byte[] {0, 0, 0x02, 0x20, (byte) 0x87, (byte) 0x87, 0x67, 0x20, 0, 0x04, 0x04, 0x41, 0x01, 0x52, 0x05, 0x06});
		// The record is added through the library, and its session is closed before the tool opens
		// its own session to list the SEL.
		session.closeSession();
		String out = run("ADMIN", "sel", "list");
		assertEquals(0, status);
		// Reading 5 × 75 = 375 RPM and threshold 6 × 75 = 450 RPM; find allows other records
		// around this one.
		assertTrue(out, Pattern.compile("Time:\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d Type:Fan\nFAN1  Lower Critical - going low - Asserted\n"
				+ "Reading = 375 RPM, Threshold = 450 RPM\n").matcher(out).find());
	}

	@Test
	public void watchdogSetSetsTheTimer() throws Exception {
		// Arguments 0, 10 and 5; the reply has no trailing newline.
		assertEquals("Set Watchdog Timer Successfully", run("ADMIN", "watchdog", "set", "0", "10", "5"));
		assertEquals(0, status);
	}

	@Test
	public void systemMACShowsBothAddresses() throws Exception {
		String out = run("ADMIN", "ipmi", "oem", "systemmac");
		assertEquals(0, status);
		assertTrue(out, out.contains("System MAC Address 1: 0C:C4:7A:12:34:56\nSystem MAC Address 2: 0C:C4:7A:12:34:57\n"));
	}

	@Test
	public void ipv6DnsSetsShowsAndClearsTheServer() throws Exception {
		assertEquals("Done\n", run("ADMIN", "ipmi", "lan", "ipv6", "dns", "2001:db8::53"));
		assertTrue(run("ADMIN", "ipmi", "lan", "ipv6", "dns").startsWith("Current DNS setting is: 2001:db8::53\n"));
		assertEquals("Done\n", run("ADMIN", "ipmi", "lan", "ipv6", "dns", "clear"));
		// Clearing an empty setting reports that it is empty.
		assertEquals("DNS is empty\n", run("ADMIN", "ipmi", "lan", "ipv6", "dns", "clear"));
		assertTrue(run("ADMIN", "ipmi", "lan", "ipv6", "dns").startsWith("Current DNS setting is: empty\n"));
		assertEquals(0, status);
	}

	@Test
	public void ipv6DnsRefusesBadAddressesAndIPv4OnlyBMCs() throws Exception {
		// The first address has three colons in a row and non-hex digits, the second has nine
		// groups; each gives status 147.
		for (String address : new String[] {"2001:::zz", "1:2:3:4:5:6:7:8::9"}) {
			assertTrue(address, run("ADMIN", "ipmi", "lan", "ipv6", "dns", address).startsWith("Invalid parameter\n"));
			assertEquals(147, status);
		}
		// bmc2 uses IPv4 only, so status is 156.
		assertEquals("Current protocol is IPv4 only\n", runOn(System.getProperty("bmc2.ip"), "ADMIN", "ipmi", "lan", "ipv6", "dns"));
		assertEquals(156, status);
	}

	@Test
	public void ntpWordsNeedAnActivatedNodeProductKey() throws Exception {
		for (String words : new String[] {"list", "daylight yes", "timezone 5"}) {
			// Each case is split on spaces and appended to the fixed ipmi oem x10cfg ntp words.
			String[] line = ("ipmi oem x10cfg ntp " + words).split(" ");
			// bmc1 is of the AMI family, which these settings do not support
			assertEquals("This device is not supported\n", run("ADMIN", line));
			assertEquals(153, status);
			// bmc3 has these settings but needs the key, so status is 155.
			assertEquals("The node product key needs to be activated for this device\n",
					runOn(System.getProperty("bmc3.ip"), "ADMIN", line));
			assertEquals(155, status);
		}
	}

	@Test
	public void shellRunsLinesUntilQuit() throws Exception {
		InputStream in = System.in;
		// The script holds a blank line and a ver after quit; equal first and last indexes prove
		// the name printed once.
		System.setIn(new ByteArrayInputStream("ver\n\nipmi oem systemmac\nquit\nver\n".getBytes()));
		try {
			String out = run("ADMIN", "shell");
			assertTrue(out, out.contains(SuperBladeTool.softwareName));
			// "ver" after "quit" is not run
			assertEquals(out.lastIndexOf(SuperBladeTool.softwareName), out.indexOf(SuperBladeTool.softwareName));
			assertTrue(out, out.contains("System MAC Address 1: 0C:C4:7A:12:34:56"));
		} finally {
			System.setIn(in);
		}
		// Checked after System.in is restored: the shell as a whole leaves status 0.
		assertEquals(0, status);
	}
}
