/*
 * Resets Node Manager statistics. It requires three arguments, parses mode, domain ID and policy
 * ID as signed bytes in that order, and passes them unchanged to resetNodeManagerStatistics. Any
 * exception from that call, not only IPMIException, sets statusCode to 149, and on success the
 * command prints "Done".
 */
package com.velvera.ipmi.text;

public class NM20ResetStatisticsCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		// All three arguments are required even for mode 0, where the usage text says the policy
		// ID is ignored, so the caller still types 0.
		if (parameters == null || parameters.length < 3) {
			MOut.println("resetStatistics <mode> <domain ID> <policy ID>");
			MOut.println("mode:");
			MOut.println("  0(00h) – reset global statistics including power and inlet temp");
			MOut.println("  1(01h) – per policy statistics including power and trigger statistics");
			MOut.println(" 27(1Bh) – global Host Unhandled Requests statistics");
			MOut.println(" 28(1Ch) – global Host Response Time statistics");
			MOut.println(" 29(1Dh) – global CPU throttling statistics");
			MOut.println(" 30(1Eh) – global memory throttling statistics");
			MOut.println(" 31(1Fh) – global Host Communication Failure statistics");
			MOut.println("Domain ID:");
			MOut.println(" 0 – Entire platform");
			MOut.println(" 1 – CPU subsystem");
			MOut.println(" 2 – Memory subsystem");
			MOut.println("Policy ID:");
			MOut.println(" ignored if field Mode is 0h, Set to 0");
			return;
		}

		byte mode = -1;

		byte did = -1;

		byte pid = -1;

		try {
			// Modes are entered in decimal, for example 27 for 1Bh; input such as "1B" or "0x1B"
			// makes parseByte throw and prints its message.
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
			// The mode is not checked against the usage list, so any byte value is sent as typed.
			ipmiNM20Command.resetNodeManagerStatistics(mode, did, pid);
		} catch (Exception ex) {

			MOut.println(ex.getMessage());

			statusCode = 149;
			return;
		}

		MOut.println("Done");

	}

}
