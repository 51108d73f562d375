/*
 * Relays UDP traffic: one listening socket takes command packets from clients, and each client
 * that registers a target gets its own UDPSocket, whose incoming data goes back to that client
 * through the listener's socket. UDPSocket notifications reach the two Observer classes. These
 * read the first byte, update maps keyed by the client's "ip:port" string and reply through
 * sendUDP. The listener also serves a list of ServerInfo entries that the constructor loads from
 * server.properties and that the add command extends and saves. start, which builds the listener
 * and attaches the command handler, must follow construction.
 */
package com.velvera.ipmi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class UDPProxy
{
   /**
    * Port the listener binds to; main defaults it to 6666.
    */
   int port;
   UDPSocket server;
   /**
    * Maps a client "ip:port" to its target "ip:port"; it is read only for the log line in the
    * listener's forwardUDPPacket.
    */
   HashMap ipPortTable = new HashMap();
   /**
    * clientIPToSocket and socketToClientIP are the two directions of one pairing and are updated
    * together by the create and dispose commands. Outgoing data uses them to find a client's
    * socket, and returning data uses them to find its client.
    */
   HashMap clientIPToSocket = new HashMap();
   HashMap socketToClientIP = new HashMap();

   /**
    * ServerInfo entries in load-then-add order; the count and by-index commands rely on this
    * order.
    */
   ArrayList serverInfos;

   public UDPProxy (int port)
   {
      this.port = port;
      serverInfos = new ArrayList();
      loadServerInfo();
   }

   /**
    * Binds the listener to the configured port and wires UDPSocketServerHandler to its packets;
    * the result of startListen tells main whether to report success.
    */
   public boolean start()
   {
      try
      {
         server = new UDPSocket ("127.0.0.1", this.port, 0, 0);
      }
      catch (UnknownHostException ex)
      {
         ex.printStackTrace();
      }

      server.addObserver (new UDPSocketServerHandler (this));
      return server.startListen (this.port);
   }

   public static void main (String args[])
   {
      int port = 6666;
      // A missing or non-numeric first argument leaves the port at 6666.
      if (args.length != 0 && args[0] != null)
      {
         try
         {
            port = Integer.parseInt (args[0]);
         }
         catch (NumberFormatException ex)
         {
            port = 6666;
         }
      }
      UDPProxy proxy = new UDPProxy (port);
      boolean result = proxy.start();

      if (result)
      {
         System.out.println ("Velvera UDPProxy for IPMI V1.0 Build 060222");
         System.out.println (new StringBuffer().append ("IPMIUDPProxy Server listen on port ").append (proxy.port).toString());
      }
      else
      {
         System.out.println ("Can't start IPMIUDPProxy Server");
      }
   }

   /**
    * Resolves toIP by name and sends the whole array as one datagram from the given socket. It
    * returns false, after printing the stack trace, if either the resolution or the send fails.
    */
   public boolean sendUDP (java.net.DatagramSocket socket, String toIP, int toPort, byte[] data)
   {
      InetAddress ia = null;
      try
      {
         ia = InetAddress.getByName (toIP);
      }
      catch (UnknownHostException ex)
      {
         ex.printStackTrace();
         return false;
      }

      DatagramPacket dp = new DatagramPacket (data, data.length, ia, toPort);
      try
      {
         socket.send (dp);
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
         return false;
      }

      return true;
   }

   public String getDateTime()
   {
      // The pattern gives year/month/day, 24-hour time and the abbreviated weekday in the default
      // locale; the result prefixes the relay's log lines.
      SimpleDateFormat f = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss EEE");

      return f.format (Calendar.getInstance().getTime());
   }


   /**
    * Observes a per-client UDPSocket and sends whatever that socket receives back to the client
    * that registered it.
    */
   class UDPSocketHandler implements Observer
   {
      UDPProxy udpProxy;
      public UDPSocketHandler (UDPProxy udpProxy)
      {
         this.udpProxy = udpProxy;
      }

      public void update (Observable o, Object arg)
      {
         byte[] received = (byte[])arg;
         forwardUDPPacket (o, received);
      }
      private void forwardUDPPacket (Observable o, byte[] received) throws NumberFormatException
      {
         // The socket's client key, such as "host:5000", is split at the colon into an address and
         // a port.
         UDPSocket udpSocket = (UDPSocket)o;
         String to = (String)udpProxy.socketToClientIP.get (udpSocket);
         StringTokenizer st = new StringTokenizer (to, ":");
         String toIP = st.nextToken();
         int toPort = Integer.parseInt (st.nextToken());
         // The data goes out through the listener's socket, the same one used for command replies,
         // rather than through the per-client socket that received it.
         sendUDP (udpProxy.server.socket, toIP, toPort, received);

         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         String from = new StringBuffer().append (fromIP).append (":").append (fromPort).toString();

         System.out.println (new StringBuffer().append (UDPProxy.this.getDateTime()).append (": [").append (to).append (" <-- data <-- ").append (from).append ("]").toString());
      }

   }

   /**
    * Observes the listening socket and dispatches each of its packets.
    */
   class UDPSocketServerHandler implements Observer
   {
      UDPProxy udpProxy;

      public UDPSocketServerHandler (UDPProxy udpProxy)
      {
         this.udpProxy = udpProxy;
      }

      // The first byte of a packet selects a command; anything else is forwarded to the client's target
      public void update (Observable o, Object arg)
      {
         byte[] received = (byte[])arg;
         // The comparisons are against the characters '0' to '5' (bytes 48 to 53), not the byte
         // values 0 to 5; for example, a packet starting with byte 0x31 is the create command.
         if (received[0] == '1')
            createUDPSocket (o, received);
         else if (received[0] == '0')
            disposeUDPSocket (o, received);
         else if (received[0] == '2')
            receiveServersInfo (o, received);
         else if (received[0] == '3')
            getNumberOfServersInfo (o, received);
         else if (received[0] == '4')
            getServerByID (o, received);
         else if (received[0] == '5')
            giveMeZero (o, received);
         else
            forwardUDPPacket (o, received);
      }

      /**
       * Expects "1,<target ip>,<target port>", where the first token is the command and is
       * skipped. It replies "0" to the sender once the three maps link the sender to the new
       * socket.
       */
      private void createUDPSocket (Observable o, byte[] received) throws NumberFormatException
      {
         String data = new String (received);
         StringTokenizer st = new StringTokenizer (data, ",");
         st.nextToken();
         String toIP = st.nextToken();
         int toPort = Integer.parseInt (st.nextToken());

         UDPSocket socket = null;
         try
         {
            socket = new UDPSocket (toIP, toPort, 0, 0);
            socket.addObserver (new UDPSocketHandler (udpProxy));
            // If the constructor throws, socket stays null, observer and listening are skipped,
            // and the failure branch below answers the client.
            socket.startListen();
         }
         catch (UnknownHostException ex)
         {
            System.out.println (new StringBuffer().append (UDPProxy.this.getDateTime()).append (":").append ("Cannot create a UDPSocket").toString());
         }

         // The client key is the source of the packet the listener just received, so a client is
         // identified by address and port together; two ports on one host count as two clients.
         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         String from = new StringBuffer().append (fromIP).append (":").append (fromPort).toString();
         String to = new StringBuffer().append (toIP).append (":").append (toPort).toString();

         // no socket: the client is told "1" (not the "0" of success) and nothing is stored
         if (socket == null)
         {
            sendUDP (udpProxy.server.socket, fromIP, fromPort, "1".getBytes());
            return;
         }

         // a repeated request of the same client replaces its socket, so the old one stops listening
         UDPSocket oldSocket = (UDPSocket)udpProxy.clientIPToSocket.get (from);
         if (oldSocket != null)
         {
            oldSocket.stopListen();
            udpProxy.socketToClientIP.remove (oldSocket);
         }

         // All three entries are written only after a socket exists, which keeps the maps in step.
         udpProxy.ipPortTable.put (from, to);
         udpProxy.clientIPToSocket.put (from, socket);
         udpProxy.socketToClientIP.put (socket, from);

         sendUDP (udpProxy.server.socket, fromIP, fromPort, "0".getBytes());
         System.out.println (new StringBuffer().append (UDPProxy.this.getDateTime()).append (": [").append (from).append (" --> ").append (to).append ("]").toString());
      }

      /**
       * Stops and forgets the sender's socket. The reply is "0" even when the sender had none, and
       * in that case removing the missing key and the null socket leaves the maps unchanged.
       */
      private void disposeUDPSocket (Observable o, byte[] received) throws NumberFormatException
      {
         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         String from = new StringBuffer().append (fromIP).append (":").append (fromPort).toString();

         UDPSocket udpSocket = (UDPSocket)udpProxy.clientIPToSocket.get (from);
         if (udpSocket != null)
         {
            udpSocket.stopListen();
         }

         udpProxy.ipPortTable.remove (from);
         udpProxy.clientIPToSocket.remove (from);
         udpProxy.socketToClientIP.remove (udpSocket);

         sendUDP (udpProxy.server.socket, fromIP, fromPort, "0".getBytes());

         System.out.println (new StringBuffer().append (UDPProxy.this.getDateTime()).append (":").append (from).append (" --> removed").toString());
      }

      /**
       * Hands the payload to the sender's own UDPSocket through dropPacket. Packets from
       * unregistered senders go nowhere, and the log line then shows null as the target.
       */
      private void forwardUDPPacket (Observable o, byte[] received) throws NumberFormatException
      {
         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         String from = new StringBuffer().append (fromIP).append (":").append (fromPort).toString();

         UDPSocket udpSocket = (UDPSocket)udpProxy.clientIPToSocket.get (from);
         if (udpSocket != null)
         {
            udpSocket.dropPacket (received);
         }

         System.out.println (new StringBuffer().append (UDPProxy.this.getDateTime()).append (": [").append (from).append (" --> data --> ").append (udpProxy.ipPortTable.get (from)).append ("]").toString());
      }

      /**
       * Expects "2,name,ip,port,description". The substring keeps the leading comma, which the
       * tokenizer skips, so "2,lab,host1,623,rack" yields name lab and port 623. The entry is
       * appended and the whole file is rewritten before "0" is sent.
       */
      private void receiveServersInfo (Observable o, byte[] received)
      {
         String data = new String (received);
         ServerInfo serverInfo = ServerInfo.fromRaw (data.substring (data.indexOf (","), data.length()));
         System.out.println (new StringBuffer().append ("add:").append (serverInfo.toFormatString()).toString());
         serverInfos.add (serverInfo);
         saveServerInfo();

         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         udpProxy.sendUDP (udpProxy.server.socket, fromIP, fromPort, "0".getBytes());
      }

      private void getNumberOfServersInfo (Observable o, byte[] received)
      {
         // The count goes out as decimal text, so three entries are sent as the single character
         // '3'.
         String numberServers = Integer.toString (serverInfos.size());

         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         udpProxy.sendUDP (udpProxy.server.socket, fromIP, fromPort, numberServers.getBytes());
      }

      /**
       * Expects "4,<index>", where the index is a zero-based position in serverInfos; the reply is
       * that entry's comma-separated form from ServerInfo.toString.
       */
      private void getServerByID (Observable o, byte[] received)
      {
         String data = new String (received);
         StringTokenizer st = new StringTokenizer (data, ",");
         st.nextToken();
         int id = Integer.parseInt (st.nextToken());
         ServerInfo serverInfo = (ServerInfo)serverInfos.get (id);
         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         udpProxy.sendUDP (udpProxy.server.socket, fromIP, fromPort, serverInfo.toString().getBytes());
      }

      private void giveMeZero (Observable o, byte[] received)
      {
         // Sends a single byte of value 0, unlike the text "0" that the other commands send as
         // their acknowledgement.
         byte[] reply = {
            0};
         String fromIP = ((UDPSocket)o).udpDaemon.receivePacket.getAddress().getHostAddress();
         int fromPort = ((UDPSocket)o).udpDaemon.receivePacket.getPort();
         udpProxy.sendUDP (udpProxy.server.socket, fromIP, fromPort, reply);
      }

   }
   /**
    * Reads server.properties from the working directory, one ServerInfo per line, stopping at end
    * of file or at the first empty line, so entries after a blank line are not loaded. It runs
    * from the constructor, before the listener starts.
    */
   public void loadServerInfo()
   {
      File f = new File ("server.properties");
      String timeoutString = "";
      String retryString = "";

      if (f.exists())
      {
         try
         {
            FileReader fin = new FileReader ("server.properties");
            BufferedReader br = new BufferedReader (fin);

            String raw = null;
            while (true)
            {
               raw = br.readLine();
               if (raw == null || raw.length() == 0)
               {
                  break;
               }
               ServerInfo serverInfo = ServerInfo.fromRaw (raw);
               serverInfos.add (serverInfo);
               System.out.println (serverInfo.toFormatString());
            }
            fin.close();
         }
         catch (FileNotFoundException ex)
         {
            ;
         }
         catch (IOException ex)
         {
         }
         System.out.println ("Load server.properties ok");
      }
      else
      {
         System.out.println ("Server.properties don't exist in the folder.");
      }
   }

/**
 * Writes the server list to server.properties, one server per line
 */
   public void saveServerInfo()
   {
      try
      {
         FileWriter outs;
         // Passing false truncates the file, so it is replaced by the in-memory list in the same
         // line format that loadServerInfo reads back.
         outs = new FileWriter ("server.properties", false);
         Iterator iter = serverInfos.iterator();
         while (iter.hasNext())
         {
            ServerInfo item = (ServerInfo)iter.next();
            outs.write (new StringBuffer().append ("").append (item.toString()).append ("\n").toString());
         }
         outs.close();
      }
      catch (IOException ex)
      {
         System.out.println ("--- error to write log[server.properties]! ---");
      }
   }


}
