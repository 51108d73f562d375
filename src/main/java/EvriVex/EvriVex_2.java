package EvriVex;

import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The desktop console's main window for one BMC: EvriVex_2 <ip> <user> <password>. It logs in
 * once for the user's highest privilege, then shows the BMC's information card, its power
 * control, its power supplies and the users' advanced (account lockout) settings, and is what
 * the controllers report to.
 */
public class EvriVex_2 extends JFrame implements IPMIDeviceControlInterface, UsersAdvancedSettingsInterface {

	private static EvriVex_2 instance;
	private static final String READING = "Reading ";

	IPMIInterfaceConfig config;
	IPMIDeviceControl deviceControl;
	UsersAdvancedSettingsControl usersControl;
	IPMIDeviceInfoPanel infoPanel = new IPMIDeviceInfoPanel();
	IPMIDevicePowerPanel powerPanel = new IPMIDevicePowerPanel(this);
	JPSUPanel psuPanel = new JPSUPanel();
	/** The lockout threshold (failed logins), duration and counter reset (minutes). */
	JSpinner thresholdSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
	JSpinner durationSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1440, 1));
	JSpinner counterSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1440, 1));
	JButton loadButton = new JButton("Load");
	JButton saveButton = new JButton("Save");
	JLabel statusLabel = new JLabel(" ");
	boolean sessionClosed;

	public static EvriVex_2 getInstance() {
		return instance;
	}

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: EvriVex_2 <ip> <user> <password>");
			return;
		}
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(args[0]);
		config.setUserName(args[1]);
		config.setPassword(args[2]);
		if (!login(config)) {
			JOptionPane.showMessageDialog(null, "Login to " + args[0] + " failed", "EvriVex", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		SwingUtilities.invokeLater(() -> {
			new EvriVex_2(config).setVisible(true);
			instance.start();
		});
	}

	/**
	 * Logs in at the highest privilege the user has, which stays in config; false when no
	 * privilege works.
	 */
	static boolean login(IPMIInterfaceConfig config) {
		IPMIGlobalCommand command = new IPMIGlobalCommand(null);
		ISessionController session = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config, command);
		if (session == null || command.getIPMIInterface() == null) {
			return false;
		}
		session.closeSession();
		return true;
	}

	EvriVex_2(IPMIInterfaceConfig config) {
		super("EvriVex - " + config.getIp());
		instance = this;
		this.config = config;
		deviceControl = new IPMIDeviceControl(config, this);
		usersControl = new UsersAdvancedSettingsControl(config, this);
		powerPanel.setAccountPermission(config.getPrivilege());
		CSession session = new CSession();
		session.SIP = config.getIp();
		session.userID = config.getUserName();
		session.UserPassword = config.getPassword().toCharArray();
		session.MaxLevel = new byte[] {config.getPrivilege()};
		psuPanel.setLANConfig(session);

		JPanel usersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		usersPanel.add(new JLabel("Lockout threshold"));
		usersPanel.add(thresholdSpinner);
		usersPanel.add(new JLabel("Lockout duration (min)"));
		usersPanel.add(durationSpinner);
		usersPanel.add(new JLabel("Counter reset after (min)"));
		usersPanel.add(counterSpinner);
		usersPanel.add(loadButton);
		usersPanel.add(saveButton);
		loadButton.addActionListener(e -> usersControl.loadProfile(true));
		saveButton.addActionListener(e -> saveAdvancedSettings());

		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Power Control", powerPanel);
		tabs.add("Power Supply", psuPanel);
		tabs.add("Account Lockout", usersPanel);
		add(infoPanel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(760, 600);
	}

	/** Reads what the window shows: the card on the controller's pool, the rest on a thread. */
	void start() {
		deviceControl.getSystemInformation();
		new Thread(() -> {
			usersControl.loadProfile(true);
			psuPanel.load();
		}).start();
	}

	/** Saves the settings shown, unless the counter reset is longer than the lockout duration. */
	boolean saveAdvancedSettings() {
		usersControl.setThresholdEnum((Integer) thresholdSpinner.getValue());
		usersControl.setDurationEnum((Integer) durationSpinner.getValue());
		usersControl.setCounterEnum((Integer) counterSpinner.getValue());
		if (!usersControl.isValidCounterReset()) {
			statusLabel.setText("Not saved: the counter reset must not be longer than the lockout duration");
			return false;
		}
		usersControl.saveProfile();
		return true;
	}

	@Override
	public void updateState(int state, int... values) {
		SwingUtilities.invokeLater(() -> {
			if (state == 1) {
				statusLabel.setText(READING + config.getIp() + " ...");
			} else if (state == 2) {
				statusLabel.setText("The request to " + config.getIp() + " failed");
			} else if (state == 4) {
				deviceControl.setChassisPowerState(values[0]);
			} else if (state == 5) {
				// The chassis takes a moment to change its power state, as the panel tells the user.
				Timer timer = new Timer(2000, e -> deviceControl.getChassisPowerState());
				timer.setRepeats(false);
				timer.start();
			}
			if (state == 0) {
				IPMIDeviceProfile profile = deviceControl.getDeviceProfile();
				infoPanel.updateInfo(profile);
				powerPanel.setCurrentPowerOn(profile.isPowerState());
				if (statusLabel.getText().startsWith(READING)) {
					statusLabel.setText(" ");
				}
			}
			if ((state == 0 || state == 2) && !sessionClosed) {
				powerPanel.setCurrentEnable(deviceControl.getDeviceProfile().isPowerState());
			}
		});
	}

	@Override
	public void updateState(int state, boolean value) {
		updateState(state, value, null);
	}

	@Override
	public void updateState(int state, boolean value, String message) {
		SwingUtilities.invokeLater(() -> {
			if (state == 2) {
				loadButton.setEnabled(false);
				saveButton.setEnabled(false);
			} else if (state == 3) {
				statusLabel.setText(message);
			} else if (state == 5) {
				statusLabel.setText("The BMC refused the advanced settings, or has none");
			} else {
				if (state == 0) {
					thresholdSpinner.setValue(usersControl.getThresholdEnum());
					durationSpinner.setValue(usersControl.getDurationEnum());
					counterSpinner.setValue(usersControl.getCounterEnum());
				}
				loadButton.setEnabled(!sessionClosed);
				saveButton.setEnabled(!sessionClosed);
			}
		});
	}

	/** After a BMC reset, which ends its sessions: the window stops using the BMC and says so. */
	public void closeActivatelySession() {
		SwingUtilities.invokeLater(() -> {
			sessionClosed = true;
			powerPanel.setAccountPermission(0);
			powerPanel.setCurrentEnable(false);
			loadButton.setEnabled(false);
			saveButton.setEnabled(false);
			statusLabel.setText("The BMC was reset: the session to " + config.getIp() + " has ended");
			JOptionPane.showMessageDialog(this, statusLabel.getText());
		});
	}
}
