/*
 * Passes each action event from the Stop Drive 1 button, unchanged, to the applet's handler for
 * that button, so the handling code stays on the applet.
 */
package nn.pp.drvredir;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Stop Drive 1 button to DriveRedirectionApplet.jStopDrive1Button_actionPerformed.
 */
class DriveRedirectionApplet_jStopDrive1Button_actionAdapter implements ActionListener {
  private DriveRedirectionApplet adaptee;
  DriveRedirectionApplet_jStopDrive1Button_actionAdapter(DriveRedirectionApplet adaptee) {
    this.adaptee = adaptee;
  }
  /**
   * Runs on the AWT event thread.
   */
  public void actionPerformed(ActionEvent e) {
    adaptee.jStopDrive1Button_actionPerformed(e);
  }
}
