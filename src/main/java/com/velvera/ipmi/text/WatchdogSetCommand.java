/*
 * Validates three numeric command-line arguments and uses them to arm a watchdog timer over IPMI.
 * preValidate parses and checks the action, countdown and interval into fields, and runCommand
 * then hands them to the timer, so preValidate must succeed first; both steps report their outcome
 * through statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIWatchdogCommand;

public class WatchdogSetCommand extends SuperBladeCommand {
	int action;
	int interval;
	int countdown;
	public boolean preValidate() {
		if(parameters == null || parameters.length != 3) {
			printUsage();
			statusCode = 0;
			return false;
		}
		
		try {
			// Byte.parseByte limits each value to -128..127, so a non-numeric or out-of-range
			// argument prints usage and stops with status 0.
			action = Byte.parseByte(parameters[0], 10);
		} catch (NumberFormatException e) {
			printUsage();
			statusCode = 0;
			return false;
		}
		
		try {
			countdown = Byte.parseByte(parameters[1], 10);
			// the timer expects the countdown in 100 ms units
			countdown *= 10;
		} catch(NumberFormatException e) {
			printUsage();
			statusCode = 0;
			return false;
		}
		
		try {
			interval = Byte.parseByte(parameters[2], 10);
		} catch(NumberFormatException e) {
			printUsage();
			statusCode = 0;
			return false;
		}
		
		// Compares the raw arguments, not the scaled countdown: countdown 10 with interval 8 gives
		// 2, which is below 3, so the input is rejected.
		if((Integer.parseInt(parameters[1]) - Integer.parseInt(parameters[2])) < 3) {
			printCount();
			statusCode = 0;
			return false;
		}
		
		return true;
	}



	public void runCommand() throws Exception {

		IPMIWatchdogCommand ipmiWatchdogCommand = new IPMIWatchdogCommand(null);
		ipmiWatchdogCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		// The arguments go in action, interval, countdown order, unlike the command-line order,
		// and a failure sets status 149.
		if(ipmiWatchdogCommand.SetTimer(action, interval, countdown)) {
			MOut.G(this).printf("Set Watchdog Timer Successfully");
			statusCode = 0;
		} else {
			MOut.G(this).printf("Set Watchdog Timer Failure");
			statusCode = 149;
		}
		
	}


	public void printUsage() {
		MOut.G(this).println("Usage: <Action> <Countdown>" + " <Interval>");	
		MOut.G(this).println("Action   : Time out action index");
		MOut.G(this).println("           0: No Action");
		MOut.G(this).println("           1: Hard Reset");
		MOut.G(this).println("           2: Power Down");
		MOut.G(this).println("           3: Power Cycle");
		MOut.G(this).println("Countdown: Initial count down value");
		MOut.G(this).println("Interval : Pre-timeout interval in seconds");
	}
	
	public void printCount() {
		MOut.G(this).println("Hint: To avoid race condition");
		MOut.G(this).println("Please set the Interval no closer than 3 counts");
		MOut.G(this).println("Before the Timeout value is reached.");
	}
}
