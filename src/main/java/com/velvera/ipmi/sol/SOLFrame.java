/*
 * Wraps a SOLPanel in a window, passing the login fields and startSOL through to it; closing the
 * window stops an active session before the frame is disposed.
 */
package com.velvera.ipmi.sol;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;

/**
 * The standalone SOL window of SOLApp: a SOLPanel in a frame; closing the window stops SOL.
 */
public class SOLFrame extends JFrame {
  SOLPanel solPanel = new SOLPanel();

  public SOLFrame() {
    super("SOL");
    getContentPane().add(solPanel);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Only a started session has the packet sender and controller that the stop handler uses.
        if (solPanel.isSOLActivated) {
          solPanel.jStopButton_actionPerformed(null);
        }
      }
    });
  }

  public void setIP(String ip) {
    solPanel.setIP(ip);
  }

  public void setUsername(String username) {
    solPanel.setUsername(username);
  }

  public void setPassword(String password) {
    solPanel.setPassword(password);
  }

  public void hideLoginInfo() {
    solPanel.hideLoginInfoForApplet();
  }

  /**
   * False when login or SOL activation failed.
   */
  public boolean startSOL() {
    return solPanel.startSOL();
  }
}
