/*
 * Runs the console window, its device controller and several panels end to end against the BMC
 * whose address is in the bmc.ip system property. Most tests build the window through window(),
 * which logs in first; close() disposes the window after each test. Background updates are awaited
 * by polling with waitFor, which then drains the Swing event queue. Labels are found by walking
 * the component tree in order. Tests that change the BMC put the values back in finally blocks.
 * Controller callbacks are captured in a blocking queue, each as a list of the state code followed
 * by its values.
 */
package EvriVex;

import static org.junit.Assert.*;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.lang.L;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The desktop console's window, controllers and panels, joined as EvriVex_2 joins them, against the BMC stand-in. */
public class EvriVex_2Test {

	/**
	 * Read once when the class loads; every config built here targets this address.
	 */
	static final String IP = System.getProperty("bmc.ip");

	/**
	 * JUnit makes a fresh instance for each test, so this holds at most the one window that
	 * window() built.
	 */
	EvriVex_2 window;

	/**
	 * The privilege is not set here; login fills it in, as loginFindsTheHighestPrivilegeOrFails
	 * checks.
	 */
	static IPMIInterfaceConfig config(String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(IP);
		config.setUserName(user);
		config.setPassword(password);
		return config;
	}

	/** The window as main makes it, after the login. */
	EvriVex_2 window() {
		IPMIInterfaceConfig config = config("ADMIN", "ADMIN");
		// The window is built from the same config the login has just filled, so the login must
		// succeed first.
		assertTrue(EvriVex_2.login(config));
		window = new EvriVex_2(config);
		return window;
	}

	@After
	public void close() {
		// Null when the test never called window().
		if (window != null) {
			window.dispose();
		}
	}

	/** Waits until the condition holds, then until the window's update that made it true is done. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 150 times at 100 ms intervals, about 15 seconds, and stops as soon as the
		// condition holds.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// Checking once more makes a timeout fail the test instead of letting it continue.
		assertTrue(condition.getAsBoolean());
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// run, so the rest of the update is applied.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Collects depth-first with each component before its children, so a key label comes before
	 * the value labels laid out after it.
	 */
	static List<Component> components(Container container) {
		List<Component> list = new ArrayList<Component>();
		for (Component c : container.getComponents()) {
			list.add(c);
			if (c instanceof Container) {
				list.addAll(components((Container) c));
			}
		}
		return list;
	}

