package com.velvera.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Observable;

/**
 *
 * Internal use only. Inherits from Observable to notify the listener of receiving data.
 *
 */
public class UDPSocket extends Observable {

    //connection configuration
    private String ip;
    private int port;
    private int timeout = 5;//seconds
    private int retry = 2;
    private int receiveLength = 256;

    public DatagramSocket socket;
    InetAddress remoteAddress;//it will be changed by proxy setting
    InetAddress localAddress;

    DatagramPacket sendPacket;
    DatagramPacket receivePacket;

    int timeoutMillisecond;//change timeout second to millisecond
    public byte result[];//put the result of receiving
    public UDPDaemon udpDaemon;

    ProxyConfig proxyConfig;

    public UDPSocket(String ip, int port, int timeout, int retry) throws UnknownHostException{

        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
        // Socket timeouts take milliseconds, so 5 seconds becomes 5000. A timeout of 0 makes
        // receive wait with no limit.
        timeoutMillisecond = timeout * 1000;
        // A negative retry is clamped to 0, which still allows one send, because the first timeout
        // takes the count below 1.
        this.retry = retry < 0 ? 0 : retry;


        remoteAddress = InetAddress.getByName(ip);
        localAddress = InetAddress.getLocalHost();
        //initial UDP
        try{
            socket = new DatagramSocket();
        }catch (IOException ie){}

    }

    /**
     *
     * Send packets, return true if the transmission succeeds. This method will throw exceptions if it meets any error.
     *
     * @param data Data packet to send
     *
     * @return True if the transmission succeeds
     *
     * @exception java.lang.Exception
     */


    public synchronized boolean sendPacketEx(byte data[])throws Exception{

        // result stays null after any failed exchange, so callers must check the return value
        // before reading it.
        result = null;
        byte receiveBuffer[] = new byte[1024];
        int retry = this.retry;//each exchange counts down its own copy of the configured retry

        //use the proxy address and port in proxy mode
        int realPort = port;
        if(proxyConfig != null){
            if( proxyConfig.isProxyEnabled == true ){
                remoteAddress = InetAddress.getByName(proxyConfig.proxyIP);
                realPort = proxyConfig.proxyPort;
            }
        }

        sendPacket = new DatagramPacket(data,data.length,remoteAddress,realPort);
        // Only the first receiveLength (256) bytes of the 1024-byte buffer are offered to receive,
        // so a longer datagram is cut to 256 bytes.
        receivePacket = new DatagramPacket(receiveBuffer,receiveLength,localAddress,realPort);


        while(true){
            socket.send(sendPacket);
            // UDPDaemon sets this same socket to no timeout while it listens, so the timeout is
            // set again before every receive.
            socket.setSoTimeout(timeoutMillisecond);

            try{
                socket.receive(receivePacket);
                //if receive a duplicated packet from BMC, throw a SocketTimeoutException to keep listening
                if( isDuplicatePacketFromBMC(data, receiveBuffer) ) throw new SocketTimeoutException();

            }catch(SocketTimeoutException ste){
                // A duplicate reply is handled like a timeout: it uses up one retry and the
                // request is sent again. With retry 2 the request goes out at most twice: the
                // first timeout leaves 1 and resends, the second leaves 0 and returns false. The
                // count is a copy of the field, so every call starts again from the configured retry.
                MessageCenter.getInstance().put(this,"retry");
                retry--;
                if (retry<=0) return false;//no retries left
                continue;//try again if there are retries left
            }

            break;
        }


        // Copies only the bytes actually received, so result's length matches the reply.
        result = new byte[receivePacket.getLength()];
        System.arraycopy( receiveBuffer, 0, result, 0, receivePacket.getLength() );

        return true;
    }

    /**
     *
     * This method acts like sendPackeEx, just do not throw exceptions if it meets any errors instead of false
     *
     * @see #sendPacketEx
     *
     * @param data Data packet to send
     * @return True if the transmission succeeds
     */

    public synchronized boolean sendPacket(byte data[]){

        result = null;
        byte receiveBuffer[] = new byte[1024];
        int retry = this.retry;//each exchange counts down its own copy of the configured retry

        //use the proxy address and port in proxy mode
        int realPort = port;
        if(proxyConfig != null){
            if( proxyConfig.isProxyEnabled == true ){
                try{
                    remoteAddress = InetAddress.getByName(proxyConfig.proxyIP);
                    realPort = proxyConfig.proxyPort;
                }catch (UnknownHostException hostEx){
                    MessageCenter.getInstance().put(this,"Proxy IP error");
                }
            }
        }

        sendPacket = new DatagramPacket(data, data.length, remoteAddress, realPort);
        receivePacket = new DatagramPacket(receiveBuffer, receiveLength, localAddress, realPort);

        while (true) {
            try {
                socket.send(sendPacket);
            } catch (IOException sendEx) {
                // A failed send or setSoTimeout ends the exchange at once without using a retry.
                return false;
            }

            try {
                socket.setSoTimeout(timeoutMillisecond);
            } catch (SocketException socketEx) {
                return false;
            }

            try {
                socket.receive(receivePacket);
                if (isDuplicatePacketFromBMC(data, receiveBuffer)) {
                    throw new SocketTimeoutException();
                }
            } catch (SocketTimeoutException ste) {
                MessageCenter.getInstance().put(this, "retry");
                retry--;
                if (retry <= 0) {
                    return false;
                }
                continue;
            } catch (IOException receiveEx) {
                return false;
            }
            break;
        }

        result = new byte[receivePacket.getLength()];
        System.arraycopy( receiveBuffer, 0, result, 0, receivePacket.getLength() );

        return true;

    }

