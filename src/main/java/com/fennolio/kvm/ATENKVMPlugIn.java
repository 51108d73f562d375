/*
 * Before launching, execute checks that the device's system GUID marks it as ATEN and that a
 * display exists. If either check fails, it sets status 153 or 149 and returns early. Only then
 * does it start the console jar.
 */
package com.fennolio.kvm;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

/**
 * Command "kvmwa" (the KVM word UKVMCommand gives the ATEN family) starts the graphic console
 * ATENKVM.jar as a separate java process and passes it the IP, user name and password as
 * arguments.
 */
public class ATENKVMPlugIn extends CommandPlugIn {

	public void execute() throws Exception {

		if (this.isKVMSupported() == false) {
			printUnavailableMessage();
			statusCode = 153;
			return;
		}

		if (GraphicsEnvironment.isHeadless()) {
			MOut.print("No graphic environment here !");
			statusCode = 149;
			return;
		}

		MOut.print("Starting KVM Process...");
		try {
			String[] kvmcmd = { "java", "-jar", "ATENKVM.jar",
					config.getIp(), config.getUserName(), config.getPassword() };
			// exec starts the process and returns without waiting for it, so the "Done" below only
			// means the process was launched, not that its window opened. An IOException from exec
			// leads to status 149.
			Runtime.getRuntime().exec(kvmcmd);
		} catch (IOException e) {
			MOut.println(" Failed");
			statusCode = 149;
			return;
		}
		MOut.println("Done");
		MOut.println("Please wait for KVM window");
	}

	public boolean isKVMSupported() {
		return IPMIMessagingCommand.isATENGUID(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()));
	}

	public void printUnavailableMessage() {
		MOut.println("This function is unavailable for this device.");
	}

	public String getAlternateValue() {
		return null;
	}

	public String getComment() {
		return "KVM console of the ATEN family (graphic mode)";
	}

	public String getName() {
		return "kvmwa";
	}

	public String getValue() {
		return "kvmwa";
	}

	public boolean isSupportCLIMode() {
		return true;
	}

	public boolean isSupportShellMode() {
		return true;
	}
}
