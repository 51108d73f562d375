/*
 * Fetches and prints Node Manager statistics for a mode, domain and policy. After parsing three
 * signed-byte arguments it calls getNodeManagerStatistics, and bit 6 of the packed
 * domainIdAndPolicyState byte then gates the output. If that bit is clear, only a suspension
 * message is printed. Otherwise the four readings, timestamp and reporting period come first, then
 * the domain nibble, the decoded state bits 4 through 7, and the raw response in hex.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20StatisticsCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		// The usage text says the domain must be 0 for modes 1Bh to 1Fh, but the code below does
		// not enforce this, so any parsed value is sent.
		if (parameters == null || parameters.length < 3) {
			MOut.println("statistics <mode> <domainID> <policy ID>");
			MOut.println("mode:");
			MOut.println("  1(01h) – global power statistics in [Watts]");
			MOut.println("  2(02h) – global inlet temperature statistics in [Celsius]");
			MOut.println(" 17(11h) – per policy power statistics in [Watts]");
			MOut.println(" 18(12h) – per policy trigger statistics in [Celsius]");
			MOut.println(" 27(1Bh) – global Host Unhandled Requests statistics");
			MOut.println(" 28(1Ch) – global Host Response Time statistics");
			MOut.println(" 29(1Dh) – global CPU throttling statistics");
			MOut.println(" 30(1Eh) – global memory throttling statistics");
			MOut.println(" 31(1Fh) – global Host Communication Failure statistics");
			MOut.println("Domain ID:");
			MOut.println(" 0 – Entire platform");
			MOut.println(" 1 – CPU subsystem");
			MOut.println(" 2 – Memory subsystem");
			MOut.println(" For mode in a range 1Bh to 1Fh Domain ID must be set to 00h");
			MOut.println("Policy ID:");
			MOut.println(" Apply for mode 11h or 12h. otherwise set to 0");
			return;
		}

		byte mode = -1;

		byte did = -1;

		byte pid = -1;

		IPMINM20Command.NodeManagerStatistics stat = null;

		try {
			// The mode is entered in decimal: "17" selects 11h, and hex text fails the parse.
			mode = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			did = Byte.parseByte(parameters[1]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			pid = Byte.parseByte(parameters[2]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			stat = ipmiNM20Command.getNodeManagerStatistics(mode, did, pid);
		} catch (Exception ex) {

			MOut.println(ex.getMessage());

			statusCode = 149;
			return;
		}

		// A null result prints a message and returns with statusCode unchanged.
		if (stat == null) {
			MOut.println("Call getNodeManagerStatistics failed");
			return;
		}

		// When bit 6 is clear the command stops here, so none of the values, the state lines or
		// the raw bytes are printed.
		if ((stat.domainIdAndPolicyState & 0x40) != 0x40) {
			MOut.println("Measurements are suspended");
			return;
		}

		// These four readings use twoBytesToInt, whereas the reporting period below uses the
		// LSB-first helper. The " w" suffix is fixed and does not follow the mode.
		MOut.println("Current = " + ByteUtility.twoBytesToInt(stat.current) + " w");
		MOut.println("Minimum = " + ByteUtility.twoBytesToInt(stat.minimum) + " w");
		MOut.println("Maximum = " + ByteUtility.twoBytesToInt(stat.maximum) + " w");
		MOut.println("Average = " + ByteUtility.twoBytesToInt(stat.average) + " w");
		// The four timestamp bytes are turned into a date by ByteUtility.fourByteToDate.
		MOut.println("Time    = " + ByteUtility.fourByteToDate(stat.timeStamp));
		MOut.println("Reporting Period = "
				+ ByteUtility.fourBytesToIntByLSBFirst(stat.statisticsReportingPeriod) + " sec");

		MOut.println("Domain ID:");

		// The low nibble is the domain, and values 3 through 15 print no domain line.
		if ((stat.domainIdAndPolicyState & 0x0F) == 0x00) {
			MOut.println("    Entire platform");
		} else if ((stat.domainIdAndPolicyState & 0x0F) == 0x01) {
			MOut.println("    CPU subsystem");
		} else if ((stat.domainIdAndPolicyState & 0x0F) == 0x02) {
			MOut.println("    Memory subsystem");
		}

		MOut.println("Policy/Global Administrative state:");

		// Each masked test can yield only 0 or the bit itself, so the else-if covers the remaining
		// case and exactly one line follows each header.
		if ((stat.domainIdAndPolicyState & 0x10) == 0x10) {
			MOut.println("    policy is enabled by user and NM Policy Control is Globally Enabled");
		} else if ((stat.domainIdAndPolicyState & 0x10) == 0x00) {
			MOut.println("    policy is not enabled");
		}

		MOut.println("Policy Operational state:");

		if ((stat.domainIdAndPolicyState & 0x20) == 0x20) {
			MOut.println("    Policy is monitoring defined trigger and will start enforcing the ");
			MOut.println("    power limit if defined trigger is exceeded");
		} else if ((stat.domainIdAndPolicyState & 0x20) == 0x00) {
			MOut.println("    Policy is suspended");
		}

		MOut.println("Measurements state:");

		if ((stat.domainIdAndPolicyState & 0x40) == 0x40) {
			MOut.println("    Measurements in progress");
		} else if ((stat.domainIdAndPolicyState & 0x40) == 0x00) {
			MOut.println("    Measurements are suspended");
		}

		MOut.println("Policy activation state:");

		// Both the mask and the expected value are cast to byte, so a set bit 7 is matched as
		// -128.
		if ((stat.domainIdAndPolicyState & (byte) 0x80) == (byte) 0x80) {
			MOut.println("    Policy is triggered and is actively limiting the defined power limit");
		} else if ((stat.domainIdAndPolicyState & (byte) 0x80) == 0x00) {
			MOut.println("    Policy is not triggered");
		}

		// The full response is printed in hex last, so bits not decoded above can still be
		// inspected.
		MOut.println("raw = " + ByteUtility.bytesToHex(stat.raw));

	}

}
