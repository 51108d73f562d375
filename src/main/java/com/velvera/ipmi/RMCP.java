/*
 * Frames IPMI requests and Serial-over-LAN messages into RMCP datagrams over a UDP socket and
 * decodes the replies. initialize must run first because it creates the socket that send, drop,
 * sendASFMessage and the listener all use. send and drop build the same frame: RMCP header,
 * session header, one length byte, then the message body. send waits for a reply and extracts the
 * IPMI message from it, while drop only writes. While listening, each received datagram reaches
 * update, which pulls out the SOL payload, acknowledges it through drop and passes screen data to
 * observers; the shared session object's sequence advances after each authenticated frame.
 */
package com.velvera.ipmi;

import java.net.UnknownHostException;
import java.util.Observable;

public class RMCP extends IPMINetworkInterface {

	/**
	 * Session header state shared by every framed send and drop; RMCPSessionController writes the
	 * session ID and inbound sequence into it after activation.
	 */
	RMCPSession rmcpSession;
	/**
	 * Header for all IPMI and SOL frames; sendASFMessage builds its own header, so ASF pings never
	 * alter this one.
	 */
	RMCPHeader rmcpHeader = new RMCPHeader();
	/**
	 * Stays null when initialize could not resolve the host.
	 */
	UDPSocket udpSocket;
	IPMIInterfaceConfig config;
	/**
	 * Last SOL message passed to observers, kept so that a resent packet with the same sequence
	 * number forwards only its new bytes.
	 */
	SOLMessage lastSOLMessage;
	

	public RMCP() {
		rmcpSession = new RMCPSession();
	}
	
	/**
	 * Must run before any send, drop or listen call, since the socket is created here and handed
	 * to the proxy when one is enabled. A host name that cannot be resolved leaves no socket, and
	 * send and sendASFMessage then return null.
	 */
	public void initialize(IPMIInterfaceConfig config) {
		this.config = config;
		try {
			udpSocket = new UDPSocket(config.getIp() , config.getPort(), config.getTimeout(),config.getRetry());
		} catch (UnknownHostException ex) {
			MessageCenter.getInstance().put(this, "Unknown host " + config.getIp());
			return;
		} 
		// proxy
		ProxyConfig proxyConfig = config.getProxyConfig();
		if(proxyConfig != null && proxyConfig.isProxyEnabled) {
			udpSocket.setProxyConfig(proxyConfig);
			proxyConfig.startProxy(udpSocket, config);
		}
	}
	
	/**
	 * Stops the proxy only under the same condition initialize used to start it; config must
	 * already have been set by initialize.
	 */
	public void stopProxy() {
		ProxyConfig proxyConfig = config.getProxyConfig();
		if(proxyConfig != null && proxyConfig.isProxyEnabled) {
			proxyConfig.stopProxy(udpSocket);
		}
	}
		
	/**
	 * Writes one framed message without waiting for a reply; update uses it to acknowledge SOL
	 * packets. Being synchronized like send, the two never interleave their session header and
	 * sequence updates.
	 */
	public synchronized void drop(IIPMIMessage ipmiMessage) {
		
		if(rmcpSession.authType != 0) {
			rmcpSession.calcAuthCode(ipmiMessage, config.getPassword());
		}
		
		// A SOL message always gets auth type 0x82, while an IPMIMessage gets 0x02 only when the
		// session already has a non-zero auth type.
		if(ipmiMessage instanceof SOLMessage) {
			rmcpSession.setAuthType((byte)0x82);
		} else if(ipmiMessage instanceof IPMIMessage) {
			if(rmcpSession.authType != 0) {
				rmcpSession.setAuthType((byte)0x02);
			} 
		}
		
		byte[] rmcpHeaderBuffer = rmcpHeader.raw();
		byte[] rmcpSessionBuffer = rmcpSession.raw();
		byte[] ipmiMessageBuffer = ipmiMessage.raw();
		
		// The single byte between session header and body holds the body length.
		byte[] sendBuffer = new byte[rmcpHeaderBuffer.length + rmcpSessionBuffer.length + 1 + ipmiMessageBuffer.length];
		System.arraycopy(rmcpHeaderBuffer, 0, sendBuffer, 0, rmcpHeaderBuffer.length);
		System.arraycopy(rmcpSessionBuffer, 0, sendBuffer, rmcpHeaderBuffer.length, rmcpSessionBuffer.length);
		sendBuffer[rmcpHeaderBuffer.length + rmcpSessionBuffer.length] = (byte)ipmiMessageBuffer.length;
		System.arraycopy(ipmiMessageBuffer, 0, sendBuffer, rmcpHeaderBuffer.length + rmcpSessionBuffer.length + 1, ipmiMessageBuffer.length);
		
		udpSocket.dropPacket(sendBuffer);

		// The sequence advances only for authenticated sessions and only after the frame is
		// written, so the next frame carries the following number.
		if(rmcpSession.authType != 0)
			rmcpSession.IncreaseSessionSeq();
		
	}
	
