package com.velvera.ipmi;

/**
 * Reaches a controller behind the BMC on IPMB, as IPMI 2.0 section 22.7 (Send Message) lays it
 * out: each request becomes an IPMB message to the set slave address, with the BMC (20h, SMS LUN
 * 10b) as requester, handed to the BMC by Send Message on the set channel without tracking; the
 * BMC puts the controller's answer into its receive message queue, which Get Message reads.
 * ipmbType 0: the Node Manager, at the slave address and channel of its OEM SDR.
 */
public class IPMB implements IPMIInterface {

	private IPMIInterface ipmiInterface;
	private byte address;
	private byte channel;
	private int ipmbType;
	private int sequence;

	public IPMB(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public void setAddress(byte address) {
		this.address = address;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setIpmbType(int ipmbType) {
		this.ipmbType = ipmbType;
	}

	public void initialize(IPMIInterfaceConfig arg) {
		ipmiInterface.initialize(arg);
	}

	/**
	 * The controller's answer; the BMC's own reply when it refuses the Send Message or Get Message,
	 * null when no answer comes within about a second.
	 */
	public IPMIMessage send(IIPMIMessage message) {
		IPMIMessagingCommand messaging = new IPMIMessagingCommand(ipmiInterface);
		byte[] request = wrap(message);
		IPMIMessage resMessage = messaging.sendMessageCommand(channel, request);
		if (resMessage == null || resMessage.completionCode != 0) {
			return resMessage;
		}
		for (int i = 0; i < 10; i++) {
			resMessage = messaging.getMessageCommand();
			if (resMessage == null || resMessage.completionCode != 0 && resMessage.completionCode != (byte) 0x80) {
				return resMessage;
			}
			if (resMessage.completionCode == 0) {
				// Get Message data: the channel, then the IPMB answer without its first byte (the
				// BMC's own address), which lines up with fromRaw, the channel in rqSA's place.
				IPMIMessage answer = IPMIMessage.fromRaw(resMessage.data);
				if (answer.cmd == request[5] && (answer.rqSeqLun & 0xFC) == (request[4] & 0xFC)) {
					return answer;
				}
			} else {
				try {
					Thread.sleep(100); // 80h: the queue is empty yet
				} catch (InterruptedException ex) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Hands the request to the BMC and leaves its answer in the queue.
	 */
	public void drop(IIPMIMessage message) {
		new IPMIMessagingCommand(ipmiInterface).sendMessageCommand(channel, wrap(message));
	}

	/** The IPMB request: address, netFn/LUN, checksum, 20h, sequence/LUN 2, command, data, checksum. */
	private byte[] wrap(IIPMIMessage message) {
		IPMIMessage request = (IPMIMessage) message;
		IPMIMessage ipmb = new IPMIMessage();
		ipmb.setCommandAndData(request.netFnLun, request.cmd, (byte) 0x20, request.data);
		ipmb.rsSA = address;
		ipmb.checkSum1 = (byte) -(address + request.netFnLun);
		sequence = (sequence + 1) & 0x3F;
		ipmb.rqSeqLun = (byte) (sequence << 2 | 0x02);
		ipmb.checkSum2 = ipmb.calcCheckSum2();
		return ipmb.raw();
	}
}
