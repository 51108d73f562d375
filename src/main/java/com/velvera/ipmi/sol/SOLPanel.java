package com.velvera.ipmi.sol;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.ProxyConfig;
import com.velvera.ipmi.SOLSessionController;
import com.velvera.ipmi.lang.L;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The SOL console of SOLApplet and SOLFrame: login fields (IP, user, password), Start and Stop,
 * and a terminal that shows the host's console output and sends the keys typed into it.
 */
public class SOLPanel extends JPanel implements Observer {
  JPanel jLoginPanel = new JPanel();
  JTextField jIPField = new JTextField(12);
  JTextField jUsernameField = new JTextField(8);
  JPasswordField jPasswordField = new JPasswordField(8);
  JButton jStartButton = new JButton("Start");
  JButton jStopButton = new JButton("Stop");
  JTextArea jTerminal = new JTextArea(24, 80);
  boolean isApplet = false;
  ProxyConfig proxyConfig;
  public boolean isSOLActivated = false;
  SOLSessionController solSessionController;
  SOLPacketSender solPacketSender;

  public SOLPanel() {
    super(new BorderLayout());
    jLoginPanel.add(new JLabel("IP"));
    jLoginPanel.add(jIPField);
    jLoginPanel.add(new JLabel("User"));
    jLoginPanel.add(jUsernameField);
    jLoginPanel.add(new JLabel("Password"));
    jLoginPanel.add(jPasswordField);
    JPanel jTopPanel = new JPanel();
    jTopPanel.add(jLoginPanel);
    jTopPanel.add(jStartButton);
    jTopPanel.add(jStopButton);
    jStopButton.setEnabled(false);
    jStartButton.addActionListener(e -> startSOL());
    jStopButton.addActionListener(e -> jStopButton_actionPerformed(e));
    jTerminal.setEditable(false);
    jTerminal.setFont(new Font("Monospaced", Font.PLAIN, 12));
    jTerminal.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        if (isSOLActivated) {
          solPacketSender.storage.put((byte) e.getKeyChar());
        }
      }
    });
    add(jTopPanel, BorderLayout.NORTH);
    add(new JScrollPane(jTerminal), BorderLayout.CENTER);
  }

  public void setIsApplet(boolean isApplet) {
    this.isApplet = isApplet;
  }

  public void setProxyConfig(ProxyConfig proxyConfig) {
    this.proxyConfig = proxyConfig;
  }

  public void hideLoginInfoForApplet() {
    jLoginPanel.setVisible(false);
  }

  public void setIP(String ip) {
    jIPField.setText(ip);
  }

  public void setUsername(String username) {
    jUsernameField.setText(username);
  }

  public void setPassword(String password) {
    jPasswordField.setText(password);
  }

  /**
   * Logs in and activates SOL with the fields' values; then the interface passes acks (Byte) to
   * the controller and console data (byte[]) to update, and typed keys go to the packet sender.
   */
  public boolean startSOL() {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(jIPField.getText());
    config.setUserName(jUsernameField.getText());
    config.setPassword(new String(jPasswordField.getPassword()));
    config.setProxyConfig(proxyConfig);
    solSessionController = new SOLSessionController();
    IPMINetworkInterface ipmiNetworkInterface = solSessionController.startup(config);
    isSOLActivated = solSessionController.isSOLActivated;
    if (!isSOLActivated) {
      jTerminal.append(L.t("group.SOL_Windows_Activated_failed") + "\n");
      return false;
    }
    ipmiNetworkInterface.addObserver(solSessionController);
    ipmiNetworkInterface.addObserver(this);
    solPacketSender = new SOLPacketSender(solSessionController);
    solPacketSender.start();
    jStartButton.setEnabled(false);
    jStopButton.setEnabled(true);
    jTerminal.requestFocusInWindow();
    return true;
  }

  /** e may be null (SOLApplet.stop, closing the SOL window). */
  public void jStopButton_actionPerformed(ActionEvent e) {
    isSOLActivated = false;
    solPacketSender.interrupt();
    solSessionController.closeSession();
    jStartButton.setEnabled(true);
    jStopButton.setEnabled(false);
  }

  /** Console output from the host; a line ends with "\r\n" on a serial console. */
  public void update(Observable o, Object arg) {
    if (arg instanceof byte[]) {
      String text = new String((byte[]) arg).replace("\r", "");
      SwingUtilities.invokeLater(() -> jTerminal.append(text));
    }
  }
}
