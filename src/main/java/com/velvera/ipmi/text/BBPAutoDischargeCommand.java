/*
 * Command that sets the automatic discharge interval, in days, of one of four battery modules over
 * an I2C/PMBus channel. preValidate parses and bounds the module number and day count into fields,
 * and runCommand uses them to choose the module's slave address and send the setting.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPAutoDischargeCommand extends SuperBladeCommand {

	int index;
	int day;

	public boolean preValidate() {
		// index is reset to -1 so a failed check does not leave a module from an earlier run.
		index = -1;
		if (parameters == null || parameters.length != 2) {
			MOut.println("<module> and <day> required");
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

		try {
			day = Integer.parseInt(parameters[1]);
		} catch (NumberFormatException ex) {
			MOut.println("Invalid day");
			return false;
		}

		// 1 to 63 keeps the day within a byte, so the cast in runCommand keeps its value, e.g. 63
		// is sent as 0x3F.
		if (day > 63 || day < 1) {
			MOut.println("day out of range");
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

		// Module 1 to 4 picks entries 0 to 3 of the FRU slave address table, e.g. module 3 uses
		// entry 2.
		slaveAddr = ipmiI2CPMBusCommand.slaveAddrsFRUBBP[index - 1];

		try {
			// Bus detection comes before setting the address and sending; any exception prints its
			// message and sets statusCode 149.
			ipmiI2CPMBusCommand.detectBusID();
			ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddr);
			ipmiI2CPMBusCommand.setAutoDischargeCommand((byte) day);
			MOut.print("Done");
		} catch (Exception e) {
			MOut.println(e.getMessage());
			statusCode = 149;
			return;
		}

	}
}
