/*
 * Keeps a single process-wide registry of DeployTarget objects keyed by IP address.
 * createDeployTarget builds a target and lets DeployTaskFactory attach a task to it. listStatus
 * and clear walk every registered target.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.HashMap;
import java.util.Iterator;

public class DeployManager {
	private static DeployManager instance = new DeployManager();

	/**
	 * The key is the config's IP, so registering a second target with the same IP replaces the
	 * earlier one.
	 */
	HashMap<String, DeployTarget> deployTargets = new HashMap();

	private DeployManager() {
	}

	public static DeployManager getInstance() {
		return instance;
	}

	public HashMap getDeployTargets() {
		return deployTargets;
	}

	public DeployTarget createDeployTarget(IPMIInterfaceConfig config,
			String name) {

		DeployTarget dTarget = new DeployTarget(config, name);
		// The returned task is not needed here, because the factory already stores it on the
		// target.
		DeployTaskFactory.createDeployTask(dTarget);

		deployTargets.put(config.getIp(), dTarget);

		return dTarget;
	}

	public String listStatus() {
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is unspecified, so the status lines come out in no fixed order.
		Iterator iter = deployTargets.keySet().iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			DeployTarget dTarget = deployTargets.get(item);
			try {
				sb.append(dTarget.getStatus());
			} catch (IPMIException ex) {
				sb.append("unknown");
				ex.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Each task's slots and virtual media are cleared before the map is emptied. A failure on one
	 * target is printed, and the loop goes on to the next.
	 */
	public void clear() {
		Iterator iter = deployTargets.keySet().iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			DeployTarget dTarget = deployTargets.get(item);
			if (dTarget.getDeployTask() != null) {
				try {
					dTarget.getDeployTask().clear();
				} catch (IPMIException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		deployTargets.clear();
	}

}
