/*
 * Exercises the system event log through IPMISELCommand: clearing it, adding a record, reading its
 * info, entries and reservation ID, and reading and setting its clock, each test in its own
 * session. The add and entry tests clear the log first so exactly one entry is expected
 * afterwards, and the tests that set the clock end by setting it to the current time.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

public class TestIPMISELCommand extends TestCase {
	ISessionController sessionController;

	public TestIPMISELCommand(String name) {
		super(name);
	}

	private IPMISELCommand ipmiSELCommand = null;

	protected void setUp() throws Exception {
		sessionController = TestSuiteForIPMI.getSessionController();
		IPMIInterface ipmiInterface = sessionController
				.startup(TestSuiteForIPMI.getIPMIInterfaceConfig());
		ipmiSELCommand = new IPMISELCommand(ipmiInterface);

	}

	protected void tearDown() throws Exception {
		sessionController.closeSession();
	}

	public void testAddSEL() {
		ipmiSELCommand.clearSEL();
		try {
			// Waits one second after clearing before the next command; an interrupt only shortens
			// the wait.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		byte[] selRecord = { 0x03, 0x00, 0x02, 0x11, (byte) 0xAC, (byte) 0xCB,
				(byte) 0x43, 0x20, 0x00, 0x04, 0x04, 0x0C, 0x01, 0x54, 0x00,
				0x12 };
		ipmiSELCommand.addSEL(selRecord);
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		System.out.println("log entrys after add = "
				+ selInfo.getLogEntries());
		// Expects exactly one entry, so it depends on the clear above having emptied the log.
		assertEquals(selInfo.getLogEntries(), 1);
	}

	public void testClearSEL() {
		ipmiSELCommand.clearSEL();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		System.out.println("log entrys after clear = "
				+ selInfo.getLogEntries());
		assertEquals(selInfo.getLogEntries(), 0);
	}

	public void testGetReservationID() {
		byte[] reservationID = ipmiSELCommand.getSELReservationID();
		System.out.println("reservationID = "
				+ ByteUtility.bytesToHex(reservationID));
		assertNotNull(reservationID);
	}

	public void testGetSELEntries() {
		ipmiSELCommand.clearSEL();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		byte[] selRecord = { 0x03, 0x00, 0x02, 0x11, (byte) 0xAC, (byte) 0xCB,
				(byte) 0x43, 0x20, 0x00, 0x04, 0x04, 0x0C, 0x01, 0x54, 0x00,
				0x12 };
		ipmiSELCommand.addSEL(selRecord);
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		// The entry count from getSELInfoModal is passed as the number of entries to fetch; with
		// one record added, list.get(0) is that record.
		ArrayList list = ipmiSELCommand.getSELEntries(selInfo.getLogEntries());
		    System.out.println("A entry ="+((SELRecord) list.get(0)).toString());
		    assertEquals(list.size(), 1);
	}

	public void testGetSELInfoModal() {
		SELInfo selInfo = ipmiSELCommand.getSELInfoModal();
		System.out.println("selInfo =" + selInfo.toString());
		assertNotNull(selInfo);

	}

	public void testGetSELTimeWithFormat() {
		String time = ipmiSELCommand.getSELTimeWithFormat();
		System.out.println("SEL Time =" + time);
		assertNotNull(time);
	}

	public void testSetSELTimeByCalendar() {

		// Sets the clock from the current time in the JVM's default zone and prints the read-back
		// value; only the returned boolean is asserted.
		boolean result = ipmiSELCommand
				.setSELTimeByCalendar(Calendar.getInstance());
		String time = ipmiSELCommand.getSELTimeWithFormat();
		System.out.println("SEL Time after set=" + time);
		assertEquals(result, true);

	}

	public void testSetSELTimeInDaylightSavingTime() {
		// Sydney keeps daylight saving time in January: the clock reads back as it was set.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		try {
			Calendar c = Calendar.getInstance();
			// Only the date and time fields are set, and the check below compares up to the
			// minute, so seconds are never compared.
			c.set(2026, Calendar.JANUARY, 15, 12, 0, 0);
			assertTrue(ipmiSELCommand.setSELTimeByCalendar(c));
			String time = ipmiSELCommand.getSELTimeWithFormat();
			assertTrue(time, time.startsWith("01/15/2026 12:00"));
		} finally {
			// Restores the JVM-wide default zone first, so later tests in the same JVM see the
			// original zone, then sets the clock back to the current time.
			TimeZone.setDefault(zone);
			ipmiSELCommand.setSELTimeByCalendar(Calendar.getInstance());
		}
	}

}
