package nn.pp.rc;

import java.awt.TextArea;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stands in for Logger of the outside remote-console library (nn.pp.rc), which no registry serves:
 * a log pane that shows, line by line, what is printed to its PrintStream. Its focus handler is
 * told when the pane gets the focus; in debug mode the lines also go to standard output.
 */
public class Logger extends TextArea {
    private PrintStream printStream;

    public Logger(String text, final FocusHandler focusHandler, final boolean debug) {
        super(text, 8, 60, SCROLLBARS_VERTICAL_ONLY);
        setEditable(false);
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                focusHandler.handleFocus(Logger.this);
            }
        });
        printStream = new PrintStream(new OutputStream() {
            private ByteArrayOutputStream line = new ByteArrayOutputStream();

            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String s = line.toString();
                line.reset();
                append(s + "\n");
                if (debug) {
                    System.out.println(s);
                }
            }
        }, true);
    }

    public PrintStream getPrintStream() {
        return printStream;
    }
}
