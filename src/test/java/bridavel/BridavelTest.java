package bridavel;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import host.FigureJobs;

/** Version 1.0: alphabetical order, no leg letters, 4 slower and 6 faster, full screen. */
public class BridavelTest extends FigureJobs {

  public BridavelTest() {
    super("bridavel.AbcMIDlet", 1100, new String[] {"Новый Код", "Алфавит", "версия 1.0",
      "для справки нажмите #", "© Иван Петров, 2005"}, 8,
      Canvas.KEY_NUM6, Canvas.KEY_NUM4, Letters.AZ, 2);
  }

  /** The canvas takes the whole screen. */
  @Test
  public void fullScreen() {
    assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), screen.getHeight());
  }
}
