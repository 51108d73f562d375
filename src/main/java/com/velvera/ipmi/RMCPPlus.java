package com.velvera.ipmi;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Observable;

/**
 * Frames IPMI (payload type 00h) and SOL (01h) messages into IPMI v2.0 (RMCP+) datagrams over one
 * UDP socket; RMCPPlusSessionController sends the Open Session and RAKP payloads through it. While
 * listening, it passes incoming SOL packets to observers as RMCP does: a Byte for an ack-only
 * packet and a byte[] of screen data otherwise.
 */
public class RMCPPlus extends IPMINetworkInterface {

	RMCPPlusSession rmcpPlusSession = new RMCPPlusSession();
	RMCPHeader rmcpHeader = new RMCPHeader();
	UDPSocket udpSocket;
	IPMIInterfaceConfig config;
	SOLMessage lastSOLMessage;
	/** frames IPMI messages outside the session in IPMI v1.5 format (auth type 0), on this socket */
	RMCP rmcp = new RMCP();

	public RMCPPlusSession getRmcpPlusSession() {
		return rmcpPlusSession;
	}

	/**
	 * Must run before any send, drop or listen call, since the socket is created here and handed
	 * to the proxy when one is enabled.
	 */
	public void initialize(IPMIInterfaceConfig config) {
		this.config = config;
		try {
			udpSocket = new UDPSocket(config.getIp(), config.getPort(), config.getTimeout(), config.getRetry());
		} catch (UnknownHostException ex) {

		}
		rmcp.config = config;
		rmcp.udpSocket = udpSocket;
		ProxyConfig proxyConfig = config.getProxyConfig();
		if(proxyConfig != null && proxyConfig.isProxyEnabled) {
			udpSocket.setProxyConfig(proxyConfig);
			proxyConfig.startProxy(udpSocket, config);
		}
	}

	public void stopProxy() {
		ProxyConfig proxyConfig = config.getProxyConfig();
		if(proxyConfig != null && proxyConfig.isProxyEnabled) {
			proxyConfig.stopProxy(udpSocket);
		}
	}

	/**
	 * Sends a frame without waiting for a reply; update calls it to ack SOL packets.
	 */
	public synchronized void drop(IIPMIMessage ipmiMessage) {
		udpSocket.dropPacket(frame(payloadType(ipmiMessage), ipmiMessage.raw()));
	}

	/**
	 * Sends a frame and parses the reply; null when sending fails or the reply is too short. Before
	 * the session is active an IPMI message (Get Channel Authentication Capabilities) goes in
	 * IPMI v1.5 format, as the BMC expects it.
	 */
	public synchronized IPMIMessage send(IIPMIMessage ipmiMessage) {
		if(rmcpPlusSession.integrityAlgorithm == null && ipmiMessage instanceof IPMIMessage) {
			return rmcp.send(ipmiMessage);
		}
		byte[] payload = sendPayload(payloadType(ipmiMessage), ipmiMessage.raw());
		return payload == null ? null : IPMIMessage.fromRaw(payload);
	}

	/**
	 * Sends one payload and returns the (decrypted) payload of the reply, or null.
	 */
	synchronized byte[] sendPayload(byte payloadType, byte[] payload) {
		if(!udpSocket.sendPacket(frame(payloadType, payload))) return null;
		return rmcpPlusSession.unwrap(udpSocket.result);
	}

	byte payloadType(IIPMIMessage ipmiMessage) {
		return ipmiMessage instanceof SOLMessage ? (byte)0x01 : (byte)0x00;
	}

	byte[] frame(byte payloadType, byte[] payload) {
		byte[] rmcpHeaderBuffer = rmcpHeader.raw();
		byte[] sessionBuffer = rmcpPlusSession.wrap(payloadType, payload);
		byte[] sendBuffer = Arrays.copyOf(rmcpHeaderBuffer, rmcpHeaderBuffer.length + sessionBuffer.length);
		System.arraycopy(sessionBuffer, 0, sendBuffer, rmcpHeaderBuffer.length, sessionBuffer.length);
		return sendBuffer;
	}

	public void startListen() {
		udpSocket.startListen();
		udpSocket.addObserver(this);
	}

	public void stopListen() {
		udpSocket.stopListen();
	}

	/**
	 * Handles each datagram from the listening socket; only SOL payloads count. Sequence number 0
	 * marks an ack-only packet, whose ack/nack number reaches observers. A data packet is acked at
	 * once with its sequence number and data length; a resend of the last sequence number with at
	 * least as much data passes on only the new tail.
	 */
	public void update(Observable o, Object arg) {
		byte[] result = (byte[])arg;
		if(result == null || result.length < 16 || result[4] != 0x06 || (result[5] & 0x3F) != 0x01) return;
		byte[] payload = rmcpPlusSession.unwrap(result);
		if(payload == null || payload.length < 4) return;
		SOLMessage solMessage = SOLMessage.fromRaw(payload);
		if(solMessage.getPacketSequenceNumber() == 0) {
			setChanged(); notifyObservers(Byte.valueOf(solMessage.getPacketACKandNACKSequenceNumber()));
			return;
		}

		SOLMessage solReplyMessage = new SOLMessage();
		solReplyMessage.setPacketACKandNACKSequenceNumber(solMessage.getPacketSequenceNumber());
		solReplyMessage.setCharacterCount((byte)solMessage.getData().length);
		this.drop(solReplyMessage);

		byte[] data = solMessage.getData();
		if(lastSOLMessage != null && solMessage.getPacketSequenceNumber() == lastSOLMessage.getPacketSequenceNumber()
				&& data.length >= lastSOLMessage.getData().length) {
			data = Arrays.copyOfRange(data, lastSOLMessage.getData().length, data.length);
		}
		setChanged(); notifyObservers(data);
		lastSOLMessage = solMessage;
	}

	public void closeSocket() {
		udpSocket.closeSocket();
	}
}
