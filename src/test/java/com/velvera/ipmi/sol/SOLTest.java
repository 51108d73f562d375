package com.velvera.ipmi.sol;

import static org.junit.Assert.*;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.SOLSessionController;
import com.velvera.ipmi.UDPSocket;
import com.velvera.ipmi.group.CommandForStartSOL;
import com.velvera.ipmi.group.Host;
import com.velvera.ipmi.group.HostManager;
import com.velvera.ipmi.group.Result;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import javax.swing.JTextArea;
import org.junit.Test;

/**
 * SOL against the BMC stand-in, whose host end echoes every character it is sent.
 */
public class SOLTest {

	static final String IP = System.getProperty("bmc.ip");

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Keys go out one packet at a time; the ack releases the next before any resend is due. */
	@Test
	public void typedKeysComeBack() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		SOLSessionController controller = new SOLSessionController();
		IPMINetworkInterface ifc = controller.startup(config);
		assertTrue(controller.isSOLActivated);
		StringBuffer screen = new StringBuffer();
		ifc.addObserver(controller);
		ifc.addObserver((o, arg) -> { if (arg instanceof byte[]) screen.append(new String((byte[]) arg)); });
		SOLPacketSender sender = new SOLPacketSender(controller);
		sender.start();
		for (byte key : "SOL\r".getBytes()) {
			sender.storage.put(key);
		}
		waitFor(() -> screen.toString().equals("SOL\r"));
		assertTrue(sender.storage.isGetAllowed);
		sender.interrupt();
		assertTrue(controller.closeSession());
	}

	/** A failed login leaves nothing to close: closeSession reports false. */
	@Test
	public void closeAfterFailedLoginIsFalse() {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName("ADMIN");
		config.setPassword("wrong");
		SOLSessionController controller = new SOLSessionController();
		assertNull(controller.startup(config));
		assertFalse(controller.closeSession());
	}

	/** The group tool's "open SOL window": typed keys show in its terminal; closing it stops SOL. */
	@Test
	public void groupToolOpensSOLWindow() throws Exception {
		HostManager manager = new HostManager();
		manager.addHost("1", new Host(IP, "ADMIN", "ADMIN"));
		Result[] result = new Result[1];
		manager.addObserver((o, arg) -> { if (arg instanceof Result) result[0] = (Result) arg; });
		manager.run(new CommandForStartSOL());
		assertTrue(result[0].booleanResult);
		SOLFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof SOLFrame && f.isVisible()) frame = (SOLFrame) f;
		}
		JTextArea terminal = frame.solPanel.jTerminal;
		try {
			for (char key : "ok\r".toCharArray()) {
				terminal.getKeyListeners()[0].keyTyped(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
			}
			waitFor(() -> terminal.getText().equals("ok"));
		} finally {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
		assertFalse(frame.solPanel.isSOLActivated);
	}

	/**
	 * Stopping the listener while it still handles a console packet, as closeSession does before
	 * it deactivates SOL: the request that follows gets its own reply.
	 */
	@Test
	public void requestAfterStopListenGetsItsReply() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		DatagramSocket bmc = new DatagramSocket(0, local);
		UDPSocket socket = new UDPSocket("127.0.0.1", bmc.getLocalPort(), 2, 1);
		socket.addObserver((o, arg) -> { try { Thread.sleep(500); } catch (InterruptedException e) { } });
		socket.startListen();
		bmc.send(new DatagramPacket("data".getBytes(), 4, local, socket.socket.getLocalPort()));
		Thread.sleep(100);
		socket.stopListen();
		new Thread(() -> {
			try {
				DatagramPacket request = new DatagramPacket(new byte[64], 64);
				bmc.receive(request);
				bmc.send(new DatagramPacket("reply".getBytes(), 5, request.getSocketAddress()));
			} catch (IOException e) {
			}
		}).start();
		assertTrue(socket.sendPacket("request".getBytes()));
		assertEquals("reply", new String(socket.result));
		socket.closeSocket();
		bmc.close();
	}

	/** Closing the socket while the listener runs ends the listener. */
	@Test
	public void closingTheSocketEndsTheListener() throws Exception {
		UDPSocket socket = new UDPSocket("127.0.0.1", 623, 1, 1);
		socket.startListen();
		Thread listener = socket.udpDaemon;
		Thread.sleep(100);
		socket.socket.close();
		listener.join(2000);
		assertFalse(listener.isAlive());
	}
}
