/*
 * Drives group commands through HostManager against every host listed in the "hosts" property and
 * collects the Result each host reports to an observer. The helper run builds the manager, sets
 * the command's option and requires exactly one Result per host. runOK also requires each one to
 * succeed, and assertPower polls ACPI state until it matches. Settings written here stay on the
 * BMCs, so the FRU test writes the product version back.
 */
package com.velvera.ipmi.group;

import static org.junit.Assert.*;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.FRU;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The group tool's jobs through HostManager.run on the BMC stand-ins named by the setting
 * "hosts" (as HostManager.main reads it), playing the front end's part: hosts, option, results.
 */
public class HostManagerTest {

	/** Runs command on every host (password i for host i, else ADMIN); one Result per host. */
	static List<Result> run(Command command, Object option, String... passwords) {
		// Entries are used exactly as split on commas, spaces included.
		String[] ips = System.getProperty("hosts").split(",");
		HostManager manager = new HostManager();
		// For example, run(cmd, null, "wrong") gives the first host "wrong" and every other host
		// ADMIN.
		for (int i = 0; i < ips.length; i++)
			manager.addHost(ips[i], new Host(ips[i], "ADMIN", i < passwords.length ? passwords[i] : "ADMIN"));
		List<Result> results = new ArrayList<>();
		// Only Result notifications are kept; any other argument the manager publishes is ignored.
		manager.addObserver((o, arg) -> { if (arg instanceof Result) results.add((Result) arg); });
		// The option must be set before run; commands without input get null.
		command.setOption(option);
		manager.run(command);
		// A host that reported no Result, or two, changes this count and fails the helper.
		assertEquals(ips.length, results.size());
		return results;
	}

	static List<Result> runOK(Command command, Object option) {
		List<Result> results = run(command, option);
		for (Result r : results)
			assertTrue(r.toString(), r.booleanResult);
		return results;
	}

	/** Waits until every host's ACPI state reads S0 (on) or S5 (off). */
	static void assertPower(boolean on) throws InterruptedException {
		// Up to 20 checks 500 ms apart, about 10 s. The sleep runs only after a check that did not
		// return.
		for (int i = 0; i < 20; i++, Thread.sleep(500)) {
			boolean all = true;
			for (Result r : runOK(new CommandForGettingACPIState(), null))
				all &= ((ACPIInfo) r.getSingleData(CommandForGettingACPIState.ACPI_INFO)).getSystemState() == (on ? 0 : 5);
			if (all) return;
		}
		fail("power not " + (on ? "on" : "off"));
	}

	@Test
	public void powerUpDownCycleResetSoftShutdown() throws Exception {
		runOK(new CommandForPowerUp(), null);
		assertPower(true);
		runOK(new CommandForPowerDown(), null);
		assertPower(false);
		runOK(new CommandForPowerCycle(), null);
		assertPower(true);
		runOK(new CommandForPowerReset(), null);
		assertPower(true);
		runOK(new CommandForSoftShutdown(), null);
		assertPower(false);
		runOK(new CommandForPowerUp(), null);
		assertPower(true);
	}

	@Test
	public void gracefulShutdownRebootCycle() throws Exception {
		runOK(new CommandForGracefulShutdown(), null);
		assertPower(false);
		runOK(new CommandForPowerUp(), null);
		// The power-up is not waited for; the graceful reboot that follows is expected to end with
		// every host on.
		runOK(new CommandForGracefulReboot(), null);
		assertPower(true);
		runOK(new CommandForGracefulPowerCycle(), null);
		assertPower(true);
	}

	@Test
	public void uidLEDOnOff() {
		assertEquals("UID LED enabled", runOK(new CommandForEnableUIDLED(), null).get(0).description);
		assertEquals("UID LED disabled", runOK(new CommandForDisableUIDLED(), null).get(0).description);
	}

