/*
 * Holds one machine's LAN config, a display name and an optional deployment task. getStatus reads
 * the task's action byte and file name from the BMC and turns them into one fixed-width table row.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;

public class DeployTarget {
	public String name;
	public IPMIInterfaceConfig lanConfig;
	/**
	 * This stays null when DeployTaskFactory finds no matching GUID family; getStatus then reports
	 * INVALID_ACTION.
	 */
	public DeployAbstractTask deployTask = null;

	public DeployTarget(IPMIInterfaceConfig lanConfig, String name) {
		this.lanConfig = lanConfig;
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDeployTask(DeployAbstractTask deployTask) {
		this.deployTask = deployTask;
	}

	public void setConfig(IPMIInterfaceConfig config) {
		this.lanConfig = config;
	}

	public String getName() {
		return name;
	}

	public DeployAbstractTask getDeployTask() {
		return deployTask;
	}

	public IPMIInterfaceConfig getConfig() {
		return lanConfig;
	}

	public String getStatus() throws IPMIException {
		String filename = "";
		String status = "";
		// The default covers a target with no task, which prints as "Action 0x00".
		byte action = DeployAbstractTask.INVALID_ACTION;
		if (deployTask != null) {
			try {
				action = deployTask.getAction();
				filename = deployTask.getFilename();
				if (filename == null)
					filename = "";
			} catch (IPMIException ex) {
				// A failed read is recorded as -1, which the switch below maps to "Unknown".
				action = (byte) -1;
				filename = "";
			}
		}

		String formatTemplate = "%-20s | %-20s | %-30s \n";
		StringBuffer formatedString = new StringBuffer();

		String title = this.lanConfig.getIp() + "(" + this.name + ")";
		switch (action) {
		case -1:
			status = "Unknown";
			break;
		case DeployAbstractTask.INVALID_ACTION:
			status = "Action 0x00";
			break;
		case DeployAbstractTask.REFRESH_BIOS_ACTION:
			status = "Refresh BIOS in progress";
			break;
		case DeployAbstractTask.CHECK_BIOS_VERSION_ACTION:
			status = "Checking BIOS version";
			break;
		case DeployAbstractTask.SUCCESS_REFRESH_BIOS:
			status = "Refresh BIOS OK";
			break;
		case DeployAbstractTask.FAIL_REFRESH_BIOS:
			status = "Refresh BIOS failed";
			break;
		// Codes above FAIL_REFRESH_BIOS, such as 0x05 or 0xFF, fall through to "Unknown".
		default:
			status = "Unknown";
			break;
		}

		formatedString.append(String.format(formatTemplate, title, filename,
				status));
		return formatedString.toString();
	}
}
