package nn.pp.drvredir;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

/**
 * Plays the browser's part for DriveRedirectionApplet: hosts it in a window, passing the applet
 * parameters given as name=value arguments (ip, id, password, enc), and stops and destroys it when
 * the window closes.
 */
public class DriveRedirectionAppletExample {
  public static void main(String[] args) {
    Properties parameters = new Properties();
    for (String arg : args) {
      parameters.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
    }
    DriveRedirectionApplet applet = new DriveRedirectionApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return DriveRedirectionAppletExample.class.getResource(""); }
      public String getParameter(String name) { return parameters.getProperty(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    Frame frame = new Frame("Drive Redirection");
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    applet.init();
    frame.pack();
    frame.setVisible(true);
    applet.start();
  }
}
