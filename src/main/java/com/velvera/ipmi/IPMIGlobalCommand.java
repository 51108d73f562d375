/*
 * Sends App-level device commands through the inherited ipmiInterface and turns the replies into
 * results. Each *Command method builds a message with no data, passes 24 and a command byte (1, 2,
 * 3, 4 or 7) to setCommandAndData, and returns what send gives back. The wrapper methods treat a
 * null reply as no response and a nonzero completion code as failure; in either case they post a
 * text to MessageCenter and return null or false. The interface must be set before any command
 * runs, as main does with setIPMIInterface after a successful startup.
 */
package com.velvera.ipmi;

public class IPMIGlobalCommand extends IPMICommand {

	public IPMIGlobalCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
	/**
	 * Get Device ID command
	 * @return null if failed.
	 */
	public IPMIMessage getDeviceIDCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0];
		ipmiMessage.setCommandAndData((byte) 24, 
				(byte) 1, data);
		// Returns the reply as is, without checks. Callers in this class treat null as no
		// response.
		return ipmiInterface.send(ipmiMessage);
	}
	/**
	 * Sends the Get Device ID command without waiting for a response.
	 */
	public void dropGetDeviceIDCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0];
		ipmiMessage.setCommandAndData((byte) 24, 
				(byte) 1, data);
		// drop returns nothing, so the caller gets no completion code and no error.
		ipmiInterface.drop(ipmiMessage);
	}
	/**
	 * send cold reset command
	 * @return
	 */
	public IPMIMessage coldResetCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0];
		ipmiMessage.setCommandAndData((byte) 24, 
				(byte) 2, data);
		return ipmiInterface.send(ipmiMessage);		
	}
	/**
	 * Warm Reset (App 03h): the BMC restarts its firmware, ending its sessions.
	 */
	public boolean warmReset()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		ipmiMessage.setCommandAndData((byte) 24, (byte) 3, new byte[0]);
		// Unlike coldReset, this method does not check the reply inline; it hands the reply and a
		// label to the inherited succeeded.
		return succeeded(ipmiInterface.send(ipmiMessage), "Warm reset command");
	}
	/**
	 * Get Self Test Results command
	 * @return
	 */
	public IPMIMessage getSelfTestResultsCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0];
		ipmiMessage.setCommandAndData((byte) 24, 
				(byte) 4, data);
		return ipmiInterface.send(ipmiMessage);		
	}
	/**
	 * Get Self Test Result
	 * @return
	 * 
	 */
	public SelfTestResultInfo getSelfTestResult()
	{
		IPMIMessage resMessage = getSelfTestResultsCommand();
	
		// The outer test catches no response and the inner test catches an error code. Both
		// failure paths post a message and fall through to the final return null.
		if(resMessage!=null){
		if(resMessage.completionCode==0)
		{
			return SelfTestResultInfo.fromRaw(resMessage.data);
		}
		else 
		{
			 MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		}
		}
		else{
			
			MessageCenter.getInstance().put(this,"Can't execute get self test results command");
		}
		 
		return null;
	}
	/**
	 * Get ACPI Power State command
	 * @return
	 */
	public IPMIMessage getACPIPowerStateCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[0];
		ipmiMessage.setCommandAndData((byte) 24, 
				(byte) 7, data);
		return ipmiInterface.send(ipmiMessage);		
	}
	/**
	 * Get Device Command
	 * @return
	 */
	public DeviceInfo getDevice()
	{
		IPMIMessage resMessage = getDeviceIDCommand();
		
		if (resMessage != null)
		{
			if (resMessage.completionCode == 0)
			{
				 // DeviceInfo.fromRaw returns null for bodies shorter than 11 bytes, so null here
				 // can also mean a short reply, and no message is posted for that case.
				 return DeviceInfo.fromRaw(resMessage.data);
			}
			else 
			{
				 MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		else{
			MessageCenter.getInstance().put(this,"Can't execute Get Device ID");
		}
		return null;
	}
	/**
	 * Get ACPI information
	 * @return null if failed
	 */
	public ACPIInfo getACPI()
	{
		IPMIMessage resMessage = getACPIPowerStateCommand();
		
		if (resMessage != null)
		{
			if (resMessage.completionCode == 0)
			{
				 // Parsing is handed to ACPIInfo.fromRaw, and its result is returned unchanged.
				 return ACPIInfo.fromRaw(resMessage.data);
			}
			else 
			{
				 MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		else{
			MessageCenter.getInstance().put(this,"Can't execute get ACPI Power state command");
		}
		return null;
	}
	/**
	 * Send cold reset
	 * @return true if success
	 */
	public boolean coldReset()
	{
		// Returns true only for completion code 0. A missing reply and an error code both give
		// false after a message is posted.
		IPMIMessage resMessage = coldResetCommand();
		
		if (resMessage != null)
		{
			if (resMessage.completionCode == 0)
			{
				 return true;
			}
			else 
			{
				 MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			}
		}
		else{
			MessageCenter.getInstance().put(this,"Can't execute Cold reset command");
		}
		return false;
		
	}
	/**
	 * Peppercon devices return c5 28 00 as Manufacturer ID.
	 * @return
	 */
	public boolean isPeppercon()
	{
		// Each call sends a new Get Device ID request, and nothing is cached. When the query
		// fails, getDevice has already posted the reason.
		DeviceInfo deviceInfo = getDevice();
		if (deviceInfo != null && deviceInfo.manufacturerID != null)
		{
			// The (byte) casts are needed because a Java byte is signed: 0xc5 as an int is 197,
			// while the stored byte is -59, so an uncast comparison would never match.
			if ((deviceInfo.manufacturerID[0] == (byte)0xc5) && (deviceInfo.manufacturerID[1] == (byte)0x28)&&
					(deviceInfo.manufacturerID[2] == (byte)0x00))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * OSA devices return d9 15 00 as Manufacturer ID.
	 * @return
	 */
	public boolean isOSA()
	{
		DeviceInfo deviceInfo = getDevice();
		if (deviceInfo != null && deviceInfo.manufacturerID != null)
		{
			// The same signed issue applies here: 0xd9 is 217 as an int but -39 as a byte.
			if ((deviceInfo.manufacturerID[0] == (byte)0xd9) && (deviceInfo.manufacturerID[1] == (byte)0x15)&&
					(deviceInfo.manufacturerID[2] == (byte)0x00))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * A demo that connects to the BMC named by the bmc.ip system property, runs each query once,
	 * prints the results, and closes the session.
	 */
	public static void main(String argv[])
	{
		IPMIInterfaceConfig loginInf = new IPMIInterfaceConfig();
		loginInf.setIp(System.getProperty("bmc.ip"));
	    loginInf.setUserName("ADMIN");
	    loginInf.setPassword("ADMIN");

	    loginInf.setRetry(1);
	    loginInf.setTimeout(2);

	    // set security indicator
	    loginInf.setCipherSuiteID((byte)0x03);
	    // Cipher suite ID 3 set above selects row {1, 1, 1} of CipherSuite.CIPHER_SUITES, which is
	    // RAKP-HMAC-SHA1, HMAC-SHA1-96 and AES-CBC-128. The privilege byte is passed on as given.
	    loginInf.setPrivilege((byte)4);
	    ISessionController sessionController = IPMIVersion.getSessionController(loginInf);
	    // A null controller ends the run before any session is opened, so there is nothing to
	    // close.
	    if (sessionController == null)
	    {
	    	System.out.println("divice didn't exist");
	    	return;	    	
	    }
	    // The command object starts without an interface and gets one only once startup succeeds.
	    // No command may run before that.
	    IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);
	    IPMIInterface rmcpInterface = sessionController.startup(loginInf);
	    if (rmcpInterface != null)
	    {
	    	MessageCenter.getInstance().put( "RMCP Login successfully");
	    	cmd.setIPMIInterface(rmcpInterface);
	    	
	    	try {
	    		DeviceInfo deviceInfo = cmd.getDevice();
	    		// Each query gives null when the device answers with an error or not at all.
	    		if (deviceInfo != null)
	    			System.out.println(deviceInfo.toString());
	    		
	    		SelfTestResultInfo result = cmd.getSelfTestResult();
	    		if (result != null) {
	    			System.out.println("self tset result =" +result.getResultInfo());
	    			System.out.println("self tset result desc =" +result.getDescriptionInfo());
	    		}
	    		
	    		ACPIInfo acpInfo = cmd.getACPI();
	    		if (acpInfo != null) {
	    			System.out.println("System state info = " +acpInfo.getSystemStateInfo());
	    			System.out.println("System state desc = " +acpInfo.getSystemStateDescription());
	    			System.out.println("Device state info = " +acpInfo.getDeviceStateInfo());
	    			System.out.println("Device state desc = " +acpInfo.getDeviceStateDescription());
	    		}
	    		
	    		// isPeppercon and isOSA each query the device again, so these two lines send two
	    		// more Get Device ID requests.
	    		System.out.println("is peppercon = " + cmd.isPeppercon());
	    		
	    		System.out.println("is OSA       = " + cmd.isOSA());
	    	} finally {
	    		// Reached only after a successful startup, also when a command above throws. When
	    		// startup returns null, no session is closed.
	    		sessionController.closeSession();
	    	}
	    }
	    else 
	    {
	    	// A null interface from startup ends the run with only this message.
	    	MessageCenter.getInstance().put("Network error");
	    }
	}

}
