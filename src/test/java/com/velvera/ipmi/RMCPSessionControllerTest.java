package com.velvera.ipmi;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** IPMI 1.5 sessions and the version probe against the BMC stand-in. */
public class RMCPSessionControllerTest {

	static IPMIInterfaceConfig config(String ip, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName("ADMIN");
		config.setPassword(password);
		config.setTimeout(1);
		return config;
	}

	@Test
	public void loginReadsDeviceInfoAndLogsOut() {
		RMCPSessionController controller = new RMCPSessionController();
		IPMIGlobalCommand command = new IPMIGlobalCommand(controller.startup(config(System.getProperty("bmc.ip"), "ADMIN")));
		DeviceInfo deviceInfo = command.getDevice();
		assertEquals(0x20, deviceInfo.deviceID);
		assertEquals(0x02, deviceInfo.IPMIVersion);
		assertTrue(controller.closeSession());
	}

	@Test
	public void wrongPasswordGivesNoSession() {
		assertNull(new RMCPSessionController().startup(config(System.getProperty("bmc.ip"), "wrong")));
	}

	@Test
	public void versionProbePicksTheController() {
		assertEquals(IPMIVersion.RMCP_PLUS, IPMIVersion.checkIPMIVersion(config(System.getProperty("bmc.ip"), "ADMIN")));
		// nothing listens on 127.0.0.9: no answer, no controller
		assertNull(IPMIVersion.getSessionController(config("127.0.0.9", "ADMIN")));
	}

	@Test
	public void unknownHostGivesNoController() {
		assertNull(IPMIVersion.getSessionController(config("nosuchhost.invalid", "ADMIN")));
		RMCPSessionController controller = new RMCPSessionController();
		assertNull(controller.startup(config("nosuchhost.invalid", "ADMIN")));
		assertFalse(controller.closeSession());
	}

	/** The ASF header read back by fromRaw is the one raw() wrote: type at byte 4, tag at 5. */
	@Test
	public void asfHeaderRoundTrip() {
		ASFMessage ping = new ASFMessage();
		ping.messageTag = 0x05;
		ASFMessage parsed = ASFMessage.fromRaw(Arrays.copyOf(ping.raw(), 24));
		assertEquals((byte) 0x80, parsed.messageType);
		assertEquals(0x05, parsed.messageTag);
		assertArrayEquals(ping.raw(), parsed.raw());
	}

	/** An IPMI 1.5 SOL datagram with a pad byte after its payload: the pad is no screen data. */
	@Test
	public void solPadByteIsNoScreenData() {
		RMCP rmcp = new RMCP();
		rmcp.initialize(config("127.0.0.9", "ADMIN"));
		List<Object> seen = new ArrayList<Object>();
		rmcp.addObserver((o, arg) -> seen.add(arg));
		// RMCP header, auth type 82h, sequence, session ID, length 7: SOL header (sequence 1) and "abc", pad 00
		byte[] datagram = {0x06, 0x00, (byte) 0xFF, 0x07, (byte) 0x82, 0, 0, 0, 0, 0, 0, 0, 0, 7,
				1, 0, 0, 0, 'a', 'b', 'c', 0};
		rmcp.update(null, datagram);
		rmcp.closeSocket();
		assertEquals(1, seen.size());
		assertEquals("abc", new String((byte[]) seen.get(0)));
	}

	/** A request whose reply is lost is sent again, and so is every later request on the same socket. */
	@Test
	public void everyRequestGetsTheConfiguredRetries() throws Exception {
		DatagramSocket bmc = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		bmc.setSoTimeout(500);
		UDPSocket socket = new UDPSocket("127.0.0.1", bmc.getLocalPort(), 1, 2);
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		for (int request = 0; request < 2; request++) {
			assertFalse(socket.sendPacket("request".getBytes()));
			int sent = 0;
			try {
				while (true) {
					bmc.receive(packet);
					sent++;
				}
			} catch (SocketTimeoutException e) {
			}
			assertEquals(2, sent);
		}
		socket.closeSocket();
		bmc.close();
	}
}
