package com.velvera.ipmi;

/**
 * OEM commands of a blade chassis management module (CMM). The command-line tool's commands log in
 * through it and send every request through its interface, also on a plain BMC.
 */
public class IPMICMMOEMCommand extends IPMICommand {

	public IPMICMMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
}
