package com.velvera.ipmi.blade;

/** Board sensors of the B10DRT blades (board models 30, 31 and 32). */
public class MB_B10DRT_SensorEntity extends MBSensorEntity {

	MB_B10DRT_SensorEntity(byte[] raw) {
		super(raw);
	}
}
