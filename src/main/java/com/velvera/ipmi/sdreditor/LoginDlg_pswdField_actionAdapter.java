/*
 * Forwards action events from the login dialog's password field to that dialog's
 * pswdField_actionPerformed method, and holds the dialog for as long as the listener lives.
 */
package com.velvera.ipmi.sdreditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginDlg_pswdField_actionAdapter implements ActionListener {
  private LoginDlg adaptee;
  LoginDlg_pswdField_actionAdapter(LoginDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.pswdField_actionPerformed(e);
  }
}
