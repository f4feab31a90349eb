/*
 * Fires main-menu entry 4, waits for the canvas to go null, then checks that the MIDlet was asked
 * to quit, was destroyed and dropped its board.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's exit entry closes the MIDlet. */
public class MenuExitTest {
    @Test
    public void exitClosesTheMidlet() {
        MFMain midlet = Game.start();
        Game.select(4);
        Game.press(Game.FIRE);
        Game.waitFor("the MIDlet to close", () -> MFMain.canvas == null);
        assertTrue(midlet.quitRequested);
        assertTrue(midlet.destroyed);
        assertNull(MFMain.board);
    }
}
