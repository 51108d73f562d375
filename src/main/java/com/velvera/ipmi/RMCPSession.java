package com.velvera.ipmi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * IPMI 1.5 session header: auth type, session sequence number, session ID and, when the auth type
 * is not 0, the 16-byte auth code. Sequence number and session ID are kept as they go on the
 * wire (least significant byte first).
 */
public class RMCPSession {

	byte authType = 0;
	byte[] inboundSessionSeq = new byte[4];
	byte[] sessionID = new byte[4];
	byte[] authCode = new byte[16];

	public void setAuthType(byte authType) {
		this.authType = authType;
	}

	/**
	 * MD5 auth code: MD5(password, session ID, message, session sequence number, password), the
	 * password padded with zeros to 16 bytes.
	 */
	public void calcAuthCode(IIPMIMessage ipmiMessage, String password) {
		byte[] password16 = new byte[16];
		byte[] pw = password.getBytes();
		System.arraycopy(pw, 0, password16, 0, Math.min(pw.length, 16));
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(password16);
			md5.update(sessionID);
			md5.update(ipmiMessage.raw());
			md5.update(inboundSessionSeq);
			md5.update(password16);
			authCode = md5.digest();
		} catch (NoSuchAlgorithmException ex) {
			MessageCenter.getInstance().put(this, ex.toString());
		}
	}

	public byte[] raw() {
		byte[] bytes = new byte[authType != 0 ? 25 : 9];
		bytes[0] = authType;
		System.arraycopy(inboundSessionSeq, 0, bytes, 1, 4);
		System.arraycopy(sessionID, 0, bytes, 5, 4);
		if (authType != 0) {
			System.arraycopy(authCode, 0, bytes, 9, 16);
		}
		return bytes;
	}

	public void IncreaseSessionSeq() {
		for (int i = 0; i < 4; i++) {
			if (++inboundSessionSeq[i] != 0) break;
		}
	}
}
