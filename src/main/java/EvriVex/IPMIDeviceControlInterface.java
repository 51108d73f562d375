package EvriVex;

/**
 * What IPMIDeviceControl and IPMIDevicePowerPanel report to the view: a state and the values
 * that go with it.
 *   0 finished, 1 started, 2 failed (no session, or the command failed);
 *   3 power panel locked (0) or released (1); 4 power action confirmed (IPMIDevicePowerPanel's
 *   ACTION_*, for setChassisPowerState); 5 power action done (the action);
 *   6 UID read (1 lit, 0 not); 7 UID set (requested 1 on / 0 off, then 1 done / 0 failed);
 *   9 fan mode capability, 10 fan mode (-1 unread), 11 fan mode set (1 done, 0 failed);
 *   13 boot device read (getBootDeviceEnum's index); 14 boot device set (1 done / 0 failed, index).
 */
public interface IPMIDeviceControlInterface {
	void updateState(int state, int... values);
}
