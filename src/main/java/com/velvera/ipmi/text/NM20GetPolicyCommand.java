/*
 * Reads one Node Manager policy by domain and policy ID and prints it decoded. runNM20Command
 * narrows both parsed IDs to bytes and calls getNodeManagerPolicy. It passes a non-null result to
 * printPolicy, which is public and static so that other code can reuse the same decoding.
 * printPolicy reads the multi-byte limits with the LSB-first helpers and splits the packed
 * domain/state, policy/trigger and exception bytes bit by bit.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20GetPolicyCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 2) {
			MOut.println("getPolicy <domain ID> <policy ID>");
			MOut.println("Domain ID:");
			MOut.println("0 – Entire platform");
			MOut.println("1 – CPU subsystem");
			MOut.println("2 – Memory subsystem");
			return;
		}

		byte did = -1;

		byte pid = -1;

		IPMINM20Command.NodeManagerPolicy policy = null;

		try {
			// The Integer.parseInt-then-cast approach wraps out-of-range input instead of
			// rejecting it: "258" becomes domain 2.
			did = (byte)Integer.parseInt(parameters[0]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			pid = (byte)Integer.parseInt(parameters[1]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			// get policy from domain ID and policy ID
			policy = ipmiNM20Command.getNodeManagerPolicy(did, pid);
		} catch (Exception ex) {

			MOut.print(ex.getMessage());

			statusCode = 149;
			return;
		}

		// A null policy prints a message but leaves statusCode unchanged, unlike an exception from
		// the call.
		if (policy == null) {
			MOut.println("Call getNodeManagerPolicy failed");
			return;
		}

		printPolicy(policy);

	}

	/**
	 * printPolicy reads the policy's fields without checks, so callers must pass a non-null
	 * policy.
	 */
	public static void printPolicy(IPMINM20Command.NodeManagerPolicy policy) {

		MOut.println("Values: ");
		// The power limit, reporting period and trigger limit are two bytes each, and the
		// correction time is four; all are decoded with byte 0 as the least significant.
		MOut.println("Power Limit                 = "
				+ ByteUtility.twoBytesToIntLSB(policy.powerLimit) + " w");
		MOut.println("Correction Time limit       = "
				+ ByteUtility.fourBytesToIntByLSBFirst(policy.correctionTimeLimit) + " ms");
		MOut.println("Statistics Reporting Period = "
				+ ByteUtility.twoBytesToIntLSB(policy.statisticsReportingPeriod) + " s");
		MOut.println("Policy Trigger Limit        = "
				+ ByteUtility.twoBytesToIntLSB(policy.policyTriggerLimit));
		MOut.println("Domain ID:");

		// The low nibble is the domain, and values 3 through 15 print no domain line.
		if ((policy.domainIDAndPolicyState & 0x0F) == 0x00) {
			MOut.println("    Entire platform");
		} else if ((policy.domainIDAndPolicyState & 0x0F) == 0x01) {
			MOut.println("    CPU subsystem");
		} else if ((policy.domainIDAndPolicyState & 0x0F) == 0x02) {
			MOut.println("    Memory subsystem");
		}

		MOut.println("Policy state:");

		// Bits 4, 5 and 6 share one output line: the first two tests use print, and only the bit-6
		// test ends the line with println.
		if ((policy.domainIDAndPolicyState & 0x10) == 0x10) {
			MOut.print("    Policy(Enabled)  ");
		} else {
			MOut.print("    Policy(Disabled)  ");
		}

		if ((policy.domainIDAndPolicyState & 0x20) == 0x20) {
			MOut.print("Domain(Enabled)  ");
		} else {
			MOut.print("Domain(Disabled)  ");
		}

		if ((policy.domainIDAndPolicyState & 0x40) == 0x40) {
			MOut.println("Global(Enabled)");
		} else {
			MOut.println("Global(Disabled)");
		}

		// Bit 7 adds a line only when it is set; when it is clear, nothing is printed for it.
		if ((policy.domainIDAndPolicyState & (byte) 0x80) == (byte) 0x80) {
			MOut.println("    Policy is created and managed by other management client");
		}

		MOut.println("Policy Trigger Type:");

		// Only trigger types 0 through 3 are named, so a value of 4 prints the header with no line
		// under it.
		if ((policy.policyAndTriggerType & 0x0F) == 0x00) {
			MOut.println("    No Policy Trigger");
		} else if ((policy.policyAndTriggerType & 0x0F) == 0x01) {
			MOut.println("    Inlet Temperature Limit Policy Trigger in [Celsius]");
		} else if ((policy.policyAndTriggerType & 0x0F) == 0x02) {
			MOut.println("    Missing Power Reading Timeout in 1/10th of second");
		} else if ((policy.policyAndTriggerType & 0x0F) == 0x03) {
			MOut.println("    Time After Host Reset Trigger in 1/10th of second");
		}

		MOut.println("Aggressive CPU Power correction:");

		// Bits 5 and 6 together select the correction mode; 0x60, with both bits set, matches none
		// of the branches and prints nothing.
		if ((policy.policyAndTriggerType & 0x60) == 0x00) {
			MOut.println("    Backward compatible with NMV1.5");
		} else if ((policy.policyAndTriggerType & 0x60) == 0x20) {
			MOut.println("    NM is not allowed to use T-states");
		} else if ((policy.policyAndTriggerType & 0x60) == 0x40) {
			MOut.println("    NM is allowed to use T-states");
		}

		MOut.println("Policy Exception action state:");

		// Bits 0 and 1 are tested independently, so both actions, one of them, or neither may
		// appear under the header.
		if ((policy.policyException & 0x01) == 0x01) {
			MOut.println("    Send alert");
		}

		if ((policy.policyException & 0x02) == 0x02) {
			MOut.println("    Shutdown system");
		}

		MOut.println("raw = " + ByteUtility.bytesToHex(policy.raw));
	}

}
