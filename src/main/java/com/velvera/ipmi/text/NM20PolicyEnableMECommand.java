/*
 * Enables one policy within a domain. It parses the domain and policy IDs as signed bytes and
 * calls enableDisableNodeManagerPolicyControl with flag 0x05. A parse error prints the message and
 * returns without setting statusCode, while an IPMIException from the call sets statusCode to 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20PolicyEnableMECommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 2) {
			MOut.println("policyEnable <domain ID> <policy ID>");
			MOut.println("Domain ID:");
			MOut.println("0 – Entire platform");
			MOut.println("1 – CPU subsystem");
			MOut.println("2 – Memory subsystem");
			return;
		}

		byte did = -1;

		byte pid = -1;

		try {
			did = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		try {
			// The policy ID passes through Byte.parseByte's -128..127 range check before it is
			// sent.
			pid = Byte.parseByte(parameters[1]);
		} catch (NumberFormatException ex) { // else display message

			MOut.print(ex.getMessage());

			return;
		}

		// Flag 0x05 is sent here, while the policy-disable command sends 0x04 with the same domain
		// and policy arguments.
		try {
			// enable policy control
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte)0x05, did, pid);
		} catch (IPMIException ex) {

			MOut.println(ex.getMessage());

			statusCode = 149;
			return;
		}

		MOut.println("Done");

	}

}