	/** The value label the information card shows after the key label. */
	JLabel shown(String key) {
		List<Component> all = components(window.infoPanel);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof JLabel && key.equals(((JLabel) all.get(i)).getText())) {
				// This loop has no upper bound. If no label follows the key, get throws
				// IndexOutOfBoundsException, which fails the test.
				for (int j = i + 1; ; j++) {
					if (all.get(j) instanceof JLabel) return (JLabel) all.get(j);
				}
			}
		}
		// Reached when no label's text equals the key exactly.
		throw new AssertionError(key);
	}

	/**
	 * Returns the cells after column 0 of the first row whose first cell equals name; a
	 * three-column table gives a two-element list.
	 */
	static List<Object> row(JTable table, String name) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (name.equals(table.getValueAt(r, 0))) {
				List<Object> row = new ArrayList<Object>();
				for (int c = 1; c < table.getColumnCount(); c++) row.add(table.getValueAt(r, c));
				return row;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void informationCardShowsTheBMC() throws Exception {
		// The card fills asynchronously, so the test first waits until the firmware label is no
		// longer empty.
		window().deviceControl.getSystemInformation();
		waitFor(() -> !shown("Firmware Version").getText().isEmpty());
		assertEquals("01.23.00", shown("Firmware Version").getText());
		assertEquals("01.23.00 (Build 2024/03/01 12:00:00)", shown("Firmware Version").getToolTipText());
		assertEquals("2.1b (Build 2024/03/01)", shown("BIOS Version").getToolTipText());
		assertEquals("X7DBR-8+", shown("Board Model").getText());
		assertEquals("X7DBR-8+", shown("BMC Model").getText());
		assertEquals("2.0", shown("IPMI Revision").getText());
		assertEquals("1.8.0", shown("Redfish version").getText());
		assertEquals("02.0B", shown("CPLD version").getText());
		assertEquals("0C:C4:7A:12:34:56", shown("BMC MAC Address").getText());
		// The key text has a leading space, and shown matches only exact text.
		assertEquals("OFF", shown(" UID State").getText());
		assertEquals("ON", shown("Power State").getText());
	}

	/** As the power panel hands on each confirmed action; the state shown follows the chassis. */
	@Test
	public void powerDownThenUpChangeTheStateShown() throws Exception {
		window().deviceControl.getSystemInformation();
		waitFor(() -> shown("Power State").getText().equals("ON"));
		try {
			// State 4 is the report that carries a power action. The finally block powers the
			// chassis back on even if waiting for OFF fails.
			window.updateState(4, IPMIDevicePowerPanel.ACTION_POWER_DOWN);
			waitFor(() -> shown("Power State").getText().equals("OFF"));
		} finally {
			window.updateState(4, IPMIDevicePowerPanel.ACTION_POWER_ON);
			waitFor(() -> shown("Power State").getText().equals("ON"));
		}
	}

	@Test
	public void powerSupplyTabListsTheSupplies() throws Exception {
		// The tables are read right after load with no waiting, so load is expected to fill them
		// before it returns.
		window().psuPanel.load();
		JTable pmbus = window.psuPanel.pmbusPanel.jTable;
		assertEquals(Arrays.asList("78h", "7Ah"), row(pmbus, "Slave Addr"));
		assertEquals(Arrays.asList("PS920A100000123", "PS920A100000124"), row(pmbus, "PWS Serial"));
		assertEquals(Arrays.asList("70h", "72h"), row(window.psuPanel.fruPanel.jTable, "Slave Addr"));
	}

	@Test
	public void lockoutSettingsAreSavedAndARuleBreakingOneIsNot() throws Exception {
		window().usersControl.loadProfile(false);
		// Waits until the profile has loaded, shown by the load button being enabled again and the
		// duration spinner holding a positive value.
		waitFor(() -> window.loadButton.isEnabled() && (Integer) window.durationSpinner.getValue() > 0);
		int threshold = (Integer) window.thresholdSpinner.getValue();
		try {
			window.thresholdSpinner.setValue(threshold + 1);
			// A true result only means the save was sent; the status label shows when it is done.
			assertTrue(window.saveAdvancedSettings());
			waitFor(() -> window.statusLabel.getText().equals(L.t("user.Saving_Advanced_Settings_done")));
			// Setting the spinner to 0 first makes the reload visible, because the wait ends only
			// when the reloaded value replaces 0.
			window.thresholdSpinner.setValue(0);
			window.usersControl.loadProfile(true);
			waitFor(() -> window.thresholdSpinner.getValue().equals(threshold + 1));

			// A counter one above the duration is expected to be refused at once, with a status
			// text beginning with Not saved.
			window.counterSpinner.setValue((Integer) window.durationSpinner.getValue() + 1);
			assertFalse(window.saveAdvancedSettings());
			assertTrue(window.statusLabel.getText().startsWith("Not saved"));
		} finally {
			// Puts back the threshold and a counter equal to the duration, a pair that save is
			// expected to accept.
			window.thresholdSpinner.setValue(threshold);
			window.counterSpinner.setValue(window.durationSpinner.getValue());
			assertTrue(window.saveAdvancedSettings());
			waitFor(() -> window.statusLabel.getText().equals(L.t("user.Saving_Advanced_Settings_done")));
		}
	}

	@Test
	public void warmResetEndsTheSessionAndSaysSo() throws Exception {
		// After a warm reset the window is expected to set sessionClosed, report the ended session
		// and disable loading.
		window().updateState(4, IPMIDevicePowerPanel.ACTION_WARM_RESET);
		waitFor(() -> window.sessionClosed);
		assertEquals("The BMC was reset: the session to " + IP + " has ended", window.statusLabel.getText());
		assertFalse(window.loadButton.isEnabled());
	}

	@Test
	public void loginFindsTheHighestPrivilegeOrFails() {
		// A wrong password must fail the login.
		assertFalse(EvriVex_2.login(config("ADMIN", "wrong")));
		IPMIInterfaceConfig operator = config("oper", "oper");
		assertTrue(EvriVex_2.login(operator));
		// The login writes the privilege it found into the config it was given, here 3.
		assertEquals(3, operator.getPrivilege());
	}

	/** Radio buttons of the power panel: each asks first, and reports 3 (locked, released) or 4 (the action). */
	@Test
	public void powerPanelAsksBeforeEachAction() throws Exception {
		BlockingQueue<List<Integer>> states = new LinkedBlockingQueue<List<Integer>>();
		// The callback records each report in the order the panel sends them.
		IPMIDevicePowerPanel panel = new IPMIDevicePowerPanel((state, values) -> states.add(codes(state, values)));
		panel.setAccountPermission(4);
		panel.setCurrentPowerOn(true);
		panel.setCurrentEnable(true);
		// After a refusal only the two state-3 reports arrive, so the next polls after Yes start
		// clean.
		answer(panel, "No");
		assertEquals(Arrays.asList(3, 0), states.poll(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(3, 1), states.poll(5, TimeUnit.SECONDS));
		// Yes confirms the action and OK dismisses the message that follows. The action report
		// comes after the first state-3 report.
		answer(panel, "Yes", "OK");
		assertEquals(Arrays.asList(3, 0), states.poll(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(4, IPMIDevicePowerPanel.ACTION_POWER_DOWN), states.poll(5, TimeUnit.SECONDS));
	}

	/** Chooses Force Shutdown and presses the buttons of the dialogs that follow. */
	static void answer(IPMIDevicePowerPanel panel, String... buttons) throws Exception {
		for (Component c : components(panel)) {
			if (c instanceof AbstractButton && "Force Shutdown".equals(((AbstractButton) c).getText())) {
				// The click is queued on the event thread because the confirmation it opens is
				// modal and would otherwise block this thread.
				SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
			}
		}
		for (String text : buttons) {
			// A one-element array lets the lambda store the found button, since captured locals
			// must be effectively final.
			AbstractButton[] button = new AbstractButton[1];
			waitFor(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (Component c : components((JDialog) w)) {
							// If several showing dialogs hold a matching button, the last one
							// found wins.
							if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) button[0] = (AbstractButton) c;
						}
					}
				}
				return button[0] != null;
			});
			SwingUtilities.invokeAndWait(button[0]::doClick);
		}
	}

	/**
	 * Flattens a report into one list with the state first; for example, codes(4, 2) gives [4, 2].
	 */
	static List<Integer> codes(int state, int... values) {
		List<Integer> codes = new ArrayList<Integer>();
		codes.add(state);
		for (int value : values) codes.add(value);
		return codes;
	}

	/** A BMC whose BIOS has reported no version: the card shows none, and the task goes on. */
	@Test
	public void emptyBiosVersionIsShownAsNone() throws Exception {
		// The callback ignores reports because only the profile is checked.
		IPMIDeviceControl control = new IPMIDeviceControl(config("ADMIN", "ADMIN"), (state, values) -> { });
		// The two overrides supply an empty version and a space-padded date directly, so no BMC is
		// contacted for them.
		IPMIOEMCommand command = new IPMIOEMCommand(null) {
			@Override
			public byte[] getBiosVer() {
				return new byte[0];
			}

			@Override
			public byte[] getBiosDate() {
				return "03/01/2024      ".getBytes();
			}
		};
		// Looked up among declared methods by its parameter types and made accessible, which a
		// non-public method needs before invoke.
		Method getBiosInfo = IPMIDeviceControl.class.getDeclaredMethod("getBiosInfo", IPMIOEMCommand.class, byte[].class);
		getBiosInfo.setAccessible(true);
		getBiosInfo.invoke(control, command, new byte[16]);
		// An empty version stays empty, while the padded date is still trimmed and reordered year
		// first. The method therefore continues past the empty version.
		assertEquals("", control.getDeviceProfile().getBiosFwVersion());
		assertEquals("2024/03/01", control.getDeviceProfile().getBiosFwBuildTime());
	}

	/** IPv6 addresses whose first or last group is a lone 0, and ones without a zero run. */
	@Test
	public void ipv6AddressesWithZeroGroupsAtTheEnds() {
		// The prefix length is stored as one byte after the sixteen address bytes: 64 becomes hex
		// 40, and 128 becomes hex 80.
		byte[] bytes = NetworkSettingUtility.ipv6IPStrToBytes("fe80:0:0:0:0:0:0:0/64");
		assertEquals("FE80000000000000000000000000000040", String.join("", NetworkSettingUtility.bytesToHexStringList(bytes)));
		bytes = NetworkSettingUtility.ipv6IPStrToBytes("0:0:0:0:0:0:0:0001/128");
		assertEquals("00000000000000000000000000000001" + "80", String.join("", NetworkSettingUtility.bytesToHexStringList(bytes)));
		// With no run of zero groups, the text comes back unchanged.
		assertEquals("1:2:3:4:5:6:7:8", NetworkSettingUtility.standardizeAddress("1:2:3:4:5:6:7:8", false));
		// With the true flag the prefix is kept, and a leading 0000 group shrinks to 0 rather than
		// being compressed.
		assertEquals("0:1:2:3:4:5:6:7/64", NetworkSettingUtility.standardizeAddress("0000:1:2:3:4:5:6:7/64", true));
	}

	/** The eye icon of a password field marked valid before it is shown is laid out like any other. */
	@Test
	public void passwordFieldMarkedValidIsLaidOut() throws Exception {
		JFrame frame = new JFrame();
		try {
			// The whole check runs on the event thread, where Swing components are meant to be
			// built and laid out.
			SwingUtilities.invokeAndWait(() -> {
				RoundPasswordTextField field = new RoundPasswordTextField(show -> { });
				field.setColumns(20);
				field.setValid(true);
				frame.add(field);
				frame.pack();
				assertTrue(field.isInputValid());
				// Child 0 is the eye icon; once pack has laid it out, it must be 16 pixels wide.
				assertEquals(16, field.getComponent(0).getWidth());
			});
		} finally {
			// The frame is disposed even when an assertion inside invokeAndWait fails; such a
			// failure surfaces here as InvocationTargetException.
			frame.dispose();
		}
	}

	/** The controller's other calls and the codes they report (shared/GAPS.md §14). */
	@Test
	public void controllerCallsReportTheirCodes() throws Exception {
		BlockingQueue<List<Integer>> states = new LinkedBlockingQueue<List<Integer>>();
		IPMIDeviceControl control = new IPMIDeviceControl(config("ADMIN", "ADMIN"), (state, values) -> states.add(codes(state, values)));
		// Each row pairs a call with the single report it must produce. Rows run in order, so each
		// get reads back the preceding set. Boot option 15 and power state 7 expect only the
		// report 2.
		Object[][] calls = {
			{(Runnable) () -> control.setUidMode(true), Arrays.asList(7, 1, 1)},
			{(Runnable) control::getUidMode, Arrays.asList(6, 1)},
			{(Runnable) () -> control.setUidMode(false), Arrays.asList(7, 0, 1)},
			{(Runnable) control::getUidMode, Arrays.asList(6, 0)},
			{(Runnable) control::getFanCapability, Arrays.asList(9, 7)},
			{(Runnable) () -> control.setFanSpeed(2), Arrays.asList(11, 1)},
			{(Runnable) control::getFanSpeed, Arrays.asList(10, 2)},
			{(Runnable) () -> control.setFanSpeed(4), Arrays.asList(11, 0)},
			{(Runnable) () -> control.setFanSpeed(0), Arrays.asList(11, 1)},
			{(Runnable) () -> control.setBootOption(10), Arrays.asList(14, 1, 10)},
			{(Runnable) control::getBootOption, Arrays.asList(13, 10)},
			{(Runnable) () -> control.setBootOption(7), Arrays.asList(14, 1, 7)},
			{(Runnable) control::getBootOption, Arrays.asList(13, 7)},
			{(Runnable) () -> control.setBootOption(15), Arrays.asList(2)},
			{(Runnable) () -> control.setBootOption(0), Arrays.asList(14, 1, 0)},
			{(Runnable) control::getBootOption, Arrays.asList(13, 0)},
			{(Runnable) () -> control.setChassisPowerState(0), Arrays.asList(5, 0)},
			{(Runnable) () -> control.setChassisPowerState(7), Arrays.asList(2)},
		};
		for (Object[] call : calls) {
			((Runnable) call[0]).run();
			// A missing report polls as null after 30 seconds and so fails the equality.
			assertEquals(call[1], states.poll(30, TimeUnit.SECONDS));
		}
		// getChassisPowerState is expected to report twice, 1 and then 0, and to leave the
		// profile's power state true.
		control.getChassisPowerState();
		assertEquals(Arrays.asList(1), states.poll(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(0), states.poll(30, TimeUnit.SECONDS));
		assertTrue(control.getDeviceProfile().isPowerState());
	}
}
