/*
 * Drives the falling blocks through a live round instead of calling Blocks directly: one round is
 * started before all tests, and each test sleeps or waits on the running game loop before reading
 * the block slots. The tests share MFMain's static state, so each one sets what it relies on, such
 * as empty hands or a cleared sky, before it waits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The falling blocks in a real round: they fall into view, the player catches, turns and throws them. */
public class BlocksGameTest {
    @BeforeClass
    public static void startRound() {
        Game.start();
        Game.startRound();
        MFMain.waterTimer = 100000;
    }

    /**
     * Returns the index of the first slot holding a block that may be caught, or -1 when there is
     * none; thrown blocks are skipped because their catchable flag is off.
     */
    private static int catchable() {
        for (int i = 0; i < MFMain.blocks.blockType.length; i++) {
            if ((MFMain.blocks.blockType[i] != -1) && (MFMain.blocks.catchable[i])) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void blocksKeepFallingIntoView() {
        Game.waitFor("a falling block", () -> catchable() != -1);
        int i = catchable();
        int y = MFMain.blocks.blockY[i];
        Game.sleep(200);
        assertTrue(MFMain.blocks.blockY[i] > y);
    }

    @Test
    public void standingUnderABlockCatchesItAndTheKeysTurnIt() {
        // Empty hands under a clear sky
        MFMain.blocks.clear();
        MFMain.blockIndex = -1;
        Game.waitFor("a falling block", () -> catchable() != -1);
        int i = catchable();
        int type = MFMain.blocks.blockType[i];
        // This puts the body's left edge, playerX + 14, on the block's left edge, so the block
        // overlaps the body sideways and is caught once it falls into the body's rows.
        MFMain.playerX = MFMain.blocks.blockX[i] - 14;
        Game.waitFor("the catch", () -> MFMain.blockIndex != -1);
        assertEquals(type, MFMain.blockIndex);
        MFMain.rotation = 0;
        Game.press('3');
        assertEquals(1, MFMain.rotation);
        // From rotation 1, two presses of '1' are expected to turn back through 0 and wrap round
        // to 3.
        Game.press('1');
        Game.press('1');
        assertEquals(3, MFMain.rotation);
    }

    @Test
    public void nineThrowsTheHeldBlockIntoTheWater() {
        MFMain.blockIndex = 6;
        Game.sleep(100);
        Game.press('9');
        assertEquals(-1, MFMain.blockIndex);
        int thrown = -1;
        for (int i = 0; i < MFMain.blocks.blockType.length; i++) {
            if ((MFMain.blocks.blockType[i] == 6) && (!MFMain.blocks.catchable[i])) {
                thrown = i;
            }
        }
        assertTrue(thrown != -1);
        final int i = thrown;
        Game.waitFor("the thrown block in the water", () -> MFMain.blocks.blockType[i] == -1);
    }
}
