/*
 * Shell command "vmw" that redirects a local floppy image, USB key, ISO file or CD/DVD drive to
 * the configured host as virtual media, stops those redirections and reports their state. execute
 * checks device support, then dispatches on the first parameter to a start, stop or status method.
 * Start methods first fetch a KVM session token from SMCVMManager with the configured credentials,
 * then get a redirection session for the IP and start the transfer; stop methods skip the token.
 * Status reads the manager's shared hosts map, so it lists every IP held there, not only the
 * configured one.
 */
package com.fennolio.iusb;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.CommandPlugIn;
import com.velvera.ipmi.text.MOut;

public class SMCVMPlugIn extends CommandPlugIn {

    /**
     * Names offered for tab completion; "st" is accepted by execute but is not listed here.
     */
    @Override
    public String[] getSubCommandsForTabCompletion() {
	return new String[]{"floppy", "usbkey", "iso", "cd", "stopFloppy", "stopUsbkey", "stopCD", "stopISO", "status"};
    }

    @Override
    public void execute() throws Exception {

	// Support is checked before parameters, so an unsupported device gets the unavailable message
	// even for a bare or unknown sub-command.
	if (this.isVirutalMediaSupported() == false) {
	    printSlaveCMMUnavailableMessage();
	    return;
	}

	if (parameters == null || parameters.length == 0) {
	    usage();
	    return;
	}

	// Sub-commands match case-insensitively; the four start forms need a second parameter (image
	// path or drive letter) and fall back to usage without it, while extra parameters are ignored.
	String subCommand = parameters[0];

	if (subCommand.equalsIgnoreCase("floppy")) {
	    if (parameters.length < 2) {
		usage();
		return;
	    }
	    setFloppy(parameters[1]);
	} else if (subCommand.equalsIgnoreCase("usbkey")) {
	    if (parameters.length < 2) {
		usage();
		return;
	    }
	    setUSBKey(parameters[1]);
	} else if (subCommand.equalsIgnoreCase("iso")) {
	    if (parameters.length < 2) {
		usage();
		return;
	    }
	    setISO(parameters[1]);
	} else if (subCommand.equalsIgnoreCase("cd")) {
	    if (parameters.length < 2) {
		usage();
		return;
	    }
	    setCD(parameters[1]);
	} else if (subCommand.equalsIgnoreCase("stopFloppy")) {
	    stopFloppy();
	} else if (subCommand.equalsIgnoreCase("stopUsbkey")) {
	    // A USB key is started over the floppy redirection channel, so stopping it uses the floppy
	    // stop.
	    stopFloppy();
	} else if (subCommand.equalsIgnoreCase("stopCD")) {
	    stopCD();
	} else if (subCommand.equalsIgnoreCase("stopISO")) {
	    // ISO and CD share the CD-ROM channel, so both stop the same way.
	    stopCD();
	} else if (subCommand.equalsIgnoreCase("status") || subCommand.equalsIgnoreCase("st")) {
	    try {
		// Status errors are printed and swallowed, so execute does not throw for them.
		showStatus();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    /* unhandled parameters[0], show all help text */
	    usage();
	}

    }

    public boolean isVirutalMediaSupported() {

	// The device is accepted only when a GUID is returned for the configured IP and one of the two
	// GUID checks matches; a null GUID means unsupported.
	byte[] baGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
	if (baGUID == null) {
	    return false;
	}
	if (IPMIMessagingCommand.isAMIGUID(baGUID)) {
	    return true;
	}
	if (IPMIMessagingCommand.isAMISIMBLGUID(baGUID)) {
	    return true;
	}

	return false;
    }

    public void printSlaveCMMUnavailableMessage() {
	MOut.println("This function is unavailable for this device");
    }

    public void usage() {
	MOut.printf("Available commands:\n");
	MOut.printf("%-25s \t %-20s \n", "vmw floppy <image file>", "Floppy image as virtual media");
	MOut.printf("%-25s \t %-20s \n", "vmw usbkey <drive letter>", "USB key as virtual media");
	MOut.printf("%-25s \t %-20s \n", "vmw iso    <ISO file>", "ISO file as virtual media");
	MOut.printf("%-25s \t %-20s \n", "vmw cd     <drive letter>", "CD/DVD drive as virtual media");
	MOut.printf("%-25s \t %-20s \n", "vmw stopFloppy", "Stop connected floppy");
	MOut.printf("%-25s \t %-20s \n", "vmw stopUsbkey", "Stop connected USBKey");
	MOut.printf("%-25s \t %-20s \n", "vmw stopISO", "Stop connected ISO");
	MOut.printf("%-25s \t %-20s \n", "vmw stopCD", "Stop connected CD/DVD");
	MOut.printf("%-25s \t %-20s \n", "vmw status(st)", "Virtual Media status");

	MOut.println("Note:");
	MOut.println("1: These virtual media functions are dedicated for SIMSOW series IPMI device");
	MOut.println("2: If your path include space, please place double quote");
	MOut.println("   at begin and end of < file>");
	MOut.println("3: The drive redirection will stop once you quit shell mode");
    }

    private IUSBRedirSession getIUSBRedirSession() {
	return SMCVMManager.getInstance().createIUSBRedirSession(config.getIp());
    }

    /**
     * The token comes from the configured IP, user name and password; if it throws, the start
     * method ends before any redirection session is requested.
     */
    private String getToken() throws Exception {
	return SMCVMManager.getInstance().helpGetKVMSessionToken(config.getIp(), config.getUserName(), config.getPassword());
    }

    public void setFloppy(String s) throws Exception {
	MOut.printf("Connecting ...");

	String sToken = getToken();

	IUSBRedirSession oSession = getIUSBRedirSession();

	// Done is printed only when the start call returns true; on false the Connecting line is left
	// without an ending.
	if (oSession.simpleStartFloppyImageRedir(config.getIp(), sToken, s)) {
	    MOut.println("Done");
	}
    }

    public void setUSBKey(String s) throws Exception {

	// Transform to uppercase
	String usbDrive = s.toUpperCase();

	MOut.printf("Connecting ...");

	String sToken = getToken();

	IUSBRedirSession oSession = getIUSBRedirSession();

	// The drive letter, uppercased above so "e" becomes "E", goes through the floppy redirection
	// start.
	if (oSession.simpleStartFloppyRedir(config.getIp(), sToken, usbDrive)) {
	    MOut.println("Done");
	}
    }

    public void setISO(String s) throws Exception {
	MOut.printf("Connecting ...");

	String sToken = getToken();

	IUSBRedirSession oSession = getIUSBRedirSession();

	if (oSession.simpleStartISORedir(config.getIp(), sToken, s)) {
	    MOut.println("Done");
	}
    }

    public void setCD(String s) throws Exception {
	// Transform to uppercase
	String cdrom = s.toUpperCase();

	MOut.printf("Connecting ...");

	String sToken = getToken();

	IUSBRedirSession oSession = getIUSBRedirSession();

	// The drive letter is uppercased the same way before the CD-ROM start.
	if (oSession.simpleStartCDROMRedir(config.getIp(), sToken, cdrom)) {
	    MOut.println("Done");
	}
    }

    public void stopFloppy() throws Exception {
	MOut.printf("Disconnecting ...");

	IUSBRedirSession oSession = getIUSBRedirSession();

	// No token is needed to stop; Done is printed whenever the stop call returns without throwing.
	oSession.StopFloppyRedir();

	MOut.println("Done");
    }

    public void stopCD() throws Exception {
	MOut.printf("Disconnecting ...");

	IUSBRedirSession oSession = getIUSBRedirSession();

	oSession.StopCDROMRedir();

	MOut.println("Done");
    }

    public void showStatus() {

	SMCVMManager vm = SMCVMManager.getInstance();

	// "empty" is printed when the hosts map has no entries; the loop below then prints nothing.
	if (vm.hosts.size() == 0) {
	    MOut.println("empty");
	}

	for (String ip : vm.hosts.keySet()) {

	    IUSBRedirSession oSession = vm.hosts.get(ip);

	    this.showStatus(ip, oSession);

	}
    }

    private void showStatus(String ip, IUSBRedirSession oSession) {

	// Read counts get a KB suffix; status 0 replaces the count with n/a.
	String readBytes = oSession.getFloppyReadBytes() + "KB";
	String connectFrom = oSession.getFloppySource();

	String statusText = "";
	// Status 0, 1 and 2 map to Not Connected, Connected and Transferring; any other value leaves
	// the text blank and keeps the KB count.
	switch (oSession.getFloppyRedirStatus()) {
	    case 0:
		statusText = "Not Connected";
		readBytes = "n/a";
		break;
	    case 1:
		statusText = "Connected";
		break;
	    case 2:
		statusText = "Transferring";
		break;
	}

	String readBytesCD = oSession.getCDROMReadBytes() + "KB";
	String connectFromCD = oSession.getCDROMSource();

	String statusTextCD = "";
	switch (oSession.getCDROMRedirStatus()) {
	    case 0:
		statusTextCD = "Not Connected";
		readBytesCD = "n/a";
		break;
	    case 1:
		statusTextCD = "Connected";
		break;
	    case 2:
		statusTextCD = "Transferring";
		break;
	}

	// Each host prints one block, floppy section then CD section, preceded by a blank line.
	MOut.println("\nIP           : " + ip);
	MOut.println("Target Drive : Virtual Floppy");
	MOut.println("Read Bytes   : " + readBytes);
	MOut.println("Status       : " + statusText);
	MOut.println("Connected to : " + connectFrom);
	MOut.println("");
	MOut.println("Target Drive : Virtual CD");
	MOut.println("Read Bytes   : " + readBytesCD);
	MOut.println("Status       : " + statusTextCD);
	MOut.println("Connected to : " + connectFromCD);
    }

    public String getAlternateValue() {
	return null;
    }

    public String getComment() {
	return "SIM(W) Virtual Media";
    }

    public String getName() {
	return "vmw";
    }

    public String getValue() {
	return "vmw";
    }

    /**
     * Available only in shell mode; usage notes that redirection stops once the shell is left.
     */
    public boolean isSupportCLIMode() {
	return false;
    }

    public boolean isSupportShellMode() {
	return true;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }

}
