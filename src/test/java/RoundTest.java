/*
 * Plays rounds in one shared MIDlet: the @Before hook starts a round whenever an earlier test left
 * the main menu showing, and each test drives keys or sets MFMain's static fields directly. The
 * last tests end the round with a chosen score and exercise insertScore, saveRecords and
 * readRecords, restoring what they change so the saved table stays as it was.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A whole round: the clock, pause, the in-game menu, the end, name entry and the saved table. */
public class RoundTest {
    private static MFMain midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start();
    }

    /** A round in play, started from the main menu if none is, with the water held back. */
    @Before
    public void round() {
        if (MFMain.screen == 1) {
            Game.startRound();
        }
        MFMain.waterTimer = 100000;
    }

    private static int clock() {
        // Total seconds on the clock, e.g. minutes 1, tenSeconds 2 and seconds 5 give 60 + 20 + 5
        // = 85.
        return midlet.minutes * 60 + midlet.tenSeconds * 10 + midlet.seconds;
    }

    @Test
    public void afterTheCountdownTheClockCountsUp() {
        assertEquals(0, MFMain.startCountdown);
        int seconds = clock();
        Game.sleep(1100);
        assertTrue(clock() > seconds);
    }

    @Test
    public void theRightSoftKeyPausesAndResumes() {
        Game.press(Game.SOFT_RIGHT);
        assertTrue(midlet.paused);
        assertFalse(MFMain.menuOpen);
        int seconds = midlet.seconds;
        int y = MFMain.playerY;
        Game.hold(Game.UP, 300);
        Game.sleep(1000);
        assertEquals(seconds, midlet.seconds);
        assertEquals(y, MFMain.playerY);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(midlet.paused);
    }

    @Test
    public void theInGameMenuWrapsAndResumeWithOkPlacesNoBlock() {
        // Index 3 is set so that a block placed on resume would show as a change; it is set to -1
        // at the end.
        MFMain.blockIndex = 3;
        Game.press(Game.SOFT_LEFT);
        assertTrue(MFMain.menuOpen);
        // The in-game menu has entries 0 to 5: UP from 0 wraps to 5 and '8' moves down, wrapping 5
        // to 0.
        Game.press(Game.UP);
        assertEquals(5, MFMain.menuIndex);
        Game.press('8');
        assertEquals(0, MFMain.menuIndex);
        Game.press(Game.FIRE);
        assertFalse(midlet.paused);
        Game.sleep(200);
        assertEquals(3, MFMain.blockIndex);
        MFMain.blockIndex = -1;
    }

    @Test
    public void helpScrollsAndClosesAndAboutCloses() {
        Game.press(Game.SOFT_LEFT);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        // Entry 3 is help: '5' opens it, and the DOWN that follows scrolls the text instead of
        // moving menuIndex, as the assert shows.
        Game.press('5');
        Game.press(Game.DOWN);
        assertEquals(3, MFMain.menuIndex);
        Game.press(Game.FIRE);
        assertFalse(midlet.paused);
        Game.press(Game.SOFT_LEFT);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertFalse(midlet.paused);
        assertFalse(MFMain.menuOpen);
    }

    @Test
    public void aTopFiveScoreIsNamedRankedSavedAndReadBack() {
        Game.backToTheMainMenu(180);
        Game.waitFor("name entry", () -> MFMain.screen == 3);
        // A, B, C, D, then E, which no longer fits; delete removes D; the tick confirms.
        for (int i = 0; i < 5; i++) {
            Game.press(Game.FIRE);
            Game.press(Game.RIGHT);
        }
        Game.press(Game.UP);
        Game.press('5');
        assertEquals("ABC-", midlet.nameBuffer.toString());
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitFor("the table", () -> MFMain.screen == 4);
        // 180 ranks second in the default 200, 175, 150, 125, 100; entries below shift down and
        // 100 drops off.
        assertArrayEquals(new int[] {200, 180, 175, 150, 125}, midlet.highScores);
        assertEquals("ABC ", midlet.highNames[1].toString());
        assertEquals("Sany", midlet.highNames[2].toString());
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
        // Clearing the in-memory entry and reading the records back proves the table was saved
        // when the name was confirmed.
        midlet.highScores[1] = 0;
        midlet.highNames[1].setLength(0);
        midlet.readRecords();
        assertEquals(180, midlet.highScores[1]);
        assertEquals("ABC ", midlet.highNames[1].toString());
    }

    @Test
    public void aScoreBelowTheTableSkipsNameEntry() {
        Game.backToTheMainMenu(0);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
        // A score one below the lowest entry gets -1, so it has no place in the table.
        assertEquals(-1, midlet.insertScore(midlet.highScores[4] - 1));
    }

    @Test
    public void aTiedScoreRanksAboveAndTheLowestEntryDrops() {
        Game.backToTheMainMenu(0);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
        int[] scores = (int[]) midlet.highScores.clone();
        String third = midlet.highNames[2].toString();
        // A score equal to the third entry takes index 2 and pushes the old one down, so ties rank
        // above older scores.
        assertEquals(2, midlet.insertScore(scores[2]));
        assertEquals(scores[2], midlet.highScores[3]);
        assertEquals(scores[3], midlet.highScores[4]);
        assertEquals(third, midlet.highNames[3].toString());
        assertEquals(4, midlet.insertScore(midlet.highScores[4]));
        // insertScore alone does not save: reading the records back restores the table copied
        // before the inserts.
        midlet.readRecords();
        assertArrayEquals(scores, midlet.highScores);
    }

    @Test
    public void namesReadFromTheRecordsAreKeptAtFourCharacters() {
        Game.backToTheMainMenu(0);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
        String first = midlet.highNames[0].toString();
        midlet.highNames[0] = new StringBuffer("Bunnies");
        midlet.saveRecords();
        midlet.readRecords();
        // A seven-letter name is cut to its first four letters when read back.
        assertEquals("Bunn", midlet.highNames[0].toString());
        midlet.highNames[0] = new StringBuffer(first);
        midlet.saveRecords();
    }
}
