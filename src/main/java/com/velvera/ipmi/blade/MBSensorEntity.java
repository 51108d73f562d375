package com.velvera.ipmi.blade;

/**
 * A blade's board sensors as the CMM reports them ("get blade power": [0..1] the power draw in W).
 * The board model picks the subclass.
 */
public class MBSensorEntity {

	int pwr;

	MBSensorEntity(byte[] raw) {
		pwr = (raw[0] & 0xff) | (raw[1] & 0xff) << 8;
	}

	/** The sensors of a blade of this board model; null for a model with none known. */
	static MBSensorEntity forModel(int model, byte[] raw) {
		switch (model) {
		case 27: case 29: case 33: case 34:
			return new MB_B10DRI_SensorEntity(raw);
		case 30: case 31: case 32:
			return new MB_B10DRT_SensorEntity(raw);
		case 35: case 36: case 37:
			return new MB_B10DRG_SensorEntity(raw);
		default:
			return null;
		}
	}

	/** The blade's power draw in W. */
	public int getPwr() {
		return pwr;
	}
}