	/**
	 * Frames and sends a request, waits for the reply through sendPacket and decodes its body as
	 * an IPMIMessage. Returns null when there is no socket, sending fails, or the reply is shorter
	 * than its own length byte says.
	 */
	public synchronized IPMIMessage send(IIPMIMessage ipmiMessage) {
		
		if(rmcpSession.authType != 0) {
			rmcpSession.calcAuthCode(ipmiMessage, config.getPassword());
		}

		if(ipmiMessage instanceof SOLMessage) {
			rmcpSession.setAuthType((byte)0x82);
		} else if(ipmiMessage instanceof IPMIMessage) {
			if(rmcpSession.authType != 0) {
				rmcpSession.setAuthType((byte)0x02);
			} 
		}
		
		byte[] rmcpHeaderBuffer = rmcpHeader.raw();
		byte[] rmcpSessionBuffer = rmcpSession.raw();
		byte[] ipmiMessageBuffer = ipmiMessage.raw();
		
		byte[] sendBuffer = new byte[rmcpHeaderBuffer.length + rmcpSessionBuffer.length + 1 + ipmiMessageBuffer.length];
		System.arraycopy(rmcpHeaderBuffer, 0, sendBuffer, 0, rmcpHeaderBuffer.length);
		System.arraycopy(rmcpSessionBuffer, 0, sendBuffer, rmcpHeaderBuffer.length, rmcpSessionBuffer.length);
		sendBuffer[rmcpHeaderBuffer.length + rmcpSessionBuffer.length] = (byte)ipmiMessageBuffer.length;
		System.arraycopy(ipmiMessageBuffer, 0, sendBuffer, rmcpHeaderBuffer.length + rmcpSessionBuffer.length + 1, ipmiMessageBuffer.length);
		
		byte[] result = null;
		if(udpSocket == null || !udpSocket.sendPacket(sendBuffer)) return null;
		result = udpSocket.result;
		int ipmiMessageLength;
		int ipmiRawMessageIndex;
		
		// The body follows the RMCP header, the session fields and the length byte; a session with
		// an auth type has 16 more bytes before it, giving 30 instead of 14.
		if(rmcpSession.authType != 0) {
			ipmiRawMessageIndex = 30;
		} else {
			ipmiRawMessageIndex = 14;
		}
		
		if(result == null || result.length < ipmiRawMessageIndex) return null;
		// The length byte sits just before the body. Example: a 40-byte reply with authType 0 has
		// its length at index 13; a value of 20 copies bytes 14 to 33, while 30 exceeds the 26
		// bytes left and the reply is dropped.
		ipmiMessageLength = result[ipmiRawMessageIndex - 1] & 0xFF;
		if(ipmiMessageLength > result.length - ipmiRawMessageIndex) return null;
		
		byte[] ipmiRawMessage = new byte[ipmiMessageLength];
		System.arraycopy(result, ipmiRawMessageIndex, ipmiRawMessage, 0, ipmiMessageLength);
		
		// Reached only after a usable reply; a failed send or malformed reply returns earlier and
		// leaves the sequence unchanged.
		if(rmcpSession.authType != 0)
			rmcpSession.IncreaseSessionSeq();
		
		return IPMIMessage.fromRaw(ipmiRawMessage);
		
	}
	
	/**
	 * Sends an ASF message with only an RMCP header and no session fields, so it works before any
	 * session exists.
	 */
	public ASFMessage sendASFMessage(ASFMessage asfMessage) {
		
		RMCPHeader asfRMCPHeader = new RMCPHeader();
		asfRMCPHeader.classOfMesg = 0x06;
		
		byte[] rmcpHeaderBuffer = asfRMCPHeader.raw();
		byte[] ASFMessageBuffer = asfMessage.raw();
		byte[] sendBuffer = new byte[rmcpHeaderBuffer.length + ASFMessageBuffer.length];
		System.arraycopy(rmcpHeaderBuffer, 0, sendBuffer, 0, rmcpHeaderBuffer.length);
		System.arraycopy(ASFMessageBuffer, 0, sendBuffer, rmcpHeaderBuffer.length, ASFMessageBuffer.length);
		
		byte[] result = null;
		if(udpSocket == null || !udpSocket.sendPacket(sendBuffer)) return null;
		result = udpSocket.result;
		// The reply needs the 4-byte RMCP header plus a 24-byte ASF body; bytes after those 28 are
		// ignored.
		if(result == null || result.length < 4 + 24) return null;
		
		byte[] asfRawMessage = new byte[24];
		System.arraycopy(result, 4, asfRawMessage, 0, 24);
		
		return ASFMessage.fromRaw(asfRawMessage);
	}
	
