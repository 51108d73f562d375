package nn.pp.rc;

/**
 * Stands in for T of the outside remote-console library (nn.pp.rc), which no registry serves: its
 * translation of user texts, here passing every text through unchanged.
 */
public class T {
    public static String __(String text) {
        return text;
    }
}
