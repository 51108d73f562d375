/*
 * Checked exception whose message tells why a BMC request failed.
 */
package com.velvera.ipmi;

public class IPMIException extends Exception {

	public IPMIException(String message) {
		super(message);
	}
}
