/*
 * Mutable bean of connection settings with defaults for every field except the host address and
 * the proxy, which start null; the setters store values as given, without checks.
 */
package com.velvera.ipmi;

/**
 * Settings of one BMC connection. Timeout is in seconds; retry is the number of sends per
 * exchange.
 */
public class IPMIInterfaceConfig {

	private String ip;
	/**
	 * 623 is the standard RMCP UDP port; there is no setter, so every config uses it.
	 */
	private int port = 623;
	private String userName = "";
	private String password = "";
	/**
	 * Privilege level 4 is Administrator in IPMI.
	 */
	private byte privilege = 4;
	/**
	 * Cipher suite 3 is RMCP+ with HMAC-SHA1 authentication, HMAC-SHA1-96 integrity and
	 * AES-CBC-128 confidentiality.
	 */
	private byte cipherSuiteID = 3;
	private int retry = 2;
	private int timeout = 5;
	private ProxyConfig proxyConfig;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }

	public int getPort() { return port; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public byte getPrivilege() { return privilege; }
	public void setPrivilege(byte privilege) { this.privilege = privilege; }

	public byte getCipherSuiteID() { return cipherSuiteID; }
	public void setCipherSuiteID(byte cipherSuiteID) { this.cipherSuiteID = cipherSuiteID; }

	public int getRetry() { return retry; }
	public void setRetry(int retry) { this.retry = retry; }

	public int getTimeout() { return timeout; }
	public void setTimeout(int timeout) { this.timeout = timeout; }

	public ProxyConfig getProxyConfig() { return proxyConfig; }
	public void setProxyConfig(ProxyConfig proxyConfig) { this.proxyConfig = proxyConfig; }
}
