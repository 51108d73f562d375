package com.velvera.ipmi.algo;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Confidentiality algorithm 01h: AES-128 in CBC mode without padding; the input length must be
 * a multiple of 16 (RMCPPlus adds the IPMI confidentiality pad itself).
 */
public class AES_CBC_128 {

	public byte[] encrypt(byte[] iv, byte[] key, byte[] input) {
		return crypt(Cipher.ENCRYPT_MODE, iv, key, input);
	}

	public byte[] decrypt(byte[] iv, byte[] key, byte[] input) {
		return crypt(Cipher.DECRYPT_MODE, iv, key, input);
	}

	byte[] crypt(int mode, byte[] iv, byte[] key, byte[] input) {
		try {
			Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
			aes.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
			return aes.doFinal(input);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
