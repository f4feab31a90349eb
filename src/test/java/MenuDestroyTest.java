import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The host destroying the MIDlet while a main-menu screen is shown closes it at once. */
public class MenuDestroyTest {
    @Test(timeout = 30000)
    public void destroyOnTheHelpScreenClosesTheMidlet() {
        MFMain midlet = Game.start();
        Game.select(2);
        Game.press(Game.FIRE);
        assertEquals(8, MFMain.screen);
        midlet.destroyApp(true);
        assertNull(MFMain.canvas);
    }
}
