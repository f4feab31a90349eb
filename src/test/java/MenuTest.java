/*
 * Starts one MIDlet for the class and drives each main-menu entry with key presses, checking
 * screen numbers, the selection, the sound level, help scrolling and the default high-score table.
 * JUnit fixes no order among the tests, so each selects its entry afresh and ends back on screen
 * 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and every main-menu screen, as a player reaches them with the keys. */
public class MenuTest {
    private static MFMain midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start();
    }

    @Test
    public void startShowsTheSplashScreensThenTheMainMenu() {
        assertTrue(Game.splashSeen);
        assertEquals(1, MFMain.screen);
        assertEquals(176, f.f);
        assertEquals(220, f.b);
    }

    @Test
    public void leftAndRightMoveThroughSixEntriesAndWrap() {
        Game.select(0);
        // From entry 0, LEFT wraps to the last entry 5 and RIGHT wraps 5 back to 0; the '6' key
        // also moves one entry right.
        Game.press(Game.LEFT);
        assertEquals(5, midlet.menuSelection);
        Game.press(Game.RIGHT);
        assertEquals(0, midlet.menuSelection);
        Game.press('6');
        assertEquals(1, midlet.menuSelection);
    }

    @Test
    public void soundOptionsToggleSoundAndGoBack() {
        Game.select(1);
        Game.press(Game.SOFT_LEFT);
        assertEquals(5, MFMain.screen);
        Game.press(Game.RIGHT);
        // In the options screen RIGHT sets the sound level to 0 and LEFT sets it back to 100.
        assertEquals(0, f.sound);
        Game.press(Game.LEFT);
        assertEquals(100, f.sound);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, MFMain.screen);
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        // helpScroll is private, so its value is read by reflection.
        Field scroll = MFMain.class.getDeclaredField("helpScroll");
        scroll.setAccessible(true);
        Game.select(2);
        Game.press(Game.FIRE);
        assertEquals(8, MFMain.screen);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(2, scroll.getInt(midlet));
        Game.press(Game.UP);
        assertEquals(1, scroll.getInt(midlet));
        Game.press(Game.FIRE);
        assertEquals(1, MFMain.screen);
        // Leaving help resets the scroll to 0, so the next visit starts at the top.
        assertEquals(0, scroll.getInt(midlet));
    }

    @Test
    public void aboutOpensAndGoesBack() {
        Game.select(3);
        Game.press(Game.FIRE);
        assertEquals(9, MFMain.screen);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, MFMain.screen);
    }

    @Test
    public void highScoresShowTheDefaultTable() {
        Game.select(5);
        Game.press(Game.FIRE);
        assertEquals(4, MFMain.screen);
        // Game.start passes "--rms memory", so no table saved by an earlier run exists and the
        // defaults show.
        assertArrayEquals(new int[] {200, 175, 150, 125, 100}, midlet.highScores);
        assertEquals("Read", midlet.highNames[0].toString());
        Game.press(Game.FIRE);
        assertEquals(1, MFMain.screen);
    }
}
