/*
 * Logs in to the BMC by running a fixed sequence over one RMCP connection: ASF ping, Get Channel
 * Authentication Capabilities, Get Session Challenge, Activate Session and Set Session Privilege
 * Level. Each step must succeed before the next; a null reply or non-zero completion code posts a
 * message to MessageCenter and makes startup return null. The activated session ID and inbound
 * sequence are copied into the RMCP session so later frames carry them, and the auth type is
 * switched on only after the last step. closeSession sends Close Session through the same command
 * object and, on success, stops the proxy and closes the socket.
 */
package com.velvera.ipmi;

public class RMCPSessionController implements ISessionController {

	/**
	 * Created by startup; closeSession reports an error while it is still null.
	 */
	IPMIMessagingCommand ipmiMessagingCommand;
	RMCP rmcp;
	
	public IPMINetworkInterface startup(IPMIInterfaceConfig config ) {
		rmcp = new RMCP();
		rmcp.initialize(config);
		
		ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);
		
		// ASF Ping / Pong
		MessageCenter.getInstance().put(this, "ASF Ping");
		ASFMessage asfPongMessage = ipmiMessagingCommand.asfPing(); 
		if(asfPongMessage == null) {
			MessageCenter.getInstance().put(this, "Connect failed");
			return null;
		}
		
		// The pong must report 0x81 in supportedEntities; any other value ends the login.
		if(asfPongMessage.supportedEntities != (byte)0x81) { 
			MessageCenter.getInstance().put(this, "ASF Pong message error");
			return null;
		}
		
		MessageCenter.getInstance().put(this, "ASF Pong");

