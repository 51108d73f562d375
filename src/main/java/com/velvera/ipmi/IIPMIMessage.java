package com.velvera.ipmi;

/**
 * A message that an IPMIInterface can frame and send: IPMIMessage or SOLMessage.
 */
public interface IIPMIMessage {
	public byte[] raw();
}
