package com.velvera.ipmi;

import java.util.Arrays;

/**
 * Intel Node Manager 2.0 commands (NetFn 2Eh), as the Intel Intelligent Power Node Manager 2.0
 * specification lays them out: request and reply data begin with the Intel IANA number 57 01 00,
 * numbers are LSB first. A domain ID is 0 (entire platform), 1 (CPU) or 2 (memory). Each call
 * throws IPMIException with the reason when no reply or a completion code other than 0 comes.
 */
public class IPMINM20Command extends IPMICommand {

	/** Get Node Manager Capabilities (C9h) reply. */
	public static class NodeManagerCapabilities {
		public byte maxCurrentSettings;
		/** Power (W), inlet temperature (C) or time after reset (1/10 s) limits, by trigger type. */
		public byte[] maxValue, minValue;
		/** Milliseconds. */
		public byte[] maxCorrectionTime, minCorrectionTime;
		/** Seconds. */
		public byte[] maxStatisticsReportingPeriod, minStatisticsReportingPeriod;
		/** Bits 3:0 the domain ID; bit 7 set: limiting by PSU input (wall) power. */
		public byte domainLimitingScope;
		public byte[] raw;
	}

	/** Get Node Manager Policy (C2h) reply. */
	public static class NodeManagerPolicy {
		/**
		 * Bits 3:0 the domain ID; bit 4 the policy, bit 5 its domain, bit 6 the Node Manager
		 * policy control enabled; bit 7 the policy belongs to another management client.
		 */
		public byte domainIDAndPolicyState;
		/** Bits 3:0 the trigger type, 6:5 aggressive CPU power correction, 7 volatile storage. */
		public byte policyAndTriggerType;
		/** Bit 0 send an alert, bit 1 shut the system down. */
		public byte policyException;
		public byte[] powerLimit, correctionTimeLimit, policyTriggerLimit, statisticsReportingPeriod, raw;
	}

	/** Get Node Manager Statistics (C8h) reply. */
	public static class NodeManagerStatistics {
		/**
		 * Bits 3:0 the domain ID; bit 4 administrative state, 5 operational state, 6 measurement
		 * state, 7 activation state.
		 */
		public byte domainIdAndPolicyState;
		public byte[] current, minimum, maximum, average;
		/** Seconds since 1970, when the statistics were taken. */
		public byte[] timeStamp;
		/** Seconds over which the statistics were collected. */
		public byte[] statisticsReportingPeriod;
		public byte[] raw;
	}

	/** Set Node Manager Policy (C1h) request; fields as in NodeManagerPolicy. */
	public static class NodeManagerPolicySetting {
		/** Bits 3:0 the domain ID, bit 4 the policy enabled. */
		public byte domainID;
		public byte policyID;
		/** Bits 3:0 the trigger type, bit 4 set: add or change the policy, clear: remove it. */
		public byte policyConfig;
		public byte PolicyException;
		public byte[] powerLimit, correctionTimeLimit, policyTriggerLimit, statisticsReportingPeriod;
	}

