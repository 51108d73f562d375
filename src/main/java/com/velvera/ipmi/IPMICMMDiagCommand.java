package com.velvera.ipmi;

/**
 * The tests a MicroBlade CMM runs on its own links (OEM NetFn 30h). Run CMM Diagnostic, command
 * 71h: request [test]: 1 IPMB to the nodes, 2 I2C to the power supplies, 3 I2C to the fan
 * modules; reply [result]: 0 passed, else the number (from 1) of the first device not reached.
 */
public class IPMICMMDiagCommand extends IPMICommand {

	public static final byte RUN_CMM_DIAGNOSTIC = (byte) 0x71;

	public IPMICMMDiagCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Runs one test; throws when no reply comes or the CMM refuses the test.
	 */
	public int runDiagnostic(byte test) throws IPMIException {
		return request((byte) 0xC0, RUN_CMM_DIAGNOSTIC, new byte[] {test}, "run CMM diagnostic")[0] & 0xFF;
	}
}
