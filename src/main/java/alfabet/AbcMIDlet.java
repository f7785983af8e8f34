/*
 * Creates one letter canvas on first start, shows it and runs it on its own thread. Later
 * lifecycle calls only set its paused or exit flag under the canvas monitor and wake the waiting
 * thread with notifyAll.
 */
package alfabet;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AbcMIDlet extends MIDlet {

    Letters screen = null;

    public void startApp() {
        if (screen == null) {
            screen = new Letters();
            Display.getDisplay(this).setCurrent(screen);
            try {
                // Throws an Error where the Nokia API is absent; catching it lets startup go on.
                DeviceControl.setLights(0, 10);
            } catch (Error e) {
                // не Nokia
            }
            new Thread(screen).start();
        } else {
            synchronized (screen) {
                screen.paused = false;
                screen.notifyAll();
            }
        }
    }

    public void pauseApp() {
        synchronized (screen) {
            screen.paused = true;
            screen.delay_label_ms = 3000;
            screen.notifyAll();
        }
    }

    public void destroyApp(boolean unconditional) {
        synchronized (screen) {
            screen.exit = true;
            screen.notifyAll();
        }
    }
}
