package com.velvera.ipmi;

// placeholder: being written (RMCP+ transport)
public abstract class RMCPPlus extends IPMINetworkInterface {
	RMCPPlusSession rmcpPlusSession;
	public RMCPPlusSession getRmcpPlusSession() { return rmcpPlusSession; }
	public static class RMCPPlusSession { public byte[] sessionID = new byte[4]; public CipherSuite cipherSuite; }
}
