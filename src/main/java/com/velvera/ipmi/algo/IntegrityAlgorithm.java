package com.velvera.ipmi.algo;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Integrity algorithm of an RMCP+ session: computes the AuthCode of the session trailer.
 */
public abstract class IntegrityAlgorithm {

	public abstract byte[] code(byte[] key, byte[] plainText);

	/**
	 * HMAC of plainText under key with the named javax.crypto algorithm ("HmacSHA1", "HmacMD5").
	 */
	static byte[] hmac(String algorithm, byte[] key, byte[] plainText) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(plainText);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
