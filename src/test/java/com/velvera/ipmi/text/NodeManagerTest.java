/*
 * Exercises the nm20 words (capabilities, policies, domains, statistics, power budget and version)
 * against a BMC that reaches its Node Manager over IPMB, and checks that a device without one is
 * refused. Tests that change the device put it back: disable is followed by enable, and the power
 * budget and statistics are reset in finally. delPolicy needs a policy of its own, which is built
 * through the IPMI library by bridging to the address and channel given by the Node Manager SDR.
 * Completion code 80h from the device comes out as its text and status 149.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;
import com.velvera.ipmi.SessionControllerFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The command-line tool's Node Manager words, run as SuperBladeTool.main runs them, against the
 * BMC stand-in whose Node Manager (stubs/bmc/nm.c) sits behind it on IPMB; the second stand-in
 * (the second of the setting "hosts") has none.
 */
public class NodeManagerTest {

	SuperBladeToolTest tool = new SuperBladeToolTest();
	int status;

	/**
	 * Uses bmc.ip, the device that has a Node Manager.
	 */
	String run(String... words) throws Exception {
		return runOn(System.getProperty("bmc.ip"), words);
	}

	/** Runs the words on that BMC as SuperBladeToolTest does. */
	String runOn(String ip, String... words) throws Exception {
		String out = tool.runOn(ip, "ADMIN", words);
		status = tool.status;
		return out;
	}

