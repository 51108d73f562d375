package com.velvera.ipmi.algo;

/**
 * Integrity algorithm 02h: HMAC-MD5 (16 bytes) keyed with the user's 20-byte password.
 */
public class HMAC_MD5_128 extends IntegrityAlgorithm {

	public byte[] code(byte[] key, byte[] plainText) {
		return hmac("HmacMD5", key, plainText);
	}
}
