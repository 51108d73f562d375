package com.velvera.ipmi;

import com.velvera.ipmi.algo.CipherAlgorithmFactory;
import com.velvera.ipmi.algo.RAKPAlgorithm;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Opens an IPMI v2.0 (RMCP+) session in fixed order: channel auth capabilities, Open Session,
 * RAKP messages 1 to 4 with the configured user, password, privilege and cipher suite, set
 * privilege. Any failing step posts a message to MessageCenter and makes startup return null;
 * an RMCP+ status code is posted as "XXh", e.g. "RAKP 2 status 0Dh: Unauthorized name".
 */
public class RMCPPlusSessionController implements ISessionController {

	/** RMCP+ / RAKP status codes 00h-12h (IPMI v2.0, table 13-15) */
	static final String[] STATUS = { "No errors", "Insufficient resources to create a session",
		"Invalid Session ID", "Invalid payload type", "Invalid authentication algorithm",
		"Invalid integrity algorithm", "No matching authentication payload", "No matching integrity payload",
		"Inactive Session ID", "Invalid role", "Unauthorized role or privilege level requested",
		"Insufficient resources to create a session at the requested role", "Invalid name length",
		"Unauthorized name", "Unauthorized GUID", "Invalid integrity check value",
		"Invalid confidentiality algorithm", "No Cipher Suite match with proposed security algorithms",
		"Illegal or unrecognized parameter" };

	IPMIMessagingCommand ipmiMessagingCommand;
	RMCPPlus rmcpPlus;

	public IPMINetworkInterface startup(IPMIInterfaceConfig config) {
		rmcpPlus = new RMCPPlus();
		rmcpPlus.initialize(config);
		RMCPPlusSession session = rmcpPlus.rmcpPlusSession;
		CipherSuite cipherSuite = session.cipherSuite;
		cipherSuite.setCipherSuiteById(config.getCipherSuiteID());

		ipmiMessagingCommand = new IPMIMessagingCommand(rmcpPlus);

		// Get Channel Authentication Capabilities
		MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities");
		IPMIMessage resMessage = ipmiMessagingCommand.GetChannelAuthenticationCapabilitiesCommandForPlus();
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities error");
			return null;
		}
		if(resMessage.completionCode != 0x00) {
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			return null;
		}
		MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities finished");

		// Open Session: console session ID, privilege and the suite's three algorithms, each in an
		// 8-byte record (type, reserved, length 08h, algorithm, reserved)
		byte[] consoleSessionID = Arrays.copyOf(ByteUtility.random16Bytes(), 4);
		byte[] request = new byte[32];
		request[1] = config.getPrivilege();
		System.arraycopy(consoleSessionID, 0, request, 4, 4);
		byte[] algorithms = { cipherSuite.getAuthenticationAlgorithm(), cipherSuite.getIntegrityAlgorithm(),
				cipherSuite.getConfidentialityAlgorithm() };
		for(int i = 0; i < 3; i++) {
			request[8 + i * 8] = (byte)i;
			request[11 + i * 8] = 0x08;
			request[12 + i * 8] = algorithms[i];
		}
		MessageCenter.getInstance().put(this, "Open Session");
		byte[] response = rmcpPlus.sendPayload((byte)0x10, request);
		if(!isAccepted("Open Session", response, 12)) return null;
		System.arraycopy(response, 8, session.sessionID, 0, 4);

		// RAKP 1: BMC session ID, console random number Rm, role (bit 4 clear: the BMC looks the user
		// up by name and privilege, so a user below the privilege gets 0Dh), user name; RAKP 2
		// brings the BMC random number Rc
		byte[] userName = config.getUserName().getBytes();
		byte[] rm = ByteUtility.random16Bytes();
		byte[] roleAndName = concat(new byte[] { config.getPrivilege(), (byte)userName.length }, userName);
		byte[] rakp1 = concat(new byte[4], session.sessionID, rm, new byte[] { config.getPrivilege(), 0, 0, (byte)userName.length }, userName);
		MessageCenter.getInstance().put(this, "RAKP 1");
		response = rmcpPlus.sendPayload((byte)0x12, rakp1);
		if(!isAccepted("RAKP 2", response, 40)) return null;
		byte[] rc = Arrays.copyOfRange(response, 8, 24);

