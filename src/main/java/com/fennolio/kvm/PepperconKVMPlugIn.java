package com.fennolio.kvm;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

/**
 * Command "kvm" (the KVM word UKVMCommand gives the Peppercon family and the blade CMMs) starts
 * the graphic console PepperconKVM.jar as a separate java process and passes it the IP, user name
 * and password as arguments.
 */
public class PepperconKVMPlugIn extends CommandPlugIn {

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
			String[] kvmcmd = { "java", "-jar", "PepperconKVM.jar",
					config.getIp(), config.getUserName(), config.getPassword() };
			Runtime.getRuntime().exec(kvmcmd);
		} catch (IOException e) {
			MOut.println(" Failed");
			statusCode = 149;
			return;
		}
		MOut.println("Done");
		MOut.println("Please wait for KVM window");
	}

	/** The families UKVMCommand runs "kvm" for. */
	public boolean isKVMSupported() {
		byte[] baGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		return IPMIMessagingCommand.isCMMGUID(baGUID) || IPMIMessagingCommand.isNormalBladeCMMGUID(baGUID)
				|| IPMIMessagingCommand.isOfficeBladeCMMGUID(baGUID) || IPMIMessagingCommand.isTwinBladeCMMGUID(baGUID)
				|| IPMIMessagingCommand.isPepperconGUID(baGUID) || IPMIMessagingCommand.isSIMBL(baGUID);
	}

	public void printUnavailableMessage() {
		MOut.println("This function is unavailable for this device.");
	}

	public String getAlternateValue() {
		return null;
	}

	public String getComment() {
		return "KVM console of the Peppercon family and blade CMMs (graphic mode)";
	}

	public String getName() {
		return "kvm";
	}

	public String getValue() {
		return "kvm";
	}

	public boolean isSupportCLIMode() {
		return true;
	}

	public boolean isSupportShellMode() {
		return true;
	}
}