    /**
     * Last sequence taken from a BMC reply. It is shared by every exchange on this socket.
     */
    byte[] latestSeqFromBMC = new byte[4];
    /**
     * Check if it is a duplicated packet(with same sequence) than the previous one among the responding packets
     * @param command
     * @param receivedPacket
     * @return true if it is
     */
    private boolean isDuplicatePacketFromBMC(byte command[] , byte[] receivedPacket){
        // The auth type in byte 4 of the outgoing request decides where the 4-byte sequence sits
        // in the reply: offset 5 for types 1 and 2, offset 10 for type 6. Any other type is never
        // flagged, nor a request too short to have one (the proxy's "0").
        byte authType = command.length > 4 ? command[4] : 0;
        byte seq[] = new byte[4];

        switch (authType){
            case 1:
            case 2:
                //copy IPMI v1.5 sequence
                System.arraycopy(receivedPacket,5,seq,0,4);
                break;
            case 6:
                //copy IPMI v2.0 sequence
                System.arraycopy(receivedPacket,10,seq,0,4);
                break;
            default://unknow sequence, so we treat it as not duplicated packet
                return false;

        }

        // An all-zero sequence is never a duplicate. Any sequence that differs from the stored one
        // replaces it, and only an exact repeat returns true.
        if ( ( (seq[0] == (byte)0x00 && seq[1] == (byte)0x00 && seq[2] == (byte)0x00 && seq[3] == (byte)0x00) ) ||
                !(seq[0] == latestSeqFromBMC[0] && seq[1] == latestSeqFromBMC[1] &&  seq[2] == latestSeqFromBMC[2] && seq[3] == latestSeqFromBMC[3])  ) {
            latestSeqFromBMC = seq;
            return false;
        }

        MessageCenter.getInstance().put(this,"Duplicate Packet from BMC. seq =" + ByteUtility.bytesToHex(seq));
        return true;
    }
    /**
     *
     * Send packets, return true if the transmission succeeds. This method will throw exceptions if it meets any error. If a command needs response from BMC, use sendPacketEx instead.
     *
     * @param data Data packet to send
     * @return True if the transmission succeeds
     * @exception java.lang.Exception
     *
     */

    public synchronized boolean dropPacketEx(byte data[]) throws Exception{
        //use the proxy address and port in proxy mode
        int realPort = port;
        // Sends once, with no receive and no retry. It returns true whenever send does not throw.
        if(proxyConfig != null){
            if( proxyConfig.isProxyEnabled == true ){
                remoteAddress = InetAddress.getByName(proxyConfig.proxyIP);
                realPort = proxyConfig.proxyPort;
            }
        }

        sendPacket = new DatagramPacket(data,data.length,remoteAddress,realPort);
        socket.send(sendPacket);

        return true;
    }

    /**
     * This method acts like dropPacketEx,just do not throw exceptions  instead of false if it meets any errors
     * @see #dropPacketEx
     * @param data packet to send
     * @return True if the transmission succeeds
     */

    public synchronized boolean dropPacket(byte data[]){
        //use the proxy address and port in proxy mode
        int realPort = port;
        if(proxyConfig != null){
            if( proxyConfig.isProxyEnabled == true ){
                try{
                    remoteAddress = InetAddress.getByName(proxyConfig.proxyIP);
                    realPort = proxyConfig.proxyPort;
                }catch (UnknownHostException hostEx){
                    MessageCenter.getInstance().put(this,"Proxy IP error");
                }
            }
        }

        sendPacket = new DatagramPacket(data,data.length,remoteAddress,realPort);

        try{
            socket.send(sendPacket);
        }catch (IOException sendEx){
            return false;
        }
        return true;
    }


    public void startListenEx()throws Exception{
        udpDaemon = new UDPDaemon(this);
        udpDaemon.start();
    }

    public void startListen(){
        udpDaemon = new UDPDaemon(this);
        udpDaemon.start();

    }

    public void startListenEx(int port) throws Exception{
        // Replaces the socket with one bound to the given local port before the daemon starts, so
        // the daemon and later sends both use that port.
        socket = new DatagramSocket(port);
        udpDaemon = new UDPDaemon(this);
        udpDaemon.start();
    }

