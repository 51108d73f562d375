package com.velvera.ipmi;

import com.velvera.ipmi.algo.AES_CBC_128;
import com.velvera.ipmi.algo.IntegrityAlgorithm;

import java.util.Arrays;

/**
 * IPMI v2.0 (RMCP+) session: puts a payload into the session header (auth format 06h, payload
 * type, session ID, sequence, 2-byte length) and trailer. Until RMCPPlusSessionController sets
 * the integrity algorithm, frames carry session ID and sequence 0 and go in the clear; afterwards
 * the payload is AES-CBC-128 encrypted and the frame authenticated as the cipher suite asks.
 * Session ID and sequence are kept as they go on the wire (least significant byte first).
 */
public class RMCPPlusSession {

	/** the BMC's session ID, carried by every frame of the session and closed by Close Session */
	byte[] sessionID = new byte[4];
	public CipherSuite cipherSuite = new CipherSuite();
	/** null until the session is active */
	IntegrityAlgorithm integrityAlgorithm;
	/** K1 for HMAC-SHA1-96, else the password */
	byte[] integrityKey;
	/** K2, its first 16 bytes being the AES key */
	byte[] confidentialityKey;
	int sessionSeq;

	/**
	 * The frame from the auth format byte on. An active session numbers its frames from 1.
	 */
	byte[] wrap(byte payloadType, byte[] payload) {
		boolean isActive = integrityAlgorithm != null;
		if (isActive && cipherSuite.getConfidentialityAlgorithm() == CipherSuite.CONFIDENTIALITY_ALGORITHM_AES_CBC_128) {
			payloadType |= (byte)0x80;
			// confidentiality header (16-byte IV), then the encrypted payload, pad 01h 02h ... and
			// pad length, together a multiple of 16 bytes
			int padLength = 15 - payload.length % 16;
			byte[] plain = Arrays.copyOf(payload, payload.length + padLength + 1);
			for (int i = 1; i <= padLength; i++) {
				plain[payload.length + i - 1] = (byte)i;
			}
			plain[plain.length - 1] = (byte)padLength;
			byte[] iv = ByteUtility.random16Bytes();
			byte[] encrypted = new AES_CBC_128().encrypt(iv, confidentialityKey, plain);
			payload = Arrays.copyOf(iv, 16 + encrypted.length);
			System.arraycopy(encrypted, 0, payload, 16, encrypted.length);
		}
		boolean isAuthenticated = isActive && cipherSuite.getIntegrityAlgorithm() != CipherSuite.INTEGRITY_ALGORITHM_NONE;
		// The integrity pad (FFh) makes auth format through next header a multiple of 4 bytes.
		int padLength = (2 - payload.length) & 3;
		byte[] bytes = new byte[12 + payload.length + (isAuthenticated ? padLength + 2 : 0)];
		bytes[0] = 0x06;
		bytes[1] = isAuthenticated ? (byte)(payloadType | 0x40) : payloadType;
		if (isActive) {
			System.arraycopy(sessionID, 0, bytes, 2, 4);
			ByteUtility.intTo4Bytes(bytes, 6, ++sessionSeq);
		}
		ByteUtility.intTo2Bytes(bytes, 10, payload.length);
		System.arraycopy(payload, 0, bytes, 12, payload.length);
		if (!isAuthenticated) return bytes;
		Arrays.fill(bytes, 12 + payload.length, bytes.length - 2, (byte)0xFF);
		bytes[bytes.length - 2] = (byte)padLength;
		bytes[bytes.length - 1] = 0x07;
		byte[] authCode = integrityAlgorithm.code(integrityKey, bytes);
		byte[] frame = Arrays.copyOf(bytes, bytes.length + authCode.length);
		System.arraycopy(authCode, 0, frame, bytes.length, authCode.length);
		return frame;
	}

	/**
	 * Payload of a received datagram (RMCP header included), decrypted when its payload type says
	 * so. Null when the datagram is too short or its length points past the end. The AuthCode is
	 * not checked.
	 */
	byte[] unwrap(byte[] result) {
		if (result == null || result.length < 16) return null;
		int length = (result[14] & 0xFF) | (result[15] & 0xFF) << 8;
		if (length > result.length - 16) return null;
		byte[] payload = Arrays.copyOfRange(result, 16, 16 + length);
		if ((result[5] & 0x80) != 0) {
			byte[] plain = new AES_CBC_128().decrypt(Arrays.copyOf(payload, 16), confidentialityKey,
					Arrays.copyOfRange(payload, 16, length));
			payload = Arrays.copyOf(plain, plain.length - 1 - (plain[plain.length - 1] & 0xFF));
		}
		return payload;
	}
}
