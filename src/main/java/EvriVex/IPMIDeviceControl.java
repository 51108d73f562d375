/*
 * Runs IPMI and Redfish queries and commands against one BMC on a two-thread pool, and stores the
 * results in a shared device profile. Each public action except getDeviceProfile and
 * getBootDeviceEnum submits a task. The task opens a session through SessionControllerFactory with
 * a retry count of 10, runs its commands, writes results into the profile and reports numeric
 * state codes to the listener. The session opens on one command object, and the other command
 * objects borrow its IPMIInterface. Up to two tasks can run at once, so they can interleave their
 * writes to the same profile.
 */
package EvriVex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class IPMIDeviceControl {
	/**
	 * Used to open every IPMI session, and also to build the Redfish URL and the BasicAuthClient
	 * credentials.
	 */
	private IPMIInterfaceConfig ipmiInterfaceConfig;
	/**
	 * Fixed pool size, so a third submitted task waits in the queue until one of the two threads
	 * is free.
	 */
	private final int THREAD_POOL_MAXIMUN = 2;
	/**
	 * Receives numeric codes plus optional values. Code 2 is sent on every failure branch in this
	 * class.
	 */
	private IPMIDeviceControlInterface deviceStateListener;
	private ThreadPoolExecutor excutor;
	
	/**
	 * Shared, mutable result holder written from pool threads and handed out as-is by
	 * getDeviceProfile.
	 */
	private IPMIDeviceProfile profile;
	
	public IPMIDeviceControl (IPMIInterfaceConfig config, IPMIDeviceControlInterface listener) {
		this.ipmiInterfaceConfig = config;
		this.deviceStateListener = listener;
		// The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor
		// instance.
		excutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(THREAD_POOL_MAXIMUN);
		profile = new IPMIDeviceProfile();
	}
	
	/**
	 * Reports 1 when the task starts and 0 when it ends, including after a failed connection that
	 * first reported 2.
	 */
	public void getSystemInformation() {
		excutor.submit(() -> {
			deviceStateListener.updateState(1);
			
			ISessionController sessionController = null;
			// Commands start with a null interface; only the one passed to the factory gets the
			// live session interface.
			IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand (null);
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			IPMILanCommand ipmiLanCommand = new IPMILanCommand (null);
			IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
			IPMII2CPMBusCommand ipmiI2cPMBusCommand = new IPMII2CPMBusCommand(null);
			IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand (null);
			
			// The factory opens the session through the messaging command, which is why the other
			// commands copy its interface below.
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiMessagingCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				// Clearing on connection failure means the profile holds no values left over from
				// an earlier successful run.
				profile.clearInfo();
			}
			else {
				// The GUID is read before anything else because several helpers below choose their
				// command variant by GUID family.
				byte[] guid = ipmiMessagingCommand.getSystemGUID ();
				
				// All six commands must share this interface so every query travels over the
				// single open session.
				IPMIInterface ipmiInterface = ipmiMessagingCommand.getIPMIInterface();
				ipmiOEMCommand.setIPMIInterface(ipmiInterface);
				ipmiLanCommand.setIPMIInterface(ipmiInterface);
				ipmiGlobalCommand.setIPMIInterface(ipmiInterface);
				ipmiI2cPMBusCommand.setIPMIInterface(ipmiInterface);
				ipmiChassisCommand.setIPMIInterface(ipmiInterface);

				// devInfo can be null; the three helpers that take it then store null for their
				// fields.
				DeviceInfo devInfo = getDeviceInfo (ipmiGlobalCommand);
				getBmcFwVersion(devInfo, guid);
				getIpmiVersion (devInfo);
				getModelName (devInfo);
				// These two Redfish lookups use separate HTTPS requests and do not depend on the
				// IPMI session.
				getRedfishVersion();
				getBmcModel();
				getBmcMacAddress (ipmiLanCommand);
				getBmcFwBuildTime (ipmiOEMCommand);
				getPowerState(ipmiChassisCommand);
				getBiosInfo(ipmiOEMCommand, guid);
				getCpldVersion(ipmiOEMCommand,ipmiI2cPMBusCommand, guid);
				setUidState(ipmiOEMCommand);
				setBmcGUID(guid);
				// A successful close clears the reference so the trailing check does not close
				// twice. A failed close gets one more attempt after state 0 is reported.
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			deviceStateListener.updateState(0);
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
		
	}
	
	/**
	 * Same session pattern as getSystemInformation, but refreshes only the power state. A failed
	 * connection stores false as the chassis power state.
	 */
	public void getChassisPowerState() {
		excutor.submit(() -> {
			deviceStateListener.updateState(1);
			
			ISessionController sessionController = null;
			IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand (null);
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiChassisCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setChassisPowerState(false);
			}
			else {
				getPowerState(ipmiChassisCommand);
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			deviceStateListener.updateState(0);
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	/**
	 * Unlike the getters, this task sends no start or end code (1 or 0). It only reports 2 on
	 * failure or 5 with the action on success.
	 */
	public void setChassisPowerState(int state) {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand (null);
			IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiChassisCommand, 10);
			// The labeled block lets the BMC reset branch skip result reporting and the in-block
			// close, and jump straight to the trailing close.
			powerControl: {
				if (sessionController == null) {
					deviceStateListener.updateState(2);
					profile.setChassisPowerState(false);
				}
				else {
					boolean result = false;
					// The state is matched against IPMIDevicePowerPanel action constants. Any
					// other value leaves result false, and state 2 is reported.
					if (state == IPMIDevicePowerPanel.ACTION_POWER_ON) {
						result = ipmiChassisCommand.powerUp();
					}
					else if (state == IPMIDevicePowerPanel.ACTION_POWER_DOWN) {
						result = ipmiChassisCommand.powerDown();
					}
					else if (state == IPMIDevicePowerPanel.ACTION_GRACEFUL_SHUTDOWN) {
						result = ipmiChassisCommand.softShutdown();
					}
					else if (state == IPMIDevicePowerPanel.ACTION_POWER_CYCLE) {
						result = ipmiChassisCommand.powerCycle();
					}
					else if (state == IPMIDevicePowerPanel.ACTION_POWER_RESET) {
						result = ipmiChassisCommand.reset();
					}
					else if (state == IPMIDevicePowerPanel.ACTION_WARM_RESET || state == IPMIDevicePowerPanel.ACTION_COLD_RESET) {
						// BMC warm/cold reset: the active session is dropped and no state is reported
						ipmiGlobalCommand.setIPMIInterface(ipmiChassisCommand.getIPMIInterface());
						result = (state == IPMIDevicePowerPanel.ACTION_WARM_RESET) ? ipmiGlobalCommand.warmReset() : ipmiGlobalCommand.coldReset();
						// After the reset, the application singleton is told to close its active
						// session.
						EvriVex_2.getInstance().closeActivatelySession();
						break powerControl;
					}
					if (!result) {
						deviceStateListener.updateState(2);
					}
					else {
						// Success code 5 echoes the requested action, so the listener knows which
						// power action completed.
						deviceStateListener.updateState(5, state);
					}
					if (sessionController.closeSession()) {
						sessionController = null;
					}
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void getUidMode() {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setUidState(false);
			}
			else {
				// A failed or throwing query leaves 0 here, so the listener sees the same value as
				// for an unlit LED. The profile is only written when no session opens.
				int state = 0;
				try {
					state = ipmiOEMCommand.isUIDLit() ? 1 : 0;
				}	
				catch (Exception e) {
					e.printStackTrace();
				}
				deviceStateListener.updateState(6, state);
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void getFanSpeed() {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setFanSpeedMode(-1);
			}
			else {
				// If the query throws, -1 is still reported with code 10, and the profile keeps
				// its previous fan mode.
				int state = -1;
				try {
					state = ipmiOEMCommand.getFANSpeedMode();
					profile.setFanSpeedMode(state);
				} 
				catch (IPMIException e) {
					e.printStackTrace();
				}
				deviceStateListener.updateState(10, state);
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void getFanCapability() { 
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setFanSpeedCapability((byte) -1);
			}
			else {
				// The listener gets the int value, but the profile stores it cast to byte. The
				// failure value -1 survives that cast unchanged.
				int capability = -1;
				try {
					capability = ipmiOEMCommand.getFANSpeedModeCapability();
					profile.setFanSpeedCapability((byte)capability);
				} 
				catch (IPMIException e) {
					e.printStackTrace();
				}
				deviceStateListener.updateState(9, capability);
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void getBootOption() {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand (null);
			IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand (null);
			
			// The session is opened through the OEM command, because the OEM command must decide
			// the boot-order format before the chassis query runs.
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
			}
			else {
				ipmiChassisCommand.setIPMIInterface(ipmiOEMCommand.getIPMIInterface());
				// This flag is passed to the chassis command to pick which boot-option encoding is
				// read.
				boolean isOlderBootOrder = ipmiOEMCommand.isOlderBootOptionDevice();
				// If the query throws, NONE remains and is reported as index 0. Only a null return
				// goes down the failure path.
				GlobalDefine.BootDevice bDevice = GlobalDefine.BootDevice.NONE;
				try {
					bDevice = ipmiChassisCommand.getBootDeviceOption(isOlderBootOrder);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				// The null check must come first, because getBootDeviceIndex switches on the enum
				// and cannot take null. On this branch the session is closed only by the trailing
				// check.
				if (bDevice == null) {
					deviceStateListener.updateState(2);
				}
				else {
					deviceStateListener.updateState(13, getBootDeviceIndex (bDevice));
					if (sessionController.closeSession()) {
						sessionController = null;
					}
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void setUidMode(boolean enable) {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setUidState(false);
			}
			else {
				boolean result = enable ? ipmiOEMCommand.enableUIDLED() : ipmiOEMCommand.disableUIDLED();
				// Code 7 carries both the requested setting and whether the BMC accepted it, each
				// as 1 or 0.
				deviceStateListener.updateState(7, enable ? 1 : 0, result ? 1 : 0);
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void setFanSpeed(int mode) {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
				profile.setFanSpeedMode(-1);
			}
			else {
				try {
					// The mode is narrowed to a byte, so only the low 8 bits are sent; for
					// example, 257 becomes 1.
					ipmiOEMCommand.setFanSpeedModeCommand ((byte)mode);
					// Code 11 with 1 means the command returned without throwing. Any exception
					// reports 0 instead.
					deviceStateListener.updateState(11, 1);
				} 
				catch (Exception e) {
					deviceStateListener.updateState(11, 0);
				}
				if (sessionController.closeSession()) {
					sessionController = null;
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}
	
	public void setBootOption(int index) {
		excutor.submit(() -> {
			ISessionController sessionController = null;
			IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand (null);
			IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
			
			sessionController = SessionControllerFactory.createSessionControllerWithRetry(ipmiInterfaceConfig, ipmiOEMCommand, 10);
			if (sessionController == null) {
				deviceStateListener.updateState(2);
			}
			else {
				ipmiChassisCommand.setIPMIInterface(ipmiOEMCommand.getIPMIInterface());
				boolean isOlderBootOrder = ipmiOEMCommand.isOlderBootOptionDevice();
				// Index 0 to 14 maps to a device; anything else gives null, which makes result
				// false and reports 2. For example, 9 selects UEFI_HD.
				GlobalDefine.BootDevice bootDevice = getBootDeviceEnum(index);
				boolean result = (bootDevice != null) ? ipmiChassisCommand.setBootDeviceOption (bootDevice, isOlderBootOrder) : false;
				if (!result) {
					deviceStateListener.updateState(2);
					
				}
				else {
					// This call runs only after the boot device was set, and its outcome alone
					// decides the 1 or 0 sent with code 14, along with the index.
					result = ipmiChassisCommand.keepBootFlagValidBit();
					deviceStateListener.updateState(14, (result ? 1 : 0), index);
					if (sessionController.closeSession()) {
						sessionController = null;
					}
				}
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		});
	}

	/**
	 * Returns the same instance the pool tasks write to, so callers see values change as tasks
	 * finish.
	 */
	public IPMIDeviceProfile getDeviceProfile() {
		return profile;
	}
	
	private DeviceInfo getDeviceInfo (IPMIGlobalCommand command) {
		return command.getDevice();
	}

	//LAN
	private void getBmcMacAddress (IPMILanCommand command) {
		profile.setBmcMacAddress (command.getMAC());
	}
	
	//Global
	private void getBmcFwVersion (DeviceInfo deviceInfo, byte[] guid) {
		String fwVer = null;
		if (deviceInfo != null) {
			if (deviceInfo.usingAuxiliaryFWVesion) {
				StringBuilder builder = new StringBuilder ();
				builder.append(String.format("%02d", deviceInfo.firmwareRevision1));
				builder.append(".");
				builder.append(ByteUtility.byteToHex (deviceInfo.firmwareRevision2));
				builder.append(".");
				builder.append(ByteUtility.byteToHex (deviceInfo.auxiliaryFirmwareRevisionInfo [0]));
				if (IPMIMessagingCommand.isR12OpenBMCGUID (guid) || IPMIMessagingCommand.isR12OpenBMCRoTGUID (guid) || IPMIMessagingCommand.isR13OpenBMCGUID (guid)) {
					byte fourthNum = deviceInfo.auxiliaryFirmwareRevisionInfo [2];
					builder.append(".");
					builder.append(ByteUtility.byteToHex (fourthNum));
				}
				if (deviceInfo.deviceRevision == 2) {
					builder.append(".");
					builder.append(ByteUtility.byteToHex (deviceInfo.auxiliaryFirmwareRevisionInfo [3]));
				}
				fwVer = builder.toString ();
			}
			else {
				fwVer = String.format("%02d", deviceInfo.firmwareRevision1) + "." +ByteUtility.byteToHex (deviceInfo.firmwareRevision2);
			}
		}
		profile.setBmcFwVersion(fwVer);
	}
	
	private void getIpmiVersion (DeviceInfo deviceInfo) {
		String ipmiVer = null;
		if (deviceInfo != null) {
			// Only IPMIVersion 2 is recognized; any other value becomes "Unknown", and null device
			// info stores null.
			ipmiVer = (deviceInfo.IPMIVersion == 2) ? "2.0" : "Unknown";
		}
		profile.setIpmiVersion (ipmiVer);
	}

	private void getModelName (DeviceInfo deviceInfo) {
		String modelName = null;
		if (deviceInfo != null) {
			// The board model text is looked up from the product ID by the OEM command class.
			modelName = IPMIOEMCommand.getBoardModel(deviceInfo.productID);
		}
		profile.setBoardModelName(modelName);	
	}
	
	// Chassis
	private void getPowerState(IPMIChassisCommand command) {
		// A failed power query is stored the same as power off.
		try {
			if (command.isPowerOn()) {
				profile.setPowerState (true);
			}
			else {
				profile.setPowerState (false);
			}
		}
		catch (IPMIException e) {
			profile.setPowerState (false);
		}
	}
	
	//OEMCOMMAND
	private void getBmcFwBuildTime (IPMIOEMCommand command) {
		String fwBuildTime = null;
		try {
			byte[] bytes = command.getFirmwareBuild();
			// An empty array, or text whose first character is NUL, leaves the build time null
			// rather than converting an empty buffer. The bytes are decoded with the platform
			// default charset.
			if (bytes != null && bytes.length > 0) {
				String s = new String (bytes);
				char c = s.toCharArray()[0];
				if (c != '\0') {
					fwBuildTime = ByteUtility.transferDateFormat(s);
				}
			}
		} catch (IPMIException e) {
			fwBuildTime = null;
		}
		profile.setBmcFwBuildTime (fwBuildTime);	
	}
	
	private void getBiosInfo (IPMIOEMCommand command, byte[] guid) {
		// For the three excluded GUID families, no BIOS query runs and the profile keeps whatever
		// BIOS values it already held.
		if (!IPMIMessagingCommand.isP8DTUGUID (guid) && !IPMIMessagingCommand.isPOWER9GUID(guid) && !IPMIMessagingCommand.isHGIMEZZGUID (guid)) {
			try {
				byte[] bytes = command.getBiosVer();
				String s = null;
				char c = 0;
				if (bytes != null) {
					s = new String (bytes);
					// A first character of NUL is treated as no data, and an empty array is
					// treated the same way.
					c = bytes.length > 0 ? s.toCharArray()[0] : '\0';
				}
				if (bytes != null && c != '\0') {
					s = s.trim();
					profile.setBiosFwVersion(s);
				}
				else {
					profile.setBiosFwVersion("");
				}
				
				// s and c are reused from the version step, but the bytes-not-null check below
				// keeps a null date from using those old values.
				bytes = command.getBiosDate();
				if (bytes != null) {
					s = new String (bytes);
					c = bytes.length > 0 ? s.toCharArray()[0] : '\0';
				}
				if (bytes != null && c != '\0') {
					profile.setBiosFwBuildTime(ByteUtility.transferDateFormatFromBiosFormat(s));
				}
				else {
					profile.setBiosFwBuildTime("");
				}
			}
			catch (IPMIException e) {
				profile.setBiosFwVersion("");
				profile.setBiosFwBuildTime("");
			}
		}
	}

	//I2C-Command
	private void getCpldVersion (IPMIOEMCommand oemCommand, IPMII2CPMBusCommand busCommand, byte[] guid) {
		String cpld = null;
		
		if (IPMIMessagingCommand.isAST2500GUID(guid) ||IPMIMessagingCommand.isAST2500HW1GUID(guid) || IPMIMessagingCommand.is8USuperBladeGUID (guid) || IPMIMessagingCommand.isH11GUID (guid) || IPMIMessagingCommand.isH12GUID (guid) || IPMIMessagingCommand.isNuvotonGUID (guid) 
				|| IPMIMessagingCommand.isX12GUID (guid) || IPMIMessagingCommand.isJBOF2500GUID (guid) || IPMIMessagingCommand.isJBOD2500GUID(guid) || IPMIMessagingCommand.isB3ST1GUID(guid)) {
			cpld = busCommand.getPLLDversion2500();
		} 
		else if (IPMIMessagingCommand.isX11RotGUID (guid) || IPMIMessagingCommand.isX12RoTGUID (guid) || IPMIMessagingCommand.isX12DGOGUID (guid) || IPMIMessagingCommand.isX12DSCGUID (guid) || IPMIMessagingCommand.isX12DGQGUID (guid) ||
				IPMIMessagingCommand.isX12SPTGUID (guid) || IPMIMessagingCommand.isX12DGUGUID (guid) ||  IPMIMessagingCommand.isX12RoTHW1GUID (guid) || IPMIMessagingCommand.isX12RoTHW2GUID (guid) || IPMIMessagingCommand.isX13ROTGUID (guid) 
				||IPMIMessagingCommand.isX13ROTHW1GUID (guid) || IPMIMessagingCommand.isX13ROTMAC1GUID (guid) || IPMIMessagingCommand.isX13ROT8WAYSGUID (guid) || IPMIMessagingCommand.isX13DeltaNextGUID (guid) 
				|| IPMIMessagingCommand.isX13AST2600ROT20LegoGUID (guid) || IPMIMessagingCommand.isX13OpenBMCHW2GUID (guid) || IPMIMessagingCommand.isX13AST2600RoTSBBGUID (guid) || IPMIMessagingCommand.isX14AST2600RoT20HW2GUID (guid) || IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID (guid) 
				|| IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID (guid) || IPMIMessagingCommand.isX14OpenBMCDeltaNextHW2GUID (guid) || IPMIMessagingCommand.isX14OpenBMCROT20SAS3GUID (guid) || IPMIMessagingCommand.isAST2600GUID (guid)
				|| IPMIMessagingCommand.isAST2600HW1GUID (guid) || IPMIMessagingCommand.isAST2600HW1ROT20GUID (guid) || IPMIMessagingCommand.isB14AST2600RoT20GUID (guid) 
				|| IPMIMessagingCommand.isB13AST2600RoTGUID (guid) || IPMIMessagingCommand.isB12RoTHW1GUID (guid) || IPMIMessagingCommand.isB12AST2600GUID (guid) || IPMIMessagingCommand.isB12AST2600MAC1GUID (guid) || IPMIMessagingCommand.isB3SD1GUID(guid) || IPMIMessagingCommand.isB4SA1GUID(guid)
				|| IPMIMessagingCommand.isH12RoTGUID (guid) || IPMIMessagingCommand.isH12SSFFGUID (guid) || IPMIMessagingCommand.isH12SSFRGUID (guid) || IPMIMessagingCommand.isH12SSGGUID (guid) || IPMIMessagingCommand.isH12DSGGUID (guid)
				|| IPMIMessagingCommand.isH13ROTMAC12GUID (guid) || IPMIMessagingCommand.isH13ROTMAC34GUID (guid) || IPMIMessagingCommand.isH13DeltaNextGUID(guid) || IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid)
				|| IPMIMessagingCommand.isH13AST2600HW1Rot20GUID (guid) || IPMIMessagingCommand.isH13OpenBMCHW2GUID (guid) || IPMIMessagingCommand.isH14AST2600ROT20HW2GUID (guid) || IPMIMessagingCommand.isH14OpenBMCROT20HW2DCSCMGUID (guid)
				|| IPMIMessagingCommand.isH14AST2600ROT20MAC1GUID (guid) || IPMIMessagingCommand.isH14DeltaNextGUID (guid) || IPMIMessagingCommand.isG1AST2600ROT20LegoGUID (guid) || IPMIMessagingCommand.isX14AST2600ROT20HW1GUID (guid) 
				|| IPMIMessagingCommand.isJBOF2600GUID (guid) || IPMIMessagingCommand.isAOMSCMOpenBMCLegoGUID (guid)){	
			// These GUID families get the CPLD version through an OEM command instead of the
			// I2C/PMBus command.
			cpld = oemCommand.getRotCPLDversion();
		}
		else if (IPMIMessagingCommand.isX12AST2600NonRoT (guid) || IPMIMessagingCommand.isH13GUID (guid)) {
			cpld = busCommand.getTatlowCPLDVersion();
		}
		else if (IPMIMessagingCommand.isHGIMEZZGUID (guid)) {
			cpld = busCommand.getHGICarrierBoardCPLDVersion();
		}
		else {
			cpld = busCommand.getCPLDversion();
		}
		profile.setCpldVersion(cpld);
	}
	
	/**
	 * Reads RedfishVersion from the service root over HTTPS, passing 3 as the client's second
	 * argument. Any status from 200 to 210 counts as success.
	 */
	private void getRedfishVersion() {
		String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp()) + "/redfish/v1/";

		BasicAuthClient bc = new BasicAuthClient(ipmiInterfaceConfig);
		try {
			int result = bc.send_https_get(url, 3);
			if (result >= 200 && result <= 210) {
				// Read the response
				ObjectMapper mapper = new ObjectMapper();
				JsonNode node = mapper.readTree(bc.getResponseString());
				// path() returns a missing node instead of null when the field is absent, so
				// asText() yields an empty string rather than throwing.
				JsonNode version = node.path("RedfishVersion");
				profile.setRedfishVersion(version.asText());
			}
			else {
				profile.setRedfishVersion("N/A");
			}
		} 
		catch (Exception e) {
			profile.setRedfishVersion("N/A");
		}
	}
	
	/**
	 * Same request and parsing pattern as getRedfishVersion, but reads the Model field from the
	 * first manager resource.
	 */
	private void getBmcModel() {
		String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp()) + "/redfish/v1/Managers/1/";

		BasicAuthClient bc = new BasicAuthClient(ipmiInterfaceConfig);
		try {
			int result = bc.send_https_get(url, 3);
			if (result >= 200 && result <= 210) {
				// Read the response
				ObjectMapper mapper = new ObjectMapper();
				JsonNode node = mapper.readTree(bc.getResponseString());
				JsonNode model = node.path("Model");
				profile.setBmcModelName(model.asText());
			}
			else {
				profile.setBmcModelName("N/A");
			}
		} 
		catch (Exception e) {
			profile.setBmcModelName("N/A");
		}
	}
	/**
	 * Public mapping from a UI index to a boot device. getBootDeviceIndex reverses it for indices
	 * 1 to 14, and NONE maps back to 0 through that method's default branch.
	 */
	public GlobalDefine.BootDevice getBootDeviceEnum (int index) {
		switch (index) {
			case 0:
				return GlobalDefine.BootDevice.NONE;
			case 1:
				return GlobalDefine.BootDevice.PXE;
			case 2:
				return GlobalDefine.BootDevice.HD_DEFAULT;
			case 3:
				return GlobalDefine.BootDevice.CD_DVD;
			case 4:
				return GlobalDefine.BootDevice.BIOS;
			case 5:
				return GlobalDefine.BootDevice.USB_KEY;
			case 6:
				return GlobalDefine.BootDevice.USB_HDD;
			case 7:
				return GlobalDefine.BootDevice.USB_FLOPPY;
			case 8:
				return GlobalDefine.BootDevice.USB_CD_DVD;
			case 9:
				return GlobalDefine.BootDevice.UEFI_HD;
			case 10:
				return GlobalDefine.BootDevice.UEFI_CD_DVD;
			case 11:
				return GlobalDefine.BootDevice.UEFI_USB_KEY;
			case 12:
				return GlobalDefine.BootDevice.UEFI_USB_HDD;
			case 13:
				return GlobalDefine.BootDevice.UEFI_USB_CDDVD;
			case 14:
				return GlobalDefine.BootDevice.UEFI_PXE;
			default:
				return null;
		}
	}
	
	/**
	 * Every constant not listed, including NONE, returns 0. A null device would throw on the
	 * switch, which is why callers check for null first.
	 */
	private int getBootDeviceIndex (GlobalDefine.BootDevice device) {
		switch (device) {
			case PXE:
				return 1;
			case HD_DEFAULT:
				return 2;
			case CD_DVD:
				return 3;
			case BIOS:
				return 4;
			case USB_KEY:
				return 5;
			case USB_HDD:
				return 6;
			case USB_FLOPPY:
				return 7;
			case USB_CD_DVD:
				return 8;
			case UEFI_HD:
				return 9;
			case UEFI_CD_DVD:
				return 10;
			case UEFI_USB_KEY:
				return 11;
			case UEFI_USB_HDD:
				return 12;
			case UEFI_USB_CDDVD:
				return 13;
			case UEFI_PXE:
				return 14;
			default:
				return 0;
		}
	}
	
	/**
	 * Builds a string from at most the first six GUID bytes, one char per byte. b & 0xFF keeps
	 * values in 0 to 255, so byte -1 becomes char 255 rather than a negative code. A shorter GUID
	 * gives a shorter string, and a null GUID throws and is stored as "N/A".
	 */
	private void setBmcGUID (byte[] guid) {
		try {
			int length = 0;
			final int MAX_LENGTH = 6;
			StringBuilder builder = new StringBuilder ();
			for (byte b : guid) {
				builder.append((char) (b & 0xFF));
				if (++length >= MAX_LENGTH) {
					break;
				}
			}
			profile.setBmcGUID(builder.toString());
		}
		catch (Exception e) {
			profile.setBmcGUID("N/A");
		}
	}
	
	/**
	 * Any failure reading the LED is stored as unlit.
	 */
	private void setUidState (IPMIOEMCommand ipmiOEMCommand) {
		try {
			profile.setUidState(ipmiOEMCommand.isUIDLit());
		} catch (Exception e) {
			profile.setUidState (false);
		}
	}
	
}
