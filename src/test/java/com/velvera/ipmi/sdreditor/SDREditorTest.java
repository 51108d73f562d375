package com.velvera.ipmi.sdreditor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The SDR editor's command-line update and login, as SDREditor.main runs them, against the BMC stand-in. */
public class SDREditorTest {

	static final String IP = System.getProperty("bmc.ip");

	/** Runs SDREditor.main with the arguments and returns what it printed. */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			SDREditor.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	static String update(File file) {
		return run("-ip", IP, "-u", "ADMIN", "-p", "ADMIN", "-f", file.getPath());
	}

	/** The full-sensor rows the editor's table shows; the raw records are left in the processor. */
	static Object[][] rows(Processor p) {
		assertTrue(p.getSession());
		assertTrue(p.getAuthentication("ADMIN", "ADMIN"));
		assertTrue(p.getSDRInfo());
		Object[][] rows = p.getSDRRecord();
		p.closeSession();
		return rows;
	}

	/** A file in the editor's format: the count, then each record as 64 unsigned values. */
	static File file(List<byte[]> records) throws Exception {
		File file = File.createTempFile("sdr", ".txt");
		file.deleteOnExit();
		PrintWriter writer = new PrintWriter(file);
		writer.println(records.size());
		for (byte[] record : records) {
			for (int i = 0; i < 64; i++) {
				writer.print((record[i] & 0xFF) + (i < 63 ? ";" : "\n"));
			}
		}
		writer.close();
		return file;
	}

	@Test
	public void updateReplacesTheRepositoryWithTheFile() throws Exception {
		Processor p = new Processor(IP);
		Object[][] before = rows(p);
		File all = file(p.getRawData());
		try {
			assertTrue(update(file(p.getRawData().subList(0, 2))).contains("The SDR was loaded Successful!"));
			Object[][] after = rows(new Processor(IP));
			assertEquals(2, after.length);
			assertEquals(before[1][0], after[1][0]);
		} finally {
			assertTrue(update(all).contains("The SDR was loaded Successful!"));
		}
		assertArrayEquals(before, rows(new Processor(IP)));
	}

	@Test
	public void malformedFileStopsBeforeTheRepositoryIsCleared() throws Exception {
		int count = rows(new Processor(IP)).length;
		File bad = file(List.of());
		Files.writeString(bad.toPath(), "1\n1;0;81;1;x\n");
		// updateSDR ends the program with System.exit here, so it runs in its own JVM
		Process editor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SDREditor.class.getName(), "-ip", IP, "-u", "ADMIN", "-p",
				"ADMIN", "-f", bad.getPath()).redirectErrorStream(true).start();
		String out = new String(editor.getInputStream().readAllBytes());
		assertEquals(0, editor.waitFor());
		assertTrue(out, out.endsWith("Can not open the file:" + bad.getPath() + "\n"));
		assertEquals(count, rows(new Processor(IP)).length);
	}

	@Test
	public void failedLoginsAreTold() {
		assertTrue(run("-ip", IP, "-u", "ADMIN", "-p", "wrong", "-f", "none").contains("Incorrect password!"));
		assertTrue(run("-ip", IP, "-u", "nobody", "-p", "ADMIN", "-f", "none").contains("Username is not valid!"));
	}
}
