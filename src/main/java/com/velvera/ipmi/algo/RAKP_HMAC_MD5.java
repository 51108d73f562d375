package com.velvera.ipmi.algo;

/**
 * Authentication algorithm 02h: RAKP-HMAC-MD5, 16-byte codes and ICV.
 */
public class RAKP_HMAC_MD5 extends RAKPAlgorithm {

	public RAKP_HMAC_MD5() {
		super("HmacMD5", 16);
	}
}
