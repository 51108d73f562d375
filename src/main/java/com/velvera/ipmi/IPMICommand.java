package com.velvera.ipmi;

/**
 * Base of the command classes. Holds the interface that the commands send through; it may be
 * null until a session controller binds one.
 */
public abstract class IPMICommand {

	protected IPMIInterface ipmiInterface;

	public IPMICommand(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public IPMIInterface getIPMIInterface() {
		return ipmiInterface;
	}

	/**
	 * True for a reply with completion code 0; otherwise posts the reason to MessageCenter
	 * ("Can't execute " + name when no reply came).
	 */
	protected boolean succeeded(IPMIMessage resMessage, String name) {
		if (resMessage == null) {
			MessageCenter.getInstance().put(this, "Can't execute " + name);
			return false;
		}
		if (resMessage.completionCode != 0) {
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
			return false;
		}
		return true;
	}

	/**
	 * Sends a request and returns the reply's data; throws unless the completion code is 0
	 * ("Can't execute " + name when no reply came).
	 */
	protected byte[] request(byte netFnLun, byte command, byte[] data, String name) throws IPMIException {
		IPMIMessage reqMessage = new IPMIMessage();
		reqMessage.setCommandAndData(netFnLun, command, data);
		IPMIMessage resMessage = ipmiInterface.send(reqMessage);
		if (resMessage == null)
			throw new IPMIException("Can't execute " + name);
		if (resMessage.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(resMessage.completionCode));
		return resMessage.data;
	}
}
