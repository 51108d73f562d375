/*
 * Collects a target IP address, a username and a password, then drives a Processor through its
 * steps in order: open a session, authenticate, fetch the SDR list, and on success open the
 * SDRTable window with that processor. Input is checked locally first. Each failed step shows an
 * error box and leaves the login window open for another try, except when the SDR fetch fails
 * after login: by then the window is already disposed, and the session is closed. Cancel exits the
 * whole program.
 */
package com.velvera.ipmi.sdreditor;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.velvera.ipmi.MessageCenter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDlg extends JFrame implements ActionListener {

  private JPanel fieldsPanel = new JPanel();
  private JPanel btnPanel = new JPanel();
  private XYLayout xYLayout1 = new XYLayout();
  private JLabel computer = new JLabel();
  private JLabel username = new JLabel();
  private JLabel pswd = new JLabel();
  private JTextField computerField = new JTextField();
  private JTextField usernameField = new JTextField();
  private JPasswordField pswdField = new JPasswordField();
  private JButton btnCancel = new JButton();
  private JButton btnLogin = new JButton();

  /**
   * Constructor
   */

  public LoginDlg() {
    setTitle("Velvera IPMI SDR Editor Login");
    // The DISPOSE_ON_CLOSE call below replaces this setting, so closing the window disposes it
    // without exiting; only Cancel calls System.exit.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setLocation(550, 360);

    try {
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    fieldsPanel.setLayout(xYLayout1);
    computer.setText("Computer:");
    username.setText("Username:");
    pswd.setText("Password:");
    btnCancel.setText("Cancel");
    btnLogin.setText("Login");

    fieldsPanel.setBorder(BorderFactory.createEtchedBorder());

    // This prefilled value passes checkIP's format check.
    computerField.setText("0.0.0.0");
    pswdField.addActionListener(new LoginDlg_pswdField_actionAdapter(this));
    usernameField.addActionListener(new LoginDlg_usernameField_actionAdapter(this));

    // XYConstraints take x, y, width and height; a value of -1 leaves that size to the component's
    // preferred size.
    fieldsPanel.add(computerField, new XYConstraints(105, 7, 151, -1));
    fieldsPanel.add(usernameField, new XYConstraints(105, 29, 151, -1));
    fieldsPanel.add(pswdField, new XYConstraints(105, 51, 151, 21));
    fieldsPanel.add(computer, new XYConstraints(36, 9, -1, -1));
    fieldsPanel.add(username, new XYConstraints(36, 32, -1, -1));
    fieldsPanel.add(pswd, new XYConstraints(36, 55, -1, -1));

    // btnPanel keeps JPanel's default FlowLayout, so the buttons are placed left to right in the
    // order they are added, Login before Cancel.
    btnPanel.add(btnLogin, new XYConstraints(164, 182, 74, -1));
    btnPanel.add(btnCancel, new XYConstraints(66, 182, 84, -1));

    getContentPane().add(fieldsPanel, BorderLayout.NORTH);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);

    btnLogin.addActionListener(this);
    btnCancel.addActionListener(this);
  }

  /**
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Only the two buttons are registered with this listener, so the cast holds.
    JButton btnObject = (JButton) e.getSource();

    if (btnObject == btnLogin) {
      // check for the input IP && username,password
      if (checkIP() && checkCredential()) {
        // get the session
        Processor processor = new Processor(computerField.getText().trim());
        // getSession must succeed before getAuthentication, which uses the session controller that
        // getSession stores.
        if (processor.getSession()) {
          if (processor.getAuthentication(usernameField.getText().trim(),
                                          new String(
              pswdField.
              getPassword()))) {
            // The login window is closed before the SDR fetch; on success the SDRTable window
            // takes over with the same processor.
            dispose();
            if (processor.getSDRInfo()){
              SDRTable sdrTable = new SDRTable(processor);
              sdrTable.setVisible(true);
            }else {
              javax.swing.JOptionPane.
                  showMessageDialog(this, MessageCenter.getInstance().getMessage(),
                                    "Get SDR Info", JOptionPane.ERROR_MESSAGE);
                // A failed fetch ends the session opened above.
                processor.closeSession();
            }
          }else if (MessageCenter.getInstance().getMessage().indexOf("0Dh") > 0) {
            javax.swing.JOptionPane.
                showMessageDialog(this,
                                  "Username is not valid! Please make sure you enter a valid username\nthat has the adminstration privilege.",
                                  "Validate Credential",
                                  JOptionPane.ERROR_MESSAGE);
          }
          else {
            javax.swing.JOptionPane.
                showMessageDialog(this, "Incorrect password!",
                                  "Validate Credential",
                                  JOptionPane.ERROR_MESSAGE);
          }
        }
        else {
          javax.swing.JOptionPane.showMessageDialog(this,
              "Can not establish an IPMI session!", "Get Session",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else if (btnObject == btnCancel) {
      dispose();
      // Cancel ends the whole program, not only this window.
      System.exit(0);
    }
  }

  private boolean checkCredential() {
    // The text is trimmed, so a username made only of spaces counts as empty.
    if (usernameField.getText().trim().equalsIgnoreCase("")) {
      JOptionPane.showMessageDialog(this, "Please enter a username.",
                                    "Check Username & Password",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else if (pswdField.getPassword().length == 0) {
      JOptionPane.showMessageDialog(this, "Please enter a password.",
                                    "Check Username & Password",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  private boolean checkIP() {
    String ip = computerField.getText().trim();

    if (ip.equalsIgnoreCase("")) {
      JOptionPane.showMessageDialog(this, "Please enter a computer IP address.",
                                    "Check Computer IP Address",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else if (!Processor.isIPAddress(ip)) {
      JOptionPane.showMessageDialog(this, ip + " is not a valid IP address.",
                                    "Check Computer IP Address",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  public void pswdField_actionPerformed(ActionEvent e) {

  }

  public void usernameField_actionPerformed(ActionEvent e) {

  }
}