		// Get Channel Authentication Capabilities
		MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities");
		IPMIMessage resMessage = ipmiMessagingCommand.GetChannelAuthenticationCapabilitiesCommand();
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities error");
			return null;
		}
		
		if(resMessage.completionCode != 0x00) {
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			return null;
		}
		
		MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities finished");

		// Get Session Challenge
		byte[] challengeString = new byte[16];
		MessageCenter.getInstance().put(this, "Get Session Challenge");
		resMessage = ipmiMessagingCommand.GetSessionChallengeCommand(config.getUserName());
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "Get Session Challenge Error");
			return null;
		}
		
		if(resMessage.completionCode != 0x00) {
			switch(resMessage.completionCode) {
				case (byte)0x81: 
					MessageCenter.getInstance().put(this, "invalid user name");
					break;
				case (byte)0x82:
					MessageCenter.getInstance().put(this, "null user name (User 1) not enabled");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
					break;
			}
			
			return null;
		}
		
		// The 16-byte challenge is taken from response data bytes 4 to 19 and passed unchanged to
		// Activate Session.
		System.arraycopy(resMessage.data, 4, challengeString, 0, 16);
		
		MessageCenter.getInstance().put(this, "Get Session Challenge finished");
		
		// Active Session
		MessageCenter.getInstance().put(this, "Activate Session");
		resMessage = ipmiMessagingCommand.activateSessionCommand((byte)0x02, config.getPrivilege(), challengeString);
		
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "activate Session Error");
			return null;
		}
		
		if(resMessage.completionCode != 0x00) {
			switch(resMessage.completionCode) {
				case (byte)0x81: 
					MessageCenter.getInstance().put(this, "No session slot available (BMC cannot accept any more sessions)");
					break;
				case (byte)0x82: 
					MessageCenter.getInstance().put(this, "No slot available for given user. (Limit of user sessions allowed under that name has been reached)");
					break;
				case (byte)0x83: 
					MessageCenter.getInstance().put(this, "No slot available to support user due to maximum privilege capability");
					break;
				case (byte)0x84: 
					MessageCenter.getInstance().put(this, "session sequence number out-of-range");
					break;
				case (byte)0x85: 
					MessageCenter.getInstance().put(this, "invalid Session ID in request");
					break;
				case (byte)0x86: 
					MessageCenter.getInstance().put(this, "requested maximum privilege level exceeds user and/or channel privilege limit");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
					break;
			}
			return null;
		}
		
		byte[] sessionID = new byte[4];
		byte[] inboundSeq = new byte[4];
		// Response data as read here: byte 0 auth type, bytes 1 to 4 session ID, bytes 5 to 8
		// inbound sequence, byte 9 maximum privilege level.
		byte authType = resMessage.data[0];
		System.arraycopy(resMessage.data, 1, sessionID, 0, 4);
		System.arraycopy(resMessage.data, 5, inboundSeq, 0, 4);
		byte maxPrivilegeLevel = resMessage.data[9];
		
		// Only the session ID and inbound sequence go into the shared session, from which RMCP
		// takes them for every later frame.
		System.arraycopy(sessionID, 0, rmcp.rmcpSession.sessionID, 0, 4);
		System.arraycopy(inboundSeq, 0, rmcp.rmcpSession.inboundSessionSeq, 0, 4);

		MessageCenter.getInstance().put(this, "Activate Session Successfully" );
		
		// Set Session Privilege Level
		MessageCenter.getInstance().put(this, "Set Session Privilege Level");
		resMessage = ipmiMessagingCommand.setSessionPrivilegeLevelCommand(config.getPrivilege());
		
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "set Session Privilege Level Error");
			return null;
		}
		
		if(resMessage.completionCode != 0x00) {
			switch(resMessage.completionCode) {
				case (byte)0x80: 
					MessageCenter.getInstance().put(this, "Requested level not available for this user");
					break;
				case (byte)0x81: 
					MessageCenter.getInstance().put(this, "Requested level exceeds Channel and/or User Privilege Limit");
					break;
				case (byte)0x82: 
					MessageCenter.getInstance().put(this, "Cannot disable User Level authentication");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
					break;
			}
			
			return null;
		}
		 
		MessageCenter.getInstance().put(this, "Set Session Privilege Level finished. Level = " +  resMessage.data[0]);

		
		// Set only once every step has succeeded; from here on send and drop add auth codes and
		// read reply bodies from offset 30.
		rmcp.rmcpSession.authType = 0x02;
		return rmcp;
	}
	
	/**
	 * Returns true only when the BMC answers Close Session with completion code 0; on any failure
	 * the proxy and socket are left open.
	 */
	public boolean closeSession(){
		if(ipmiMessagingCommand != null) {
			IPMIMessage resMessage = ipmiMessagingCommand.closeSessionCommand();
			
			if(resMessage == null) {
				MessageCenter.getInstance().put(this, "Close session Error");
				return false;
			}
			if(resMessage.completionCode == 0x00) {
				MessageCenter.getInstance().put(this, "Close session successfully");
				
				// proxy stop
				rmcp.stopProxy();
				this.closeSocket();
				
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
				return false;
			}
		} 
		
		MessageCenter.getInstance().put("messageingCommand is null");
		
		return false;
	}
	
	/**
	 * Needs startup to have run first, since rmcp is created there.
	 */
	public void closeSocket() {
		rmcp.closeSocket();
	}
	
	/**
	 * Demo: logs in with fixed credentials to the host in bmc.ip, runs user access and user name
	 * commands, then closes the session.
	 */
	public static void main(String args[]) {
		RMCPSessionController rmcpSessionStartup = new RMCPSessionController();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setPrivilege((byte)0x04);
		RMCP rmcp = (RMCP)rmcpSessionStartup.startup(config);
		if(rmcp != null) {
			MessageCenter.getInstance().put("RMCP Login successfully");
		
			// Get User Access
			IPMIMessage resMessage = rmcpSessionStartup.ipmiMessagingCommand.getUserAccessCommand((byte)0x01, (byte)0x02);
			if(resMessage != null) 
				MessageCenter.getInstance().put("Get User Access = " + ByteUtility.bytesToHex(resMessage.data));
			
			// Set User Name
			resMessage = rmcpSessionStartup.ipmiMessagingCommand.setUserNameCommand((byte)0x03, "demo");
			if(resMessage != null) 
				MessageCenter.getInstance().put("Set userID = 0x03 , user name to \"demo\" ");
			
			// Get User Name
			resMessage = rmcpSessionStartup.ipmiMessagingCommand.getUserNameCommand((byte)0x03);
			if(resMessage != null) 
				MessageCenter.getInstance().put("Get user name 0x03 =" + new String(resMessage.data).trim());
			
			rmcpSessionStartup.closeSession();
					
			
		} else {
			MessageCenter.getInstance().put("Network error");
		}
	}
}
