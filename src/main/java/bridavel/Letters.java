/*
 * Shows cells from an image sheet one at a time at the screen centre, each paired with a second
 * cell, the hand, on the opposite side. The run thread, paint and keyPressed all synchronize on
 * the canvas. run waits on it for the current delay, for the help screen or for a pause, then
 * moves to the next letter and repaints. keyPressed changes speed, rotation, order or help and
 * calls notifyAll to wake run. A splash screen comes first, and while paused the sheet is dropped
 * and loaded again when needed.
 */
package bridavel;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Letters extends Canvas implements Runnable {
  boolean exit = false;
  boolean paused = false;

  Image map = null;
  int letter = 0;
  int letters_count = 30;
  int hand;

  static final int AZ = 0;
  static final int ZA = 1;
  static final int RANDOM = 2;

  /**
   * Sheet cells that can be drawn as the hand; new_hand picks one of these three at random.
   */
  static final int[] hands={11, 15, 14};

  int mode = AZ;

  static final int lsize=64;
  int icols;

  Random rand=new Random();

  public void new_hand() {
    hand=hands[Math.abs(rand.nextInt()) % hands.length];
  }

  public void generate_next() {
    switch (mode) {
      case AZ:
        // From 29 this wraps to 0.
        letter=(letter+1) % letters_count;
        break;
      case ZA:
        // Adding letters_count before the remainder keeps the result non-negative: from 0 it gives
        // (0-1+30)%30 = 29.
        letter=(letter-1+letters_count) % letters_count;
        break;
      case RANDOM:
        letter=Math.abs(rand.nextInt()) % letters_count;
        break;
    }
    new_hand();
  }

  public Letters() {
    setFullScreenMode(true);
    new_hand();
    loadMap();
  }

  private void loadMap() {
    if (map == null) {
      try {
        map = Image.createImage("/letters/ru_abc-1.png");
        // The sheet holds six cells of lsize pixels per row.
        icols=6;
      } catch (Exception e) {
        // A non-zero icols keeps the division and remainder in drawLetter from dividing by zero.
        icols = 1;
      }
    }
  }

  private void drawLetter(Graphics g, int l, int x, int y, int rotate, int align) {
    // Cell l sits at column l % icols and row l / icols; with six columns, cell 14 is column 2,
    // row 2, so its source corner is (128, 128).
    g.drawRegion(map, lsize * (l % icols),
                      lsize * (l / icols),
                      lsize, lsize, rotate, x, y, align);
  }

  private void drawLetters(Graphics g, int l, int h, 
                           int x, int y,
                           int rotate) {
    // The letter and the hand share the same rotation, and rotate ^ 2 swaps the first two and the
    // last two alignments, for example BOTTOM with TOP, so the hand lies on the opposite side of
    // the centre.
    drawLetter(g, l, x, y, letter_transforms[rotate], letter_alignments[rotate]);
    drawLetter(g, h, x, y, letter_transforms[rotate],
               letter_alignments[rotate ^ 2]);
  }

  /**
   * Indexed by rot; entry 0 anchors the cell's bottom at the centre point, so the letter sits just
   * above the centre.
   */
  static final int[] letter_alignments={Graphics.BOTTOM | Graphics.HCENTER,
    Graphics.VCENTER | Graphics.LEFT,
    Graphics.TOP | Graphics.HCENTER,
    Graphics.VCENTER | Graphics.RIGHT 
  };

  /**
   * Quarter-turn transforms, matched by index to letter_alignments.
   */
  static final int[] letter_transforms={Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
    Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};

  boolean splash = true;
  
  /**
   * Synchronized so the drawing sees a consistent set of fields while run or keyPressed changes
   * them.
   */
  public synchronized void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();

    g.setColor(0x00ffffff);
    g.fillRect(0, 0, w, h);
    g.setColor(0);

    if (splash) {
      drawSplash(g, w, h);
      return;
    }
    
    if (help_screen) {
      drawHelp(g, w, h);
      return;
    }

    // the sheet is released while paused
    loadMap();
    drawLetters(g, letter, hand, w / 2, h / 2, rot);

    // delay_label_ms counts down by one delay per step, so the label shows only for a few steps
    // after the speed changes.
    if (delay_label_ms > 0) {
      g.drawString(" " + delays[delay] + " ms", 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  private void drawSplash(Graphics g, int w, int h) {
    
    String title="Новый Код";
    String appname="Алфавит";
    String version="версия 1.0";
    String howto="для справки нажмите #"; 
    String copy="© Иван Петров, 2005";

    Font fb=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font fp=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    int fbh = fb.getHeight();
    int fph = fp.getHeight();

    // Splits the height left after four plain lines and one bold line into three equal gaps: after
    // the title, after the version and before the bottom line.
    int space = (h - (fph*4+fbh)) / 3;
    int x = w / 2;
    int y = 0;
    
    g.setColor(0x006060ff);

    g.setFont(fp);
    g.drawString(title, x, y, Graphics.TOP | Graphics.HCENTER);

    g.setColor(0);

    g.drawString(version, x, y+fph+fbh+space, Graphics.TOP | Graphics.HCENTER);
    g.drawString(howto, x, y+fph*2+fbh+2*space, Graphics.TOP | Graphics.HCENTER);
    g.drawString(copy, x, h, Graphics.BOTTOM | Graphics.HCENTER);

    g.setFont(fb);
    g.drawString(appname, x, y+fph+space, Graphics.TOP | Graphics.HCENTER);
  } 

  boolean help_screen = false;
  private void drawHelp(Graphics g, int w, int h) {
    String[] help = {
      "4 - медленнее",
      "6 - быстрее",
      "0 - повернуть изображение",
      "2 - в алфавитном порядке",
      "8 - в обратном",
      "5 - в случайном",
      "# - показать эту справку",
      "красная кнопка - выйти"
    };

    Font f=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    int fh = f.getHeight();
    for (int i=0; i < help.length; i++) {
      // Lines start 4 pixels down and are spaced by the small font height.
      g.drawString(help[i], 2, 4 + fh*i, Graphics.TOP | Graphics.LEFT);
    }
  }


  int[] delays = {500, 600, 700, 800, 1000, 1200, 1500, 2000, 2500, 3000};
  /**
   * Index into delays; 4 starts at 1000 ms.
   */
  int delay = 4;

  /**
   * Milliseconds left to show the speed label; run subtracts the current delay after each step.
   */
  int delay_label_ms;

  int rot = 0;

  public synchronized void keyPressed(int keyCode) {
    // Any key while help is shown only closes it and wakes run, which waits with no timeout while
    // help is up.
    if (help_screen) {
        help_screen = false;
        repaint();
        notifyAll();
        return;
    }

    // Keys are ignored until the splash ends.
    if (splash == false) {
      switch (keyCode) {
        case KEY_NUM4:
          // Key 4 moves to a longer delay, capped at the last entry, 3000 ms.
          if (delay < delays.length-1) delay++;
          delay_label_ms = 2300;
          repaint();
          break;
        case KEY_NUM6:
          if (delay > 0) delay--;
          delay_label_ms = 2500;
          repaint();
          break;
        case KEY_NUM0:
          rot = ( rot + 1 ) % 4;
          repaint();
          break;
        case KEY_NUM8:
          // Pressing 8 while already in reverse sets letter to 0, so the next step shows 29; key 2
          // below does the same from the other end.
          if (mode == ZA)
            letter = 0;
          mode = ZA;
          break;
        case KEY_NUM2:
          if (mode == AZ)
            letter = letters_count-1;
          mode = AZ;
          break;
        case KEY_NUM5:
          mode = RANDOM;
          break;
        case KEY_POUND:
          help_screen = true;
          // Wakes run early; it finishes the current step and on its next pass sees help_screen,
          // repaints and waits.
          notifyAll();
          break;
      }
    }
  }

  public void run() {
    for (;;) {
      if (exit) break;
      synchronized(this) {
        try {
          if (paused) {
            // Dropping the sheet while paused lets it be garbage collected.
            map = null;
            delay_label_ms = 3000;
            this.wait();
            // the image was released while paused
            loadMap();
          } else
          if (help_screen) {
            repaint();
            this.wait();
          } else {
            if (splash) {
              // The splash stays up to 1100 ms, less if a notify arrives.
              this.wait(1100);
              splash = false;
              repaint();
            }
            this.wait(delays[delay]);
            generate_next();
            repaint();
            
            // With a 1000 ms delay, a label value of 2500 becomes 1500, then 500, then is clamped
            // to 0 on the third step.
            delay_label_ms -= delays[delay];
            if (delay_label_ms < 0) delay_label_ms = 0;
          }
        } catch (InterruptedException e) {
        }
      }
    }
  }
}
