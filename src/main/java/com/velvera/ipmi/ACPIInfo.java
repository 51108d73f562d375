/*
 * fromRaw takes bits 6:0 of each reply byte as the state numbers. The getters pass them to text,
 * which reads column 0 for the short name or column 1 for the description.
 */
package com.velvera.ipmi;

/**
 * Reply of Get ACPI Power State: system power state (byte 0, bits 6:0) and device power state
 * (byte 1, bits 6:0), with the texts of the IPMI specification.
 */
public class ACPIInfo {

	static final String[][] SYSTEM_STATES = {
		{"S0/G0", "working"}, {"S1", "hardware context maintained, typically equates to processor/chip set clocks stopped"},
		{"S2", "typically equates to stopped clocks with processor/cache context lost"},
		{"S3", "typically equates to suspend-to-RAM"}, {"S4", "typically equates to suspend-to-disk"},
		{"S5/G2", "soft off"}, {"S4/S5", "soft off, cannot differentiate between S4 and S5"},
		{"G3", "mechanical off"}, {"sleeping", "sleeping - cannot differentiate between S1-S3"},
		{"G1 sleeping", "sleeping - cannot differentiate between S1-S4"},
		{"override", "S5 entered by override"}, {"Legacy On", "Legacy On (indicates On for system that don't support ACPI or have ACPI capabilities disabled)"},
		{"Legacy Off", "Legacy Soft-Off"}};
	static final String[][] DEVICE_STATES = {
		{"D0", "working"}, {"D1", "device state 1"}, {"D2", "device state 2"}, {"D3", "device state 3"}};

	int systemState;
	int deviceState;

	public static ACPIInfo fromRaw(byte[] raw) {
		ACPIInfo info = new ACPIInfo();
		// The 7Fh mask drops bit 7, so a raw byte 85h gives system state 5, "S5/G2". A reply
		// shorter than two bytes makes this throw an index exception.
		info.systemState = raw[0] & 0x7F;
		info.deviceState = raw[1] & 0x7F;
		return info;
	}

	public int getSystemState() {
		return systemState;
	}

	public String getSystemStateInfo() {
		return text(SYSTEM_STATES, systemState, 0);
	}

	public String getSystemStateDescription() {
		return text(SYSTEM_STATES, systemState, 1);
	}

	public String getDeviceStateInfo() {
		return text(DEVICE_STATES, deviceState, 0);
	}

	public String getDeviceStateDescription() {
		return text(DEVICE_STATES, deviceState, 1);
	}

	// 2Ah is "unknown"; other values past the table are reserved.
	static String text(String[][] table, int state, int column) {
		// After fromRaw's mask, a state is 0 to 7Fh, so only the upper bound needs checking. The
		// system table has 13 rows and the device table 4, so device state 4 gives "reserved" and
		// device state 2Ah gives "unknown".
		if (state < table.length) return table[state][column];
		return state == 0x2A ? "unknown" : "reserved";
	}
}
