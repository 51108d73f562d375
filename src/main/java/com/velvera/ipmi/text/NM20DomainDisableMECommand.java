/*
 * Disables Node Manager policy control for a whole domain. It parses the first argument as a
 * signed-byte domain ID and calls enableDisableNodeManagerPolicyControl with flag 0x02 and policy
 * ID 0. Only an IPMIException from that call sets statusCode to 149; other exceptions propagate
 * out of runNM20Command.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20DomainDisableMECommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 1) {
			MOut.println("domainDisable <domain ID>");
			MOut.println("domain ID:");
			MOut.println("0 – Entire platform");
			MOut.println("1 – CPU subsystem");
			MOut.println("2 – Memory subsystem");
			return;
		}

		// -1 never reaches the device, because the guard above guarantees that the parse below
		// either sets id or returns.
		byte id = -1;

		// The first argument is the domain ID; further arguments are ignored.
		if (parameters != null && parameters.length >= 1) {
			try {
				id = Byte.parseByte(parameters[0]);
			} catch (NumberFormatException ex) { // else display message

				MOut.print(ex.getMessage());

				return;
			}

		}

		// Flag 0x02 is sent here, while the domain-enable command sends 0x03 with otherwise
		// identical arguments.
		try {
			// disable policy control
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte)0x02, id, (byte)0x00);
		} catch (IPMIException ex) {

			MOut.println(ex.getMessage());

			statusCode = 149;
			return;
		}

		MOut.println("Done");

	}

}
