package com.velvera.ipmi.algo;

/**
 * Integrity algorithm 00h: no AuthCode.
 */
public class Integrity_NONE extends IntegrityAlgorithm {

	public byte[] code(byte[] key, byte[] plainText) {
		return new byte[0];
	}
}
