/*
 * Shows a modal About box with two lines of text, built from the version string passed in, above a
 * single OK button that disposes the dialog.
 */
package com.velvera.ipmi.sdreditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDlg extends JDialog implements ActionListener {

  private JLabel about1 = new JLabel();
  private JLabel about2 = new JLabel();
  private JButton btnOK = new JButton("OK");
  private JPanel bodyPanel = new JPanel();
  private JPanel btnPanel = new JPanel();
  private String version;

  /**
   * Constructor
   */
  public AboutDlg(Frame parent, String version) {
    super(parent, "About - Super Micro Computer, Inc.", true);
    setSize(450, 150);
    setLocation(350, 200);

    this.version = version;
    about1.setText("IPMI SDR Editor " + version +
                   " - Super Micro Computer, Inc.");
    about2.setText(
        "Copyright 2007 Super Micro Computer, Inc. All rights reserved.");

    bodyPanel.add(about1);
    bodyPanel.add(about2);

    btnPanel.add(btnOK);

    bodyPanel.setBorder(BorderFactory.createEtchedBorder());

    // Added without a constraint, the body goes to the center of the content pane's BorderLayout,
    // above the button strip in the south.
    getContentPane().add(bodyPanel);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);

    btnOK.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    Object action = e.getSource();
    // Only the OK button is registered here, so any other source is ignored.
    if (action == btnOK) {
      dispose();
    }
  }
}
