package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The battery backup words, run as SuperBladeTool.main runs them, against the BMC stand-in: modules
 * 1 and 2 at C0h and C2h on bus 7, nothing at module 3's address.
 */
public class BBPCommandTest {

	SuperBladeToolTest tool = new SuperBladeToolTest();

	@Test
	public void statusListsTheModulesAndTheirHealth() throws Exception {
		String out = tool.run("ADMIN", "bbp", "status");
		assertEquals(0, tool.status);
		assertTrue(out, out.contains(" [SlaveAddress = C0h] [Module 1]\n Item "));
		assertTrue(out, out.contains(" [SlaveAddress = C2h] [Module 2]\n Item "));
		assertFalse(out, out.contains("C4h"));
		out = tool.run("ADMIN", "bbp", "status", "7", "c0");
		assertEquals(0, tool.status);
		assertTrue(out, out.matches("(?s) Item +\\| +Value \n.* Alarms +\\| +None \n Charge +\\| +\\d+ % \n"
				+ " Voltage +\\| +1\\d\\.\\d+ V \n.* Temperature +\\| +\\d+C/\\d+F \n.*"));
	}

	@Test
	public void autoDischargeSetsTheInterval() throws Exception {
		String days = tool.run("ADMIN", "bbp", "status", "7", "c0").replaceAll("(?s).*\\| +(\\d+) days.*", "$1");
		assertEquals("Done", tool.run("ADMIN", "bbp", "autoDischarge", "1", "7"));
		assertEquals(0, tool.status);
		assertTrue(tool.run("ADMIN", "bbp", "status", "7", "c0").contains(" Auto Discharge Interval        |               7 days \n"));
		tool.run("ADMIN", "bbp", "autoDischarge", "1", days);
	}

	/** The discharge ends by itself (1 % of charge each 6 s on the stand-in); no command stops it. */
	@Test
	public void userDischargeStartsADischarge() throws Exception {
		assertEquals("Done", tool.run("ADMIN", "bbp", "userDischarge", "2"));
		assertEquals(0, tool.status);
		String out = tool.run("ADMIN", "bbp", "status", "7", "c2");
		assertTrue(out, out.contains(" Status                         |          Discharging \n"));
		assertTrue(out, out.contains(" Current                        |               -4.0 A \n"));
	}

	@Test
	public void moduleWithNothingAtItIsNotDone() throws Exception {
		// the bus answers "NAK on write" (83h); the command prints it and fails
		assertEquals("Command-specific completion code 83h\n", tool.run("ADMIN", "bbp", "userDischarge", "3"));
		assertEquals(149, tool.status);
		assertEquals("Command-specific completion code 83h\n", tool.run("ADMIN", "bbp", "autoDischarge", "3", "7"));
		assertEquals(149, tool.status);
	}

	@Test
	public void wrongArgumentsStopBeforeLogin() throws Exception {
		assertEquals("day out of range\n", tool.run("wrong", "bbp", "autoDischarge", "1", "64"));
		assertEquals(147, tool.status);
		assertEquals("[<busId> <SlaveAddr>] both parameters required\n", tool.run("ADMIN", "bbp", "status", "7"));
		assertEquals(147, tool.status);
	}
}
