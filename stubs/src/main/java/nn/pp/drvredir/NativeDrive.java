package nn.pp.drvredir;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Stands in for the native part of DrvRedirNative, the drive-access library that the drive
 * redirection applet loads from its code base for raw sector access to a local drive (a device,
 * which is not rebuilt): the drive is an image file, read and written in 512-byte sectors, opened
 * writable where the file allows it. Locking the drive takes a lock on the file. A medium change
 * shows as the file vanishing (removed) and coming back (inserted).
 */
public class NativeDrive {
    public static final int SECTOR_SIZE = 512;

    private String name;
    private RandomAccessFile file;
    private boolean writable;
    private FileLock lock;
    private boolean removed;

    public boolean isSupportedByOSVersion() {
        return true;
    }

    public void init() {
        removed = false;
    }

    public void open(String drive) throws IOException {
        writable = new File(drive).canWrite();
        file = new RandomAccessFile(drive, writable ? "rw" : "r");
        name = drive;
    }

    /** Locks the drive for this program alone, or unlocks it. */
    public void lock(boolean unlock) throws IOException {
        if (unlock && lock != null) {
            lock.release();
            lock = null;
        } else if (!unlock && lock == null) {
            lock = file.getChannel().tryLock(0, Long.MAX_VALUE, !writable);
            if (lock == null) {
                throw new IOException("The drive is in use: " + name);
            }
        }
    }

    public void close() throws IOException {
        lock = null;
        if (file != null) {
            file.close();
            file = null;
        }
    }

    public long getSectorCount() throws IOException {
        return file.length() / SECTOR_SIZE;
    }

    public void read(long sector, byte[] buffer, int count) throws IOException {
        file.seek(sector * SECTOR_SIZE);
        file.readFully(buffer, 0, count * SECTOR_SIZE);
    }

    public void write(long sector, byte[] buffer, int count) throws IOException {
        file.seek(sector * SECTOR_SIZE);
        file.write(buffer, 0, count * SECTOR_SIZE);
    }

    /** 0 no change, 1 the medium was removed, 2 a medium was inserted after a removal. */
    public int getMediumChangeState() {
        boolean present = new File(name).exists();
        return !removed && !present ? 1 : removed && present ? 2 : 0;
    }

    public void mediumRemoved() {
        removed = true;
    }

    public void mediumInserted() {
        removed = false;
    }
}
