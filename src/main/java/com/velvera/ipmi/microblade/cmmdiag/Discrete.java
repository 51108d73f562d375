package com.velvera.ipmi.microblade.cmmdiag;

/**
 * A discrete sensor's reading in the CMM diagnosis: its asserted states, bit n for state n. The
 * CMM's system status sensor (OEM sensor type C0h) asserts one state for each failed part of the
 * chassis (CMMDiagScenario names them).
 */
public class Discrete {

	public static final byte SENSOR_TYPE_SYSTEM_STATUS = (byte) 0xC0;

	private byte sensorType;
	private int reading;

	public Discrete(byte sensorType, int reading) {
		this.sensorType = sensorType;
		this.reading = reading;
	}

	public boolean isSystemStatus() {
		return sensorType == SENSOR_TYPE_SYSTEM_STATUS;
	}

	public int getReading() {
		return reading;
	}
}
