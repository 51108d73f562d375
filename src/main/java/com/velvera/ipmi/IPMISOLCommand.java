package com.velvera.ipmi;

/**
 * Set SOL Configuration Parameters (Transport NetFn 0Ch, command 21h) on channel 1: SOL enable,
 * retry, and the non-volatile and volatile bit rates (index: 6 = 9600 ... 0Ah = 115200 bps).
 */
public class IPMISOLCommand extends IPMICommand {

	public IPMISOLCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public IPMIMessage setSOLConfigurationParameterCommand(byte channelNumber, byte selector, byte[] pData) {
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[2 + pData.length];
		data[0] = channelNumber;
		data[1] = selector;
		System.arraycopy(pData, 0, data, 2, pData.length);
		ipmiMessage.setCommandAndData((byte) 0x30, (byte) 0x21, data);
		return ipmiInterface.send(ipmiMessage);
	}

	boolean setSOLParameter(byte selector, byte[] pData) {
		return succeeded(setSOLConfigurationParameterCommand((byte) 0x01, selector, pData), "set SOL configuration");
	}

	public boolean setSOLEnable() {
		return setSOLParameter((byte) 1, new byte[] {0x01});
	}

	/** count: retries (0-7); interval: time between retries in 10 ms units. */
	public boolean setSOLRetry(byte count, byte interval) {
		return setSOLParameter((byte) 4, new byte[] {count, interval});
	}

	public boolean setSOLBitRateNonVolatile(byte baudRate) {
		return setSOLParameter((byte) 5, new byte[] {baudRate});
	}

	public boolean setSOLBitRateVolatile(byte baudRate) {
		return setSOLParameter((byte) 6, new byte[] {baudRate});
	}
}