    /**
     * This method acts like startListenEx, just do not throw exceptions if it meets any errors instead of false;
     * @see #startListenEx
     * @param port Local port to listen on
     * @return True if the socket was created and the daemon started
     */

    public boolean startListen(int port){
        try{
            socket = new DatagramSocket(port);
        }catch (SocketException socketEx){
            return false;
        }
        udpDaemon = new UDPDaemon(this);
        udpDaemon.start();

        return true;
    }


    public void stopListenEx()throws Exception{
        //send a packet to wake up the listening daemon, and wait until it has stopped so that a
        //following sendPacket gets its reply instead of the daemon
        int localPort = socket.getLocalPort(); // obtain current local port
        byte b[] = {0x0};
        sendPacket = new DatagramPacket(b,b.length,localAddress,localPort);
        socket.send(sendPacket);
        udpDaemon.join();
    }

    public void stopListen(){
        //send a packet to wake up the listening daemon, and wait until it has stopped so that a
        //following sendPacket gets its reply instead of the daemon
        int localPort = socket.getLocalPort(); // obtain current local port
        byte b[] = {0x0};
        sendPacket = new DatagramPacket(b,b.length,localAddress,localPort);
        try{
            socket.send(sendPacket);
            udpDaemon.join();
        }catch (IOException sendEx){
        }catch (InterruptedException interruptedEx){}
    }

    public void setTimeout(int timeout){
        this.timeout = timeout;
        timeoutMillisecond = timeout * 1000;
    }

    public void setRetry(int retry){
        this.retry = retry;
    }

    public void setIp(String ip){
        this.ip = ip;
    }

    public void setPort(int port){
        this.port = port;
    }

    public void setProxyConfig(ProxyConfig proxyConfig){
        this.proxyConfig = proxyConfig;
    }


    public int getTimeout(){
        return timeout;
    }

    public int getRetry(){
        return retry;
    }

    public String getIp(){
        return this.ip;
    }

    public int getPort(){
        return this.port;
    }

    public ProxyConfig getProxyConfig(){
        return this.proxyConfig;
    }


    public void closeSocket(){
        socket.disconnect();
        socket.close();
    }


    public static void main(String args[])throws Exception{
        UDPSocket udpSocket = new UDPSocket("localhost",7777,3,3);
        udpSocket.dropPacket(new String("1,192.168.10.246,623").getBytes());
        udpSocket.dropPacket(new String("asdfasfasdfasdfasf").getBytes());
        udpSocket.dropPacket(new String("0").getBytes());

        udpSocket = new UDPSocket("203.0.113.16",2211,3,3);
        udpSocket.dropPacket(new String("1,192.168.10.246,623").getBytes());

    }

    /**
     * Listens on the owner's socket and hands every datagram except the stop byte to the
     * observers.
     */
    class UDPDaemon extends Thread{
        UDPSocket udpSocket;

        DatagramPacket receivePacket = null;

        public UDPDaemon(UDPSocket udpSocket){
            this.udpSocket = udpSocket;
        }

        public void run(){

            byte[] buffer = new byte[2048];

            receivePacket = new DatagramPacket(buffer,buffer.length);

            while( !isInterrupted() ){

                try{
                    // A timeout of 0 means block until a datagram arrives.
                    udpSocket.socket.setSoTimeout(0);
                    udpSocket.socket.receive(receivePacket);
                }catch(SocketTimeoutException ste){
                    MessageCenter.getInstance().put(this,"TimeOut");
                    continue;
                }catch(IOException networkEx){
                    //a closed socket fails every receive at once, so listening ends with it
                    if(udpSocket.socket.isClosed()) break;
                    //drop this issue
                    MessageCenter.getInstance().put(this,"Network error");
                    // Other network errors are logged and listening goes on. The loop ends only on
                    // the stop byte, a closed socket or when the thread is interrupted between
                    // receives.
                    continue;
                }

                // Each notification gets a new array sized to the datagram, so buffer can be
                // reused by the next receive. Any datagram that is exactly one zero byte stops the
                // daemon, whoever sent it.
                byte result[] = new byte[receivePacket.getLength()];
                System.arraycopy(buffer,0,result,0,receivePacket.getLength());

                //a single zero byte is the stop command sent by stopListen
                if(result.length == 1 && result[0] == 0) {
                    MessageCenter.getInstance().put(this,"Receive Stop command");
                    break;
                }


                // Observable notifies nobody unless setChanged was called, and notifyObservers
                // clears that flag, so it is set again for every packet.
                udpSocket.setChanged();
                try{
                    // An exception thrown by an observer is printed, and listening continues.
                    udpSocket.notifyObservers(result);
                }catch (Exception e){
                    e.printStackTrace();
                }

                //reconfigure timeout in case the client would do sendPacketEx and got timeout
                try{
                    udpSocket.socket.setSoTimeout(udpSocket.timeoutMillisecond);
                }catch (SocketException socketEx){

                }

            }

        }
    }
}
