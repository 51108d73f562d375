package com.velvera.ipmi.cmtest;

import static org.junit.Assert.*;

import com.velvera.ipmi.sdreditor.Processor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.FutureTask;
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

	/** A firmware image the stand-in flashes: version 2.3.5 build 300 with the tag. */
	static File firmware(String tag) throws Exception {
		byte[] image = new byte[2000];
		System.arraycopy("020305".getBytes(), 0, image, 31, 6);
		image[45] = 1;
		image[46] = 44;
		System.arraycopy(tag.getBytes(), 0, image, 47, tag.length());
		System.arraycopy("peppercon".getBytes(), 0, image, 111, 9);
		File file = File.createTempFile("firmware", ".img");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), image);
		return file;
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
		assertEquals("0", send(port, IP + ",9," + firmware("test image").getPath()));
		assertTrue(send(port, IP + ",5").startsWith("Firmware Version: 2.3.5  build 300\nFirmware Tag: test image\n"));
	}

	/** Sys Temp at 0.5 degrees C a count (M 5, R exp -1): its raw 34 is 17 C, under the 30 C asked. */
	@Test
	public void sysTempIsJudgedInDegrees() throws Exception {
		Processor p = new Processor(IP);
		assertTrue(p.getSession() && p.getAuthentication("ADMIN", "ADMIN") && p.getSDRInfo());
		p.getSDRRecord();
		List<byte[]> records = p.getRawData();
		try {
			assertTrue(p.clearSDR());
			for (byte[] record : records) {
				byte[] copy = record.clone();
				if (copy[3] == 1 && copy[7] == 1) {   // full sensor record of sensor 01h, Sys Temp
					copy[24] = 5;
					copy[29] = (byte) 0xF0;
				}
				assertTrue(p.addSDR(copy));
			}
			assertEquals("4", send(start(true), IP + ",4"));
		} finally {
			assertTrue(p.clearSDR());
			for (byte[] record : records)
				assertTrue(p.addSDR(record));
			p.closeSession();
		}
		assertEquals("0", send(start(true), IP + ",4"));
	}

	/** A second flash started while the first waits: the first one's image is never applied. */
	@Test
	public void flashOverriddenBeforeItsFinalizeFails() throws Exception {
		final int port = start(true);
		final File first = firmware("first");
		FutureTask<String> flash = new FutureTask<>(() -> send(port, IP + ",9," + first.getPath()));
		new Thread(flash).start();
		Thread.sleep(5000);
		assertEquals("0", send(port, IP + ",9," + firmware("second").getPath()));
		assertEquals("4", flash.get());
		assertTrue(send(port, IP + ",5").contains("Firmware Tag: second\n"));
	}
}
