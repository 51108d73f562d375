/*
 * Holds two JPMBusPanel instances in tabs, one filled with PMBus readings and one with FRU
 * readings. setLANConfig must run before load so both panels have connection values.
 */
package EvriVex;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JPSUPanel extends JPanel {

  JPMBusPanel pmbusPanel;
  JPMBusPanel fruPanel;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  BorderLayout borderLayout2 = new BorderLayout();

  /**
   * If jbInit throws, myInit is skipped and both panels stay null.
   */
  public JPSUPanel() {
    try {
      jbInit();
      myInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void myInit() {
    pmbusPanel = new JPMBusPanel();
    fruPanel = new JPMBusPanel();

    jTabbedPane1.add(pmbusPanel, "PMBus");
    jTabbedPane1.add(fruPanel, "FRU");

  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
  }

  /**
   * Both panels receive the same session values.
   */
  public void setLANConfig(CSession Session) {
    pmbusPanel.setLANConfig(Session.SIP,Session.userID, new String(Session.UserPassword),Session.MaxLevel[0]);
    fruPanel.setLANConfig(Session.SIP,Session.userID, new String(Session.UserPassword),Session.MaxLevel[0]);
  }

  /**
   * The PMBus tab loads first; an exception there is printed and the FRU tab is not loaded.
   */
  public void load(){
    try{
      pmbusPanel.reload();
      fruPanel.reloadFRU();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
