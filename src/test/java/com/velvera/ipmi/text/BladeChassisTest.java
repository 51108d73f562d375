/*
 * Drives the blade-chassis words, the MEL list and the MBT version recording through a shared
 * SuperBladeToolTest and checks both the printed text and the status code. run passes password
 * ADMIN and copies the runner's status into this class after every call, so each status assertion
 * refers to the run just before it. The mbt test creates its task properties file under task.dir
 * before running, reads the recorded versions back from it, and deletes it before checking the
 * not-found case.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The blade-chassis words against the chassis manager stand-in (setting cmm.ip), and mel and mbt
 * on the plain BMC (bmc.ip), run as SuperBladeTool.main runs them.
 */
public class BladeChassisTest {

	static final String CMM = System.getProperty("cmm.ip");
	static final String BMC = System.getProperty("bmc.ip");

	/**
	 * The runner's status field is overwritten by every run; the login user is its default, ADMIN.
	 */
	SuperBladeToolTest tool = new SuperBladeToolTest();
	int status;

	/** Runs the words on that device as SuperBladeToolTest does. */
	String run(String ip, String... words) throws Exception {
		String out = tool.runOn(ip, "ADMIN", words);
		// Copied at once so status matches this call even when the caller compares the output
		// first.
		status = tool.status;
		return out;
	}

	@Test
	public void superbladePowerListsBladesAndSupplies() throws Exception {
		String out = run(CMM, "superblade", "power");
		assertEquals(0, status);
		// Rows are compared with their exact padding and trailing newline, so any change in column
		// width breaks these checks.
		assertTrue(out, out.contains("  Blade 1         |                    246 |\n"));
		assertTrue(out, out.contains("  Blade 7         |             No support |\n"));
		// 208 V at 4.28 A
		assertTrue(out, out.contains("  PS 1            |                    890 |\n"));
		// 1780 is twice the 890 of PS 1.
		assertTrue(out, out.contains("  Total           |                   1780 |\n"));
	}

	@Test
	public void superbladeMacListsTheCMMAndEachBlade() throws Exception {
		String out = run(CMM, "superblade", "mac");
		assertEquals(0, status);
		// The CMM row carries one address and N/A, while a blade row carries five addresses.
		assertTrue(out, out.contains("  CMM          |  0C:C4:7A:12:34:58 |                N/A |"));
		assertTrue(out, out.contains("  Blade 3      |  0C:C4:7A:30:03:00 |  0C:C4:7A:31:03:01 |  0C:C4:7A:31:03:02 |"
				+ "  0C:C4:7A:31:03:03 |  0C:C4:7A:31:03:04 |\n"));
	}

	@Test
	public void melListPrintsTheLogOrARange() throws Exception {
		String out = run(CMM, "mel", "list");
		assertEquals(0, status);
		// Splitting on Event: gives one more piece than there are events, hence the minus one:
		// four events in the full log.
		assertEquals(4, out.split("Event:").length - 1);
		// Both bounds are included, so 2 and 3 give two events.
		out = run(CMM, "mel", "list", "2", "3");
		assertEquals(0, status);
		assertEquals(2, out.split("Event:").length - 1);
		// (?s) lets .* cross the newlines inside and between records.
		assertTrue(out, out.matches("(?s).*Event:Power On Time:\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d Interface:IPMI User:ADMIN\n"
				+ "Source:Blade 1 Desc:Blade powered on .*Event:AC Lost .*"));
		// A reversed range prints only this message and leaves status 147.
		assertEquals("Begin index should not exceed end index.\n", run(CMM, "mel", "list", "3", "2"));
		assertEquals(147, status);
		// An index past the four events names the range that does exist, again with status 147.
		assertTrue(run(CMM, "mel", "list", "5").contains("(Exist event 1 to 4)"));
		assertEquals(147, status);
	}

	@Test
	public void melListOnAPlainBMCIsNotSupported() throws Exception {
		assertTrue(run(BMC, "mel", "list").contains("MEL is not supported on this device."));
		assertEquals(153, status);
	}

	@Test
	public void mbtOemRecordsVersionsInTheTask() throws Exception {
		// The task file must exist before mbt oem runs; without it the word fails, as the final
		// assertion shows.
		File task = new File(System.getProperty("task.dir"), "mbt-test.properties");
		task.getParentFile().mkdirs();
		task.createNewFile();
		try {
			// The version is printed and also stored under a key built from the component and its
			// number: bmc1 gives $BMC_VER_1 and bios2 gives $BIOS_VER_2.
			assertEquals("1.23.00\n", run(BMC, "mbt", "oem", "mbt-test", "bmc1"));
			assertEquals("2.1b\n", run(BMC, "mbt", "oem", "mbt-test", "bios2"));
			assertEquals(0, status);
			Properties variables = new Properties();
			try (InputStream in = new FileInputStream(task)) {
				variables.load(in);
			}
			assertEquals("1.23.00", variables.getProperty("$BMC_VER_1"));
			assertEquals("2.1b", variables.getProperty("$BIOS_VER_2"));
		} finally {
			task.delete();
		}
		// With the file deleted, the same word reports the task as not found, with status 147.
		assertEquals("TaskID(mbt-test) not found\n", run(BMC, "mbt", "oem", "mbt-test", "bmc2"));
		assertEquals(147, status);
	}
}
