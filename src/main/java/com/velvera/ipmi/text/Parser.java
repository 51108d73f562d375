package com.velvera.ipmi.text;

import com.fennolio.iusb.SMCVMPlugIn;
import com.fennolio.kvm.ATENKVMPlugIn;
import com.fennolio.kvm.PepperconKVMPlugIn;
import com.fennolio.kvm.jviewer.SMCJViewerPlugIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Turns the words after IP, user and password into a Command. argumentRoot is a tree of words:
 * each word leads to the words that may follow it (a Map) or names a command (a Supplier of it).
 */
@SuppressWarnings("unchecked")
public class Parser {

	public Map<String, Object> argumentRoot = new HashMap<String, Object>();
	/** Set by the shell: plug-ins are then checked for shell mode instead of command-line mode. */
	boolean shellMode;

	public Parser() {
		add(VerCommand::new, "ver");
		add(ShellCommand::new, "shell");
		add(UserPasswordCommand::new, "user", "setpwd");
		add(SELListCommand::new, "sel", "list");
		add(WatchdogSetCommand::new, "watchdog", "set");
		add(IPMIOEMSystemMACCommand::new, "ipmi", "oem", "systemmac");
		add(BBPStatusCommand::new, "bbp", "status");
		add(BBPAutoDischargeCommand::new, "bbp", "autoDischarge");
		add(BBPUserDischargeCommand::new, "bbp", "userDischarge");
		add(SuperBladePowerConsumptionCommand::new, "superblade", "power");
		add(SuperbladeListMacCommand::new, "superblade", "mac");
		add(MELListCommand::new, "mel", "list");
		add(MBTOEMCommand::new, "mbt", "oem");
		add(MicroBladeCMMDiagCommand::new, "microblade", "cmmdiag");
		add(MicrobladeKVMCommand::new, "microblade", "kvm");
		add(IPMILanIPV6DNSCommand::new, "ipmi", "lan", "ipv6", "dns");
		add(IPMIOEMNTPListCommand::new, "ipmi", "oem", "x10cfg", "ntp", "list");
		add(IPMIOEMNTPDaylightCommand::new, "ipmi", "oem", "x10cfg", "ntp", "daylight");
		add(IPMIOEMNTPTimeZoneCommand::new, "ipmi", "oem", "x10cfg", "ntp", "timezone");
		add(NM20CapCommand::new, "nm20", "cap");
		add(NM20DelPolicyCommand::new, "nm20", "delPolicy");
		add(NM20DomainEnableMECommand::new, "nm20", "domainEnable");
		add(NM20DomainDisableMECommand::new, "nm20", "domainDisable");
		add(NM20PolicyEnableMECommand::new, "nm20", "policyEnable");
		add(NM20PolicyDisableMECommand::new, "nm20", "policyDisable");
		add(NM20GetPolicyCommand::new, "nm20", "getPolicy");
		add(NM20StatisticsCommand::new, "nm20", "statistics");
		add(NM20ResetStatisticsCommand::new, "nm20", "resetStatistics");
		add(NM20TotalPowerCommand::new, "nm20", "totalPower");
		add(NMVerCommand::new, "nm20", "ver");
		add(UKVMCommand::new, "ukvm");
		add(PepperconKVMPlugIn::new, "kvm");
		add(SMCJViewerPlugIn::new, "kvmw");
		add(ATENKVMPlugIn::new, "kvmwa");
		add(SMCVMPlugIn::new, "vmw");
	}

	void add(Supplier<Command> command, String... words) {
		Map<String, Object> node = argumentRoot;
		for (int i = 0; i < words.length - 1; i++)
			node = (Map<String, Object>) node.computeIfAbsent(words[i], k -> new HashMap<String, Object>());
		node.put(words[words.length - 1], command);
	}

	/**
	 * The command that the first words name, below node; the words after them become its
	 * parameters. Null when the words name no command, or a plug-in not made for this mode.
	 */
	public Command parse(Map<String, Object> node, String[] words) {
		Object next = words.length == 0 ? null : node.get(words[0]);
		String[] rest = words.length == 0 ? words : Arrays.copyOfRange(words, 1, words.length);
		if (next instanceof Map)
			return parse((Map<String, Object>) next, rest);
		if (next == null)
			return null;
		Command command = ((Supplier<Command>) next).get();
		if (rest.length > 0)
			command.parameters = rest;
		if (command instanceof CommandPlugIn && !(shellMode ? ((CommandPlugIn) command).isSupportShellMode()
				: ((CommandPlugIn) command).isSupportCLIMode())) {
			MOut.println(words[0] + " is not available in " + (shellMode ? "shell" : "command-line") + " mode");
			return null;
		}
		return command;
	}
}
