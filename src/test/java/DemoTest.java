/*
 * Checks the recorded demo through the running game: how it starts, how it ends and what its key
 * data holds. Each test that plays the demo waits for the main menu, screen 1, before it ends, so
 * the next test can start from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The recorded demo: on the first Start, after idling in the main menu, and left with #. */
public class DemoTest {
    private static MFMain midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start();
    }

    private static void demo() {
        Game.waitFor("the demo", () -> (MFMain.screen == 0) && (midlet.demoMode));
    }

    @Test
    public void theFirstStartPlaysTheDemoByItselfAndTheNextARealRound() {
        Game.select(0);
        Game.press(Game.FIRE);
        demo();
        Game.waitFor("the countdown", () -> MFMain.startCountdown == 0);
        int x = MFMain.playerX;
        Game.waitFor("the bunny walking", () -> MFMain.playerX != x);
        // The last frames of the demo: it ends by itself, with no name entry.
        while ((midlet.demoMode) && (midlet.demoPos < 6300 - 7 * 30)) {
            // Jumping demoPos to 6300 - 140 skips most of the recording. The demo ends on its own
            // on reaching 6300, the same value that # sets.
            midlet.demoPos = 6300 - 7 * 20;
            Game.sleep(100);
        }
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
        assertFalse(midlet.demoMode);
        // The score is expected back at 0 after the demo.
        assertEquals(0, MFMain.score);
        Game.press(Game.FIRE);
        Game.waitFor("a round", () -> (MFMain.screen == 0) && (midlet.playing));
        assertFalse(midlet.demoMode);
        Game.waitFor("the countdown", () -> MFMain.startCountdown == 0);
        Game.backToTheMainMenu(0);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
    }

    @Test
    public void poundLeavesTheDemoAtOnce() {
        midlet.idleTicks = 200;
        demo();
        Game.press('#');
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
    }

    @Test
    public void tenSecondsWithoutAKeyInTheMainMenuStartTheDemo() {
        for (int i = 0; i < 8; i++) {
            Game.sleep(1000);
            assertEquals(1, MFMain.screen);
            // Each press resets idleTicks, so the menu must stay up through these eight seconds.
            // The demo may start only about ten seconds after the last press.
            Game.press(Game.RIGHT);
        }
        long idleFrom = System.currentTimeMillis();
        demo();
        assertTrue(System.currentTimeMillis() - idleFrom >= 9000);
        Game.press('#');
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
    }

    @Test
    public void theDemoPressesOneSevenAndNineWhileTheirHintLinesShow() {
        byte[] data = midlet.demoData;
        assertEquals(6428, data.length);
        boolean[] pressed = new boolean[13 * 7];
        for (int pos = 0; pos < 6300; pos++) {
            int line = pos / 7 * 7 / 425;
            if ((line >= 9) && (data[pos] != 0)) {
                pressed[Math.min(line, 12) * 7 + pos % 7] = true;
            }
        }
        assertTrue(pressed[9 * 7 + 4] || pressed[10 * 7 + 4]);
        assertTrue(pressed[11 * 7 + 5]);
        assertTrue(pressed[12 * 7 + 6]);
        // Only the first 6300 bytes are played, and the 128 bytes after them must be zero.
        for (int pos = 6300; pos < 6428; pos++) {
            assertEquals(0, data[pos]);
        }
    }
}
