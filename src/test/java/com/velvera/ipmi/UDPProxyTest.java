/*
 * Starts a UDPProxy on a local port and points a ProxyConfig at it. The first test runs a whole
 * session through the proxy and reads the device ID. The second calls startProxy directly with a
 * BMC name that cannot resolve and expects false, with no client recorded in the proxy's
 * clientIPToSocket map. Each test starts its proxy on its own port, since neither proxy is
 * stopped.
 */
package com.velvera.ipmi;

import static org.junit.Assert.*;

import org.junit.Test;

/** The UDP proxy relays a client's session to the BMC named in the client's "1,<ip>,<port>" request. */
public class UDPProxyTest {

	@Test
	public void relaysASessionToTheBMC() {
		assertTrue(new UDPProxy(6667).start());
		ProxyConfig proxyConfig = new ProxyConfig();
		proxyConfig.isProxyEnabled = true;
		proxyConfig.proxyIP = "127.0.0.1";
		proxyConfig.proxyPort = 6667;
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		config.setProxyConfig(proxyConfig);
		IPMIGlobalCommand command = new IPMIGlobalCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
		assertEquals(0x20, command.getDevice().deviceID);
		assertTrue(sessionController.closeSession());
	}

	@Test
	public void aBMCNameThatDoesNotResolveIsRefused() throws Exception {
		UDPProxy proxy = new UDPProxy(6668);
		assertTrue(proxy.start());
		ProxyConfig proxyConfig = new ProxyConfig();
		proxyConfig.isProxyEnabled = true;
		proxyConfig.proxyIP = "127.0.0.1";
		proxyConfig.proxyPort = 6668;
		UDPSocket socket = new UDPSocket("127.0.0.1", 623, 1, 1);
		socket.setProxyConfig(proxyConfig);
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("no-such-bmc.invalid");
		// The name ends in .invalid, so lookup must fail and the request is refused.
		assertFalse(proxyConfig.startProxy(socket, config));
		// An empty map shows that the refused request left no client-to-socket mapping behind.
		assertTrue(proxy.clientIPToSocket.isEmpty());
		socket.closeSocket();
	}
}
