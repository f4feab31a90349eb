/*
 * Turns the sound off in the options screen and exits through main-menu entry 4, then reads record
 * 1 of store "Eggo" directly: first the sound level 0, then 100.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The sound and vibration settings are kept in record store "Eggo" when the game is closed. */
public class SettingsTest {
    @Test
    public void soundTurnedOffIsStillOffInTheRecordsAfterExit() throws Exception {
        Game.start();
        Game.select(1);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.select(4);
        Game.press(Game.FIRE);
        Game.waitFor("the MIDlet to close", () -> MFMain.canvas == null);
        // f.sound is static and outlives the MIDlet, so it is set back to 100 for whatever runs
        // next in this JVM.
        f.sound = 100;
        RecordStore store = RecordStore.openRecordStore("Eggo", false);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(0, data.readInt());
        assertEquals(100, data.readInt());
        store.closeRecordStore();
    }
}
