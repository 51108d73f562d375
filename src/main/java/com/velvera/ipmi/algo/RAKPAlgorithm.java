package com.velvera.ipmi.algo;

import java.util.Arrays;

/**
 * Authentication algorithm of an RMCP+ session: the HMAC behind the RAKP key exchange codes,
 * SIK, K1 and K2, and the length of the integrity check value of RAKP message 4.
 */
public abstract class RAKPAlgorithm {

	/** javax.crypto name of the HMAC, null for RAKP-none */
	String macName;
	int icvLength;

	RAKPAlgorithm(String macName, int icvLength) {
		this.macName = macName;
		this.icvLength = icvLength;
	}

	/**
	 * HMAC of data under key; empty for RAKP-none.
	 */
	public byte[] code(byte[] key, byte[] data) {
		return macName == null ? new byte[0] : IntegrityAlgorithm.hmac(macName, key, data);
	}

	/**
	 * Integrity check value of RAKP message 4: the HMAC cut to its ICV length.
	 */
	public byte[] icv(byte[] key, byte[] data) {
		return Arrays.copyOf(code(key, data), icvLength);
	}
}
