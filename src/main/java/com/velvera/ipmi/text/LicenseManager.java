/*
 * Picks one of two license backends at construction and routes every query, clear and activation
 * through it. The constructor probes for a software FRU over IPMI; when none exists or the probe
 * throws, isHSM is set and the methods use RedfishActAPI over the config, except clearDCMSLicense,
 * which uses IPMIOOBLicenseCommand. Otherwise they use ActivationAPI over the IPMI interface. The
 * choice is fixed for the object's life, so a new instance is needed to probe again.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOOBLicenseCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.redfish.RedfishActAPI;

import java.util.ArrayList;

public class LicenseManager {
	IPMIInterface ipmiInterface;
	IPMIInterfaceConfig ipmiInterfaceConfig;
	/**
	 * True selects the Redfish/HSM branch in each method; set once by the constructor.
	 */
	boolean isHSM=false;
	public LicenseManager(IPMIInterface ipmiInterface, IPMIInterfaceConfig ipmiInterfaceConfig){
		this.ipmiInterface=ipmiInterface;
		this.ipmiInterfaceConfig=ipmiInterfaceConfig;
		IPMISoftwareFRUCommand ipmisoftwareFRUCommand= new IPMISoftwareFRUCommand(ipmiInterface);
		try {
			isHSM=!ipmisoftwareFRUCommand.checkIfSoftwareFRUExist();
		} catch (IPMIException e) {
			isHSM=true;
		}
		
	}
	/**
	 * On the FRU path a failed lookup prints its trace and returns false, and only SFT_OOB_LIC or
	 * SFT_DCMS_SINGLE count as present.
	 */
	public boolean checkIfLicenseExist(){
		if(isHSM){
			RedfishActAPI redfishAct = new RedfishActAPI(ipmiInterfaceConfig);
			return redfishAct.checkIfLicenseSupported();
		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			ActivationAPI.License license=null;
			try {
				license=actool.getProductKeyLicense();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if ((license == ActivationAPI.License.SFT_OOB_LIC) || (license == ActivationAPI.License.SFT_DCMS_SINGLE)){
				return true;
			}
			else
				return false;
		}	
		
	} 
	/**
	 * On the HSM path the key list is scanned for a name containing SFT-DCMS-SINGLE, and any
	 * exception gives false; on the FRU path only SFT_DCMS_SINGLE counts.
	 */
	public boolean checkIfDCMSLicenseExist(){
		if(isHSM){
			try {
				ArrayList<CSWProductKey> list=getProductKeyList();
				for(int i=0; i<list.size();i++){
					CSWProductKey ck=list.get(i);
					if(ck.getSwName().contains("SFT-DCMS-SINGLE")){
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				return false;
			}


		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			ActivationAPI.License license=null;
			try {
				license=actool.getProductKeyLicense();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if ((license == ActivationAPI.License.SFT_DCMS_SINGLE)){
				return true;
			}
			else
				return false;
		}	
		
	} 
	/**
	 * On the FRU path, an OOB key is not in the node key list, so a synthetic SFT-OOB-LIC entry
	 * with empty dates and signature is appended to let callers see it alongside node keys.
	 */
	public ArrayList<CSWProductKey> getProductKeyList() throws Exception{
		if(isHSM){
			RedfishActAPI redfishAct = new RedfishActAPI(ipmiInterfaceConfig);		
			return redfishAct.getProductKeyList();				
		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			ArrayList<CSWProductKey>  list=actool.getNodeProductKeyList();
			if (actool.checkOOBKey()) { // for checking OOB key exist
				CSWProductKey ck = new CSWProductKey();
				ck.setSwName("SFT-OOB-LIC");
				ck.setExpireDate("");
				ck.setCreateDate("");
				ck.setSignature("");
				list.add(ck);
			}
			return list;
		}		
	}
	
	public void clearOOBLicense() throws Exception{
		if(isHSM){
			RedfishActAPI redfishAct = new RedfishActAPI(ipmiInterfaceConfig);		
			redfishAct.clearOOBLicense();
		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			actool.clearOOBLicense();
		}
	}
	/**
	 * The FRU path clears all node product keys, not only DCMS ones.
	 */
	public void clearDCMSLicense() throws Exception{
		if(isHSM){
			IPMIOOBLicenseCommand ipmiOOBLicenseCommand = new IPMIOOBLicenseCommand(ipmiInterface);
			ipmiOOBLicenseCommand.clearHSMDCMSLicense();
		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			actool.clearNodeProductKeyAll();
		}
	}
	/**
	 * Example: a Redfish result of 204 gives true and 400 gives false; the FRU path returns
	 * activateOOBKey's answer directly.
	 */
	public boolean activateLicense(String key) throws Exception{
		if(isHSM){
			RedfishActAPI redfishAct = new RedfishActAPI(ipmiInterfaceConfig);	
			int result=redfishAct.ActivateLicense(key);
			if(result>=200 && result<=210) //status codes 200-210 are treated as success
				return true;
			else
				return false;
		}
		else{
			ActivationAPI actool = new ActivationAPI(ipmiInterface);
			return actool.activateOOBKey(key);
		}
		
	}

}
