import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * Stand-in for the BMC's drive-redirection server, the other end of the applet's MSPProto (see
 * src/main/java/nn/pp/drvredir/MSPProto.java for the protocol): it would offer a redirected drive to the BMC's
 * host as a USB mass-storage device. Listens on the BMC's address, TCP port 7578. For each
 * connection: checks the user name and password with an IPMI login to the BMC on the same address
 * (ipmitool), then, as a host would, reads every sector of the drive once, 64 at a time from the
 * first, and logs the count and CRC-32 of what it read; it keeps the connection until the applet
 * ends it or the BMC's Close Virtual Media Session (stubs/bmc/vmedia.c) removes the drive's state
 * file. The state file <run folder>/vmedia<N> (N = 1, 2) holds "3 <size in KB> 1 <access: 0
 * read-only, 1 writable> <client address>" while drive N is connected; the BMC's Get Virtual Media
 * Status reports it.
 * Started by stubs/bmc/start.sh: java DrvRedirServer.java <address> <run folder>
 */
public class DrvRedirServer {
    static final int PORT = 7578;
    static final int CHUNK = 64;
    static final Set<Integer> busy = new HashSet<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName(args[0]));
        System.out.println("drvredir: listening on " + args[0] + ":" + PORT);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s, args[0], new File(args[1]))).start();
        }
    }

    static void serve(Socket s, String address, File run) {
        int drive = -1;
        File state = null;
        try (s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            if (in.readByte() != 'C') {
                return;
            }
            int index = in.readByte();
            boolean writable = in.readBoolean();
            int sectorSize = in.readInt();
            long count = in.readLong();
            String user = in.readUTF(), password = in.readUTF();
            String refusal = index < 0 || index > 1 ? "No such drive: " + (index + 1)
                    : !login(address, user, password) ? "Login failed: wrong user name or password."
                    : !take(index) ? "Drive " + (index + 1) + " is already redirected." : null;
            if (refusal != null) {
                System.out.println("drvredir: refused " + s.getInetAddress().getHostAddress() + ": " + refusal);
                out.writeByte('E');
                out.writeUTF(refusal);
                out.flush();
                return;
            }
            drive = index;
            state = new File(run, "vmedia" + (drive + 1));
            String source = s.getInetAddress().getHostAddress();
            writeState(state, count * sectorSize / 1024, writable, source);
            out.writeByte('A');
            out.flush();
            System.out.println("drvredir: drive " + (drive + 1) + " connected from " + source + ", " + count
                    + " sectors of " + sectorSize + " bytes, " + (writable ? "writable" : "read-only"));
            watch(s, out, state, drive);
            CRC32 crc = new CRC32();
            long next = 0;
            if (count > 0) {
                read(out, next, count);
            }
            while (true) {
                byte type = in.readByte();
                if (type == 'D') {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    crc.update(data);
                    next += Math.min(CHUNK, count - next);
                    if (next < count) {
                        read(out, next, count);
                    } else {
                        System.out.printf("drvredir: drive %d: read %d sectors, CRC-32 %08x%n", drive + 1, count, crc.getValue());
                    }
                } else if (type == 'E') {
                    System.out.println("drvredir: drive " + (drive + 1) + ": read at sector " + next + " failed: " + in.readUTF());
                } else if (type == 'M') {
                    System.out.println("drvredir: drive " + (drive + 1) + ": medium removed");
                } else if (type == 'N') {
                    count = in.readLong();
                    System.out.println("drvredir: drive " + (drive + 1) + ": medium inserted, " + count + " sectors");
                    writeState(state, count * sectorSize / 1024, writable, source);
                    crc.reset();
                    next = 0;
                    if (count > 0) {
                        read(out, next, count);
                    }
                } else {
                    System.out.println("drvredir: drive " + (drive + 1) + " disconnected by the client");
                    return;
                }
            }
        } catch (IOException e) {
            System.out.println("drvredir: drive " + (drive + 1) + ": connection ended: " + e);
        } finally {
            if (state != null) {
                state.delete();
                synchronized (busy) {
                    busy.remove(drive);
                }
            }
        }
    }

    static boolean login(String address, String user, String password) throws IOException {
        ProcessBuilder ipmitool = new ProcessBuilder("ipmitool", "-I", "lanplus", "-H", address, "-U", user, "-E",
                "-N", "1", "-R", "1", "mc", "info");
        ipmitool.environment().put("IPMI_PASSWORD", password);
        ipmitool.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        try {
            return ipmitool.start().waitFor() == 0;
        } catch (InterruptedException e) {
            return false;
        }
    }

    static boolean take(int drive) {
        synchronized (busy) {
            return busy.add(drive);
        }
    }

    static void writeState(File state, long kb, boolean writable, String source) throws IOException {
        File tmp = new File(state.getPath() + ".tmp");
        Files.writeString(tmp.toPath(), "3 " + kb + " 1 " + (writable ? 1 : 0) + " " + source + "\n");
        Files.move(tmp.toPath(), state.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    static void read(DataOutputStream out, long sector, long count) throws IOException {
        synchronized (out) {
            out.writeByte('R');
            out.writeLong(sector);
            out.writeInt((int) Math.min(CHUNK, count - sector));
            out.flush();
        }
    }

    /** Ends the connection once the BMC has removed the drive's state file (Close Virtual Media Session). */
    static void watch(Socket s, DataOutputStream out, File state, int drive) {
        new Thread(() -> {
            while (!s.isClosed() && state.exists()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!s.isClosed()) {
                System.out.println("drvredir: drive " + (drive + 1) + " stopped by the BMC");
                try {
                    synchronized (out) {
                        out.writeByte('X');
                        out.writeUTF("Drive " + (drive + 1) + " redirection stopped by the BMC.");
                        out.flush();
                    }
                    s.close();
                } catch (IOException ignore) {
                }
            }
        }).start();
    }
}
