/*
 * Runs a drive-redirection protocol loop from MSPProto on its own thread, while subclasses supply
 * connect and disconnect. doConnect initializes the protocol with the current writeSupport flag
 * and then starts the thread. doDisconnect stops the thread and then closes the protocol. The
 * thread and its controller share the running and killThread flags, which run uses to tell the
 * settings panel whether the connection ended unexpectedly.
 */
package nn.pp.drvredir;

import java.io.PrintStream;

import nn.pp.rc.RFBProfile;

abstract class ConnectionHandler extends Thread
{
    RFBProfile prof;
    DrvRedirSettingsPanel panel;
    DriveAccess drvAccess;
    PrintStream logger;
    MSPProto proto;
    
    /**
     * Handed to the protocol in doConnect, so it must be set before that call.
     */
    boolean writeSupport = false;
    
    boolean running;
    boolean killThread = false;

    
    
    ConnectionHandler(RFBProfile prof, DrvRedirSettingsPanel panel, DriveAccess drvAccess, PrintStream logger, int msIndex)
    {
        this.prof = prof;
        this.panel = panel;
        this.drvAccess = drvAccess;
        this.logger = logger;
        this.writeSupport = writeSupport;
        
        proto = new MSPProto(prof, logger, drvAccess, msIndex);
    }
    
    /**
     * Discards all output; calls made inside this class bind to this static method even in
     * ConnectionHandlerDrive, which declares its own printing debug.
     */
    static void debug(String s)
    {
    }

    
    abstract void connect() throws Exception;

    abstract void disconnect();

    
    protected void doConnect() throws Exception
    {
        proto.initializeMSPConnection(writeSupport);
        startProcessingThread();
    }

    
    protected void doDisconnect()
    {
        stopProcessingThread();
        try
        {
            proto.closeConnection(false);
        }
        catch (Exception ignore)
        {
        }
    }

    
    void startProcessingThread()
    {
        debug("Starting message processing thread.");
        killThread = false;
        // A Thread may be started only once, so the same handler cannot be connected a second
        // time.
        start();
    }
    
    void stopProcessingThread()
    {
        debug("Stopping message processing thread.");
        killThread = true;
        // killThread is already true here, so an exception this close causes inside run is
        // reported to the panel as a requested stop.
        proto.closeConnection(true);
        if (running)
        {
            try
            {   
                // Waits at most one second, then stops the thread forcibly if it is still alive.
                join(1000L);
                if (this.isAlive())
                {
                    System.out.println("Frame: cleanup: thread " + this + "still alive, killing forcefully!");
                    this.stop();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            debug("message processing thread finished.");
        }
        running = false;
    }
    
    
    public void run()
    {
        running = true;
        debug("message processing thread started.");
        try
        {
            // A normal return leaves running and the panel untouched; only an exception reaches
            // the handling below.
            proto.processProtocol();
        }
        catch (Exception e)
        {
            logger.println(e.getMessage());
            running = false;
            // Passes true for a failure, and false when stopProcessingThread asked for the stop.
            panel.disconnected(! killThread);
        }
        debug("message processing thread finishing.");
    }
}
