package com.velvera.ipmi.blade;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * A blade chassis as its CMM reports it: the blades, their board sensors and the power supplies,
 * each fetched by getData only when its query is switched on (all of them to start with). getData
 * logs in to the CMM on its own session and closes it again.
 */
public class BladeSystemEntity {

	/** False until getData has logged in. */
	public boolean isLoginSuccessful = false;

	IPMIInterfaceConfig config;
	boolean enableAllQuery = true;
	boolean isQueryBladeEntity;
	boolean isQueryMBSensorEntity;
	boolean isQueryPowerSupplyEntity;
	boolean isSupportIPMB;
	BladeEntity[] blades = new BladeEntity[0];
	/** Per blade slot, by the board model: the MB_*_SensorEntity of the blade, null when none. */
	MBSensorEntity[] mbSensors = new MBSensorEntity[0];
	PowerSupplyEntity[] powerSupplies = new PowerSupplyEntity[0];

	public BladeSystemEntity(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public void setEnableAllQuery(boolean enableAllQuery) {
		this.enableAllQuery = enableAllQuery;
	}

	public void setIsQueryBladeEntity(boolean isQuery) {
		isQueryBladeEntity = isQuery;
	}

	public void setIsQueryMBSensorEntity(boolean isQuery) {
		isQueryMBSensorEntity = isQuery;
	}

	public void setIsQueryPowerSupplyEntity(boolean isQuery) {
		isQueryPowerSupplyEntity = isQuery;
	}

	/** Board sensors need the blades, so they are fetched with them. */
	public void getData() throws IPMIException {
		IPMICMMOEMCommand cmm = new IPMICMMOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, cmm);
		isLoginSuccessful = sessionController != null;
		if (!isLoginSuccessful)
			return;
		try {
			byte[] status = cmm.cmmData((byte) 0x01);
			isSupportIPMB = (status[3] & 0x01) != 0;
			if (enableAllQuery || isQueryBladeEntity || isQueryMBSensorEntity) {
				blades = new BladeEntity[status[1]];
				mbSensors = new MBSensorEntity[status[1]];
				for (int i = 0; i < blades.length; i++) {
					byte slot = (byte) (i + 1);
					blades[i] = new BladeEntity(slot, cmm.cmmData((byte) 0x02, slot));
					if ((enableAllQuery || isQueryMBSensorEntity) && blades[i].getPresent() > 0)
						mbSensors[i] = MBSensorEntity.forModel(blades[i].getMBModel(), cmm.cmmData((byte) 0x03, slot));
				}
			}
			if (enableAllQuery || isQueryPowerSupplyEntity) {
				powerSupplies = new PowerSupplyEntity[status[2]];
				for (int i = 0; i < powerSupplies.length; i++)
					powerSupplies[i] = new PowerSupplyEntity(i + 1, cmm.cmmData((byte) 0x04, (byte) (i + 1)));
			}
		} finally {
			sessionController.closeSession();
		}
	}

	public BladeEntity[] getBlades() {
		return blades;
	}

	public MBSensorEntity[] getMbSensors() {
		return mbSensors;
	}

	public PowerSupplyEntity[] getPowerSupplies() {
		return powerSupplies;
	}

	public boolean isIsSupportIPMB() {
		return isSupportIPMB;
	}
}
