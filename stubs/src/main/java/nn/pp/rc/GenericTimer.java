package nn.pp.rc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stands in for GenericTimer of the outside remote-console library (nn.pp.rc), which no registry
 * serves: after start, tells its listener every given number of milliseconds, with itself as the
 * event's source, until stop (which the listener may call itself).
 */
public class GenericTimer {
    private int ms;
    private ActionListener listener;
    private Timer timer;

    public GenericTimer(int ms, ActionListener listener) {
        this.ms = ms;
        this.listener = listener;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                listener.actionPerformed(new ActionEvent(GenericTimer.this, ActionEvent.ACTION_PERFORMED, null));
            }
        }, ms, ms);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
