/*
 * Applet that hosts a DrvRedirPanel for two redirectable drives and uses IPMI to watch each
 * drive's virtual-media session on the remote host. init reads the connection parameters and
 * decrypts the password if asked to. It then fills the shared RFBProfile, builds the UI and opens
 * an IPMI session. A java.util.Timer polls the status of both drives every 5000 ms and, for each
 * drive, enables either its Connect button in the panel or its Stop button here. After the user
 * confirms, a Stop button closes that drive's session and polls again; destroy closes the panel,
 * cancels the timer and closes the session.
 */
package nn.pp.drvredir;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.VirtualMediaInfo;
import com.velvera.ipmi.algo.AES_CBC_128;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import nn.pp.rc.RFBProfile;

public class DriveRedirectionApplet extends Applet {

	/**
	 * Built in initDriveStatus and used both to look up the session controller and to start the
	 * session.
	 */
	IPMIInterfaceConfig config;
	/**
	 * Null when no session controller was found; destroy checks for this before closing.
	 */
	ISessionController sessionController;

/**
 * Created even when session setup fails, but bound to an interface only after startup returns one;
 * each timer poll also locks on this object.
 */
IPMIRaritanOEMCommand ipmiRaritanOEMCommand;
IPMIInterface rmcp; 
	/**
	 * Stays null unless the session starts, and destroy relies on this.
	 */
	Timer keepSessionTimer;

  /**
   * When true, getParameter reads system properties instead of applet parameters; no code here
   * sets it.
   */
  boolean isStandalone = false;
  BorderLayout borderLayout1 = new BorderLayout();
  
  DrvRedirPanel drvRedirPanel;
  RFBProfile rfbProfile;
  String ip;
  String id;
  String password;
  /**
   * A value of 1 means the password parameter is hex ciphertext to decrypt; any other value,
   * including a missing or unparsable one that leaves the default 0, uses the password as given.
   */
  int enc;
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jRefreshButton = new JButton();
  JButton jStopDrive2Button = new JButton();
  JButton jStopDrive1Button = new JButton();
  TitledBorder titledBorder1 = new TitledBorder("");

  // Get a parameter value
  public String getParameter(String key, String def) {
    // Example: an applet started without an ip parameter gets "" back here, and init then replaces
    // it with the code base host.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  // Construct the applet
  public DriveRedirectionApplet() 
  {

  	
  	  // set up a profile with two redirectable drives
  	  rfbProfile = new RFBProfile();
	  // Must be set before jbInit, because the DrvRedirPanel constructor reads the drive count.
	  rfbProfile.driveRedirectionNoDrives = 2;	  
	  rfbProfile.driveRedirection = true;	  
  }

  // Initialize the applet
  public void init() {
  	
  	
  	System.out.println("Drive Redirection Applet (Build 061215)");
  	
    try  {
      ip = getParameter("ip", "");
      if (ip.length() == 0) {
        ip = getCodeBase().getHost();
        System.out.println("ip = " + ip);
      }
    } catch(Exception e) { e.printStackTrace(); }
    try  { id = getParameter("id", ""); } catch(Exception e) { e.printStackTrace(); }
    try  { password = getParameter("password", ""); } catch(Exception e) { e.printStackTrace(); }
    
    try  { enc = Integer.parseInt(getParameter("enc", "0")); } catch(Exception e) { e.printStackTrace(); }
    if (enc == 1) {
    	// The decrypted value goes to both the profile and the IPMI login, so both use the same
    	// plain password.
    	String decryptedPassword = decryptPassword(password);
    	rfbProfile.password = decryptedPassword;
    	password = decryptedPassword;
    } else {
    	rfbProfile.password = password;
    }
    rfbProfile.remoteHost = ip;
    rfbProfile.username = id;
    try {
      // A UI setup error is only printed, and the IPMI setup below still runs.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    
    initDriveStatus();
  }

  // Component initialization
  private void jbInit() throws Exception  {

  	// Built here and not in the constructor, because the applet stub behind getCodeBase is not
  	// available during construction.
  	drvRedirPanel = new DrvRedirPanel(this.getCodeBase(), rfbProfile);
  	setLayout(borderLayout2);
	    jRefreshButton.setText("Refresh");
	    jRefreshButton.addActionListener(new DriveRedirectionApplet_jRefreshButton_actionAdapter(this));
	    jStopDrive2Button.setText("Stop Drive 2");
	    jStopDrive2Button.addActionListener(new DriveRedirectionApplet_jStopDrive2Button_actionAdapter(this));
	    jStopDrive1Button.setText("Stop Drive 1");
	    jStopDrive1Button.addActionListener(new DriveRedirectionApplet_jStopDrive1Button_actionAdapter(this));
	    jPanel1.setBorder(null);
	    this.add(drvRedirPanel,  BorderLayout.CENTER);
	    this.add(jPanel1, BorderLayout.SOUTH);
	    jPanel1.add(jStopDrive1Button, null);
	    jPanel1.add(jStopDrive2Button, null);
	    jPanel1.add(jRefreshButton, null);

	/* load the native code and build the drive panels */
	drvRedirPanel.open();
	// Must run after open, which creates the titled drvPanel whose title this clears.
	drvRedirPanel.emptyTitledBorder();

  }
  // Start the applet
  public void start() {
  }
  // Stop the applet
  public void stop()  {
  }
  // Destroy the applet

  public void destroy()  {
    System.out.println("call destroy()");

    drvRedirPanel.close();
    // The timer and the session exist only if initDriveStatus got that far.
    if (keepSessionTimer != null)
      keepSessionTimer.cancel();
    if (sessionController != null)
      sessionController.closeSession();
  }
  // Get Applet information
  public String getAppletInfo()  {
    return "Applet Information";
  }
  // Get parameter info
  public String[][] getParameterInfo()  {

    String[][] pinfo =
    {
      {"id", "String", ""},
      {"password", "String", ""},
    };
    return pinfo;
  }


	/**
	 * Converts the hex string to bytes, decrypts them with AES-CBC-128 using the fixed key and IV
	 * below, and builds a String in the platform charset. trim then removes padding or other
	 * characters at or below a space from both ends.
	 */
	public String decryptPassword(String encryptedPassword) {
    AES_CBC_128 aes = new AES_CBC_128();
    byte[] key = { 'K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','0'};
    byte[] iv = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};    
    byte[] input = ByteUtility.hexToBytes(encryptedPassword);
    byte[] decrypted = aes.decrypt(iv, key, input);
    return new String(decrypted).trim();
	} 
	
	public void initDriveStatus() {
        // Each call builds a new config and a new session; init calls it once.
        config = new IPMIInterfaceConfig();
    
	    config.setIp(ip);
	    config.setUserName(id);
	    config.setPassword(password   );
	    config.setPrivilege((byte)4);
	    config.setTimeout(5);
	    config.setRetry(2);
           
	    sessionController = IPMIVersion.getSessionController(config);
           
	    ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);
           
	    // If either setup step fails, the method returns before the timer is created, so no status
	    // is ever polled and the buttons keep their initial state.
	    if (sessionController == null) {
	    	System.out.println("SessionController == null");
	    	return;
	    }           
           
	    rmcp = sessionController.startup(config);          
           
	    if (rmcp == null) {
	    	System.out.println("rmcp == null");
	    	return;
	    }

      
      
      ipmiRaritanOEMCommand.setIPMIInterface(rmcp);
 	
 	// poll the virtual media status periodically, which also keeps the session alive
 	TimerTask t = new TimerTask() {
    
    public void run() {
    	// The timer thread takes this lock and then the applet's lock through the synchronized
    	// method; polls started by the buttons take only the applet's lock, on the event thread.
    	synchronized (ipmiRaritanOEMCommand) {
	    	getVirtualMediaStatus();
	    }
	  }
     };

    keepSessionTimer = new Timer();
    // Runs once at once and then every 5000 ms on the timer's own thread, not on the AWT event
    // thread.
    keepSessionTimer.schedule(t, 0, 5000);
	}
	
