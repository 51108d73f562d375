package com.velvera.ipmi;

import java.util.Observable;
import java.util.Observer;

/**
 * An IPMIInterface over the LAN (RMCP or RMCP+). It observes its UDP socket while listening and
 * passes SOL packets on to its own observers.
 */
public abstract class IPMINetworkInterface extends Observable implements IPMIInterface, Observer {

	public abstract void startListen();

	public abstract void stopListen();

	public abstract void stopProxy();
}