	@Test
	public void deviceInfoAndIPMIVersion() {
		Result r = runOK(new CommandForGettingDeviceInfo(), null).get(0);
		assertEquals(0x20, ((DeviceInfo) r.getSingleData(CommandForGettingDeviceInfo.DEVICE_INFO_OBJECT)).deviceID);
		// Reads the second host's Result, so "hosts" must name at least two hosts; the same holds
		// wherever get(1) is used below.
		assertEquals("2.0 RMCP+", runOK(new CommandForCheckRMCPVersion(), null).get(1).description);
	}

	@Test
	public void readAndWriteFRU() {
		FRUInfo info = (FRUInfo) runOK(new CommandForGettingFRU(), null).get(0).getSingleData(CommandForGettingFRU.FRU_INFO);
		assertEquals("WM1234567890ABCD", info.getBoardSerialNumber());
		FRU fru = info.fru;
		// The FRU read from the first host is changed and written to every host. Each host is then
		// read back, and 1.01 is written again at the end.
		fru.product.productVersion = "2.02".getBytes();
		runOK(new CommandForSetFRU(), fru);
		for (Result r : runOK(new CommandForGettingFRU(), null))
			assertEquals("2.02", ((FRUInfo) r.getSingleData(CommandForGettingFRU.FRU_INFO)).getProductVersion());
		fru.product.productVersion = "1.01".getBytes();
		runOK(new CommandForSetFRU(), fru);
	}

