/*
 * Command that prints two system MAC addresses: the six bytes returned by the OEM query, and the
 * same bytes with the last one incremented. A null result means the device lacks the command and
 * sets statusCode 153.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMSystemMACCommand extends SuperBladeCommand {

    public void runCommand() throws Exception {
		
	IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
	
	byte [] bytes = ipmiOEMCommand.getSystemMACAddress();
	
	if(bytes != null){
		MOut.println("" +
			"System MAC Address 1: " + ByteUtility.byteToHex(bytes[0])+":"+ByteUtility.byteToHex(bytes[1])+":"+ByteUtility.byteToHex(bytes[2])+":"+
			ByteUtility.byteToHex(bytes[3])+":"+ByteUtility.byteToHex(bytes[4])+":"+ByteUtility.byteToHex(bytes[5]));
		// Only the last byte is incremented and it wraps within the byte, so ...:FF gives ...:00
		// without carrying into the fifth byte; the returned array is changed in place.
		bytes[5]++;
		MOut.println("" +
			"System MAC Address 2: " + ByteUtility.byteToHex(bytes[0])+":"+ByteUtility.byteToHex(bytes[1])+":"+ByteUtility.byteToHex(bytes[2])+":"+
			ByteUtility.byteToHex(bytes[3])+":"+ByteUtility.byteToHex(bytes[4])+":"+ByteUtility.byteToHex(bytes[5]));
		statusCode = 0;
		return;
	}else{
		MOut.println("This device does not support this OEM command");
		statusCode = 153;
		return;
	}
    }

}
