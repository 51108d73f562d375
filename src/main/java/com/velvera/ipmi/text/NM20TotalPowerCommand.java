/*
 * Reads or sets the total power budget for one domain. With one argument it calls
 * getTotalPowerBudgetRequest and prints the budget in watts. With exactly two arguments it parses
 * the second as an int and sends it with setTotalPowerBudgetRequest. Three or more arguments fall
 * through to the read path, because the set branch requires a length of exactly 2.
 */
package com.velvera.ipmi.text;

public class NM20TotalPowerCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		byte did = -1;

		if (parameters == null || parameters.length < 1) {
			MOut.println("totalPower <domainID> [watts]");
			MOut.println("Domain ID:");
			MOut.println(" 0 – Entire platform");
			MOut.println(" 1 – CPU subsystem");
			MOut.println(" 2 – Memory subsystem");
			return;
		}

		try {
			did = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		// For example, "totalPower 0 300" sets the budget, while "totalPower 0 300 x" only reads
		// it.
		if (parameters != null && parameters.length == 2) {
			int value = 0;

			try {
				// The watt value is a full int and its range is not checked here; it is passed to
				// setTotalPowerBudgetRequest as given.
				value = Integer.parseInt(parameters[1]);
			} catch (NumberFormatException ex) {

				MOut.print(ex.getMessage());

				return;
			}

			try {
				// set total power
				ipmiNM20Command.setTotalPowerBudgetRequest(did, value);
				// Unlike the other commands, "Done" is written with print, so no line break
				// follows it.
				MOut.print("Done");
				return;
			} catch (Exception ex1) {
				MOut.println(ex1.getMessage());
				statusCode = 149;
				return;
			}
		}

		// This read path is reached only when no set was requested, because the set branch returns
		// in every case.
		try {
			// get total power
			int totalPower = ipmiNM20Command.getTotalPowerBudgetRequest(did);

			MOut.println("Total Power Budget in [Watts] = " + totalPower);
		} catch (Exception ex) {
			MOut.println(ex.getMessage());
			statusCode = 149;
			return;
		}
	}

}
