/*
 * Records the BMC or BIOS version of the target into a task's variable store, keeping
 * before-update and after-update values under separate keys. preValidate takes the task ID from
 * the first parameter and maps the second, case-insensitively, to one of four sub-command codes.
 * runCommand looks up the task, reads the version over IPMI and stores it under $BMC_VER_1,
 * $BMC_VER_2, $BIOS_VER_1 or $BIOS_VER_2. preValidate must run first, because runCommand relies on
 * the taskID and subCommand it sets.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;

public class MBTOEMCommand extends SuperBladeCommand {
	/**
	 * Empty until preValidate copies the first parameter into it.
	 */
	String taskID = "";
	
	public static final int BMC1 = 0;
	public static final int BMC2 = 1;
	public static final int BIOS1 = 2;
	public static final int BIOS2 = 3;
	public static final int NO_COMMAND = 99;
	
	/**
	 * Stays -1 until preValidate assigns one of the codes above.
	 */
	private int subCommand = -1;
	
	public MBTOEMCommand() {
	}
	
	public void printUsage(){
		MOut.G(this).println("Usage: mbt oem $TASKID <option>");
		MOut.G(this).println("Available commands: bmc1,bmc2,bios1,bios2");
		MOut.G(this).println("   bmc1:  record BMC version (before update)");
		MOut.G(this).println("   bmc2:  record BMC version (after update)");
		MOut.G(this).println("   bios1: record BIOS version (before update)");
		MOut.G(this).println("   bios2: record BIOS version (after update)");
	}

	@Override
	public boolean preValidate(){
		boolean passValidate = false;
		// Fewer than two parameters prints usage; parameters after the second are ignored.
		if(parameters == null || parameters.length < 2) {
			printUsage();
			return false;
		} else {
			taskID = parameters[0];
		}
		if(parameters != null) {
			if(parameters[1].equalsIgnoreCase("bmc1")){
				subCommand = BMC1;
				passValidate = true;
			} else if(parameters[1].equalsIgnoreCase("bmc2")){
				subCommand = BMC2;
				passValidate = true;
			} else if(parameters[1].equalsIgnoreCase("bios1")){
				subCommand = BIOS1;
				passValidate = true;
			} else if(parameters[1].equalsIgnoreCase("bios2")){
				subCommand = BIOS2;
				passValidate = true;
			}
		} else {
			subCommand = NO_COMMAND;
			passValidate = false;
		}
		// An unrecognised option such as "bmc3" leaves passValidate false, so usage is printed and
		// validation fails.
		if(!passValidate) {
			printUsage();
			return false;
		} 
		return true;
	}

	@Override
	public void runCommand() throws Exception {	
		DeviceInfo deviceInfo = null;
		
		IPMIOEMCommand ipmioemCommand = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIX9BIOSOEMCommand x9BiosOemCommand = new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIX9BIOSOEMCommand.BIOSInfo biosInfo = null;
		
		// An unknown task ID sets status 147 and returns before anything is read from the device.
		BTaskVariable bTaskVariable = BTaskManager.getInstance().getBTaskVariable(taskID);
		
		if(bTaskVariable == null){
			MOut.G(this).println("TaskID(" + taskID + ") not found");
			this.statusCode = 147;
			return;
		}
		
		switch(subCommand){
			case BMC1:
				deviceInfo = ipmiGlobalCommand.getDevice();
				// firmwareRevision1 is written in decimal and firmwareRevision2 in
				// ByteUtility.byteToHex form, joined by a dot; when the auxiliary flag is set, the
				// first auxiliary revision byte is appended in the same hex form after another
				// dot.
				StringBuffer bmcVer1 = new StringBuffer("" + deviceInfo.firmwareRevision1 + "." 
														   + ByteUtility.byteToHex(deviceInfo.firmwareRevision2));
				if(deviceInfo.usingAuxiliaryFWVesion){
		        	bmcVer1.append("." + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]));
				}
				MOut.G(this).println(bmcVer1.toString());
				bTaskVariable.put("$BMC_VER_1", bmcVer1.toString());
				break;
			case BMC2:
				// Builds exactly the same string as BMC1; only the task variable key differs.
				deviceInfo = ipmiGlobalCommand.getDevice();
				StringBuffer bmcVer2 = new StringBuffer("" + deviceInfo.firmwareRevision1 + "." 
														   + ByteUtility.byteToHex(deviceInfo.firmwareRevision2));
				if(deviceInfo.usingAuxiliaryFWVesion){
		        	bmcVer2.append("." + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]));
				}
				MOut.G(this).println(bmcVer2.toString());
				bTaskVariable.put("$BMC_VER_2", bmcVer2.toString());
				break;
			case BIOS1:
				// Both BIOS cases pass the same argument to getBIOSInfo; the trimmed text is
				// printed and stored, so the stored value matches what the user sees.
				biosInfo = x9BiosOemCommand.getBIOSInfo(16777216);
				MOut.G(this).println(biosInfo.toStringFromBMC().trim());
				bTaskVariable.put("$BIOS_VER_1", biosInfo.toStringFromBMC().trim());
				break;
			case BIOS2:
				biosInfo = x9BiosOemCommand.getBIOSInfo(16777216);
				MOut.G(this).println(biosInfo.toStringFromBMC().trim());
				bTaskVariable.put("$BIOS_VER_2", biosInfo.toStringFromBMC().trim());
				break;
		}
		// Reached for every sub-command value, since no case returns early.
		statusCode = 0;		
	}
}
