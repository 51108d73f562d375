package com.velvera.ipmi.blade;

/** Board sensors of the B10DRI blades (board models 27, 29, 33 and 34). */
public class MB_B10DRI_SensorEntity extends MBSensorEntity {

	MB_B10DRI_SensorEntity(byte[] raw) {
		super(raw);
	}
}