 /**
  * IPMI drive numbers 1 and 2 map to panel indexes 0 and 1.
  */
 synchronized public void getVirtualMediaStatus() {      
	    VirtualMediaInfo drive1 = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)1);
	    // A null reply for drive 1 ends the poll without checking drive 2.
	    if (drive1 == null)
	      return;
    	    
	    switch (drive1.getDeviceStatus()) {
	    	// Status 0 enables the panel's Connect button and disables Stop; any other status does
	    	// the reverse, so after each poll exactly one of the two is enabled for the drive.
	    	case 0x00: {
	    	  jStopDrive1Button.setEnabled(false);
					drvRedirPanel.setDriveConnectButtonEnabled(0, true);
	    	  break;
	    	}
	    	default: {
	    	  jStopDrive1Button.setEnabled(true);
					drvRedirPanel.setDriveConnectButtonEnabled(0, false);	    	  
	    	}
	    }
	    
	    VirtualMediaInfo drive2 = ipmiRaritanOEMCommand.getVirtualMediaStatus((byte)2);
	    if (drive2 == null)
	      return;
    	    
	    switch (drive2.getDeviceStatus()) {
	    	case 0x00: {
	    	  jStopDrive2Button.setEnabled(false);
					drvRedirPanel.setDriveConnectButtonEnabled(1, true);
	    	  break;
	    	}
	    	default: {
	    	  jStopDrive2Button.setEnabled(true);
					drvRedirPanel.setDriveConnectButtonEnabled(1, false);	    	  
	    	}
	    }
	}

	public void jStopDrive1Button_actionPerformed(ActionEvent e) {

	    // Only a Yes answer closes the session; the poll right after it updates the buttons
	    // without waiting for the timer.
	    int result = JOptionPane.showConfirmDialog(this, "Are you sure that you want to stop Drive 1 ?", "RequestConfirmation", JOptionPane.YES_NO_OPTION);

	    if (result == JOptionPane.YES_OPTION) {
	      ipmiRaritanOEMCommand.closeVirtualMediaSession((byte)1);
	      getVirtualMediaStatus();
	    }
	}
	
	public void jStopDrive2Button_actionPerformed(ActionEvent e) {
	    int result = JOptionPane.showConfirmDialog(this, "Are you sure that you want to stop Drive 2 ?", "RequestConfirmation", JOptionPane.YES_NO_OPTION);
	
	    if (result == JOptionPane.YES_OPTION) {	      
	      ipmiRaritanOEMCommand.closeVirtualMediaSession((byte)2);
	      getVirtualMediaStatus();
	    }
	}
	
	public void jRefreshButton_actionPerformed(ActionEvent e) {
	    // Runs the same poll as the timer, but on the event thread.
	    getVirtualMediaStatus();
	}
}
