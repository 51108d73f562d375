/*
 * Command that prints battery health. With no parameters it detects the bus and the available
 * battery FRU slave addresses, then prints a header and health row for each, labelled with its
 * module when one is known; with parameters it reads one device at a given bus and address.
 * Detection and parse failures set statusCode 147.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPStatusCommand extends SuperBladeCommand {

	public void runCommand() throws Exception {
		IPMII2CPMBusCommand ipmiI2CPMBusCommand;

		ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
		ipmiI2CPMBusCommand.setIPMIInterface(this.ipmiCMMOEMCommand
				.getIPMIInterface());
		byte busID = 0;

		byte slaveAddr = 0;

		// A null parameter array selects detection; any non-null array, even an empty one, takes
		// the explicit path.
		if (parameters == null) {
			ipmiI2CPMBusCommand.detectBusID();
			ipmiI2CPMBusCommand.detectSlaveAddressFRUBBP();

			// A bus ID of 0 is treated as a detection failure.
			if (ipmiI2CPMBusCommand.getBusID() == 0) {
				MOut.println("Cannot detect BusID");
				statusCode = 147;
				return;
			}

			if (ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP() == null) {
				MOut.println("Cannot detect BBP FRU slave address");
				statusCode = 147;
				return;
			}

			for (int i = 0; i < ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP().length; i++) {

				String moduleLabel = "";

				// Module 0 means no module is known for that address, and the label is left out.
				int module = ipmiI2CPMBusCommand.getModuleByFRUBBP(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]);

				if (module != 0) {
					moduleLabel = "[Module " + module + "]";
				}

				MOut.println(" [SlaveAddress = " + ByteUtility.byteToHex(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]) + "h] " + moduleLabel);
				// Each address is set before getAllBBP is called for it.
				ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]);
				IPMII2CPMBusCommand.BBPHealth h;
				h = ipmiI2CPMBusCommand.getAllBBP();
				MOut.println(h.toFormatedHeader() + h.toFormatedString());
			}

		} else {

			if (parameters.length < 2) {
				MOut.println("[<busId> <SlaveAddr>] both parameters required");
				statusCode = 147;
				return;
			}

			try {
				// Both values are hexadecimal and cast to a byte, so "1f" gives 0x1F and "1ff" is
				// cut to 0xFF; a non-hex value prints the parse message.
				busID = (byte) Integer.parseInt(parameters[0], 16);
				slaveAddr = (byte) Integer.parseInt(parameters[1], 16);
			} catch (NumberFormatException ex) {
				MOut.println(ex.getMessage());
				statusCode = 147;
				return;
			}

			ipmiI2CPMBusCommand.setBusID(busID);
			ipmiI2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddr);

			IPMII2CPMBusCommand.BBPHealth h = ipmiI2CPMBusCommand
					.getAllBBP();
			MOut.println(h.toFormatedHeader() + h.toFormatedString());
		}

	}

}
