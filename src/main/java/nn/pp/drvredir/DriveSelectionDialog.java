/*
 * Shows a modal dialog that asks for a drive path and a write flag. The constructor lays out the
 * field, Browse, the check box, OK and Cancel, and sends all three buttons to actionPerformed.
 * Browse only fills the field. OK first tries to open the path through the drive library. Only
 * when that works does it copy the text and check box into drive and writeSupport and set ok.
 * Cancel, or an OK that works, disposes the dialog. Because the dialog is modal, callers read ok,
 * drive and writeSupport after setVisible(true) returns.
 */
package nn.pp.drvredir;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nn.pp.rc.T;

/**
 * Asks which local drive or image file to redirect, and whether the BMC may write to it. OK takes
 * only a drive that the drive-access library can open; why it cannot goes to the log.
 */
class DriveSelectionDialog extends JDialog implements ActionListener
{
    /** Set when the user chose a drive with OK. */
    boolean ok = false;
    /**
     * Set only by an OK that works; otherwise it stays null.
     */
    String drive;
    boolean writeSupport;

    DrvRedirNative drvNative;
    PrintStream logger;

    JTextField driveField = new JTextField(30);
    JButton browseButton = new JButton(T.__("Browse..."));
    JCheckBox writeSupportBox = new JCheckBox(T.__("Write support"));
    JButton okButton = new JButton(T.__("OK"));
    JButton cancelButton = new JButton(T.__("Cancel"));

    DriveSelectionDialog(Frame frame, DrvRedirNative drvNative, PrintStream logger)
    {
        // The true argument makes the dialog modal, so showing it blocks the caller until dispose
        // runs.
        super(frame, T.__("Select Drive"), true);
        this.drvNative = drvNative;
        this.logger = logger;
        JPanel drivePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        drivePanel.add(new JLabel(T.__("Drive or image file") + ":"));
        drivePanel.add(driveField);
        drivePanel.add(browseButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(drivePanel, BorderLayout.NORTH);
        getContentPane().add(writeSupportBox, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        browseButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        pack();
        setLocationRelativeTo(frame);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == browseButton)
        {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                driveField.setText(chooser.getSelectedFile().getPath());
            }
            return;
        }
        if (e.getSource() == okButton)
        {
            try
            {
                // This only tests the path: the drive is opened to prove it can be reached, then
                // closed again at once before anything is stored.
                drvNative.openDrive(driveField.getText());
                drvNative.closeDrive();
            }
            catch (IOException ex)
            {
                // On failure the message goes to the log and the dialog stays open so the path can
                // be corrected; ok stays false.
                logger.println(ex.getMessage());
                return;
            }
            drive = driveField.getText();
            writeSupport = writeSupportBox.isSelected();
            ok = true;
        }
        // Reached by Cancel and by an OK that works; Browse and a failed OK have already returned.
        dispose();
    }
}
