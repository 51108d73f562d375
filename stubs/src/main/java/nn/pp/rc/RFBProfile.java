package nn.pp.rc;

/**
 * Stands in for RFBProfile of the outside remote-console library (nn.pp.rc), which no registry
 * serves: the connection settings of a remote console, here the ones the drive redirection reads.
 */
public class RFBProfile {
    /** The BMC that the drives are redirected to. */
    public String remoteHost;
    public String username;
    public String password;
    public boolean driveRedirection;
    public int driveRedirectionNoDrives;
}
