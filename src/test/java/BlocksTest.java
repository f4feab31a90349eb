/*
 * Calls Blocks directly and counts its slots, starting each test from a fixed scene. The view is
 * scrolled to 300, the water line is at 528 - 6 = 522, and the player's feet are at 461 + 45 =
 * 506.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The falling blocks' rules, on the game's own blocks while the main menu idles. */
public class BlocksTest {
    private Blocks blocks;

    @BeforeClass
    public static void startGame() {
        Game.start();
    }

    @Before
    public void clearTheSky() {
        blocks = MFMain.blocks;
        blocks.clear();
        MFMain.scrollY = 300;
        MFMain.waterLevel = 6;
        MFMain.blockIndex = -1;
        MFMain.playerX = 53;
        MFMain.playerY = 461;
    }

    private int count() {
        int n = 0;
        for (int i = 0; i < blocks.blockType.length; i++) {
            if (blocks.blockType[i] != -1) {
                n += 1;
            }
        }
        return n;
    }

    @Test
    public void aNewBlockStartsAboveTheViewOnlyWhenNoneCanBeCaught() {
        blocks.fall();
        assertEquals(1, count());
        // With the sky empty, the first fall starts a block at scrollY - 20 = 280 in slot 0. The
        // second fall only moves it down 4 px, because a catchable block is still waiting.
        assertEquals(280, blocks.blockY[0]);
        assertTrue(blocks.catchable[0]);
        blocks.fall();
        assertEquals(1, count());
        assertEquals(284, blocks.blockY[0]);
    }

    @Test
    public void aBlockThatReachesTheWaterIsGone() {
        blocks.fall();
        // 518 plus the next fall's 4 px gives 522, the water line, so the slot is freed.
        blocks.blockY[0] = 528 - 6 - 4;
        blocks.fall();
        // With none left to catch, a new one starts in its place.
        assertEquals(1, count());
        assertEquals(280, blocks.blockY[0]);
    }

    @Test
    public void aBlockIsCaughtOnlyWhenItTouchesTheBody() {
        blocks.fall();
        // The body spans x 67 to 88 and y 466 to 506. A block at x = 89 misses it; x = 83 overlaps
        // it, and y = 471 lies inside the body's rows.
        blocks.blockX[0] = 53 + 36;
        blocks.blockY[0] = 461 + 10;
        blocks.catchBlock();
        assertEquals(-1, MFMain.blockIndex);
        int type = blocks.blockType[0];
        blocks.blockX[0] = 53 + 30;
        blocks.catchBlock();
        assertEquals(type, MFMain.blockIndex);
        assertEquals(-1, blocks.blockType[0]);
    }

    @Test
    public void aThrownBlockFallsFromThePlayerAndCannotBeCaught() {
        blocks.throwAway(70, 5);
        assertEquals(461, blocks.blockY[0]);
        assertFalse(blocks.catchable[0]);
        blocks.catchBlock();
        assertEquals(-1, MFMain.blockIndex);
        // It is not waited for: a catchable block starts beside it.
        blocks.fall();
        // The thrown block, now at 465, is above the water but not catchable, so fall starts a
        // catchable block in slot 1.
        assertEquals(2, count());
    }
}