		// RAKP 3 proves the password: HMAC(Kuid, Rc | console session ID | role | name length | name)
		RAKPAlgorithm rakpAlgorithm = CipherAlgorithmFactory.createRAKPAlgorithm(cipherSuite);
		byte[] kuid = Arrays.copyOf(config.getPassword().getBytes(), 20);
		byte[] rakp3 = concat(new byte[4], session.sessionID, rakpAlgorithm.code(kuid, concat(rc, consoleSessionID, roleAndName)));
		MessageCenter.getInstance().put(this, "RAKP 3");
		response = rmcpPlus.sendPayload((byte)0x14, rakp3);
		if(!isAccepted("RAKP 4", response, 8)) return null;

		// SIK = HMAC(Kuid, Rm | Rc | role | name length | name); K1, K2 = HMAC(SIK, constant of 01h /
		// 02h bytes as long as the HMAC: 20 for SHA1, 16 for MD5). HMAC-SHA1-96 is keyed with K1;
		// HMAC-MD5-128 and MD5-128 with the password. From here on every frame is numbered,
		// encrypted and authenticated as the suite asks.
		byte[] sik = rakpAlgorithm.code(kuid, concat(rm, rc, roleAndName));
		byte[] constant = new byte[sik.length];
		Arrays.fill(constant, (byte)0x01);
		byte[] k1 = rakpAlgorithm.code(sik, constant);
		Arrays.fill(constant, (byte)0x02);
		session.confidentialityKey = rakpAlgorithm.code(sik, constant);
		session.integrityKey = cipherSuite.getIntegrityAlgorithm() == CipherSuite.INTEGRITY_ALGORITHM_HMAC_SHA1_96 ? k1 : kuid;
		session.integrityAlgorithm = CipherAlgorithmFactory.createIntegrityAlgorithm(cipherSuite);
		MessageCenter.getInstance().put(this, "RMCP+ session activated");

		// Set Session Privilege Level
		MessageCenter.getInstance().put(this, "Set Session Privilege Level");
		resMessage = ipmiMessagingCommand.setSessionPrivilegeLevelCommand(config.getPrivilege());
		if(resMessage == null) {
			MessageCenter.getInstance().put(this, "set Session Privilege Level Error");
			return null;
		}
		if(resMessage.completionCode != 0x00) {
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			return null;
		}
		MessageCenter.getInstance().put(this, "Set Session Privilege Level finished. Level = " + resMessage.data[0]);
		return rmcpPlus;
	}

	/**
	 * False, with a message, when an RMCP+ response is missing, carries a nonzero status code
	 * (byte 1) or is shorter than length.
	 */
	boolean isAccepted(String step, byte[] response, int length) {
		if(response != null && response.length > 1 && response[1] != 0) {
			int status = response[1] & 0xFF;
			MessageCenter.getInstance().put(this, step + " status " + ByteUtility.byteToHex(response[1]) + "h"
					+ (status < STATUS.length ? ": " + STATUS[status] : ""));
			return false;
		}
		if(response == null || response.length < length) {
			MessageCenter.getInstance().put(this, step + " error");
			return false;
		}
		MessageCenter.getInstance().put(this, step + " finished");
		return true;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	/**
	 * Returns true only when the BMC accepts the close. Only then are the proxy stopped and the
	 * socket closed.
	 */
	public boolean closeSession() {
		if(ipmiMessagingCommand != null) {
			IPMIMessage resMessage = ipmiMessagingCommand.closeSessionCommand();
			if(resMessage == null) {
				MessageCenter.getInstance().put(this, "Close session Error");
				return false;
			}
			if(resMessage.completionCode == 0x00) {
				MessageCenter.getInstance().put(this, "Close session successfully");
				rmcpPlus.stopProxy();
				rmcpPlus.closeSocket();
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "messageingCommand is null");
		return false;
	}
}
