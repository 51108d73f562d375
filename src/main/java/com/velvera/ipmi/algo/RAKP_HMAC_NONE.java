package com.velvera.ipmi.algo;

/**
 * Authentication algorithm 00h: RAKP-none, no key exchange codes.
 */
public class RAKP_HMAC_NONE extends RAKPAlgorithm {

	public RAKP_HMAC_NONE() {
		super(null, 0);
	}
}
