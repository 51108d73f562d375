package com.velvera.ipmi.algo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Integrity algorithm 03h: MD5(key, data, key), the key being the user's 20-byte password.
 */
public class MD5_128 extends IntegrityAlgorithm {

	public byte[] code(byte[] key, byte[] plainText) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(key);
			md5.update(plainText);
			return md5.digest(key);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
