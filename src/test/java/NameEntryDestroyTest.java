import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The host destroying the MIDlet during name entry closes it; the high-score table does not hold it. */
public class NameEntryDestroyTest {
    @Test(timeout = 60000)
    public void destroyDuringNameEntryClosesTheMidlet() {
        MFMain midlet = Game.start();
        Game.startRound();
        Game.backToTheMainMenu(300);
        Game.waitFor("name entry", () -> MFMain.screen == 3);
        midlet.destroyApp(true);
        assertNull(MFMain.canvas);
    }
}
