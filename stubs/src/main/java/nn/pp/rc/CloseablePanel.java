package nn.pp.rc;

import java.awt.Panel;

/**
 * Stands in for CloseablePanel of the outside remote-console library (nn.pp.rc), which no registry
 * serves: a panel that its owner closes when it is no longer shown, to end what the panel runs.
 */
public abstract class CloseablePanel extends Panel {
    public abstract void close();
}
