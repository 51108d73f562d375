/*
 * Command that starts a user-requested discharge on one of four battery modules. preValidate
 * parses the module number into index, and runCommand maps it to a slave address, detects the bus
 * and sends the discharge.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPUserDischargeCommand extends SuperBladeCommand {

	int index;

	public boolean preValidate() {
		// Only a null array is rejected here; parameters after the module are ignored.
		index = -1;
		if (parameters == null) {
			MOut.println("<module> required");
			return false;
		}

		try {
			index = Integer.parseInt(parameters[0]);
		} catch (NumberFormatException ex) {
			MOut.println("Invalid Module");
			return false;
		}

		if (index > 4 || index < 1) {
			MOut.println("Module out of range");
			return false;
		}

		return true;
	}

	public void runCommand() throws Exception {
		IPMII2CPMBusCommand ipmiI2CPMBusCommand;

		ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
		ipmiI2CPMBusCommand.setIPMIInterface(ipmiCMMOEMCommand
				.getIPMIInterface());
		byte busID = 0;

		byte slaveAddr;

		// Module 1 to 4 maps to entries 0 to 3 of the slave address table.
		slaveAddr = ipmiI2CPMBusCommand.slaveAddrsFRUBBP[index - 1];

		try {
			ipmiI2CPMBusCommand.detectBusID();
			ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddr);
			ipmiI2CPMBusCommand.setUserDischargeCommand();
			MOut.print("Done");
		} catch (Exception e) {
			// Any failure prints the exception message and sets statusCode 149.
			MOut.println(e.getMessage());
			statusCode = 149;
			return;
		}

	}
}
