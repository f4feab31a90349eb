/*
 * Captures standard output while the in-game menu's exit entry, reached by UP wrapping from the
 * first entry, closes the MIDlet, then fails with the captured text if the game logged its error
 * line.
 */
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The in-game menu's exit entry closes the MIDlet, with no error logged. */
public class RoundExitTest {
    @Test
    public void exitFromTheRoundClosesTheMidletCleanly() {
        Game.start();
        Game.startRound();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            Game.press(Game.SOFT_LEFT);
            Game.press(Game.UP);
            Game.press(Game.FIRE);
            Game.waitFor("the MIDlet to close", () -> MFMain.canvas == null);
            // The extra wait lets any late output from the game thread land in the capture before
            // it is removed.
            Game.sleep(200);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().contains("Error running game"));
    }
}
