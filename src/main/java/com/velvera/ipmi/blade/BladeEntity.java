package com.velvera.ipmi.blade;

/**
 * One blade slot of the chassis, from the CMM's "get blade" reply: [0] 1 when a blade is present,
 * [1] its board model.
 */
public class BladeEntity {

	int moduleIndex;
	int present;
	int mbModel;

	BladeEntity(int moduleIndex, byte[] raw) {
		this.moduleIndex = moduleIndex;
		present = raw[0];
		mbModel = raw[1] & 0xff;
	}

	public int getPresent() {
		return present;
	}

	public int getMBModel() {
		return mbModel;
	}

	/** The slot, from 1. */
	public int getModuleIndex() {
		return moduleIndex;
	}
}
