package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs that both versions share, each on a MIDlet that MicroEmulator's headless host starts
 * anew. Both keep their state in package-private fields of the same names, read here under the
 * canvas's monitor, which its worker holds while it works.
 */
public abstract class FigureJobs {
    /** Where the main letter stands from the hand letter at rotation 0 to 3: the side its top faces. */
    static final int[][] SIDES = {{0, -64}, {64, 0}, {0, 64}, {-64, 0}};
    static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT270};

    final String midletClass;
    final int splashMs;
    final String[] splashLines;
    final int helpLines;
    final int fasterKey;
    final int slowerKey;
    final int defaultMode;
    final int tiles;

    protected MIDlet midlet;
    protected Canvas screen;
    long started;

    protected FigureJobs(String midletClass, int splashMs, String[] splashLines, int helpLines,
            int fasterKey, int slowerKey, int defaultMode, int tiles) {
        this.midletClass = midletClass;
        this.splashMs = splashMs;
        this.splashLines = splashLines;
        this.helpLines = helpLines;
        this.fasterKey = fasterKey;
        this.slowerKey = slowerKey;
        this.defaultMode = defaultMode;
        this.tiles = tiles;
    }

    @Before
    public void launch() throws Exception {
        started = System.currentTimeMillis();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = (Canvas) field(midlet, "screen").get(midlet);
    }

    @After
    public void end() throws Exception {
        call(midlet, "destroyApp", true);
    }

    /** The canvas shows the splash and ignores keys, then gives way to letters. */
    @Test
    public void splash() throws Exception {
        await(() -> Display.getDisplay(midlet).getCurrent() == screen, 500);
        assertTrue(paint().strings.containsAll(Arrays.asList(splashLines)));
        press(Canvas.KEY_NUM0);
        press(Canvas.KEY_POUND);
        awaitLetters();
        long shown = System.currentTimeMillis() - started;
        assertTrue(shown + " ms", shown >= splashMs - 50);
        assertEquals(0, state("rot"));
        assertEquals(false, state("help_screen"));
    }

    /** The figure is cut from the sheet, and the letters follow the default order. */
    @Test
    public void figure() throws Exception {
        awaitLetters();
        int before = (Integer) state("letter");
        awaitTick(before);
        assertEquals(defaultMode, state("mode"));
        if (defaultMode == 0) {
            assertEquals((before + 1) % 30, state("letter"));
        }
        assertFigure(tiles);
    }

    /** Key 2 goes on in alphabetical order; pressed again, it starts from the first letter. */
    @Test
    public void alphabetical() throws Exception {
        checkOrder(Canvas.KEY_NUM2, 1, 0);
    }

    /** Key 8 goes on in reverse order; pressed again, it starts from the last letter. */
    @Test
    public void reverse() throws Exception {
        checkOrder(Canvas.KEY_NUM8, -1, 29);
    }

    private void checkOrder(int key, int step, int first) throws Exception {
        awaitLetters();
        int before;
        synchronized (screen) {
            press(key);
            before = (Integer) state("letter");
        }
        awaitTick(before);
        assertEquals((before + step + 30) % 30, state("letter"));
        synchronized (screen) {
            press(key);
            before = (Integer) state("letter");
        }
        awaitTick(before);
        assertEquals(first, state("letter"));
    }

    /** Key 5 turns back to random order. */
    @Test
    public void random() throws Exception {
        awaitLetters();
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertEquals(2, state("mode"));
    }

    /** The speed keys step through the delays, stop at either end and show the delay a while. */
    @Test
    public void speed() throws Exception {
        awaitLetters();
        int[] delays = (int[]) state("delays");
        int delay = (Integer) state("delay");
        press(slowerKey);
        assertEquals(delay + 1, state("delay"));
        for (int i = 0; i < delays.length; i++) {
            press(slowerKey);
        }
        assertEquals(delays.length - 1, state("delay"));
        assertTrue(paint().strings.contains(" " + delays[delays.length - 1] + " ms"));
        for (int i = 0; i < delays.length; i++) {
            press(fasterKey);
        }
        assertEquals(0, state("delay"));
        assertTrue(paint().strings.contains(" " + delays[0] + " ms"));
        await(() -> paint().strings.isEmpty(), 8000);
    }

    /** Key 0 turns the figure through its four rotations, its tiles apart at each. */
    @Test
    public void rotation() throws Exception {
        awaitLetters();
        for (int rot = 0; rot < 4; rot++) {
            assertEquals(rot, state("rot"));
            assertFigure(tiles);
            press(Canvas.KEY_NUM0);
        }
        assertEquals(0, state("rot"));
    }

    /** Key # shows the help screen; any key closes it and does nothing else. */
    @Test
    public void help() throws Exception {
        awaitLetters();
        press(Canvas.KEY_POUND);
        Recorder help = paint();
        assertEquals(helpLines, help.strings.size());
        assertTrue(help.strings.contains("# - показать эту справку"));
        assertTrue(help.tiles.isEmpty());
        press(Canvas.KEY_NUM0);
        assertEquals(false, state("help_screen"));
        assertEquals(0, state("rot"));
        assertFigure(tiles);
    }

    /** Pausing releases the sheet; the first paint after resuming shows figure and delay. */
    @Test
    public void pauseAndResume() throws Exception {
        awaitLetters();
        Object sheet = state("map");
        Thread worker = worker();
        call(midlet, "pauseApp");
        await(() -> worker.getState() == Thread.State.WAITING, 3000);
        assertNotSame(sheet, state("map"));
        synchronized (screen) {
            call(midlet, "startApp");
            Recorder resumed = assertFigure(tiles);
            int[] delays = (int[]) state("delays");
            assertTrue(resumed.strings.contains(" " + delays[(Integer) state("delay")] + " ms"));
            assertEquals(false, state("paused"));
        }
    }

    /** destroyApp ends the worker thread. */
    @Test
    public void exit() throws Exception {
        awaitLetters();
        Thread worker = worker();
        call(midlet, "destroyApp", true);
        worker.join(3000);
        assertFalse(worker.isAlive());
    }

    /** The thread that runs the canvas. */
    private Thread worker() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(screen.getClass().getName())
                        && frame.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Paints the letter screen and checks the figure at the current rotation: the main letter on
     * the side its top faces from the hand letter, the leg letter on the other side, all turned
     * alike and cut from the 384 x 320 sheet.
     */
    protected Recorder assertFigure(int count) throws Exception {
        synchronized (screen) {
            Recorder r = paint();
            int rot = (Integer) state("rot");
            assertEquals(count, r.tiles.size());
            int[] hand = r.tiles.get(1);
            String[] letters = {"letter", "hand", "leg"};
            for (int i = 0; i < count; i++) {
                int[] tile = r.tiles.get(i);
                assertEquals(state(letters[i]), tile[0]);
                int side = i == 0 ? 1 : i == 1 ? 0 : -1;
                assertEquals(TRANSFORMS[rot], tile[3]);
                assertEquals(hand[1] + side * SIDES[rot][0], tile[1]);
                assertEquals(hand[2] + side * SIDES[rot][1], tile[2]);
                Image sheet = r.images.get(i);
                assertSame(state("map"), sheet);
                assertEquals(384, sheet.getWidth());
                assertEquals(320, sheet.getHeight());
            }
            return r;
        }
    }

    protected void press(int key) throws Exception {
        call(screen, "keyPressed", key);
    }

    protected Recorder paint() throws Exception {
        Recorder r = new Recorder();
        call(screen, "paint", r);
        return r;
    }

    protected Object state(String name) throws Exception {
        synchronized (screen) {
            return field(screen, name).get(screen);
        }
    }

    protected void awaitLetters() throws Exception {
        await(() -> state("splash").equals(false), splashMs + 3000);
    }

    private void awaitTick(int before) throws Exception {
        await(() -> !state("letter").equals(before), 5000);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    protected static void await(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            assertTrue("not within " + ms + " ms", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Records what paint asks for: the strings, and each tile as {index, left, top, transform}. */
    protected static class Recorder extends Graphics {
        final List<String> strings = new ArrayList<>();
        final List<int[]> tiles = new ArrayList<>();
        final List<Image> images = new ArrayList<>();

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
            images.add(img);
            tiles.add(new int[] {sy / h * 6 + sx / w,
                x - ((a & HCENTER) != 0 ? w / 2 : (a & RIGHT) != 0 ? w : 0),
                y - ((a & VCENTER) != 0 ? h / 2 : (a & BOTTOM) != 0 ? h : 0), t});
        }
    }
}
