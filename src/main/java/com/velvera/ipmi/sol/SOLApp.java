package com.velvera.ipmi.sol;

/**
 * Opens the standalone SOL window (the group tool's "open SOL window").
 */
public class SOLApp {
  public SOLFrame solFrame = new SOLFrame();

  public SOLApp() {
    solFrame.pack();
    solFrame.setLocationRelativeTo(null);
    solFrame.setVisible(true);
  }
}
