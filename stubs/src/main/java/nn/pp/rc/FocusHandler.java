package nn.pp.rc;

import java.awt.Component;

/**
 * Stands in for FocusHandler of the outside remote-console library (nn.pp.rc), which no registry
 * serves: told when one of its components (a Logger) gets the keyboard focus.
 */
public interface FocusHandler {
    void handleFocus(Component c);
}
