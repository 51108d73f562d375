package com.velvera.ipmi;

/**
 * The BMC's watchdog timer.
 */
public class IPMIWatchdogCommand extends IPMICommand {

	public IPMIWatchdogCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Set Watchdog Timer (App 24h) for SMS/OS use, without a pre-timeout interrupt: action 0 none,
	 * 1 hard reset, 2 power down, 3 power cycle; interval is the pre-timeout interval in seconds,
	 * countdown the initial count in 100 ms units. The timer stays stopped until reset (22h). True
	 * only on completion code 0.
	 */
	public boolean SetTimer(int action, int interval, int countdown) {
		byte[] data = {0x04, (byte) action, (byte) interval, 0x00, (byte) countdown, (byte) (countdown >> 8)};
		IPMIMessage reqMessage = new IPMIMessage();
		reqMessage.setCommandAndData((byte) 0x18, (byte) 0x24, data);
		return succeeded(ipmiInterface.send(reqMessage), "Set Watchdog Timer");
	}
}
