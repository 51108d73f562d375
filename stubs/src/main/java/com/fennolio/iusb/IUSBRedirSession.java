package com.fennolio.iusb;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for a redirection session of the virtual-media library, which no registry serves: gives
 * the BMC at one address a virtual floppy (a floppy image, or a USB key) and a virtual CD-ROM (an
 * ISO image, or a CD/DVD drive), each served from a local image file or drive, and counts what the
 * BMC read of it. A drive is the device of that name under /dev, in lower case (SR0: /dev/sr0).
 *
 * The BMC's virtual-media service as this session speaks to it (the BMC stand-in, stubs/vmedia,
 * answers the same): TCP port PORT on the BMC's address, one connection a drive. The session sends
 * the line "<token> FLOPPY" or "<token> CDROM" (ASCII, ending in \n; the token of
 * SMCVMManager.helpGetKVMSessionToken), the service answers the line "OK" or "DENIED". Then the
 * service sends read requests, each two 32-bit big-endian numbers, the first block and the number
 * of blocks (of BLOCK_FLOPPY or BLOCK_CDROM bytes), and the session answers each with a 32-bit
 * big-endian length and that many bytes of the medium: fewer than asked only at its end, none past
 * it. Closing the connection ends the redirection.
 */
public class IUSBRedirSession {
    public static final int PORT = 5120;
    public static final int BLOCK_FLOPPY = 512;
    public static final int BLOCK_CDROM = 2048;

    private final Drive floppy = new Drive("FLOPPY", BLOCK_FLOPPY);
    private final Drive cdrom = new Drive("CDROM", BLOCK_CDROM);

    public boolean simpleStartFloppyImageRedir(String ip, String token, String path) {
        return floppy.start(ip, token, path, new File(path));
    }

    public boolean simpleStartFloppyRedir(String ip, String token, String drive) {
        return floppy.start(ip, token, drive, device(drive));
    }

    public boolean simpleStartISORedir(String ip, String token, String path) {
        return cdrom.start(ip, token, path, new File(path));
    }

    public boolean simpleStartCDROMRedir(String ip, String token, String drive) {
        return cdrom.start(ip, token, drive, device(drive));
    }

    public void StopFloppyRedir() {
        floppy.stop();
    }

    public void StopCDROMRedir() {
        cdrom.stop();
    }

    /** What the BMC read of the floppy's medium, in KB. */
    public long getFloppyReadBytes() {
        return floppy.read / 1024;
    }

    /** What the BMC read of the CD-ROM's medium, in KB. */
    public long getCDROMReadBytes() {
        return cdrom.read / 1024;
    }

    /** The image or drive redirected to the floppy; empty when none. */
    public String getFloppySource() {
        return floppy.source;
    }

    public String getCDROMSource() {
        return cdrom.source;
    }

    /** 0 not connected, 1 connected, 2 transferring (the BMC is reading). */
    public int getFloppyRedirStatus() {
        return floppy.status;
    }

    public int getCDROMRedirStatus() {
        return cdrom.status;
    }

    private static File device(String drive) {
        return new File("/dev", drive.toLowerCase());
    }

    /** One virtual drive: the medium redirected to it and the connection that serves it. */
    private static class Drive {
        final String name;
        final int block;
        volatile int status;
        volatile long read;
        volatile String source = "";
        Socket socket;

        Drive(String name, int block) {
            this.name = name;
            this.block = block;
        }

        /** Opens the medium, and the connection to the BMC's service, which must take the token. */
        synchronized boolean start(String ip, String token, String source, File file) {
            RandomAccessFile medium;
            try {
                medium = new RandomAccessFile(file, "r");
            } catch (IOException e) {
                return fail(e.getMessage());
            }
            if (status != 0) {
                close(null, medium);
                return fail(source + ": the virtual " + name + " is redirected already");
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(ip, PORT), 10000);
                s.getOutputStream().write((token + " " + name + "\n").getBytes(StandardCharsets.US_ASCII));
                StringBuilder answer = new StringBuilder();
                InputStream in = s.getInputStream();
                for (int c; (c = in.read()) != -1 && c != '\n';) {
                    answer.append((char) c);
                }
                if (!answer.toString().equals("OK")) {
                    close(s, medium);
                    return fail(ip + " refused the redirection of the virtual " + name);
                }
            } catch (IOException e) {
                close(s, medium);
                return fail(ip + ": " + e.getMessage());
            }
            socket = s;
            this.source = source;
            read = 0;
            status = 1;
            Thread server = new Thread(() -> serve(s, medium), "virtual " + name);
            server.setDaemon(true);
            server.start();
            return true;
        }

        /** Answers the service's read requests until the connection ends. */
        void serve(Socket s, RandomAccessFile medium) {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                while (true) {
                    long first = in.readInt() & 0xFFFFFFFFL;
                    byte[] data = new byte[in.readInt() * block];
                    status = 2;
                    medium.seek(first * block);
                    int n = 0;
                    for (int r; n < data.length && (r = medium.read(data, n, data.length - n)) > 0;) {
                        n += r;
                    }
                    out.writeInt(n);
                    out.write(data, 0, n);
                    out.flush();
                    status = 1;
                    read += n;
                }
            } catch (IOException e) {
                // the service or stop closed the connection
            }
            synchronized (this) {
                if (socket == s) {
                    stop();
                }
            }
            close(s, medium);
        }

        synchronized void stop() {
            close(socket, null);
            socket = null;
            source = "";
            status = 0;
        }

        static void close(Socket s, RandomAccessFile medium) {
            try {
                if (s != null) {
                    s.close();
                }
                if (medium != null) {
                    medium.close();
                }
            } catch (IOException e) {
            }
        }

        static boolean fail(String reason) {
            System.err.println("virtual media: " + reason);
            return false;
        }
    }
}
