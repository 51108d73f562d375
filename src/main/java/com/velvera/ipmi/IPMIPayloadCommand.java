/*
 * Builds IPMI payload-management requests and reports their results. Each low-level command packs
 * its arguments into a data array and wraps it in a request with netFn 0x18 and a fixed command
 * byte. It returns whatever ipmiInterface.send gives back. The SOL helpers call these commands
 * with fixed type, instance and channel values and turn completion code 0 into true. Any other
 * code is posted as text to MessageCenter before they return false, and a null response returns
 * false without posting anything. The two main methods log in through a session controller, attach
 * the interface and exercise the commands.
 */
package com.velvera.ipmi;

public class IPMIPayloadCommand extends IPMICommand{

	public IPMIPayloadCommand(IPMIInterface ifc) {
		super(ifc);
	}

	/**
	 * parameter must hold at least 4 bytes, copied to data[2..5]; fewer make arraycopy throw, and
	 * extra bytes are ignored. The request is sent with command 0x48.
	 */
	public IPMIMessage activatePayloadCommand(byte payloadType, byte payloadInstance, byte[] parameter){//return payload instance and authentication and encryption
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[6];
		data[0] = payloadType;//payload type
		data[1] = payloadInstance;//payload instance number
		System.arraycopy(parameter, 0, data, 2, 4);//authentication and encryption
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x48, data);
		return ipmiInterface.send(ipmiMessage);
	}
	

	/**
	 * Same six-byte layout as activatePayloadCommand, sent with command 0x49.
	 */
	public IPMIMessage deactivatePayloadCommand(byte payloadType, byte payloadInstance, byte[] parameter){
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[6];
		data[0] = payloadType;//payload type
		data[1] = payloadInstance;//payload instance number
		System.arraycopy(parameter, 0, data, 2, 4);//authentication and encryption
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x49, data);
		return ipmiInterface.send(ipmiMessage);
	}

	/**
	 * Sends the six arguments in order as data bytes under command 0x4C.
	 */
	public IPMIMessage setUserPayloadAccessCommand(byte channel, byte operationAndUserID, byte standardPayloadEnable1,
													byte standardPayloadEnable2, byte OEMPayloadEnable1, byte OEMPayloadEnable2){
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[6];
		data[0] = channel;//channel number
		data[1] = operationAndUserID;//operation and user id
		data[2] = standardPayloadEnable1;
		data[3] = standardPayloadEnable2;
		data[4] = OEMPayloadEnable1;
		data[5] = OEMPayloadEnable2;
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x4C, data);
		return ipmiInterface.send(ipmiMessage);
	}
	
	/**
	 * Sends two data bytes, channel and user ID, under command 0x4D; the caller reads the response
	 * data itself.
	 */
	public IPMIMessage getUserPayloadAccessCommand(byte channel, byte userID){
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[2];
		data[0] = channel;//channel number
		data[1] = userID;//user id
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x4D, data);
		return ipmiInterface.send(ipmiMessage);
	}

	
	
	public boolean activateSOLPayload(boolean isEncrypt){
		// isEncrypt changes only the first parameter byte, to 0xC0; the other three stay 0.
		byte[] parameter = {0x00,0x00,0x00,0x00};//authentication encryption
		if(isEncrypt == true){
			parameter[0] = (byte)0xC0;
		}
		// Payload type and instance are both fixed at 0x01.
		IPMIMessage resMessage = activatePayloadCommand((byte)0x01,(byte)0x01,parameter);
		if(resMessage != null){
			if(resMessage.completionCode == 0){
				return true;
			}else{
				// These locals are final and set to constant expressions, which lets them serve as
				// case labels in the byte switch; the casts make them negative bytes (0x80 is
				// -128), matching the signed completionCode.
				final byte COMMAND_FAILED         =(byte)0x80;
				final byte PAYLOAD_TYPE_DISABLED  =(byte)0x81;
				final byte MAX_LIMIT_REACHED      =(byte)0x82;
				final byte CAN_NOT_ENCRYPT        =(byte)0x83;
				final byte CAN_NOT_AUTHENTICATION =(byte)0x84;
				
				switch(resMessage.completionCode){
				case COMMAND_FAILED:
					MessageCenter.getInstance().put(this, "Payload already active on another session (required).This will be returned any time an attempt is made to activate a payloadtype when that type is already activated for another session, and whenthe BMC only supports one instance of that payload type running at a time.");
					break;
				case PAYLOAD_TYPE_DISABLED:
					MessageCenter.getInstance().put(this, "Payload type is disabled (optional). Given payload type is not configured to be enabled for activation.");
					break;
				case MAX_LIMIT_REACHED:
					MessageCenter.getInstance().put(this, "Payload activation limit reached. Cannot activate given payload type because the maximum number of simultaneous instances of that payload type are already running.");
					break;
				case CAN_NOT_ENCRYPT:
					MessageCenter.getInstance().put(this, "Cannot activate payload with encryption.");
					break;
				case CAN_NOT_AUTHENTICATION:
					MessageCenter.getInstance().put(this, "Cannot activate payload without encryption. BMC requires encryption for all payloads for given privilege level.");
					break;
				// Any other non-zero code is turned into text by
				// GlobalDefine.getCompletionCodeString.
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
					break;
				}
			}
		}
		// Reached for a null response and, after the message is posted, for every non-zero
		// completion code.
		return false;
	}
	

	public boolean deactivateSOLPayload(){
		byte[] parameter = {0x00,0x00,0x00,0x00};//authentication encryption
		IPMIMessage resMessage = deactivatePayloadCommand((byte)0x01,(byte)0x01,parameter);
		if(resMessage != null){
			if(resMessage.completionCode == 0){
				return true;
			}else{
				// 0x80 means something different here than in activateSOLPayload, so each method
				// keeps its own switch.
				final byte ALREADY_DEACTIVATED   = (byte)0x80;
				final byte PAYLOAD_TYPE_DISABLED = (byte)0x81;
				switch(resMessage.completionCode){
				case ALREADY_DEACTIVATED:
					MessageCenter.getInstance().put(this, "Payload already deactivated.");
					break;
				case PAYLOAD_TYPE_DISABLED:
					MessageCenter.getInstance().put(this, "Payload type is disabled (optional). Given payload type is not" +
							"configured to be enabled for activation.");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
					break;
				}
			}
		}
		return false;
	}

	public boolean setUserPayloadForSOL(byte userID){
		byte OperationAndUserID = 0x00;// 0 0 0 user id (1-63)
		
		// OR with 0 yields userID unchanged, so only IDs up to 63 leave the bits above the user-ID
		// field clear; a larger value carries into them.
		OperationAndUserID = (byte)(OperationAndUserID | userID);
		
		// Channel 0x01, first standard-payload byte 0x02, and the other three enable bytes 0.
		IPMIMessage resMessage = setUserPayloadAccessCommand((byte)0x01,OperationAndUserID,(byte)0x02,
										(byte)0x00,(byte)0x00,(byte)0x00);
		if(resMessage != null){
			if(resMessage.completionCode == 0){
				return true;
			}else{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		return false;
	}	
	

	/**
	 * Activates SOL with encryption and deactivates it only if activation succeeded. The command
	 * gets its interface only after startup returns one; on failure the early return also skips
	 * closeSession.
	 */
	public static void main_org(String[] args) {
		IPMIInterfaceConfig config=new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setPrivilege((byte)0x04);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		IPMIPayloadCommand command=new IPMIPayloadCommand(null);
		IPMIInterface ifc = sessionController.startup(config);
		if(ifc != null){
			MessageCenter.getInstance().put("RMCP Login successfully");
		}else{
			MessageCenter.getInstance().put("Network error");
			return;
		}
		command.setIPMIInterface(ifc);
		boolean result=command.activateSOLPayload(true);
		MessageCenter.getInstance().put("activate payload result : "+result);
		if(result){
			result=command.deactivateSOLPayload();
			if(result){
				MessageCenter.getInstance().put("sol payload has been deactivated");
			}
		}
		sessionController.closeSession();
	}
	



	public static void main(String[] args) {
		IPMIInterfaceConfig config=new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setPrivilege((byte)0x04);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		IPMIPayloadCommand command=new IPMIPayloadCommand(null);
		IPMIInterface ifc = sessionController.startup(config);
		if(ifc != null){
			MessageCenter.getInstance().put("RMCP Login successfully");
		}else{
			MessageCenter.getInstance().put("Network error");
			return;
		}
		command.setIPMIInterface(ifc);
		// Counts i from 1 to 9 on channel 1 and prints each response's data bytes, skipping null
		// responses.
		for(byte i=0x01;i<0x0a;i++){
			IPMIMessage result=command.getUserPayloadAccessCommand((byte)0x01,i);
			if(result != null)
				System.out.println("user id ="+i+" : "+ ByteUtility.bytesToHex(result.data));
		}
		sessionController.closeSession();
	}
}