	/** The number a statistics line shows. */
	static int value(String out, String name) {
		// Takes the first digits after name = that are followed by a space; a missing line fails
		// the test and shows the whole output.
		Matcher m = Pattern.compile(name + " = (\\d+) ").matcher(out);
		assertTrue(out, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void capShowsTheLimitsOfATriggerType() throws Exception {
		String out = run("nm20", "cap", "0", "1");
		assertEquals(0, status);
		assertTrue(out, out.contains("Max Power/Thermal/Time After Reset = 60\nMin Power/Thermal/Time After Reset = 20\n"));
		assertTrue(out, out.contains("Max Correction Time settable       = 600000 ms\n"));
		assertTrue(out, out.contains("Wall input power"));
		// Without a trigger type, the word prints its usage text.
		assertTrue(run("nm20", "cap", "0").startsWith("cap <domain ID> <Trigger Type>\n"));
	}

	@Test
	public void getPolicyShowsThePolicy() throws Exception {
		String out = run("nm20", "getPolicy", "0", "2");
		assertTrue(out, out.contains("Power Limit                 = 150 w\nCorrection Time limit       = 10000 ms\n"));
		assertTrue(out, out.contains("Policy Trigger Limit        = 35\n"));
		assertTrue(out, out.contains("Policy(Enabled)  Domain(Enabled)  Global(Enabled)\n"));
		assertTrue(out, out.contains("Inlet Temperature Limit Policy Trigger"));
		// For domain 1, the same policy ID answers with 81h instead of a policy.
		assertTrue(run("nm20", "getPolicy", "1", "2").contains("81h"));
	}

	@Test
	public void policyDisableAndEnable() throws Exception {
		assertEquals("Done\n", run("nm20", "policyDisable", "0", "2"));
		assertTrue(run("nm20", "getPolicy", "0", "2").contains("Policy(Disabled)  Domain(Enabled)"));
		// Disabling policy 2 leaves policy 1 of the same domain enabled.
		assertTrue(run("nm20", "getPolicy", "0", "1").contains("Policy(Enabled)"));
		assertEquals("Done\n", run("nm20", "policyEnable", "0", "2"));
		assertTrue(run("nm20", "getPolicy", "0", "2").contains("Policy(Enabled)  Domain(Enabled)"));
	}

	@Test
	public void domainDisableAndEnable() throws Exception {
		assertEquals("Done\n", run("nm20", "domainDisable", "0"));
		assertTrue(run("nm20", "getPolicy", "0", "1").contains("Policy(Enabled)  Domain(Disabled)"));
		// The word after the domain ID is ignored.
		assertEquals("Done\n", run("nm20", "domainEnable", "0", "extra"));
		assertTrue(run("nm20", "getPolicy", "0", "1").contains("Policy(Enabled)  Domain(Enabled)"));
	}

	@Test
	public void delPolicyRemovesThePolicy() throws Exception {
		// policy 9 is made through the library, as the tool has no word for it
		IPMISDRCommand sdr = new IPMISDRCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(SuperBladeToolTest.config("ADMIN", "ADMIN"), sdr);
		try {
			// The Node Manager SDR gives the slave address and channel that the IPMB wrapper uses
			// to reach it.
			SDRRecordC0h_NMOEMSDR record = sdr.getNMSDR();
			IPMB ipmb = new IPMB(sdr.getIPMIInterface());
			ipmb.setAddress(record.getSlaveAddress());
			ipmb.setChannel(record.getChannel());
			IPMINM20Command nm = new IPMINM20Command(ipmb);
			IPMINM20Command.NodeManagerPolicySetting setting = nm.createNodeManagerPolicySetting();
			setting.domainID = 0x10;
			setting.policyID = 9;
			setting.policyConfig = 0x10;
			// Low byte first: {200, 0} is the 200 w that getPolicy shows below, and {E8, 03, 0, 0}
			// is 1000.
			setting.powerLimit = new byte[] {(byte) 200, 0};
			setting.correctionTimeLimit = new byte[] {(byte) 0xE8, 0x03, 0, 0};
			setting.policyTriggerLimit = new byte[2];
			setting.statisticsReportingPeriod = new byte[] {10, 0};
			nm.setNodeManagerPolicy(setting);
		} finally {
			// Closed in finally so the library session ends even when setting the policy fails.
			session.closeSession();
		}
		assertTrue(run("nm20", "getPolicy", "0", "9").contains("Power Limit                 = 200 w"));
		assertEquals("Done\n", run("nm20", "delPolicy", "0", "9"));
		// Once the policy is deleted, both getPolicy and a second delPolicy print the code without
		// a newline and leave status 149.
		assertEquals("Command-specific completion code 80h", run("nm20", "getPolicy", "0", "9"));
		assertEquals(149, status);
		assertEquals("Command-specific completion code 80h", run("nm20", "delPolicy", "0", "9"));
		assertEquals(149, status);
		// Deleting policy 9 left policy 2 as it was.
		assertTrue(run("nm20", "getPolicy", "0", "2").contains("Power Limit                 = 150 w"));
	}

	@Test
	public void statisticsShowTheReadings() throws Exception {
		String out = run("nm20", "statistics", "1", "0", "0");
		assertEquals(0, status);
		// the stand-in's readings: 180 to 235 W
		int min = value(out, "Minimum"), max = value(out, "Maximum"), average = value(out, "Average");
		// Each reading lies within the device's 180 to 235 W, so min ≤ average ≤ max must hold
		// inside that band.
		assertTrue(out, 180 <= min && min <= average && average <= max && max <= 235);
		assertTrue(out, out.contains("Measurements in progress"));
		assertTrue(run("nm20", "statistics", "2", "0", "0").contains("Current = 2"));
	}

	@Test
	public void resetStatisticsStartsThemAgain() throws Exception {
		assertEquals("Done\n", run("nm20", "resetStatistics", "0", "0", "0"));
		String out = run("nm20", "statistics", "1", "0", "0");
		// Just after the reset, the reporting period has run for at most 1.
		assertTrue(out, value(out, "Reporting Period") <= 1);
		// These arguments get completion code 80h, again with status 149.
		assertTrue(run("nm20", "resetStatistics", "1", "0", "7").contains("80h"));
		assertEquals(149, status);
	}

	@Test
	public void totalPowerBudgetLimitsTheReadings() throws Exception {
		try {
			// Setting the budget prints Done with no newline.
			assertEquals("Done", run("nm20", "totalPower", "0", "150"));
			assertEquals("Total Power Budget in [Watts] = 150\n", run("nm20", "totalPower", "0"));
			String out = "";
			// the stand-in takes a reading once a second
			for (int i = 0; i < 20 && !out.contains("Current = 150 w"); i++, Thread.sleep(100)) {
				out = run("nm20", "statistics", "1", "0", "0");
			}
			assertTrue(out, out.contains("Current = 150 w"));
		} finally {
			// Budget 0 and a statistics reset put the device back for later tests, even after a
			// failed assertion.
			run("nm20", "totalPower", "0", "0");
			run("nm20", "resetStatistics", "0", "0", "0");
		}
	}

	@Test
	public void verShowsTheFirmware() throws Exception {
		assertTrue(run("nm20", "ver").contains("Firmware Version     = 2.10\n"));
	}

	@Test
	public void withoutNodeManagerTheWordsSaySo() throws Exception {
		// hosts is comma-separated; index 1 is the device without a Node Manager, so status is
		// 153.
		String second = System.getProperty("hosts").split(",")[1];
		assertEquals("This device does not support Node Manager\n", runOn(second, "nm20", "statistics", "1", "0", "0"));
		assertEquals(153, status);
		assertEquals("This device does not support Node Manager\n", runOn(second, "nm20", "ver"));
		assertEquals(153, status);
	}
}
