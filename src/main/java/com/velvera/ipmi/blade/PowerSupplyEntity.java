package com.velvera.ipmi.blade;

/**
 * One power supply slot of the chassis, from the CMM's "get power supply" reply: [0] 1 when a
 * supply is present, [1..2] AC input voltage in V, [3..4] AC input current (RMS) in 1/100 A.
 */
public class PowerSupplyEntity {

	int moduleIndex;
	byte[] raw;

	PowerSupplyEntity(int moduleIndex, byte[] raw) {
		this.moduleIndex = moduleIndex;
		this.raw = raw;
	}

	public int getPresent() {
		return raw[0];
	}

	/** The slot, from 1. */
	public int getModuleIndex() {
		return moduleIndex;
	}

	public int getAcInputVolt() {
		return (raw[1] & 0xff) | (raw[2] & 0xff) << 8;
	}

	/** The AC input current in A. */
	public double getAcRMSCurrentFormula() {
		return ((raw[3] & 0xff) | (raw[4] & 0xff) << 8) / 100.0;
	}
}
