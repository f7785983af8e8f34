/*
 * Runs the Letters canvas through the MIDlet lifecycle. The first start creates it, shows it and
 * starts it on its own thread. Later starts, pauses and destroys only set its flags while holding
 * its lock, then call notifyAll to wake that thread.
 */
package bridavel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AbcMIDlet extends MIDlet {
  private Display display;
  Letters screen = null;

  public void startApp() {
    if (screen == null) {
      screen = new Letters();
      display = Display.getDisplay(this);
      display.setCurrent(screen);
      new Thread(screen).start();

    } else
      synchronized(screen) {
        screen.paused = false;
        screen.notifyAll();
      }
  }

  public void pauseApp() {
    synchronized(screen) {
      screen.paused = true;
      // Sets the speed label to show again for a few steps after resuming.
      screen.delay_label_ms = 3000;
      screen.notifyAll();
    }
  }

  public void destroyApp(boolean unconditional) {
    synchronized(screen) {
      screen.exit = true;
      screen.notifyAll();
    }
  }

}
