package nn.pp.drvredir;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

import nn.pp.rc.RFBProfile;
import nn.pp.rc.T;

/**
 * The drive-data protocol between the applet and the BMC's drive-redirection server, which offers
 * the redirected drive to its host and asks the applet for the sectors the host reads or writes.
 *
 * Transport: one TCP connection per drive to the profile's remoteHost, port PORT.
 * Framing: each message is a type byte, then its fields as java.io.DataOutput writes them
 * (numbers big-endian, texts with writeUTF, data as an int length and the bytes).
 * Applet to server:
 *   'C' connect: drive index (byte, 0 = drive 1), write support (boolean), sector size (int),
 *       sector count (long), user name, password (texts); answered by 'A' accepted or 'E' text
 *   'D' data: the answer to 'R' (the sectors) or 'W' (no bytes); 'E' text: the request failed
 *   'M' medium removed; 'N' medium inserted: its sector count (long)
 *   'X' the applet ends the redirection
 * Server to applet:
 *   'R' read, 'W' write: first sector (long), sector count (int); 'W' then the data (count sectors)
 *   'X' the server ends the redirection: why (text)
 */
class MSPProto
{
    static final int PORT = 7578;

    RFBProfile prof;
    PrintStream logger;
    DriveAccess drvAccess;
    int msIndex;
    boolean writeSupport;

    Socket socket;
    DataInputStream in;
    DataOutputStream out;
    boolean closed;

    MSPProto(RFBProfile prof, PrintStream logger, DriveAccess drvAccess, int msIndex)
    {
        this.prof = prof;
        this.logger = logger;
        this.drvAccess = drvAccess;
        this.msIndex = msIndex;
    }

    void initializeMSPConnection(boolean writeSupport) throws IOException
    {
        this.writeSupport = writeSupport;
        closed = false;
        logger.println(T.__("Connecting to") + " " + prof.remoteHost + ":" + PORT);
        socket = new Socket(prof.remoteHost, PORT);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        long sectors = drvAccess.getSectorCount();
        synchronized (out)
        {
            out.writeByte('C');
            out.writeByte(msIndex);
            out.writeBoolean(writeSupport);
            out.writeInt(drvAccess.getSectorSize());
            out.writeLong(sectors);
            out.writeUTF(prof.username);
            out.writeUTF(prof.password);
            out.flush();
        }
        if (in.readByte() != 'A')
        {
            String reason = in.readUTF();
            closeConnection(false);
            throw new IOException(reason);
        }
        logger.println(T.__("Drive redirected") + ": " + sectors + " " + T.__("sectors") + ", "
                + (writeSupport ? T.__("writable") : T.__("read-only")));
    }

    /**
     * Serves the server's requests until the connection ends, which always ends in an IOException.
     */
    void processProtocol() throws IOException
    {
        try
        {
            while (true)
            {
                byte type = in.readByte();
                if (type == 'X')
                {
                    throw new IOException(in.readUTF());
                }
                if (type != 'R' && type != 'W')
                {
                    throw new IOException(T.__("Unknown message from the server") + ": " + type);
                }
                long sector = in.readLong();
                int count = in.readInt();
                byte[] data = new byte[count * drvAccess.getSectorSize()];
                if (type == 'W')
                {
                    in.readFully(data);
                }
                try
                {
                    if (type == 'R')
                    {
                        drvAccess.readSectors(sector, data, count);
                    }
                    else if (writeSupport)
                    {
                        drvAccess.writeSectors(sector, data, count);
                        data = new byte[0];
                    }
                    else
                    {
                        throw new IOException(T.__("The drive is write protected."));
                    }
                }
                catch (IOException e)
                {
                    String reason = e.getMessage() != null ? e.getMessage() : e.toString();
                    logger.println(reason);
                    send('E', reason);
                    continue;
                }
                synchronized (out)
                {
                    out.writeByte('D');
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
                logger.println((type == 'R' ? T.__("Read") : T.__("Written")) + ": " + count + " "
                        + T.__("sectors from") + " " + sector);
            }
        }
        catch (IOException e)
        {
            if (closed)
            {
                throw new IOException(T.__("Connection closed."));
            }
            throw e;
        }
    }

    /**
     * Closes the connection, telling the server first where asked to; does nothing once closed.
     */
    void closeConnection(boolean tellServer)
    {
        if (socket == null || closed)
        {
            return;
        }
        closed = true;
        try
        {
            if (tellServer)
            {
                send('X', null);
            }
        }
        catch (IOException ignore)
        {
        }
        try
        {
            socket.close();
        }
        catch (IOException ignore)
        {
        }
    }

    void sendMediumRemoval() throws IOException
    {
        send('M', null);
        logger.println(T.__("Medium removed."));
    }

    void sendMediumChange() throws IOException
    {
        long sectors = drvAccess.getSectorCount();
        synchronized (out)
        {
            out.writeByte('N');
            out.writeLong(sectors);
            out.flush();
        }
        logger.println(T.__("Medium inserted") + ": " + sectors + " " + T.__("sectors"));
    }

    /** Sends a message of the given type with its text, if any. */
    private void send(int type, String text) throws IOException
    {
        synchronized (out)
        {
            out.writeByte(type);
            if (text != null)
            {
                out.writeUTF(text);
            }
            out.flush();
        }
    }
}
