/*
 * Asks for a file path in a modal dialog, either typed into the text field or picked with a file
 * chooser, and leaves the result in a static field that callers read with getFilePath after the
 * dialog closes. Typing or browsing sets the path and enables OK. OK closes the dialog and keeps
 * the path, while Cancel or closing the window clears it to an empty string, so an empty result
 * means nothing was chosen.
 */
package com.velvera.ipmi.sdreditor;

import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BrowseDlg extends JDialog implements WindowListener,
    ActionListener, CaretListener {

  private JPanel bodyPanel = new JPanel();
  private JPanel btnPanel = new JPanel();
  private JTextField filePath = new JTextField();
  private JLabel file = new JLabel("File:");
  private JButton btnOK = new JButton("OK");
  private JButton btnCancel = new JButton("Cancel");
  private XYLayout xYLayout1 = new XYLayout();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JButton btnBrowse = new JButton("Browse");

  /**
   *  private variable
   */
  private static String path = "";

  /**
   * Constructor
   */
  public BrowseDlg(Frame parent) {
    super(parent, "Open", true);
    setLocation(350, 200);

    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // OK starts disabled and is enabled only once a non-blank path is typed or a file is chosen.
    btnOK.setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    Object action = e.getSource();
    if (action == btnBrowse) {
      browse();
    }
    else if (action == btnOK) {
      dispose();
    }
    else if (action == btnCancel) {
      path = "";
      dispose();
    }
  }

  /**
   * Read after the modal dialog returns; it gives an empty string when the user cancelled or
   * closed the window.
   */
  public static String getFilePath() {
    return path;
  }

  /**
   *  call filechooser
   */
  private void browse() {
    JFileChooser chooser = new JFileChooser();
    File file = null;

    int returnVal = chooser.showOpenDialog(this);
    // If the chooser is cancelled, the path and the OK button keep their previous state.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      file = chooser.getSelectedFile();

      path = file.getPath();
      filePath.setText(path);

      btnOK.setEnabled(true);
    }
  }

  private void jbInit() throws Exception {
    bodyPanel.setLayout(gridBagLayout1);

    bodyPanel.setBorder(BorderFactory.createEtchedBorder());

    btnPanel.add(btnOK);
    btnPanel.add(btnCancel);

    // The field, the label and the Browse button share grid row 0, in columns 1, 0 and 2. Only the
    // field has horizontal weight, so it takes any extra width.
    bodyPanel.add(filePath,
                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(104, 0, 107, 0), 126, 3));

    getContentPane().add(bodyPanel, BorderLayout.CENTER);
    getContentPane().add(btnPanel, BorderLayout.SOUTH);

    bodyPanel.add(file,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(115, 9, 118, 0), 7, 17));
    bodyPanel.add(btnBrowse,
                  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 3, 9), 0, 5));

    btnBrowse.addActionListener(this);
    btnOK.addActionListener(this);
    btnCancel.addActionListener(this);
    filePath.addCaretListener(this);
    this.addWindowListener(this);
  }

  public void caretUpdate(CaretEvent e) {
    Object focus = e.getSource();
    if (focus == filePath) {
      // Runs on every caret move in the field, so path follows the trimmed text. A blank field
      // disables OK again.
      path = filePath.getText().trim();
      if (!path.equals("")) {
        btnOK.setEnabled(true);
      }
      else {
        path = "";
        btnOK.setEnabled(false);
      }
    }
  }

  public void windowOpened(WindowEvent e) {
    ;
  }

  public void windowClosing(WindowEvent e) {
    // Closing the window with its close control counts as a cancel.
    path = "";
  }

  public void windowClosed(WindowEvent e) {
    ;
  }

  public void windowIconified(WindowEvent e) {
    ;
  }

  public void windowDeiconified(WindowEvent e) {
    ;
  }

  public void windowActivated(WindowEvent e) {
    ;
  }

  public void windowDeactivated(WindowEvent e) {
    ;
  }
}
