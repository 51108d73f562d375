package nn.pp.drvredir;

import java.io.IOException;

/**
 * Sector access to the local drive that is redirected; MSPProto serves the BMC's requests with it.
 */
abstract class DriveAccess
{
    abstract int getSectorSize();

    abstract long getSectorCount() throws IOException;

    abstract void readSectors(long sector, byte[] buffer, int count) throws IOException;

    abstract void writeSectors(long sector, byte[] buffer, int count) throws IOException;
}
