/*
 * Queries Node Manager capabilities for one domain and policy trigger type, then prints the
 * decoded limits. runNM20Command needs two arguments and parses both as signed bytes. It then
 * calls getNodeManagerCapabilities on the shared ipmiNM20Command and decodes the result:
 * multi-byte fields through the LSB-first ByteUtility helpers, and the domain/limiting-scope byte
 * by its low nibble and top bit. A failed device call sets statusCode to 149, while a parse
 * failure or a null result only prints a message.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20CapCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		// With fewer than two arguments only the usage text is printed and nothing is sent to the
		// device.
		if (parameters == null || parameters.length < 2) {
			MOut.println("cap <domain ID> <Trigger Type>");
			MOut.println("Domain ID:");
			MOut.println("0 – Entire platform");
			MOut.println("1 – CPU subsystem");
			MOut.println("2 – Memory subsystem");
			MOut.println("Policy Trigger Type:");
			MOut.println("0 – No Policy Trigger");
			MOut.println("1 – Inlet Temperature Policy Trigger value in [Celsius]");
			MOut.println("2 – Missing Power Reading Timeout in 1/10th of second");
			MOut.println("3 – Time After Host Reset Trigger in 1/10th of second");
			MOut.println("4 – Boot time policy");
			return;
		}

		byte did = -1;

		byte ptt = -1;

		IPMINM20Command.NodeManagerCapabilities cap = null;

		try {
			// Byte.parseByte accepts only -128..127 in decimal, so an input such as "200" prints
			// the parse message here and returns without setting statusCode.
			did = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			ptt = Byte.parseByte(parameters[1]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		// OR-ing 0x10 sets bit 4 of the trigger-type byte before it is sent; for example, trigger
		// type 1 goes out as 0x11 and type 4 as 0x14.
		try {
			// get capability
			cap = ipmiNM20Command.getNodeManagerCapabilities(did, (byte)(ptt | 0x10));
		} catch (Exception ex) {

			MOut.println(ex.getMessage());

			statusCode = 149;
			return;
		}

		if (cap == null) {
			MOut.println("Call getNodeManagerCapabilities failed");
			return;
		}

		MOut.println("Max concurrent settings            = " + cap.maxCurrentSettings);
		MOut.println("Max Power/Thermal/Time After Reset = " + ByteUtility.twoBytesToIntLSB(cap.maxValue));
		MOut.println("Min Power/Thermal/Time After Reset = " + ByteUtility.twoBytesToIntLSB(cap.minValue));
		MOut.println("Max Correction Time settable       = " + ByteUtility.fourBytesToIntByLSBFirst(cap.maxCorrectionTime) + " ms");
		MOut.println("Min Correction Time settable       = " + ByteUtility.fourBytesToIntByLSBFirst(cap.minCorrectionTime) + " ms");
		MOut.println("Max Statistics Reporting period    = " + ByteUtility.twoBytesToIntLSB(cap.maxStatisticsReportingPeriod) + " s");
		MOut.println("Min Statistics Reporting period    = " + ByteUtility.twoBytesToIntLSB(cap.minStatisticsReportingPeriod) + " s");

		MOut.println("Domain ID:");

		// Only the low four bits hold the domain, so values 3 through 15 leave the "Domain ID:"
		// header with no line under it.
		if ((cap.domainLimitingScope & 0x0F) == 0x00) {
			MOut.println("    Entire platform");
		} else if ((cap.domainLimitingScope & 0x0F) == 0x01) {
			MOut.println("    CPU subsystem");
		} else if ((cap.domainLimitingScope & 0x0F) == 0x02) {
			MOut.println("    Memory subsystem");
		}

		MOut.println("Limiting based on:");

		// Both sides are cast to byte, so bit 7 is compared as -128 against -128; an int result of
		// 128 compared with (byte)0x80 would never match.
		if ((byte)(cap.domainLimitingScope & 0x80) == (byte) 0x80) {
			MOut.println("    Wall input power. PSU input power");
		} else {
			MOut.println("    DC power - PSU output power or bladed system");
		}

		MOut.println("raw = " + ByteUtility.bytesToHex(cap.raw));
	}

}