	public IPMINM20Command(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Sends a Node Manager command with the IANA number before data; returns the reply data,
	 * which begins with the IANA number too.
	 */
	static byte[] nmCommand(IPMIInterface ipmiInterface, byte cmd, byte... data) throws IPMIException {
		byte[] request = new byte[3 + data.length];
		request[0] = 0x57;
		request[1] = 0x01;
		request[2] = 0x00;
		System.arraycopy(data, 0, request, 3, data.length);
		return new IPMINM20Command(ipmiInterface).request((byte) 0xB8, cmd, request,
				"Node Manager command " + ByteUtility.byteToHex(cmd) + "h");
	}

	/** op: 00h/01h global disable/enable, 02h/03h domain, 04h/05h one policy (C0h). */
	public void enableDisableNodeManagerPolicyControl(byte op, byte domain, byte policy) throws IPMIException {
		nmCommand(ipmiInterface, (byte) 0xC0, op, domain, policy);
	}

	/** policyConfig bit 4 clear removes the policy (C1h). */
	public void setNodeManagerPolicy(NodeManagerPolicySetting setting) throws IPMIException {
		byte[] data = new byte[14];
		data[0] = setting.domainID;
		data[1] = setting.policyID;
		data[2] = setting.policyConfig;
		data[3] = setting.PolicyException;
		System.arraycopy(setting.powerLimit, 0, data, 4, 2);
		System.arraycopy(setting.correctionTimeLimit, 0, data, 6, 4);
		System.arraycopy(setting.policyTriggerLimit, 0, data, 10, 2);
		System.arraycopy(setting.statisticsReportingPeriod, 0, data, 12, 2);
		nmCommand(ipmiInterface, (byte) 0xC1, data);
	}

	public NodeManagerPolicySetting createNodeManagerPolicySetting() {
		return new NodeManagerPolicySetting();
	}

	/** C2h. */
	public NodeManagerPolicy getNodeManagerPolicy(byte did, byte pid) throws IPMIException {
		byte[] data = nmCommand(ipmiInterface, (byte) 0xC2, did, pid);
		NodeManagerPolicy policy = new NodeManagerPolicy();
		policy.domainIDAndPolicyState = data[3];
		policy.policyAndTriggerType = data[4];
		policy.policyException = data[5];
		policy.powerLimit = Arrays.copyOfRange(data, 6, 8);
		policy.correctionTimeLimit = Arrays.copyOfRange(data, 8, 12);
		policy.policyTriggerLimit = Arrays.copyOfRange(data, 12, 14);
		policy.statisticsReportingPeriod = Arrays.copyOfRange(data, 14, 16);
		policy.raw = data;
		return policy;
	}

	/**
	 * mode: 00h global, 01h per policy, 1Bh-1Fh the host and throttling statistics (C7h).
	 */
	public void resetNodeManagerStatistics(byte mode, byte did, byte pid) throws IPMIException {
		nmCommand(ipmiInterface, (byte) 0xC7, mode, did, pid);
	}

	/**
	 * mode: 01h global power (W), 02h global inlet temperature (C), 11h per policy power, 12h per
	 * policy trigger, 1Bh-1Fh the host and throttling statistics (C8h).
	 */
	public NodeManagerStatistics getNodeManagerStatistics(byte mode, byte did, byte pid) throws IPMIException {
		byte[] data = nmCommand(ipmiInterface, (byte) 0xC8, mode, did, pid);
		NodeManagerStatistics stat = new NodeManagerStatistics();
		stat.current = Arrays.copyOfRange(data, 3, 5);
		stat.minimum = Arrays.copyOfRange(data, 5, 7);
		stat.maximum = Arrays.copyOfRange(data, 7, 9);
		stat.average = Arrays.copyOfRange(data, 9, 11);
		stat.timeStamp = Arrays.copyOfRange(data, 11, 15);
		stat.statisticsReportingPeriod = Arrays.copyOfRange(data, 15, 19);
		stat.domainIdAndPolicyState = data[19];
		stat.raw = data;
		return stat;
	}

	/** ptt: bits 3:0 the trigger type, bit 4 power control policy (C9h). */
	public NodeManagerCapabilities getNodeManagerCapabilities(byte did, byte ptt) throws IPMIException {
		byte[] data = nmCommand(ipmiInterface, (byte) 0xC9, did, ptt);
		NodeManagerCapabilities cap = new NodeManagerCapabilities();
		cap.maxCurrentSettings = data[3];
		cap.maxValue = Arrays.copyOfRange(data, 4, 6);
		cap.minValue = Arrays.copyOfRange(data, 6, 8);
		cap.minCorrectionTime = Arrays.copyOfRange(data, 8, 12);
		cap.maxCorrectionTime = Arrays.copyOfRange(data, 12, 16);
		cap.minStatisticsReportingPeriod = Arrays.copyOfRange(data, 16, 18);
		cap.maxStatisticsReportingPeriod = Arrays.copyOfRange(data, 18, 20);
		cap.domainLimitingScope = data[20];
		cap.raw = data;
		return cap;
	}

	/** Set Total Power Budget (CCh): the domain's budget in watts, 2 bytes. */
	public void setTotalPowerBudgetRequest(byte did, int watts) throws IPMIException {
		nmCommand(ipmiInterface, (byte) 0xCC, did, (byte) watts, (byte) (watts >> 8));
	}

	/** Get Total Power Budget (CDh). */
	public int getTotalPowerBudgetRequest(byte did) throws IPMIException {
		return ByteUtility.twoBytesToIntLSB(Arrays.copyOfRange(nmCommand(ipmiInterface, (byte) 0xCD, did), 3, 5));
	}
}
