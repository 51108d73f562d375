/*
 * Lists MAC addresses for the chassis as one table: the CMM's own management MAC, then each
 * present blade's management MAC and four host MACs. After the master and login checks, it reads
 * host MACs from the CMM's per-blade hardware info. It gets a blade's management MAC only by
 * bridging an IPMI LAN request to that blade through showSIMBLMac. Both paths share the CMM's IPMI
 * interface taken from ipmiCMMOEMCommand.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class SuperbladeListMacCommand extends SuperBladeCommand {

	/**
	 * Recreated at the start of each run, so rows never carry over between runs.
	 */
	StringBuffer formatedString ;
	String formatTemplate = "  %-12s | %18s | %18s | %18s | %18s | %18s |\n";
	
	public void runCommand() throws Exception {
		formatedString = new StringBuffer();
		
		if(isMaster == false)
		{
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;//Slave CMM doesn't support.
			
		}
		
		BladeSystemEntity bladeSystem = new BladeSystemEntity(config);
		bladeSystem.setEnableAllQuery(false);
		bladeSystem.setIsQueryBladeEntity(true);
		bladeSystem.setIsQueryMBSensorEntity(true);
		bladeSystem.getData();
		
		if(!bladeSystem.isLoginSuccessful)
		{
			
				MOut.G(SuperbladeListMacCommand.this).println("Login error!");
				statusCode = 146;
				return;
		}
		
		// This command uses the CMM's own interface, so getMACEx here returns the CMM's MAC, not a
		// blade's.
		IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		ipmiLanCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		
		/* Title & const Info */
		formatedString.append(String.format(formatTemplate,"Module" , "Management MAC" , "Host MAC1" , "Host MAC2", "Host MAC3", "Host MAC4"));
		formatedString.append(String.format(formatTemplate,"------" , "--------------", "---------",  "---------",    "---------",    "---------"));
		
		
		/* CMM Info */
		
		String Mmac1 = ipmiLanCommand.getMACEx();
		formatedString.append(String.format(formatTemplate, "CMM" , Mmac1, "N/A", "N/A","N/A", "N/A"));		
		
		
		/* Blades Info */
		
		for(int i=0;i<bladeSystem.getBlades().length; i++)
		{
			BladeEntity b = bladeSystem.getBlades()[i];
			
			if(b.getPresent()>0){
				// The module index is cast to a byte and reused both as the hardware-info key and
				// as the IPMB channel in showSIMBLMac.
				byte bladeIndex = (byte)b.getModuleIndex();
				IPMICMMOEMCommand.BladeHWInfo bladeHWInfo = ipmiCMMOEMCommand.getBladeHWInfo(bladeIndex);
				
				
				String Hmac1,Hmac2,Hmac3,Hmac4;
				//Get all MAC
				if(bladeHWInfo.isDataReady())
				{
					
					Hmac1 = bladeHWInfo.getMAC(0);
					Hmac2 = bladeHWInfo.getMAC(1);
					Hmac3 = bladeHWInfo.getMAC3();
					Hmac4 = bladeHWInfo.getMAC4();
						
				}
				else{
					// When hardware info is not ready, the blade still gets a row, with empty host
					// MAC columns.
					Hmac1="";Hmac2="";Hmac3="";Hmac4="";
				}
				
				//Get Management MAC.
				Mmac1 = "";
				if(bladeHWInfo.isDataReady() && sessionController!=null){
					// Without IPMB support, the blade's row still prints with an empty management
					// MAC. Status 149 is set, and the loop continues with later blades.
					if(bladeSystem.isIsSupportIPMB()){
						Mmac1 =  showSIMBLMac(bladeIndex);
					}
					else{

						MOut.G(SuperbladeListMacCommand.this).println("BMC installed, but cannot get MAC address");
						statusCode = 149;
					}			
				}
				formatedString.append(String.format(formatTemplate, "Blade " + bladeIndex , Mmac1, Hmac1, Hmac2,Hmac3, Hmac4));	
				
				
				MOut.G(SuperbladeListMacCommand.this).println("Get data from blade " + bladeIndex);
				// Every present blade adds half a second of delay, so the total run time grows
				// with the blade count.
				Thread.sleep(500);//pause between blade queries
				
			}
		}
		
		MOut.G(SuperbladeListMacCommand.this).print(formatedString.toString());
		return ;
	}
	
	/**
	 * Routes getMACEx to the blade's BMC by wrapping the CMM interface in an IPMB bridge of type 1
	 * on the blade's channel. If an IPMIException occurs or no MAC comes back, it returns "BMC
	 * Installed". Without a session controller it returns "unknown" without sending anything.
	 */
	public String showSIMBLMac(byte bladeIndex) throws IPMIException
	{		
		String mac = null;
		
		
		  IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		  ipmiLanCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		  // The bridge must be built from the plain CMM interface before the command is switched
		  // to it, so the bridge wraps the CMM link rather than itself.
		  IPMB ipmb = new IPMB(ipmiLanCommand.getIPMIInterface());
		  ipmb.setIpmbType(1);
		  ipmiLanCommand.setIPMIInterface(ipmb);
		  ipmb.setChannel(bladeIndex);
		if(sessionController!=null)
		{
			// Normal function commands are turned off only for the bridged call. They are turned
			// back on afterwards, because the catch absorbs IPMIException and execution reaches
			// the next call.
			ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
			try {
				mac = ipmiLanCommand.getMACEx();
			} catch (IPMIException ex) {
				mac = "BMC Installed";
			}
			ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
			
			if(mac!=null)
				return mac;
			
			return "BMC Installed";
		}
		return "unknown";
					
	}

	
}
