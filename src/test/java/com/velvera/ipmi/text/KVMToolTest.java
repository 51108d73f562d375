/*
 * Checks that the console words start the viewer jar that matches each device's family, that they
 * refuse other families, and that the vmw word works inside the interactive shell. startViewer
 * deletes the viewer's log, runs the word through the shared SuperBladeToolTest, and then polls
 * the log until it holds a complete line. shell swaps System.in for scripted lines that end in
 * quit and restores it afterwards. The tests set tool.ip, and one sets tool.user, before each run,
 * so these fields carry over between calls within a test.
 */
package com.velvera.ipmi.text;

import static org.junit.Assert.*;

import com.fennolio.iusb.IUSBRedirSession;
import com.fennolio.iusb.SMCVMManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The KVM console words and, in the shell, the virtual-media plug-in, against the BMC stand-ins
 * (run under a display: the viewers need one).
 */
public class KVMToolTest {

	/**
	 * Three BMC addresses of different families and one chassis manager, each read from system
	 * properties.
	 */
	static final String BMC = System.getProperty("bmc.ip"), BMC2 = System.getProperty("bmc2.ip"),
			BMC3 = System.getProperty("bmc3.ip"), CMM = System.getProperty("cmm.ip");

	SuperBladeToolTest tool = new SuperBladeToolTest();

	/** Runs the words on the BMC and gives what the viewer stand-in <viewer>.jar wrote to its log. */
	String startViewer(String viewer, String expected, String ip, String... words) throws Exception {
		// The log sits in the working directory and is named after the jar; deleting it first
		// keeps an earlier run's text from ending the wait.
		File log = new File(viewer + ".log");
		log.delete();
		tool.ip = ip;
		// tool.user is passed as the password as well, so the viewer is started with the same name
		// twice.
		assertEquals(expected, tool.run(tool.user, words));
		assertEquals(0, tool.status);
		// Polls up to 100 times at 100 ms, about ten seconds, because the viewer writes its log
		// only after the word has returned.
		for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).endsWith("\n")); i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(log.toPath()));
	}

	/** Runs the lines in the shell on that BMC. */
	String shell(String ip, String lines) throws Exception {
		InputStream in = System.in;
		// quit is appended so the shell always ends, whatever the given lines do.
		System.setIn(new ByteArrayInputStream((lines + "quit\n").getBytes()));
		try {
			tool.ip = ip;
			return tool.run("ADMIN", "shell");
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void ukvmStartsTheViewerOfTheBMCsFamily() throws Exception {
		// Each family starts its own jar with address, user and password, and the viewer then
		// reaches the device on port 623.
		assertEquals("JViewerSMC.jar started with: " + BMC + " ADMIN ADMIN\nreached " + BMC + ":623\n",
				startViewer("JViewerSMC", "Starting JViewer Process...Done\nPlease wait for JViewer window\n", BMC, "ukvm"));
		assertEquals("ATENKVM.jar started with: " + BMC2 + " ADMIN ADMIN\nreached " + BMC2 + ":623\n",
				startViewer("ATENKVM", "Starting KVM Process...Done\nPlease wait for KVM window\n", BMC2, "ukvm"));
		assertEquals("PepperconKVM.jar started with: " + CMM + " ADMIN ADMIN\nreached " + CMM + ":623\n",
				startViewer("PepperconKVM", "Starting KVM Process...Done\nPlease wait for KVM window\n", CMM, "ukvm"));
	}

	/** A GUID of no family that UKVMCommand lists runs no viewer and ends with 0x95, no usable KVM. */
	@Test
	public void ukvmStartsNothingForAnUnknownFamily() throws Exception {
		tool.ip = BMC3;
		assertEquals("Unknown KVM type\n", tool.run("ADMIN", "ukvm"));
		assertEquals(0x95, tool.status);
	}

	@Test
	public void kvmwStartsTheViewerWithTheGivenUser() throws Exception {
		tool.user = "oper";
		assertEquals("JViewerSMC.jar started with: " + BMC + " oper oper\nreached " + BMC + ":623\n",
				startViewer("JViewerSMC", "Starting JViewer Process...Done\nPlease wait for JViewer window\n", BMC, "kvmw"));
	}

	@Test
	public void kvmWordsAndVmwRefuseOtherFamilies() throws Exception {
		tool.ip = BMC;
		// kvm and kvmwa are refused on BMC's family with status 153, while kvmw, which BMC
		// accepts, is refused on BMC2.
		assertEquals("This function is unavailable for this device.\n", tool.run("ADMIN", "kvm"));
		assertEquals(153, tool.status);
		assertEquals("This function is unavailable for this device.\n", tool.run("ADMIN", "kvmwa"));
		tool.ip = BMC2;
		assertEquals("This function is unavailable for this device.\n", tool.run("ADMIN", "kvmw"));
		// Inside the shell the refusal follows the prompt and has no final period.
		assertTrue(shell(BMC2, "vmw status\n").contains("> This function is unavailable for this device\n"));
	}

	@Test
	public void vmwRedirectsAnImageInTheShellOnly() throws Exception {
		Parser parser = new Parser();
		// The one-shot parser does not know vmw, so the word is usable only inside the shell.
		assertNull(parser.parse(parser.argumentRoot, new String[] {"vmw", "status"}));
		File image = File.createTempFile("image", ".iso");
		image.deleteOnExit();
		// 100 × 1024 zero bytes, which the status later shows as 100KB.
		Files.write(image.toPath(), new byte[100 * 1024]);
		assertTrue(shell(BMC, "vmw iso " + image + "\n").contains("Connecting ...Done\n"));
		// The manager singleton still holds the session for this host after the shell has quit, so
		// its read count can be polled.
		IUSBRedirSession session = SMCVMManager.getInstance().hosts.get(BMC);
		// the BMC stand-in reads the whole image
		for (int i = 0; i < 50 && session.getCDROMReadBytes() < 100; i++)
			Thread.sleep(100);
		// The script checks status while connected, stops the ISO, checks again, and ends with vmw
		// st and a tab, which prints the completions.
		String out = shell(BMC, "vmw status\nvmw stopISO\nvmw status\nvmw st\t\n");
		assertTrue(out, out.contains("Target Drive : Virtual CD\nRead Bytes   : 100KB\nStatus       : Connected\n"
				+ "Connected to : " + image + "\n"));
		assertTrue(out, out.contains("Disconnecting ...Done\n"));
		assertTrue(out, out.contains("Target Drive : Virtual CD\nRead Bytes   : n/a\nStatus       : Not Connected\n"));
		// tab completion
		assertTrue(out, out.contains("> stopFloppy stopUsbkey stopCD stopISO status\n"));
	}

	@Test
	public void vmwRefusesAMissingImage() throws Exception {
		String out = shell(BMC, "vmw iso /no/such/image.iso\nvmw status\n");
		// For a path that does not exist, Connecting is followed directly by the next prompt with
		// no Done, and status shows nothing connected.
		assertTrue(out, out.contains("Connecting ..." + BMC + "> "));
		assertTrue(out, out.contains("Target Drive : Virtual CD\nRead Bytes   : n/a\nStatus       : Not Connected\n"));
	}
}
