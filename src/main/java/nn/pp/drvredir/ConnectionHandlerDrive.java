/*
 * Redirects a local drive through DrvRedirNative. chooseDrive asks the user for a drive and a
 * write mode. connect opens and locks that drive and then starts the protocol thread; disconnect
 * undoes these steps in reverse order. A GenericTimer with this object as listener calls
 * checkMediumChange on each tick, and that method forwards a medium removal or reinsertion to both
 * the native layer and the protocol. chooseDrive must succeed before connect, because it is the
 * only place where drive is set.
 */
package nn.pp.drvredir;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;

import nn.pp.rc.GenericTimer;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

class ConnectionHandlerDrive extends ConnectionHandler
        implements 
            ActionListener
{
    /**
     * The same object as the inherited drvAccess, kept under its native type for the
     * drive-specific calls.
     */
    DrvRedirNative drvNative;

    
    String drive;
    
    GenericTimer timer;


    ConnectionHandlerDrive(RFBProfile prof, DrvRedirSettingsPanel panel, DrvRedirNative drvNative, PrintStream logger, int msIndex)
    {
        super(prof, panel, drvNative, logger, msIndex);
        this.drvNative = drvNative;
        this.drive = drive;
        // This handler is the timer's listener; actionPerformed checks that an event came from
        // this timer.
        timer = new GenericTimer(500, this);
    }

    /**
     * Hides the silent debug of the base class, but only calls written in this class print to
     * standard output.
     */
    static void debug(String s)
    {
        System.out.println(s);
    }

    
    void chooseDrive(Frame frame) throws IOException
    {
        DriveSelectionDialog dlg =  new DriveSelectionDialog(frame, drvNative, logger);
        dlg.show();
        // On OK, the chosen drive and write mode are stored for connect; writeSupport has to be
        // set here because doConnect passes it to the protocol.
        if (dlg.ok)
        {
            drive = dlg.drive;
            writeSupport = dlg.writeSupport;
        }
        else
        {
            // On cancel, drive and writeSupport keep their previous values and the caller gets a
            // translated IOException.
            throw new IOException(T.__("Cancelled Drive redirection"));
        }
    }

    
    void connect() throws Exception
    {
        drvNative.initDriveRedirection();
        drvNative.openDrive(drive);
        // Locks the drive before the protocol starts; a second argument of false means lock, as in
        // mediumInsertedAfterChange.
        drvNative.lockDriveAccess(true,  false);
        doConnect();
        // The timer starts only after doConnect succeeds, so no medium polling happens if the
        // connection fails.
        timer.start();
    }

    void disconnect()
    {
        // The timer stops first, so no medium check runs while the drive is being closed.
        timer.stop();
        doDisconnect();
        try
        {
            // Failures to unlock or close are ignored, so cleanupDriveRedirection is still
            // reached.
            drvNative.lockDriveAccess(true, true);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            drvNative.closeDrive();
        }
        catch (Exception ignore)
        {
        }
        drvNative.cleanupDriveRedirection();
    }

    
    private void mediumRemovedForChange() throws Exception
    {
        // The native state is updated before the protocol sends the removal notice.
        drvNative.mediumRemovedForChange();
        proto.sendMediumRemoval();
    }
    
    
    private void mediumInsertedAfterChange() throws Exception
    {
        // The drive is unlocked, closed and reopened under the same name, then locked again, and
        // only then does the protocol announce the change.
        drvNative.lockDriveAccess(false, true); // unlock
        drvNative.closeDrive();
        drvNative.openDrive(drive);
        drvNative.lockDriveAccess(false, false); // lock
        drvNative.mediumInsertedAfterChange();
        proto.sendMediumChange();
    }
    
    private void checkMediumChange()
    {
        try
        {
            switch (drvNative.getMediumChangeState())
            {
                case 1: // Medium removed for change
                    debug("Medium has been removed.");
                    mediumRemovedForChange();
                    break;

                case 2: // Medium after change
                    debug("Medium has been changed.");
                    mediumInsertedAfterChange();
                    break;

                // Any other state value leaves everything as it is.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure while polling or handling a change disconnects completely, which also
            // stops the timer.
            disconnect();
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        // Events from any other source are ignored.
        if (src == timer)
        {
            checkMediumChange();
        }
    }
}
