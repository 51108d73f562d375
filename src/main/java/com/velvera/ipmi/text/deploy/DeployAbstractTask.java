/*
 * Base for a BIOS deployment job against one DeployTarget. Subclasses supply virtual-media
 * mounting. doTask runs a fixed sequence: mount, write REFRESH_BIOS_ACTION, power up, reset, with
 * pauses between steps. Progress is kept on the target's BMC: the action byte sits in the binary
 * user name of user ID 10 and a file name in user ID 9. getStatus in DeployTarget reads both back.
 * Each IPMI operation opens its own session from the target's config and closes it afterwards, so
 * the methods share no connection state.
 */
package com.velvera.ipmi.text.deploy;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

public abstract class DeployAbstractTask implements Runnable {
	/**
	 * These byte values are written to and read from user ID 10, and DeployTarget.getStatus
	 * decodes them into text.
	 */
	public final static byte INVALID_ACTION = 0;
	public final static byte REFRESH_BIOS_ACTION = 1;
	public final static byte CHECK_BIOS_VERSION_ACTION = 2;
	public final static byte SUCCESS_REFRESH_BIOS = 3;
	public final static byte FAIL_REFRESH_BIOS = 4;

	public DeployTarget deployTarget;
	public String isoFilename;

	public DeployAbstractTask(DeployTarget deployTarget) {
		this.deployTarget = deployTarget;
	}

	public abstract void mountVM() throws Exception;

	public abstract void unMountVM() throws Exception;

	/**
	 * The order matters: the action byte is written after the media is mounted and before power-up
	 * and reset. Pauses of 2, 2 and 5 seconds separate the steps. The first failure stops the
	 * remaining steps and is only printed.
	 */
	public void doTask() {
		try {
			mountVM();
			wait(2);
			setAction(REFRESH_BIOS_ACTION);
			wait(2);
			powerUpTarget();
			wait(5);
			resetTarget();
		} catch (IPMIException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overloads Object.wait by taking an int, so a call such as wait(2) sleeps 2000 ms
	 * instead of waiting on a monitor. An interrupt ends the pause early and is ignored.
	 */
	private void wait(int sec) {
		try {
			Thread.sleep(sec * 1000);
		} catch (InterruptedException ex) {
		}
	}

	public void run() {
		try {
			doTask();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setAction(byte action) throws IPMIException {
		// The command is created without an interface; createSessionControllerEx binds it to a
		// session built from the target's config.
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(
				null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiMessagingCommand);
		// User ID 10 is used as a one-byte mailbox for the action code.
		try {
			ipmiMessagingCommand.setUserNameBinByID((byte) 10, action);
		} finally {
			sessionController.closeSession();
		}
	}

	public byte getAction() throws IPMIException {
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(
				null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiMessagingCommand);
		try {
			return ipmiMessagingCommand.getUserNameBinByID((byte) 10);
		} finally {
			sessionController.closeSession();
		}
	}

	public String getFilename() throws IPMIException {
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(
				null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiMessagingCommand);
		// User ID 9 holds the file name as text; DeployTarget.getStatus maps a null here to "".
		try {
			return ipmiMessagingCommand.getUserNameByID((byte) 9);
		} finally {
			sessionController.closeSession();
		}
	}

	public void clear() throws IPMIException, Exception {
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(
				null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiMessagingCommand);
		try {
			// The GUID decides how the two slots are erased: one group of families has them filled
			// with 0xFF, the rest have them set to empty strings.
			byte[] guid = IPMIMessagingCommand
					.getSystemGUIDByIP(deployTarget.getConfig().getIp());
			if (IPMIMessagingCommand.isAMIGUID(guid)
					|| IPMIMessagingCommand.isAMISIMBLGUID(guid)) {
				ipmiMessagingCommand.clearUserNameByFill0XFF((byte) 9);
				ipmiMessagingCommand.clearUserNameByFill0XFF((byte) 10);
			} else {
				ipmiMessagingCommand.setUserNameByID((byte) 9, "");
				ipmiMessagingCommand.setUserNameByID((byte) 10, "");
			}
		} finally {
			sessionController.closeSession();
			// The media is unmounted after the session has closed, also when erasing a slot failed.
			unMountVM();
		}
	}

	private void resetTarget() throws IPMIException {
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiChassisCommand);
		try {
			ipmiChassisCommand.reset();
		} finally {
			sessionController.closeSession();
		}
	}

	private void powerUpTarget() throws IPMIException {
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerEx(deployTarget.getConfig(),
						ipmiChassisCommand);
		try {
			ipmiChassisCommand.powerUp();
		} finally {
			sessionController.closeSession();
		}
	}

	/**
	 * @return the isoFilename
	 */
	public String getIsoFilename() {
		return isoFilename;
	}

	/**
	 * @param isoFilename
	 *            the isoFilename to set
	 */
	public void setIsoFilename(String isoFilename) {
		this.isoFilename = isoFilename;
	}
}
