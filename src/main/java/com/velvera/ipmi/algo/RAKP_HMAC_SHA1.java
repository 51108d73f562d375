package com.velvera.ipmi.algo;

/**
 * Authentication algorithm 01h: RAKP-HMAC-SHA1, 20-byte codes, 12-byte ICV.
 */
public class RAKP_HMAC_SHA1 extends RAKPAlgorithm {

	public RAKP_HMAC_SHA1() {
		super("HmacSHA1", 12);
	}
}
