/*
 * Loads one native drive-access object for each redirectable drive and shows, per drive, a
 * settings panel above a log pane, with a placeholder label until loading ends. The constructor
 * takes the drive count from the RFBProfile. Both forms of open load the native code once, guarded
 * by codeLoaded, and then call loadPanels to build the per-drive panels. After that, callers
 * switch each settings panel's connect and disconnect buttons by zero-based index. Each drive's
 * settings panel writes its log to the PrintStream of that drive's Logger.
 */
package nn.pp.drvredir;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nn.pp.rc.CloseablePanel;
import nn.pp.rc.FocusHandler;
import nn.pp.rc.Logger;
import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

public class DrvRedirPanel extends CloseablePanel implements FocusHandler
{
    
    // Number of redirectable drives
    int msNo = 0;
    /**
     * Null until loadPanels runs; close and the button methods check for this.
     */
    DrvRedirSettingsPanel[] settingsPanels;
    Logger[] logpanes;
    PrintStream[] loggers;
    /**
     * Sized by the constructor and by setNumberOfDrives; in open(Frame) an entry stays null when
     * loading that drive failed.
     */
    DrvRedirNative[] drvAccess;
    Panel mainPanel;
    /**
     * Shown until open finishes, then removed whether loading worked or not.
     */
    Label initLabel;
    URL codeBase;
    
    RFBProfile profile;

    /**
     * Here the applicatin can see, if the code has been loaded
     */
    public boolean codeLoaded = false;

    /**
     * Put some debugging information into the Logpane
     */
    boolean debug = true;
    
    
    JPanel drvPanel;
    
    
    public DrvRedirPanel(URL codeBase, RFBProfile profile)
    {
        this.profile = profile;
        this.codeBase = codeBase;
        // Must be read before addLayout, which sizes the grid with one row per drive.
        msNo = profile.driveRedirectionNoDrives;
        addLayout();
        drvAccess = new DrvRedirNative[msNo];
        initLabel = new Label(T.__("Please wait for the Drive Redirection to load."));
        add(initLabel, BorderLayout.CENTER);
    }


    public void setNumberOfDrives(int msNo)
    {
        this.msNo = msNo;
        // Replaces the array and drops any loaded entries; codeLoaded is not reset, so a later
        // open does not reload them.
        drvAccess = new DrvRedirNative[msNo];
    }
    
