package com.velvera.redfish.text;

/**
 * The account lockout duration and counter reset as the users' advanced settings offer them, in
 * whole minutes (the "enum" value); the Redfish AccountService holds them in seconds.
 */
public class AccountLockoutSettingHelper {

	/** A part of a minute counts as a whole one, so only 0 seconds gives 0 (off). */
	public static int getCounterInEnum(int seconds) {
		return (seconds + 59) / 60;
	}

	public static int getCounterInSeconds(int minutes) {
		return minutes * 60;
	}
}
