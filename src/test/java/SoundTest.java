/*
 * Starts the MIDlet on VibrationDevice, which records each vibration length, and checks through
 * SoundEngine which tune's Player is current and started in the menu, a round, the water lift,
 * game over and a finished level. Tests run in any order, so each starts or ends a round as it
 * needs and sets changed settings back to 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tunes and vibration, through MFMain's own calls. */
public class SoundTest {
    private static MFMain midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start("--device", "VibrationDevice");
    }

    /**
     * Tune numbers index SoundEngine.players: 0 menu, 1 round, 2 game over and 3 level done in
     * these tests.
     */
    private static void assertPlaying(int tune) {
        assertSame(SoundEngine.players[tune], SoundEngine.current);
        assertEquals(Player.STARTED, SoundEngine.current.getState());
    }

    /** A round in play, started from the main menu if none is. */
    private static void round() {
        // Waits out a game-over or level-done pause left by an earlier test, so the game is either
        // at the main menu or in play with the player standing.
        Game.waitFor("the menu or a round", () -> (MFMain.screen == 1) || ((midlet.playing)
                && (MFMain.gameOverTimer == 0) && (MFMain.levelDoneTimer == 0) && (MFMain.playerState == 0)));
        if (MFMain.screen == 1) {
            Game.startRound();
        }
        MFMain.waterTimer = 100000;
    }

    @Test
    public void theMenuTunePlaysAndSoundOptionsStopAndStartIt() {
        // A round in play ends through its menu's entry back to the main menu.
        Game.waitFor("the menu or a round", () -> (MFMain.screen == 1) || ((midlet.playing)
                && (MFMain.gameOverTimer == 0) && (MFMain.levelDoneTimer == 0) && (MFMain.startCountdown == 0)));
        if (MFMain.screen != 1) {
            Game.backToTheMainMenu(0);
            Game.waitFor("the main menu", () -> MFMain.screen == 1);
        }
        assertPlaying(0);
        Game.select(1);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        // Turning the sound off stops the tune: no player is current, yet player 0 stays
        // prefetched rather than being closed.
        assertNull(SoundEngine.current);
        assertEquals(Player.PREFETCHED, SoundEngine.players[0].getState());
        Game.press(Game.RIGHT);
        assertPlaying(0);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void aRoundPlaysTheGameTuneAndItsMenuTurnsSoundOffAndOn() {
        round();
        assertPlaying(1);
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // In-game menu entry 2 toggles sound: the first FIRE turns it off, the second back on,
        // which restarts the round tune.
        Game.press(Game.FIRE);
        assertEquals(0, f.sound);
        assertNull(SoundEngine.current);
        Game.press(Game.FIRE);
        assertEquals(100, f.sound);
        assertPlaying(1);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void theWaterAndGameOverVibrateAndGameOverPlaysItsJingle() {
        round();
        VibrationDevice.vibrations.clear();
        Game.press('8');
        Game.waitFor("the lift", () -> MFMain.playerState == 4);
        assertEquals(Integer.valueOf(250), VibrationDevice.vibrations.get(0));
        // Score 0 and these water values bring game over on at once, which adds a 100 and a 500
        // vibration after the 250 one.
        MFMain.score = 0;
        MFMain.waterLevel = 28;
        MFMain.waterTimer = -1;
        Game.waitFor("game over", () -> MFMain.gameOverTimer != 0);
        assertEquals(3, VibrationDevice.vibrations.size());
        assertEquals(Integer.valueOf(100), VibrationDevice.vibrations.get(1));
        assertEquals(Integer.valueOf(500), VibrationDevice.vibrations.get(2));
        assertPlaying(2);
    }

    @Test
    public void aFinishedLevelPlaysItsJingle() {
        round();
        // These player fields are set so the level finishes without any key presses.
        MFMain.playerX = 53;
        MFMain.playerY = 0;
        MFMain.playerState = 2;
        MFMain.jumpIndex = 8;
        Game.waitFor("the finished level", () -> MFMain.levelDoneTimer != 0);
        assertPlaying(3);
    }

    @Test
    public void nothingVibratesWithVibrationOffAndNoTuneStartsWithSoundOff() {
        VibrationDevice.vibrations.clear();
        f.vibration = 0;
        f.vibrate(10, 100);
        f.vibration = 100;
        assertTrue(VibrationDevice.vibrations.isEmpty());
        // stopTune runs first, so a null current can only mean playTune started nothing with sound
        // at 0.
        f.stopTune();
        f.sound = 0;
        f.playTune(1, 0);
        f.sound = 100;
        assertNull(SoundEngine.current);
    }
}
