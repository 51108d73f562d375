package com.velvera.ipmi.microblade.cmmdiag;

import com.velvera.ipmi.IPMICMMDiagCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.text.MOut;

import java.util.ArrayList;

/**
 * The checks of one CMM's diagnosis, after its sensors are printed: every sensor line OK, no
 * failed part in the system status, and each of the CMM's link tests passed. Prints a line for
 * each check and one for the CMM.
 */
public class CMMDiagScenario {

	/** The parts that the system status sensor's states 0 to 3 stand for. */
	static final String[] PARTS = {"power supply", "fan", "node", "switch"};
	/** The CMM's link tests, by IPMICMMDiagCommand's numbers 1 to 3. */
	static final String[] TESTS = {"IPMB to the nodes", "I2C to the power supplies", "I2C to the fan modules"};

	/**
	 * True when every check passed. sdrRecordList holds the printed sensor lines, each starting
	 * with the sensor's status.
	 */
	public boolean run(IPMICMMDiagCommand command, int systemStatus, ArrayList<String> sdrRecordList,
			IPMIInterfaceConfig config) throws IPMIException {
		int notOK = 0;
		for (String line : sdrRecordList)
			if (!line.trim().startsWith("OK"))
				notOK++;
		boolean pass = check("Sensors", notOK == 0 ? null : notOK + " not OK");
		String failed = "";
		for (int i = 0; i < PARTS.length; i++)
			if ((systemStatus & (1 << i)) != 0)
				failed += " " + PARTS[i];
		pass &= check("System status", failed.isEmpty() ? null : "failed:" + failed);
		for (int i = 0; i < TESTS.length; i++) {
			int result = command.runDiagnostic((byte) (i + 1));
			pass &= check(TESTS[i], result == 0 ? null : "device " + result + " not reached");
		}
		MOut.println("CMM " + config.getIp() + (pass ? ": Pass" : ": Fail"));
		return pass;
	}

	/** Prints the check's line; failure is null when it passed. */
	boolean check(String name, String failure) {
		MOut.printf("  %-28s %s\n", name, failure == null ? "Pass" : "Fail (" + failure + ")");
		return failure == null;
	}
}
