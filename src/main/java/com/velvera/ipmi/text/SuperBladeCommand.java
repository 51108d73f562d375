package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * Base of the commands that talk to a BMC or CMM over one session. execute checks the words
 * (preValidate: false ends with status 147 unless it set another), logs in (failure: "Login
 * error!", status 146), runs runCommand with status 0 to start with (149 when it throws) and logs
 * out again.
 */
public abstract class SuperBladeCommand extends Command {

	/** Holds the session's interface; every command sends through it. */
	protected IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
	/** Null while no session is open. */
	protected ISessionController sessionController;
	/** False on a slave CMM, which answers no chassis-wide commands; a plain BMC counts as master. */
	protected boolean isMaster = true;

	public void execute() throws Exception {
		statusCode = 147;
		if (!preValidate())
			return;
		statusCode = 0;
		createSession();
		if (sessionController == null) {
			MOut.G(this).println("Login error!");
			statusCode = 146;
			return;
		}
		try {
			runCommand();
		} catch (Exception ex) {
			statusCode = 149;
			throw ex;
		} finally {
			closeSessionIfExist();
		}
	}

	/** Checks parameters before any login; false stops the command. */
	public boolean preValidate() {
		return true;
	}

	public abstract void runCommand() throws Exception;

	public void createSession() {
		sessionController = SessionControllerFactory.createSessionController(config, ipmiCMMOEMCommand);
		if (sessionController != null)
			isMaster = ipmiCMMOEMCommand.isMaster();
	}

	public void closeSessionIfExist() {
		if (sessionController != null) {
			sessionController.closeSession();
			sessionController = null;
		}
	}

	/**
	 * True when no node product key is activated for the BMC (LicenseManager, over the open
	 * session).
	 */
	public boolean checkIfSWProductKeyNotActivated() {
		return !new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config).checkIfLicenseExist();
	}

	/**
	 * True when the BMC is in system lockdown, in which it takes no changes: says so and sets 149,
	 * and the caller stops.
	 */
	public boolean checkIfSystemLockdown() {
		if (!new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface()).isSystemLockdown())
			return false;
		MOut.G(this).println("The system is in lockdown mode");
		statusCode = 149;
		return true;
	}

	public void printSlaveCMMUnavailableMessage() {
		MOut.G(this).println("This function is unavailable on a slave CMM");
	}
}
