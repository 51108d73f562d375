package nn.pp.drvredir;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

/**
 * One drive's Connect and Disconnect: Connect asks for the local drive (DriveSelectionDialog) and
 * serves it to the BMC through a new ConnectionHandlerDrive until Disconnect or the end of the
 * connection; the drive's log pane shows the connection's course.
 */
class DrvRedirSettingsPanel extends Panel implements ActionListener
{
    RFBProfile profile;
    PrintStream logger;
    int index;
    DrvRedirNative drvNative;
    ConnectionHandlerDrive handler;

    JButton connectButton = new JButton(T.__("Connect"));
    JButton disconnectButton = new JButton(T.__("Disconnect"));

    /**
     * @param msNo the number of redirectable drives
     * @param index this drive's index, 0 for the first
     */
    DrvRedirSettingsPanel(RFBProfile profile, PrintStream logger, int msNo, int index, DrvRedirNative drvNative)
    {
        this.profile = profile;
        this.logger = logger;
        this.index = index;
        this.drvNative = drvNative;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new Label(msNo > 1 ? T.__("Drive") + " " + (index + 1) : T.__("Drive")));
        add(connectButton);
        add(disconnectButton);
        connectButton.addActionListener(this);
        disconnectButton.addActionListener(this);
        disconnectButton.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == connectButton)
        {
            connect();
        }
        else if (handler != null)
        {
            handler.disconnect();
        }
    }

    void connect()
    {
        handler = new ConnectionHandlerDrive(profile, this, drvNative, logger, index);
        try
        {
            handler.chooseDrive(JOptionPane.getFrameForComponent(this));
            setConnectButtonEnabled(false);
            handler.connect();
            setDisconnectButtonEnabled(true);
        }
        catch (Exception e)
        {
            logger.println(e.getMessage());
            handler.disconnect();
            handler = null;
            setConnectButtonEnabled(true);
        }
    }

    /**
     * Called when the connection has ended: by Disconnect, or unexpectedly, which is reported and
     * then cleaned up as a Disconnect would.
     */
    void disconnected(boolean unexpected)
    {
        if (unexpected)
        {
            logger.println(T.__("Drive redirection ended unexpectedly."));
            handler.disconnect();
        }
        handler = null;
        setDisconnectButtonEnabled(false);
        setConnectButtonEnabled(true);
    }

    void close()
    {
        if (handler != null)
        {
            handler.disconnect();
        }
    }

    public void setEnabled(boolean enabled)
    {
        setConnectButtonEnabled(enabled);
        setDisconnectButtonEnabled(enabled && handler != null);
        super.setEnabled(enabled);
    }

    void setConnectButtonEnabled(boolean enabled)
    {
        connectButton.setEnabled(enabled);
    }

    boolean isConnectButtonEnabled()
    {
        return connectButton.isEnabled();
    }

    void setDisconnectButtonEnabled(boolean enabled)
    {
        disconnectButton.setEnabled(enabled);
    }

    boolean isDisconnectButtonEnabled()
    {
        return disconnectButton.isEnabled();
    }
}
