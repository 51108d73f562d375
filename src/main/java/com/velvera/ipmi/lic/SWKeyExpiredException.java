package com.velvera.ipmi.lic;

/**
 * The node product key that a licence check found has expired.
 */
public class SWKeyExpiredException extends Exception {

	public SWKeyExpiredException(String message) {
		super(message);
	}
}
