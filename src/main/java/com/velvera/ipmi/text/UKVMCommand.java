/*
 * Launches a KVM session by reading the target's system GUID over IPMIMessagingCommand and testing
 * it against a chain of GUID-family predicates. Each recognised family maps to one of three parser
 * words: "kvm", "kvmw" or "kvmwa". That word is parsed by a fresh Parser into a sub-command. The
 * sub-command runs with this command's config.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UKVMCommand extends SuperBladeCommand {
	Parser parser;
	String[] subArgs;
	Command command;

	public UKVMCommand() {

	}

	/**
	 * The predicates are tested in order and the first match wins, so the order of the chain
	 * decides which launch word a GUID gets.
	 */
	public void runCommand() throws Exception {
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());

		if (guid == null) {
			MOut.println("Unknown KVM type");
			// Status 0x95 marks a target with no usable KVM, both here and for the two unsupported
			// families and a GUID of no listed family below.
			statusCode = 0x95;
			return;
		}
		if (IPMIMessagingCommand.isAMIAddOnGUID(guid)) {
			runAMIKVM();
		} else if (IPMIMessagingCommand.isAMIGUID(guid)) {
			runAMIKVM();
		} else if (IPMIMessagingCommand.isAMIOnBoardGUID(guid)) {
			runAMIKVM();
		} else if (IPMIMessagingCommand.isAMISIMBLGUID(guid)) {
			runAMIKVM();
		} else if (IPMIMessagingCommand.isATENGUID(guid)) {
			runATENKVM();
		} else if (IPMIMessagingCommand.isCMMGUID(guid)) {
			runPepperconKVM();
		} else if (IPMIMessagingCommand.isNormalBladeCMMGUID(guid)) {
			runPepperconKVM();
		} else if (IPMIMessagingCommand.isOfficeBladeCMMGUID(guid)) {
			runPepperconKVM();
		} else if (IPMIMessagingCommand.isOSAGUID(guid)) {
			MOut.println("Unsupported KVM type");
			statusCode = 0x95;
			return;
		} else if (IPMIMessagingCommand.isPepperconGUID(guid)) {
			runPepperconKVM();
		} else if (IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) {
			MOut.println("Unsupported KVM type");
			statusCode = 0x95;
			return;
		} else if (IPMIMessagingCommand.isSIMBL(guid)) {
			runPepperconKVM();
		} else if (IPMIMessagingCommand.isTwinBladeCMMGUID(guid)) {
			runPepperconKVM();
		} else {
			MOut.println("Unknown KVM type");
			statusCode = 0x95;
		}
	}

	public void runPepperconKVM() {
		String[] options = { "kvm" };
		// subArgs is stored in a field, which runKVM reads, so it must be set before that call.
		subArgs = options;
		runKVM();
	}

	public void runAMIKVM() {
		String[] options = { "kvmw" };
		subArgs = options;
		runKVM();
	}

	public void runATENKVM() {
		String[] options = { "kvmwa" };
		subArgs = options;
		runKVM();
	}

	/**
	 * The single word is parsed from argumentRoot just as a typed command would be. Only the
	 * config is copied onto the sub-command. Exceptions are printed here rather than passed back
	 * to runCommand; the sub-command's status, or 149 when it throws, becomes this command's.
	 */
	public void runKVM() {
		parser = new Parser();
		command = parser.parse(parser.argumentRoot, subArgs);
		command.setConfig(config);
		try {
			command.execute();
			statusCode = command.getStatusCode();
		} catch (Exception ex) {
			ex.printStackTrace();
			statusCode = 149;
		}
	}
}
