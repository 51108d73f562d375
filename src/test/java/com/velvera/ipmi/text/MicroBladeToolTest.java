/*
 * Runs the microblade cmmdiag and kvm words against two chassis managers. cmmdiag with no argument
 * diagnoses tool.ip; given a file of addresses, one per line, it diagnoses each in turn and ends
 * with a count of passes over the total. kvm starts a viewer whose log is polled the same way
 * KVMToolTest polls its logs.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The command-line tool's MicroBlade words against the CMM stand-ins mb1 and mb2. */
public class MicroBladeToolTest {

	static final String MB1 = System.getProperty("mb1.ip"), MB2 = System.getProperty("mb2.ip");

	SuperBladeToolTest tool = new SuperBladeToolTest();

	@Test
	public void cmmdiagDiagnosesTheCMMOrEachOfTheFile() throws Exception {
		tool.ip = MB1;
		String out = tool.run("ADMIN", "microblade", "cmmdiag");
		assertEquals(0, tool.status);
		assertTrue(out, out.contains("Diagnosing " + MB1 + "...\n"));
		// Result rows are compared with their exact padding.
		assertTrue(out, out.contains("  OK     | System Status            |       0x0000 |      0x60 |       0x17 |\n"));
		assertTrue(out, out.contains("  OK     |   0x61 |     0x07 | CMM Temp                 | 30.0 degree C |     10.0 |"));
		assertTrue(out, out.endsWith("CMM " + MB1 + ": Pass\nDiagnosing Pass: 1/1\n"));

		// mb2's fan bus does not reach fan module 2
		File list = File.createTempFile("cmms", ".txt");
		list.deleteOnExit();
		// MB1 passes and MB2 fails its fan check, giving 1/2, yet status stays 0.
		Files.write(list.toPath(), Arrays.asList(MB1, MB2));
		out = tool.run("ADMIN", "microblade", "cmmdiag", list.getPath());
		assertEquals(0, tool.status);
		assertTrue(out, out.contains("CMM " + MB1 + ": Pass\nDiagnosing " + MB2 + "...\n"));
		assertTrue(out, out.endsWith("  I2C to the fan modules       Fail (device 2 not reached)\nCMM " + MB2
				+ ": Fail\nDiagnosing Pass: 1/2\n"));
	}

	/** The viewer stand-in writes what it was started with to iKVMMicroBlade.log. */
	@Test
	public void kvmStartsTheViewerWithTheUserOfTheWebPage() throws Exception {
		File log = new File("iKVMMicroBlade.log");
		log.delete();
		tool.ip = MB1;
		assertEquals("Done\nPlease wait for iKVM window\n", tool.run("ADMIN", "microblade", "kvm"));
		assertEquals(0, tool.status);
		for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).endsWith("\n")); i++)
			Thread.sleep(100);
		// the web page's user and one-time password, the CMM's KVM port 5901, Blowfish
		Matcher m = Pattern.compile("iKVMMicroBlade.jar started with: " + MB1 + " ADMIN (\\S+) null 5901 623 0 0 ENG 0 1 11\n"
				+ "reached " + MB1 + ":5901\n").matcher(new String(Files.readAllBytes(log.toPath())));
		// matches requires the whole log to fit the pattern; the captured password must differ
		// from ADMIN, so the viewer gets a password other than the login one.
		assertTrue(m.matches());
		assertNotEquals("ADMIN", m.group(1));
	}

	@Test
	public void kvmRefusesADeviceOtherThanAMicroBladeCMM() throws Exception {
		// tool.ip keeps its default, bmc.ip, which is not a MicroBlade CMM, so status is 153.
		assertEquals("Not supported device.\n", tool.run("ADMIN", "microblade", "kvm"));
		assertEquals(153, tool.status);
	}

	@Test
	public void cmmdiagGoesOnAfterACMMItCannotReachAndFails() throws Exception {
		tool.ip = MB1;
		File list = File.createTempFile("cmms", ".txt");
		list.deleteOnExit();
		// a name that resolves nowhere (.invalid), then mb1
		Files.write(list.toPath(), Arrays.asList("cmm.invalid", MB1));
		String out = tool.run("ADMIN", "microblade", "cmmdiag", list.getPath());
		assertTrue(out, out.endsWith("CMM " + MB1 + ": Pass\nDiagnosing Pass: 1/2\n"));
		// Unlike a failed diagnosis, an address that cannot be reached sets status 149, and the
		// next CMM is still diagnosed.
		assertEquals(149, tool.status);
	}
}
