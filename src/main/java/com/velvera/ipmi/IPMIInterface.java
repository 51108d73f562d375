package com.velvera.ipmi;

public abstract interface IPMIInterface {
	/**
	 * Initializes the interface with the given configuration.
	 * @param arg
	 */
	public abstract void initialize(IPMIInterfaceConfig arg);
	/**
	 * Sends a message and returns the response.
	 * @param message
	 * @return
	 */
	public abstract IPMIMessage send(IIPMIMessage message);
	/**
	 * Sends a message without waiting for a response.
	 * @param message
	 */
	public abstract void drop(IIPMIMessage message);

}
