/*
 * Picks the DeployAbstractTask subclass from the GUID family of the target's system GUID and
 * attaches it to the target. Families that match neither test leave the target with a null task.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIMessagingCommand;

public class DeployTaskFactory {
	public static DeployAbstractTask createDeployTask(DeployTarget dTarget) {
		DeployAbstractTask deployTask = null;
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(dTarget
				.getConfig().getIp());
		if (IPMIMessagingCommand.isAMIGUID(guid)
				|| IPMIMessagingCommand.isAMISIMBLGUID(guid)) {
			deployTask = new DeployBIOSAMITask(dTarget);
		} else if (IPMIMessagingCommand.isPepperconGUID(guid)
				|| IPMIMessagingCommand.isSIMBL(guid)) {
			deployTask = new DeployBIOSPepperconTask(dTarget);
		}
		// This is called even when deployTask is null, so any previously attached task is
		// replaced.
		dTarget.setDeployTask(deployTask);
		return deployTask;
	}
}