    /**
     * 
     * @param frame The frame around the panel, packed before the panels are loaded
     */
    public void open(Frame frame)
    {
    	// The load runs only once; codeLoaded becomes true at the end even after a failure, so any
    	// later open call does nothing.
    	if (!codeLoaded) {
    		
	        try
	        {
	            // resize frame
	            frame.pack();
	            
	            // Try loading the drive access library
	            
                for (int i = 0; i < msNo; i++)
                {
                    try
                    {
                        // A failure for one drive is only logged and leaves that entry null; the
                        // panel is still built, and that drive's settings panel receives null.
                        drvAccess[i] = loadNativeCode(codeBase);
                    }
                    catch (Exception e)
                    {
                        System.out.println("Drive Redirection not possible: " + e);
                        drvAccess[i] = null;
                    }
                }                
	            
	            // when we get here, the code is loaded 
	            remove(initLabel);
	            loadPanels(profile);
	        }
	        catch (Exception e)
	        {
	            // Reached only for failures outside the per-drive loop, such as in pack or in
	            // loadPanels.
	            System.out.println("Drive Redirection not possible: " + e);
	            remove(initLabel);
	            add(new Label(T.__("Drive Redirection not available") + ": " + e.getMessage()), BorderLayout.CENTER);
	        }
		}
        codeLoaded = true;
    }
    
    
    private void addLayout()
    {
        setLayout(new BorderLayout());
        Label l = new Label("Drive Redirection", Label.CENTER);
        l.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 14));
        // One grid row per drive: with msNo 2, the two drive panels are stacked, one per row.
        mainPanel = new Panel(new GridLayout(msNo, 1));
    }
    
    
    
    public void loadPanels(RFBProfile profile)
    {
        // Index i means the same drive in these three arrays and in drvAccess.
        settingsPanels = new DrvRedirSettingsPanel[msNo];
        logpanes = new Logger[msNo];
        loggers = new PrintStream[msNo];

        
        // For every drive:
        for (int i = 0; i < msNo; i++)
        {
            // main container for settings panel + log panel
            Panel panel = new Panel(new BorderLayout());

            // create logpane
            logpanes[i] = new Logger("", this, debug);

            // The settings panel writes into this Logger through this stream.
            loggers[i] = logpanes[i].getPrintStream();


            // create settings panel
            settingsPanels[i] = new DrvRedirSettingsPanel(profile, loggers[i], msNo, i, drvAccess[i]);

            // add settings panel to main container
            panel.add(settingsPanels[i], BorderLayout.NORTH);

            // container, das dem logpane einen gewissen abstand zum Rand gibt
            Panel logpaneContainer = new Panel();
            // The gaps of 3 and 1 and the empty label on the east side keep the log pane off the
            // edge.
            logpaneContainer.setLayout(new BorderLayout(3, 1));

            // add logpane to main container
            logpaneContainer.add(logpanes[i], BorderLayout.CENTER);
            logpaneContainer.add(new Label(""), BorderLayout.EAST);
            panel.add(logpaneContainer, BorderLayout.CENTER);
            
            mainPanel.add(panel);
        }
        
        drvPanel = new JPanel();
        drvPanel.setBorder(BorderFactory.createTitledBorder(T.__("Drive Redirection")));
        drvPanel.add(mainPanel);
        
        this.add(drvPanel, BorderLayout.CENTER);
    }
    
    /**
     * Dynamisch die Bibliothek laden
     * @param codeBase 
     * @throws Exception Falls Laden gescheiter
     */
    private DrvRedirNative loadNativeCode(URL codeBase) throws Exception
    {
        DrvRedirNative drvAccess = new DrvRedirNative(codeBase);
        // The check runs on the newly built object, and a failure becomes a translated IOException
        // that open reports.
        if (!drvAccess.isSupportedByOSVersion())
        {
            throw new IOException(T.__("Windows Version not supported."));
        }
        return drvAccess;
    }

    /**
     * Close all settings panels.
     */
    public void close()
    {
        // Does nothing before loadPanels has run.
        if (settingsPanels != null)
        {
            for (int i = 0; i < settingsPanels.length; i++)
                settingsPanels[i].close();
        }
    }
    
    /** 
     * Enable or disable the panel; on disabling, the settings panels are disabled as well.
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        // Only disabling is passed down; enabling leaves the settings panels as they are.
        if (! enabled && settingsPanels != null)
        {
            for (int i = 0; i < settingsPanels.length; i++)
                settingsPanels[i].setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

	/**
	 * Does nothing.
	 */
	public void handleFocus(Component c)
	{
	}


	public void open()
	{
    	// Unlike open(Frame), a load failure for any drive stops the whole load and shows the
    	// error label; loadPanels never runs, so drvPanel and settingsPanels stay null.
    	if (!codeLoaded) {
    		
	        try
	        {
	            for (int i = 0; i < msNo; i++)
	            {
	                drvAccess[i] = loadNativeCode(codeBase);
	            }                
	            
	            // when we get here, the code is loaded 
	            remove(initLabel);
	            loadPanels(profile);
	        }
	        catch (Exception e)
	        {
	            System.out.println("Drive Redirection not possible: " + e);
	            remove(initLabel);
	            add(new JLabel(T.__("Drive Redirection not available") + ": " + e.getMessage()), BorderLayout.CENTER);
	        }
		}
        codeLoaded = true;
	}
	
	public void emptyTitledBorder() {
		// Needs drvPanel, which exists only after loadPanels has run.
		drvPanel.setBorder(BorderFactory.createTitledBorder(""));	
	}
	
	public void setDriveConnectButtonEnabled(int drive, boolean isEnabled) {
		// drive is zero-based and must be below msNo; before the panels exist, the call does
		// nothing.
		if (settingsPanels != null && settingsPanels[drive] != null) {
			settingsPanels[drive].setConnectButtonEnabled(isEnabled);
		}

	}
	
	public boolean isDriveConnectButtonEnabled(int drive) {
		// Returns false while the panels are not yet built.
		if (settingsPanels != null && settingsPanels[drive] != null) {		
			return settingsPanels[drive].isConnectButtonEnabled();
		} else
			return false;
	}
	
	public void setDriveDisconnectButtonEnabled(int drive, boolean isEnabled) {
		// Same index rule as setDriveConnectButtonEnabled.
		if (settingsPanels != null && settingsPanels[drive] != null) {	
			settingsPanels[drive].setDisconnectButtonEnabled(isEnabled);
		}
	}
	
	public boolean isDriveDisonnectButtonEnabled(int drive) {
		// Returns false while the panels are not yet built.
		if (settingsPanels != null && settingsPanels[drive] != null) {		
			return settingsPanels[drive].isDisconnectButtonEnabled();
		} else
			return false;
	}
}
