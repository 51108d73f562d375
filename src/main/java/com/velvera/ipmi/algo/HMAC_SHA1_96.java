package com.velvera.ipmi.algo;

import java.util.Arrays;

/**
 * Integrity algorithm 01h: HMAC-SHA1 keyed with K1, cut to 96 bits (12 bytes).
 */
public class HMAC_SHA1_96 extends HMAC_SHA1_128 {

	public byte[] code(byte[] key, byte[] plainText) {
		return Arrays.copyOf(super.code(key, plainText), 12);
	}
}
