package com.velvera.ipmi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** The power supplies of the BMC stand-in (AMI family: bus 7; PMBus at 78h, 7Ah; FRU controllers at 70h, 72h). */
public class IPMII2CPMBusCommandTest {

	@Test
	public void mainPrintsTheSupplysReadings() {
		// Keeps the real System.out so the finally block can put it back even if main throws;
		// otherwise every later test would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			IPMII2CPMBusCommand.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Collapses the padding around each cell separator so the check does not depend on column
		// widths, e.g. " Status      |   [Status OK] " becomes " Status|[Status OK] ", keeping the
		// outer spaces.
		String rows = buffer.toString().replaceAll(" +\\| +", "|");
		assertTrue(rows, rows.contains(" Status|[Status OK] \n AC Input Voltage|230.0 V \n AC Input Current|1.04 A \n"
				+ " DC 12V Output Voltage|12.05 V \n DC 12V Output Current|18.5 A \n Temperature 1|27C/81F \n"
				+ " Temperature 2|36C/97F \n Fan 1|3320 RPM \n Fan 2|3206 RPM \n DC 12V Output Power|223 W \n"
				+ " AC Input Power|242 W \n PMBus Revision|0x0022 \n PWS Serial Number|PS920A100000123 \n"
				+ " PWS Module Number|PS-920W-AC1 \n PWS Revision|REV1.2 \n"));
	}

	@Test
	public void detectsTheSuppliesTheirFRUControllersAndTheCPLD() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		IPMII2CPMBusCommand command = new IPMII2CPMBusCommand(null);
		ISessionController session = SessionControllerFactory.createSessionController(config, command);
		try {
			// nothing on the bus before it is detected
			command.detectSlaveAddress();
			assertTrue(command.getAvailableSlaveAddrsName().isEmpty());
			// Once the bus is known, the second detection finds the two supplies and names them in
			// address order.
			assertEquals(7, command.detectBusID());
			command.detectSlaveAddress();
			assertArrayEquals(new byte[] {0x78, 0x7A}, command.getAvailableSlaveAddrs());
			assertEquals(Arrays.asList("PWS 1", "PWS 2"), command.getAvailableSlaveAddrsName());
			// Selects the second supply; its AC input reads 229.5 V here, while main printed 230.0
			// V.
			command.setSlaveAddr((byte) 0x7A);
			IPMII2CPMBusCommand.PMBusHealth health = command.getAll();
			assertTrue(health.getSimpleStatus());
			assertEquals("229.5 V", health.uiGetACInputVoltage());

			command.detectSlaveAddressFRU();
			assertArrayEquals(new byte[] {0x70, 0x72}, command.getAvailableSlaveAddrsFRU());
			command.setSlaveAddrFRU((byte) 0x70);
			IPMII2CPMBusCommand.FRUHealth fru = command.getAllFRU();
			assertEquals(1, fru.getStatus());
			assertEquals("36C/97F", fru.uiGetTemperature());
			assertEquals("3338 RPM", fru.uiGetFan());

			assertEquals("02.0B", command.getCPLDversion());
			// no CPLD where the AST2500 boards have theirs
			assertEquals("N/A", command.getPLLDversion2500());
		} finally {
			// Closing in finally ends the BMC session even when an assertion above fails.
			session.closeSession();
		}
	}
}
