package nn.pp.drvredir;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The drive redirection applet, hosted by its example, against the BMC stand-in and its
 * drive-redirection server, which reads every sector of a connected drive.
 */
public class DriveRedirectionTest {

	static final String IP = System.getProperty("bmc.ip");

	Frame frame;
	DriveRedirectionApplet applet;
	File image;

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The visible button with this text in a window of this class. */
	static AbstractButton button(Class<?> windowClass, String text) throws InterruptedException {
		AbstractButton[] found = new AbstractButton[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (windowClass.isInstance(w) && w.isVisible()) found[0] = find(w, text);
			}
			return found[0] != null;
		});
		return found[0];
	}

	static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			AbstractButton b = child instanceof Container ? find((Container) child, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	void start(String password) throws Exception {
		DriveRedirectionAppletExample.main(new String[] { "ip=" + IP, "id=ADMIN", "password=" + password });
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f.getComponent(0) instanceof DriveRedirectionApplet) frame = f;
		}
		applet = (DriveRedirectionApplet) frame.getComponent(0);
	}

	/** Connect on the drive, the image chosen in the drive selection dialog. */
	void connect(int drive) throws Exception {
		DrvRedirSettingsPanel panel = applet.drvRedirPanel.settingsPanels[drive];
		SwingUtilities.invokeLater(() -> panel.connectButton.doClick());
		AbstractButton ok = button(DriveSelectionDialog.class, "OK");
		SwingUtilities.invokeAndWait(() -> {
			((DriveSelectionDialog) SwingUtilities.getWindowAncestor(ok)).driveField.setText(image.getPath());
			ok.doClick();
		});
	}

	String log(int drive) {
		return applet.drvRedirPanel.logpanes[drive].getText();
	}

	/** Stop Drive N and Connect as Refresh (the status poll) leaves them, for drives 1 and 2. */
	void assertButtons(String expected) throws Exception {
		String[] buttons = new String[1];
		for (int i = 0; i < 20 && !expected.equals(buttons[0]); i++) {
			SwingUtilities.invokeAndWait(() -> {
				applet.jRefreshButton.doClick();
				buttons[0] = applet.jStopDrive1Button.isEnabled() + " " + applet.drvRedirPanel.isDriveConnectButtonEnabled(0)
						+ ", " + applet.jStopDrive2Button.isEnabled() + " " + applet.drvRedirPanel.isDriveConnectButtonEnabled(1);
			});
		}
		assertEquals(expected, buttons[0]);
	}

	@Before
	public void makeImage() throws Exception {
		image = File.createTempFile("drive", ".img");
		try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
			f.setLength(200 * 512);
		}
	}

	@After
	public void close() {
		if (frame != null) frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		image.delete();
	}

	/** Drive 1 is served until Stop Drive 1 closes its session on the BMC. */
	@Test
	public void connectServeStop() throws Exception {
		start("ADMIN");
		assertButtons("false true, false true");
		connect(0);
		// the server reads all 200 sectors, 64 at a time
		waitFor(() -> log(0).contains("Read: 8 sectors from 192"));
		assertButtons("true false, false true");
		SwingUtilities.invokeLater(() -> applet.jStopDrive1Button.doClick());
		button(javax.swing.JDialog.class, "Yes").doClick();
		waitFor(() -> log(0).endsWith("Drive 1 redirection stopped by the BMC.\nDrive redirection ended unexpectedly.\n"));
		assertButtons("false true, false true");
		assertFalse(applet.drvRedirPanel.isDriveDisonnectButtonEnabled(0));
	}

	/** Each drive's buttons follow its own status; Disconnect ends the redirection on the BMC too. */
	@Test
	public void statusPollForBothDrives() throws Exception {
		start("ADMIN");
		connect(1);
		waitFor(() -> log(1).contains("Read: 8 sectors from 192"));
		assertButtons("false true, true false");
		SwingUtilities.invokeAndWait(() -> applet.drvRedirPanel.settingsPanels[1].disconnectButton.doClick());
		waitFor(() -> log(1).endsWith("Connection closed.\n"));
		assertButtons("false true, false true");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start("wrong");
		connect(0);
		waitFor(() -> log(0).endsWith("Login failed: wrong user name or password.\n"));
		assertTrue(applet.drvRedirPanel.isDriveConnectButtonEnabled(0));
		assertFalse(applet.drvRedirPanel.isDriveDisonnectButtonEnabled(0));
	}
}
