package alfabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import host.FigureJobs;

/** Version 1.2: random order, leg letters, 4 faster and 6 slower. */
public class AlfabetTest extends FigureJobs {

    public AlfabetTest() {
        super("alfabet.AbcMIDlet", 900, new String[] {"Студия Пример", "Алфавит", "версия 1.2",
            "для справки нажмите #", "(c)П.Иванов,С.Петров,2008"}, 9,
            Canvas.KEY_NUM4, Canvas.KEY_NUM6, Letters.RANDOM, 3);
    }

    /** Key 1 takes the leg letter off the figure and puts it back. */
    @Test
    public void legs() throws Exception {
        awaitLetters();
        press(Canvas.KEY_NUM1);
        assertFigure(2);
        press(Canvas.KEY_NUM1);
        assertFigure(3);
    }

    /**
     * Random order never shows a letter twice in a row; letters 2, 11 and 15 get their fixed hand
     * and leg, the others theirs from the pool.
     */
    @Test
    public void randomOrderAndHands() {
        Letters letters = (Letters) screen;
        synchronized (letters) {
            for (int i = 0; i < 1000; i++) {
                int before = letters.letter;
                letters.generate_next();
                assertNotEquals(before, letters.letter);
                assertTrue(letters.letter >= 0 && letters.letter < 30);
                int l = letters.letter;
                int fixed = l == 2 ? 2 : l == 11 ? 15 : l == 15 ? 11 : -1;
                if (fixed >= 0) {
                    assertEquals(fixed, letters.hand);
                    assertEquals(fixed, letters.leg);
                } else {
                    assertTrue(Arrays.asList(11, 15, 2).containsAll(
                            Arrays.asList(letters.hand, letters.leg)));
                }
            }
        }
    }
}
