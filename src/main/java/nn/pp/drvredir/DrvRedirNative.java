package nn.pp.drvredir;

import java.io.IOException;
import java.net.URL;

/**
 * Java side of the drive-access library that the applet loads from its code base: opens, locks
 * and reads or writes a local drive for the redirection. The library's native part is
 * NativeDrive, a stand-in on the class path (stubs/), so the code base is not read here.
 */
class DrvRedirNative extends DriveAccess
{
    NativeDrive lib = new NativeDrive();

    DrvRedirNative(URL codeBase)
    {
    }

    boolean isSupportedByOSVersion()
    {
        return lib.isSupportedByOSVersion();
    }

    void initDriveRedirection()
    {
        lib.init();
    }

    void openDrive(String drive) throws IOException
    {
        lib.open(drive);
    }

    /**
     * @param volume the whole volume (on connect and disconnect) or the medium only (on a medium change);
     *               the stand-in locks both the same way
     * @param unlock unlock instead of lock
     */
    void lockDriveAccess(boolean volume, boolean unlock) throws IOException
    {
        lib.lock(unlock);
    }

    void closeDrive() throws IOException
    {
        lib.close();
    }

    void mediumRemovedForChange()
    {
        lib.mediumRemoved();
    }

    void mediumInsertedAfterChange()
    {
        lib.mediumInserted();
    }

    /** 0 no change, 1 the medium was removed for a change, 2 a medium was inserted after it. */
    int getMediumChangeState()
    {
        return lib.getMediumChangeState();
    }

    void cleanupDriveRedirection()
    {
        try
        {
            lib.close();
        }
        catch (IOException ignore)
        {
        }
    }

    int getSectorSize()
    {
        return NativeDrive.SECTOR_SIZE;
    }

    long getSectorCount() throws IOException
    {
        return lib.getSectorCount();
    }

    void readSectors(long sector, byte[] buffer, int count) throws IOException
    {
        lib.read(sector, buffer, count);
    }

    void writeSectors(long sector, byte[] buffer, int count) throws IOException
    {
        lib.write(sector, buffer, count);
    }
}