	@Test
	public void lanAndSNMPSettings() {
		runOK(new CommandForSetGatewayIP(), "10.1.2.254");
		runOK(new CommandForSetGatewayMAC(), "00:0D:48:09:01:A7");
		runOK(new CommandForSetSubnetMask(), "255.255.0.0");
		Result lan = runOK(new CommandForGettingLANConfiguration(), null).get(1);
		assertEquals("10.1.2.254", lan.getSingleData(CommandForGettingLANConfiguration.GATEWAY_IP));
		assertEquals("00:0D:48:09:01:A7", lan.getSingleData(CommandForGettingLANConfiguration.GATEWAY_MAC));
		assertEquals("255.255.0.0", lan.getSingleData(CommandForGettingLANConfiguration.SUBNET_MASK));
		SnmpDestination dest = new SnmpDestination();
		// Index 3 matches the SNMP_DESC_*_3 keys read back below. Index 4 is refused in
		// formatChecksAndFailedLogin.
		dest.index = 3;
		dest.ip = "10.1.2.117";
		dest.mac = "00:06:1B:D9:91:60";
		runOK(new CommandForSetSNMPCommunity(), "Public_SNMP");
		runOK(new CommandForSetSNMPDestination(), dest);
		Result snmp = runOK(new CommandForGettingSNMPConfiguration(), null).get(0);
		assertEquals("Public_SNMP", snmp.getSingleData(CommandForGettingSNMPConfiguration.SNMP_COMMUNITY));
		assertEquals(dest.ip, snmp.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_IP_3));
		assertEquals(dest.mac, snmp.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_MAC_3));
	}

	@Test
	public void selInfoAndRecords() {
		List<Result> infos = runOK(new CommandForGettingSELInfo(), null);
		List<Result> records = runOK(new CommandForGettingSELRecords(), null);
		// Pairs the two runs by position, so both must report hosts in the same order. Each host's
		// SEL entry count must equal the records stored on its Host.
		for (int i = 0; i < infos.size(); i++)
			assertEquals(((SELInfo) infos.get(i).getSingleData(CommandForGettingSELInfo.SEL_INFO_OBJECT)).getLogEntries(),
				records.get(i).host.selRecords.size());
	}

	@Test
	public void sensorReadingsByType() {
		// Each row holds a command, then the texts its first Result must contain. The row's text
		// count is also the expected number of lines, e.g. 5 for CommandForReadingSensors.
		Object[][] cases = {{new CommandForReadingSensors(), "Sys Temp", "FAN1", "12V", "Chassis OK", "Power Supply OK"},
			{new CommandForReadingTemperature(), "Sys Temp \tvalue = 34.0"}, {new CommandForReadingFan(), "FAN1 \tvalue = 3000.0"},
			{new CommandForReadingVoltage(), "12V \tvalue = 12.0"}, {new CommandForReadingIntrusion(), "Chassis OK"},
			{new CommandForReadingPowerSupply(), "Power Supply OK"}, {new CommandForReadingPowerSupplyAndIntrusion(), "Chassis OK", "Power Supply OK"}};
		for (Object[] c : cases) {
			String text = runOK((Command) c[0], null).get(0).description;
			assertEquals(text, c.length - 1, text.trim().split("\n").length);
			for (int i = 1; i < c.length; i++)
				assertTrue(text, text.contains((String) c[i]));
		}
	}

	/** A full sensor record's conversion (M 1, B 0, exponents 0) by linearization and analog data format. */
	@Test
	public void sensorLinearizationsAndSignedFormats() {
		// Byte 3 = 01h marks a full sensor record, and byte 24 sets M = 1. With reading 4, each
		// linearization code in byte 23 gives: 0 → 4, 1 → ln 4, 2 → log10 4, 3 → 2, 4 → e^4, 5 →
		// 10000, 6 → 16, 7 → 0.25, 8 → 16, 9 → 64, 10 → 2, 11 → cube root of 4.
		byte[] raw = new byte[48];
		raw[3] = 0x01;
		raw[24] = 1;
		double[] at4 = {4, Math.log(4), Math.log10(4), 2, Math.exp(4), 10000, 16, 0.25, 16, 64, 2, Math.cbrt(4)};
		for (int code = 0; code < at4.length; code++) {
			raw[23] = (byte) code;
			assertEquals("linearization " + code, at4[code], SDRRecord.fromRaw(raw).calSensorReading(4), 1e-9);
		}
		raw[23] = 0;
		// The top bits of byte 20 choose how the raw byte is signed. For F6h: 2's complement gives
		// 246 − 256 = −10, 1's complement gives −(~F6h & FFh) = −9, and unsigned gives 246.
		raw[20] = (byte) 0x80; // 2's complement
		assertEquals(-10, SDRRecord.fromRaw(raw).calSensorReading(0xF6), 0);
		raw[20] = 0x40; // 1's complement
		assertEquals(-9, SDRRecord.fromRaw(raw).calSensorReading(0xF6), 0);
		raw[20] = 0x00; // unsigned
		assertEquals(246, SDRRecord.fromRaw(raw).calSensorReading(0xF6), 0);
	}

	@Test
	public void createAccountThenLogin() {
		IPMIUserAccount account = new IPMIUserAccount();
		account.userId = 6;
		account.username = "group6";
		account.password = "group6pw";
		// Privilege 4 is the IPMI administrator level.
		account.userPrivilege = 4;
		runOK(new CommandForCreateAccount(), account);
		// Logs in to the bmc.ip host with the new account directly, outside the manager, to prove
		// the account works.
		Host host = new Host(System.getProperty("bmc.ip"), account.username, account.password);
		assertTrue(new CommandForGettingDeviceInfo().execute(host).booleanResult);
	}

	@Test
	public void formatChecksAndFailedLogin() {
		// Three octets and dash-separated MAC bytes are refused with these messages.
		assertEquals("IP format error", run(new CommandForSetGatewayIP(), "10.1.2").get(0).description);
		assertEquals("MAC format error", run(new CommandForSetGatewayMAC(), "00-0D-48-09-01-A7").get(0).description);
		SnmpDestination dest = new SnmpDestination();
		dest.index = 4;
		dest.ip = "10.1.2.117";
		dest.mac = "00:06:1B:D9:91:60";
		assertTrue(run(new CommandForSetSNMPDestination(), dest).get(1).description.startsWith("Index range error"));
		// Only the first host gets the wrong password. The second host still succeeds, so one
		// failed login does not stop the other hosts.
		List<Result> results = run(new CommandForReadingFan(), null, "wrong");
		assertFalse(results.get(0).booleanResult);
		assertTrue(results.get(0).description.startsWith("Cannot login to"));
		assertTrue(results.get(1).booleanResult);
	}
}
