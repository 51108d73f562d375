/*
 * Keeps proxy settings and drives a proxy over a UDPSocket with short comma-separated text
 * commands, judging success by whether sock.result, read after each send, decodes to "0".
 */
package com.velvera.ipmi;

public class ProxyConfig {
	public boolean isProxyEnabled = false;
	public String proxyIP = "";
	public int proxyPort = 0;
	

	public void testSetting(){
		isProxyEnabled = true;
		proxyIP = "proxy.example";
		proxyPort = 6666;
	}
	

	public boolean startProxy(UDPSocket sock, IPMIInterfaceConfig config){
		// 623 is the standard RMCP port. Success only when sock.result reads exactly "0".
		String cmd = "1,"+config.getIp() + "," + 623;
		sock.sendPacket(cmd.getBytes());
		if(new String(sock.result).equals("0")){
			return true;
		}
		return false;
	}
	
	public boolean stopProxy(UDPSocket sock){
		String cmd = "0";
		// A failed send returns false before sock.result is read.
		if(!sock.sendPacket(cmd.getBytes())) return false;
		if(new String(sock.result).equals("0")){
			return true;
		}
		return false;
	}

	public void giveMeZero(UDPSocket sock){
		String cmd = "5";
		// Only command "5" is handed to dropPacket, and no reply is checked.
		sock.dropPacket(cmd.getBytes());
	}
	
    public static void main(String[] args) {
    }
}
