/*
 * Deletes a Node Manager policy in two device calls. It first reads the existing policy for the
 * given domain and policy IDs, then copies its values into a fresh policy setting with
 * policyConfig set to 0 and writes that back with setNodeManagerPolicy. The read must succeed
 * first, because its fields fill the setting that is written.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20DelPolicyCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 2) {
			MOut.println("delPolicy <domain ID> <policy ID>");
			MOut.println("Domain ID:");
			MOut.println("0 – Entire platform");
			MOut.println("1 – CPU subsystem");
			MOut.println("2 – Memory subsystem");
			return;
		}

		byte did = -1;

		byte pid = -1;

		IPMINM20Command.NodeManagerPolicy policy = null;

		try {
			// Integer.parseInt followed by a byte cast keeps only the low 8 bits, so "256" becomes
			// 0 and "255" becomes -1, where Byte.parseByte would reject both.
			did = (byte)Integer.parseInt(parameters[0]);
		} catch (NumberFormatException ex) {

			MOut.print(ex.getMessage());

			return;
		}

		try {
			pid = (byte)Integer.parseInt(parameters[1]);
		} catch (NumberFormatException ex) {

			MOut.print(ex.getMessage());

			return;
		}

		try {
			policy = ipmiNM20Command.getNodeManagerPolicy(did, pid);
		} catch (Exception ex) {

			MOut.print(ex.getMessage());

			statusCode = 149;
			return;
		}

		// Apart from the two IDs and the config byte, every value in the new setting comes from
		// the policy just read.
		IPMINM20Command.NodeManagerPolicySetting policySetting = ipmiNM20Command
				.createNodeManagerPolicySetting();

		policySetting.domainID = did;
		policySetting.policyID = pid;
		// A config byte of 0 combined with the policy's own limits is what makes the following
		// write act as the delete.
		policySetting.policyConfig = 0;
		policySetting.PolicyException = policy.policyException;
		policySetting.powerLimit = policy.powerLimit;
		policySetting.correctionTimeLimit = policy.correctionTimeLimit;
		policySetting.policyTriggerLimit = policy.policyTriggerLimit;
		policySetting.statisticsReportingPeriod = policy.statisticsReportingPeriod;

		try {
			// delete policy
			ipmiNM20Command.setNodeManagerPolicy(policySetting);
		} catch (Exception ex) {

			MOut.print(ex.getMessage());

			statusCode = 149;
			return;
		}

		MOut.println("Done");
	}

}
