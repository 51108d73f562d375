package EvriVex;

/**
 * The BMC a panel connects to: its address, the user and password, and the user's highest
 * privilege (MaxLevel[0]: 2 user, 3 operator, 4 administrator).
 */
public class CSession {
	public String SIP;
	public String userID;
	public char[] UserPassword;
	public byte[] MaxLevel;
}
