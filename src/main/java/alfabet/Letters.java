/*
 * Shows one letter tile at a time from a six-column PNG sheet, with a hand letter and an optional
 * leg letter, at one of four rotations. The run thread drives it under the canvas monitor: a 900
 * ms splash, then on each tick it waits the chosen delay, picks the next letter with
 * generate_next, repaints and counts down the delay label. keyPressed and the MIDlet lifecycle
 * change the same fields under that monitor and call notifyAll to wake the thread early. A pause
 * drops the sheet image, and paint reloads it.
 */
package alfabet;

import com.nokia.mid.ui.DeviceControl;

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
    boolean legs = true;
    int letter = 0;
    int letters_count = 30;
    int hand;
    int leg;
    final static int AZ = 0;
    final static int ZA = 1;
    final static int RANDOM = 2;
    static final int[] hands = {11, 15, 2};
    int mode = RANDOM;
    Random rand = new Random();
    static final int lsize = 64;
    int icols;

    public void new_hand() {
        // Letters 11 and 15 get each other as hand and leg, and letter 2 gets itself. Any other
        // letter draws hand and leg independently from hands, so the two may differ.
        switch (letter) {
            case 2:
                hand = 2;
                leg = 2;
                break;
            case 11:
                hand = 15;
                leg = 15;
                break;
            case 15:
                hand = 11;
                leg = 11;
                break;

            default:
                hand = hands[Math.abs(rand.nextInt()) % hands.length];
                leg = hands[Math.abs(rand.nextInt()) % hands.length];
                break;
        }
    }

    public void generate_next() {
        switch (mode) {
            case AZ:
                // Wraps forward, so with 30 letters index 29 is followed by 0.
                letter = (letter + 1) % letters_count;
                break;
            case ZA:
                // Adding letters_count keeps the operand non-negative: 0 becomes (0 - 1 + 30) % 30
                // = 29.
                letter = (letter - 1 + letters_count) % letters_count;
                break;

            case RANDOM:
                int newl = Math.abs(rand.nextInt()) % letters_count;
                // Redraws until the value differs from the current letter, so a letter never shows
                // twice in a row. This needs letters_count above 1, or the loop never ends.
                while (newl == letter) {
                    newl = Math.abs(rand.nextInt()) % letters_count;
                }
                letter = newl;
                break;
            default:
        }
        // Every step, whatever the mode, also picks new hand and leg letters for the new main
        // letter.
        new_hand();
    }

    public Letters() {
        new_hand();
        loadMap();
    }

    private void loadMap() {
        if (map == null) {
            try {
                map = Image.createImage("/ru_abc-1.png");
                // The sheet holds six 64-pixel tiles per row.
                icols = 6;
            } catch (Exception e) {
                // map stays null here, and every later paint retries the load.
                icols = 1; //mark as error
            }
        }
    }

    private void drawLetter(Graphics g, int l, int x, int y, int rotate, int align) {
        // Tile l sits at column l % icols and row l / icols. With six columns, l = 13 reads from x
        // 64, y 128.
        g.drawRegion(map, lsize * (l % icols), lsize * (l / icols), lsize, lsize, rotate, x, y, align);
    }
    /**
     * Half a tile toward the top, right, bottom or left for rotation 0 to 3. The main letter sits
     * on that side and the leg letter on the opposite one.
     */
    static final int[] rot_let_x = {0, 32, 0, -32};
    static final int[] rot_let_y = {-32, 0, 32, 0};

    /**
     * Рисует основную букву и буквы для рук (и для ног, если они включены).
     * @param l   индекс основной буквы в файле с картинками
     * @param h   индекс буквы для рук в файле с картинками
     * @param lg  индекс буквы для ног в файле с картинками
     * @param rotate 0, 1, 2, 3 - индекс поворота изображения
     */
    private void drawLetters(Graphics g, int l, int h, int lg, int x, int y, int rotate) {
        // With legs on, the hand letter is centred on the point and the other two letters sit half
        // a tile out on opposite sides. rotate ^ 2 swaps 0 with 2 and 1 with 3, which gives the
        // opposite alignment.
        if (legs) {
            drawLetter(g, l, x + rot_let_x[rotate], y + rot_let_y[rotate],
                    letter_transforms[rotate], letter_alignments[rotate]);
            drawLetter(g, h, x, y,
                    letter_transforms[rotate], Graphics.HCENTER | Graphics.VCENTER);
            drawLetter(g, lg, x - rot_let_x[rotate], y - rot_let_y[rotate],
                    letter_transforms[rotate], letter_alignments[rotate ^ 2]);
        } else {
            // Without legs, both letters are anchored at the centre point with opposite
            // alignments, so they meet there back to back.
            drawLetter(g, l, x, y,
                    letter_transforms[rotate], letter_alignments[rotate]);
            drawLetter(g, h, x, y,
                    letter_transforms[rotate], letter_alignments[rotate ^ 2]);
        }
    }

    //выравнивание по тексту правильно
    final static int[] letter_alignments = {Graphics.BOTTOM | Graphics.HCENTER,
        Graphics.VCENTER | Graphics.LEFT,
        Graphics.TOP | Graphics.HCENTER,
        Graphics.VCENTER | Graphics.RIGHT};
    //будет повёрнуто так, чтобы надпись была правильно
    final static int[] letter_transforms = {Sprite.TRANS_NONE,
        Sprite.TRANS_ROT90,
        Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT270};
    boolean splash = true;

    /**
     * Synchronized so it reads the same consistent state as run and keyPressed. The splash has
     * priority, then help, then the letters.
     */
    public synchronized void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // дно
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        if (splash) {
            drawSplash(g, w, h);
        } else if (help_screen) {
            drawHelp(g, w, h);
        } else {
            // после паузы картинка выгружена
            loadMap();

            drawLetters(g, letter, hand, leg, w / 2, h / 2, rot);
            if (delay_label_ms > 0) {
                // The current delay is shown in the corner while delay_label_ms is still positive.
                g.drawString(" " + delays[delay] + " ms", 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private void drawSplash(Graphics g, int w, int h) {
        final String title = "Студия Пример";
        final String appname = "Алфавит";
        final String vers = "версия 1.2";
        final String help = "для справки нажмите #";
        final String copy = "(c)П.Иванов,С.Петров,2008";

        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font norm = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);

        int bh = bold.getHeight();
        int nh = norm.getHeight();


        // The space left after four plain lines and one bold line is split into three equal gaps.
        // For h = 320, nh = 20 and bh = 30, sp = 70: the name goes at 90, the version at 120, the
        // help hint at 210, and the last line hugs the bottom.
        int sp = (h - (4 * nh + bh)) / 3;



        int x = w / 2;
        int v = 0;

        g.setColor(0x4040ff);
        g.setFont(norm);
        g.drawString(title, x, v, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0x000000);
        g.drawString(vers, x, v + sp + bh + nh, Graphics.TOP | Graphics.HCENTER);

        g.drawString(help, x, v + 2 * sp + bh + 2 * nh, Graphics.TOP | Graphics.HCENTER);
        v = h;
        g.drawString(copy, x, v, Graphics.BOTTOM | Graphics.HCENTER);

        g.setFont(bold);
        g.drawString(appname, x, sp + nh, Graphics.TOP | Graphics.HCENTER);

    }
    boolean help_screen = false;

    private void drawHelp(Graphics g, int w, int h) {
        String[] help = {"6 - медленнее",
            "4 - быстрее",
            "0 - повернуть изображение",
            "2 - в алфавитном порядке",
            "8 - в обратном",
            "5 - в случайном",
            "1 - буква для ног",
            "# - показать эту справку",
            "красная кнопка - выйти"};
        final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        g.setFont(font);
        // Lines are stacked one font height apart, starting 4 pixels down.
        int v = font.getHeight();
        for (int i = 0; i < help.length; i++) {
            g.drawString(help[i], 2, 4 + v * i, Graphics.TOP | Graphics.LEFT);
        }
    }
    int delays[] = {500, 600, 700, 800, 900, 1000, 1100, 1200, 1500, 1600, 1700,
        1800, 1900, 2000, 2100, 2200, 2300, 2400, 2500,
        3000};
    /**
     * Index 12 selects 1900 ms. Valid indexes run from 0 to 19.
     */
    int delay = 12; //задержка по умолчанию
    int delay_label_ms; //задержка, на которое отображается
    int rot = 0; // какой стороной повёрнуто изображение

    public synchronized void keyPressed(int k_code) {
        // While help is up, any key only closes it and wakes run, which was waiting with no
        // timeout. Keys are ignored during the splash.
        if (help_screen) {
            help_screen = false;
            repaint();
            notifyAll();
        } else if (!splash) {
            switch (k_code) {
                case KEY_NUM2:
                    if (mode == AZ) {
                        // Pressing 2 again in A–Z mode puts the letter at the last index, so the
                        // next tick restarts at 0. Pressing 8 in Z–A mode does the same in
                        // reverse.
                        letter = letters_count - 1;
                    }
                    mode = AZ;
                    break;
                case KEY_NUM4:
                    //быстрее
                    if (delay > 0) {
                        delay--;
                    }
                    delay_label_ms = 2300;
                    repaint();
                    break;
                case KEY_NUM6:
                    if (delay < delays.length - 1) {
                        delay++;
                    }
                    delay_label_ms = 2700;
                    repaint();
                    break;
                case KEY_NUM8:
                    if (mode == ZA) {
                        letter = 0;
                    }
                    mode = ZA;
                    break;
                case KEY_NUM0:
                    rot = (rot + 1) % 4;
                    repaint();
                    break;
                case KEY_POUND:
                    help_screen = true;
                    // Wakes run from its timed wait. A letter step still runs once, and the next
                    // loop pass paints help and waits.
                    notifyAll();
                    break;
                case KEY_NUM1:
                    // Mode and legs changes call no repaint, so they show on the next tick.
                    legs = !legs;
                    break;
                case KEY_NUM5:
                    mode = RANDOM;
                    break;
            }
        }
    }

    public void run() {
        while (!exit) {
            synchronized (this) {
                try {
                    if (paused) {
                        //не выставит яркость, но и не страшно
                        map = null;
                        delay_label_ms = 3000; //покажет задержку
                        wait();
                    } else if (help_screen) {
                        repaint();
                        wait();
                    } else {
                        if (splash) {
                            wait(900);
                            splash = false;
                            repaint();
                        }
                        // A notifyAll from keyPressed ends this wait early, and the next letter
                        // follows at once.
                        wait(delays[delay]);
                        generate_next();
                        repaint();
                        try {
                            DeviceControl.setLights(0, 10);
                        } catch (Error e) {
                            //не Nokia
                        }
                        // delay_label_ms drops by one delay each tick, so the delay label
                        // disappears after roughly that many ms.
                        delay_label_ms -= delays[delay];
                        // With the label at 2300 and a 1900 ms delay, it is 400 after one tick and
                        // then clamps to 0.
                        if (delay_label_ms < 0) {
                            delay_label_ms = 0;
                        }
                    }
                } catch (InterruptedException e) {
                }
            } //synch
        } //while
    }
}
