/*
 * Command "user setpwd" that sets the password of a user ID on the device. preValidate parses the
 * ID and password into fields, and runCommand sends them through an IPMIMessagingCommand bound to
 * the same IPMI interface, setting statusCode 149 on failure and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UserPasswordCommand extends SuperBladeCommand {

    byte userID;
    String password;

    public boolean preValidate() {

	String usage = "Usage: user setpwd <user id> <password>";

	if (parameters == null || parameters.length != 2) {
	    MOut.println(usage);
	    return false;
	}

	try {
	    // Byte.parseByte accepts only -128 to 127, so "200" fails like a non-number and prints the
	    // same message.
	    userID = Byte.parseByte(parameters[0]);
	} catch (NumberFormatException ex) {
	    MOut.println("user id should be number");
	    MOut.println(usage);
	    return false;
	}

	password = parameters[1];

	// The limit counts Java chars, so a 21-character password is refused.
	if (password.length() > 20) {
	    MOut.println("password should be 20 characters or less");
	    MOut.println(usage);
	    return false;
	}

	return true;

    }

    @Override
    public void runCommand() throws Exception {
	IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
	ipmiMessagingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

	if (ipmiMessagingCommand.setUserPasswordByID(userID, password) == false) {
	    MOut.println("Set user password failed");
	    statusCode = 149;
	    return;
	}

	MOut.println("Done");
	statusCode = 0;
    }
}
