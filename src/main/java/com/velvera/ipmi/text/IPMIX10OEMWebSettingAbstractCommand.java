/*
 * Base class for commands that classify the target BMC by its system GUID and check whether a node
 * product key license is present. Both classification methods fetch the GUID for the configured IP
 * and test it against a fixed set of platform GUID checks; the set in isBeforeX12 contains every
 * check of isX10CFGSupported plus more. checkIfSWProductKeyNotActivated hands license detection to
 * LicenseManager over the CMM OEM command's interface. The older variant tries the SW FRU license
 * path with the session closed, then reopens the session before falling back to the superclass
 * check.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.lic.SWKeyExpiredException;
import com.velvera.ipmi.lic.SWLicenseAdapter;

public abstract class IPMIX10OEMWebSettingAbstractCommand extends SuperBladeCommand {

	public IPMIX10OEMWebSettingAbstractCommand() {
	}
	/**
	 * Starts from true and flips to false as soon as the GUID matches any listed platform check,
	 * so a device matching none of them counts as supported.
	 */
	public boolean isX10CFGSupported(){
		boolean isSupported = true;
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if((guid != null && IPMIMessagingCommand.isCMMGUID(guid)) ||
				(IPMIMessagingCommand.isSIMBL(guid)) ||
				(IPMIMessagingCommand.isPepperconGUID(guid)) ||
				(IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) ||
				(IPMIMessagingCommand.isOSAGUID(guid)) ||
				(IPMIMessagingCommand.isAMIGUID(guid)) ||
				(IPMIMessagingCommand.isAMISIMBLGUID(guid))
				|| (IPMIMessagingCommand.isAMIX9GUID(guid))
				|| (IPMIMessagingCommand.isAMIAspeedGUID(guid))
				|| (IPMIMessagingCommand.isMicroBladeCMMGUID(guid))
				|| (IPMIMessagingCommand.isRenesasATENGUID(guid))
				|| (IPMIMessagingCommand.isATENGUID(guid)) 
				|| (IPMIMessagingCommand.isSAS3_946E90GUID(guid))
				){ 
			
			isSupported = false;
		}
		
		return isSupported;
	}
	
	/**
	 * Returns true only when a GUID is obtained and it matches at least one listed check; a null
	 * GUID skips every check and yields false.
	 */
	public boolean isBeforeX12(){
		boolean isBeforeX12 = false;
		
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(guid != null) {
			if((IPMIMessagingCommand.isCMMGUID(guid)) ||
					(IPMIMessagingCommand.isSIMBL(guid)) ||
					(IPMIMessagingCommand.isPepperconGUID(guid)) ||
					(IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) ||
					(IPMIMessagingCommand.isOSAGUID(guid)) ||
					(IPMIMessagingCommand.isAMIGUID(guid)) ||
					(IPMIMessagingCommand.isAMISIMBLGUID(guid))
					|| (IPMIMessagingCommand.isAMIX9GUID(guid))
					|| (IPMIMessagingCommand.isAMIAspeedGUID(guid))
					|| (IPMIMessagingCommand.isMicroBladeCMMGUID(guid))
					|| (IPMIMessagingCommand.isRenesasATENGUID(guid))
					|| (IPMIMessagingCommand.isATENGUID(guid)) || IPMIMessagingCommand.isSAS3_946E90GUID(guid)
					|| IPMIMessagingCommand.isATENAspeedGUID(guid)
					|| IPMIMessagingCommand.isCB3GUID(guid)
					|| IPMIMessagingCommand.isMicroBladeNodeGUID(guid)
					|| IPMIMessagingCommand.isATENSuperBladeGUID(guid)
					|| IPMIMessagingCommand.isAST2400GUID(guid)
					|| IPMIMessagingCommand.isAST2500GUID(guid)
					|| IPMIMessagingCommand.isP8DTUGUID(guid)
					|| IPMIMessagingCommand.isPOWER9GUID(guid)
					|| IPMIMessagingCommand.is8USuperBladeGUID(guid)
					|| IPMIMessagingCommand.isAST2500HW1GUID(guid)
					|| IPMIMessagingCommand.isH11GUID(guid)
					|| IPMIMessagingCommand.isH12GUID(guid)
					|| IPMIMessagingCommand.isNuvotonGUID(guid)
					|| IPMIMessagingCommand.isX11RotGUID(guid)
					|| IPMIMessagingCommand.isJBOF2500GUID(guid) 
					){
				//Its -- Before X12
				isBeforeX12 = true;
			}
		}
		
		return isBeforeX12;
	}

	/**
	 * The result rests only on LicenseManager.checkIfLicenseExist; when no license is found,
	 * status 155 is set and true tells the caller the key is not activated.
	 */
	@Override
	public boolean checkIfSWProductKeyNotActivated() {
		LicenseManager lm = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
		if(lm.checkIfLicenseExist()) {
			return false;
		} else {
			MOut.G(this).println("The node product key needs to be activated for this device");
			statusCode = 155;
			return true;
		}
	}

	/**
	 * The session is closed before the SWLicenseAdapter checks and recreated before the superclass
	 * check; an expired key returns true at once, without recreating the session.
	 */
	public boolean checkIfSWProductKeyNotActivatedOld() {
		closeSessionIfExist();
		boolean isPassSWKey = false;
		
		try {
			if (SWLicenseAdapter.isSWFRUSupported(config)) {
				if (SWLicenseAdapter.check_SFT_SUM_LIC_ProductKey(config)) {
					isPassSWKey = true;
				}
			} else {
				MOut.G(this).println("This device is not supported ");
				// An unsupported device leaves isPassSWKey false, so control still falls through
				// to the superclass check below.
				statusCode = 153;
			}
		} catch (SWKeyExpiredException ex) {
			MOut.G(this).println("Node product key is expired");
			statusCode = 155;
			return true;
		}catch (Exception ex) {
			// Any other failure also falls through; if the superclass then reports no activation,
			// 153 replaces this 149.
			statusCode = 149;
		}
		createSession();
		if (!isPassSWKey) {
			if (super.checkIfSWProductKeyNotActivated()) {
				MOut.G(this).println("The node product key needs to be activated for this device");
				statusCode = 153;
				return true;
			}
		}
		return false;
	}
}
