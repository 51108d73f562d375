/*
 * Command "kvmw" that opens the graphical KVM console for the configured host by launching a
 * separate java process running JViewerSMC.jar with the IP, user name and password as arguments.
 * execute first checks the device GUID, then that a display exists, and sets statusCode 153 when
 * unsupported or 149 when headless or when the launch fails.
 */
package com.fennolio.kvm.jviewer;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

public class SMCJViewerPlugIn extends CommandPlugIn {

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

		MOut.print("Starting JViewer Process...");
		try {
			String[] jviewercmd = { "java", "-jar", "JViewerSMC.jar",
					config.getIp(), config.getUserName(), config.getPassword() };
			// exec returns once the process starts and the viewer's outcome is not awaited, so
			// Done only means the launch succeeded; the jar path is resolved against the inherited
			// working directory.
			Runtime.getRuntime().exec(jviewercmd);
		} catch (IOException e) {
			MOut.println(" Failed");
			statusCode = 149;
			return;
		}
		MOut.println("Done");
		MOut.println("Please wait for JViewer window");
	}

	public boolean isKVMSupported() {

		byte[] baGUID = IPMIMessagingCommand
				.getSystemGUIDByIP(config.getIp());
		// Same GUID test as the vmw command: null means unsupported, otherwise either GUID check
		// accepts the device.
		if (baGUID == null) {
			return false;
		}
		if (IPMIMessagingCommand.isAMIGUID(baGUID)) {
			return true;
		}
		if (IPMIMessagingCommand.isAMISIMBLGUID(baGUID)) {
			return true;
		}

		return false;
	}

	public void printUnavailableMessage() {
		MOut.println("This function is unavailable for this device.");
	}

	public String getAlternateValue() {
		return null;
	}

	public String getComment() {
		return "SIM(W) KVM console (graphic mode)";
	}

	public String getName() {
		return "kvmw";
	}

	public String getValue() {
		return "kvmw";
	}

	public boolean isSupportCLIMode() {
		return true;
	}

	public boolean isSupportShellMode() {
		return true;
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
	}
}