	/**
	 * Registers this object as observer so each received datagram reaches update.
	 */
	public void startListen() {
		udpSocket.startListen();
		udpSocket.addObserver(this);
	}
	
	public void stopListen() {
		udpSocket.stopListen();
	}
	
	/**
	 * Only payload types with the top bit set are handled; the payload length is at index 13 and
	 * the payload starts at index 14.
	 */
	public void update(Observable o, Object arg) {
		byte[] result = (byte[])arg;
		if(result == null || result.length < 18) return;

		// get payloadType
		byte payLoadType = result[4];
		if(((byte)(payLoadType & 0x80) != (byte)0x80)) return;
		
		
		// get SOLMessage; bytes after the payload's length (padding) are not screen data
		int payloadLength = result[13] & 0xFF;
		// A length byte smaller than the SOL header or larger than the bytes received drops the
		// datagram.
		if(payloadLength < 4 || payloadLength > result.length - 14) return;
		byte[] payload = new byte[payloadLength];
		System.arraycopy(result, 14, payload, 0, payloadLength);
		SOLMessage solMessage = SOLMessage.fromRaw(payload);

		// A packet with sequence number 0 carries only an acknowledgement, so observers get its
		// ACK/NACK number as a Byte and no reply is sent.
		if(solMessage.getPacketSequenceNumber() == 0) {
			setChanged(); notifyObservers(new Byte(solMessage.getPacketACKandNACKSequenceNumber()));
			return;
		}
		
		// ack the message to BMC
		if(solMessage.getPacketSequenceNumber() != 0) {
			// The acknowledgement echoes the packet's sequence number and sets the character count
			// to the received data length.
			SOLMessage solReplyMessage = new SOLMessage();
			solReplyMessage.setPacketSequenceNumber((byte)0);
			solReplyMessage.setPacketACKandNACKSequenceNumber(solMessage.getPacketSequenceNumber());
			solReplyMessage.setCharacterCount((byte)solMessage.getData().length);
			solReplyMessage.setOperation((byte)0);
			this.drop(solReplyMessage);
		}
			
			

		// check repeat packet
		if(lastSOLMessage != null) {
			// A resend with the same sequence number and at least as much data extends the last
			// one. Example: last data 5 bytes, new data 8 bytes with the same number; observers
			// get bytes 5 to 7 only.
			if(solMessage.getPacketSequenceNumber() == lastSOLMessage.getPacketSequenceNumber()
					&& solMessage.getData().length >= lastSOLMessage.getData().length) {
				System.out.println("$$$$ repeat packet from Server, seq =" + solMessage.getPacketSequenceNumber());
				byte[] appendedScreenData = new byte[solMessage.getData().length - lastSOLMessage.getData().length];
				System.arraycopy(solMessage.data, lastSOLMessage.data.length, appendedScreenData, 0, appendedScreenData.length);
				
				byte[] orgScreenData = solMessage.getData();
				solMessage.setData(appendedScreenData);
				
				setChanged(); notifyObservers(solMessage.getData());
				// The full data is restored before storing, so the next comparison measures
				// against everything received.
				solMessage.setData(orgScreenData);			
				lastSOLMessage = solMessage;
				return;
			}
		}
		
		setChanged(); notifyObservers(solMessage.getData());
		lastSOLMessage = solMessage;
		
	}

	public void closeSocket() {
		if(udpSocket != null)
			udpSocket.closeSocket();
	}
	
	/**
	 * Demo against the host in the bmc.ip system property: an ASF ping, then two requests sent
	 * with authType forced to 0, so no auth code is added and reply bodies are read from index 14.
	 */
	public static void main(String args[]) {

		RMCP rmcp = new RMCP();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		rmcp.initialize(config);

		ASFMessage asfPingMessage = new ASFMessage();
		ASFMessage asfPongMessage = rmcp.sendASFMessage(asfPingMessage);
		if(asfPongMessage != null ) {
			System.out.println("successfully ping");
			System.out.println(asfPongMessage.toString());
		}
		
		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] data = new byte[2];
		data[0] = 0x01;
		data[1] = 0x04; // privilege level ADMIN
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x38, data);
		rmcp.rmcpSession.authType = 0x00;
		IPMIMessage responseMsg = rmcp.send(ipmiMessage);
		
		if(responseMsg != null) {
			System.out.println(responseMsg.toString());
		}
		
		// User ID in byte 0, the name from byte 1, zero padding after it.
		data = new byte[18];
		// user id
		data[0] = 0x02;
		// user name
		String userName = "ADMIN";
		System.arraycopy(userName.getBytes(), 0, data, 1, userName.length());
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x39, data);
		rmcp.rmcpSession.authType = 0x00;
		responseMsg = rmcp.send(ipmiMessage);
		if(responseMsg != null) {
			System.out.println(responseMsg.toString());
		}

	}
}
