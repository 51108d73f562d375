package com.velvera.ipmi.cmtest;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/**
 * The test servers through a real socket against the BMC stand-in: one request line per connection.
 */
public class CMServerTest {

	static final String IP = System.getProperty("bmc.ip");

	/** Starts the server's main on a free port; returns the port. */
	static int start(final boolean peppercon) throws Exception {
		ServerSocket s = new ServerSocket(0);
		final String[] args = {String.valueOf(s.getLocalPort())};
		s.close();
		Thread t = new Thread(() -> {
			try {
				if (peppercon)
					CMServerP.main(args);
				else
					CMServer.main(args);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		t.setDaemon(true);
		t.start();
		Thread.sleep(500);
		return Integer.parseInt(args[0]);
	}

	static String send(int port, String line) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write((line + "\n").getBytes());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			for (int c; (c = in.read()) != -1;)
				reply.write(c);
			return reply.toString();
		}
	}

	@Test
	public void loginSolAndParameterError() throws Exception {
		int port = start(false);
		assertEquals("0", send(port, IP + ",1"));
		assertEquals("0", send(port, IP + ",2"));
		assertEquals("1", send(port, IP));
		assertEquals("", send(port, IP + ",x"));   // the service throws; the connection is closed
		assertEquals("0", send(port, IP + ",1"));
	}

	/** Sys Temp, version, ACPI, then a flash of a file outside the working directory. */
	@Test
	public void peppercon() throws Exception {
		int port = start(true);
		assertEquals("0", send(port, IP + ",1"));
		assertEquals("0", send(port, IP + ",4"));
		assertEquals("0", send(port, IP + ",6"));
		assertEquals("1", send(port, IP));
		byte[] image = new byte[2000];
		System.arraycopy("020305".getBytes(), 0, image, 31, 6);
		image[45] = 1;
		image[46] = 44;
		System.arraycopy("test image".getBytes(), 0, image, 47, 10);
		System.arraycopy("peppercon".getBytes(), 0, image, 111, 9);
		java.io.File file = java.io.File.createTempFile("firmware", ".img");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), image);
		assertEquals("0", send(port, IP + ",9," + file.getPath()));
		assertTrue(send(port, IP + ",5").startsWith("Firmware Version: 2.3.5  build 300\nFirmware Tag: test image\n"));
	}
}
