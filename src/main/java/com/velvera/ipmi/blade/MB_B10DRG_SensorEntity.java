package com.velvera.ipmi.blade;

/** Board sensors of the B10DRG blades (board models 35, 36 and 37). */
public class MB_B10DRG_SensorEntity extends MBSensorEntity {

	MB_B10DRG_SensorEntity(byte[] raw) {
		super(raw);
	}
}
