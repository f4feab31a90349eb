/*
 * Exercises the board through the running game rather than by direct calls: keys are pressed, and
 * the test then waits for the loop to land, place, sink or climb. Before each test, a new round is
 * started if the last one ended or moved past level 0. The field is then reset, with the player
 * standing on the ground and holding nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board in a real round: landing, walls, placing, sinking, game over, the ladder and the life ring. */
public class BoardGameTest {
    private static MFMain midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start();
    }

    /** A round with the player standing on the ground of an empty field, the water held back. */
    @Before
    public void standOnTheGround() {
        if ((!midlet.playing) || (MFMain.gameOverTimer != 0) || (MFMain.level != 0)) {
            Game.waitFor("the main menu", () -> MFMain.screen == 1);
            Game.startRound();
        }
        MFMain.waterTimer = 100000;
        MFMain.board.clear();
        MFMain.blockIndex = -1;
        MFMain.playerX = 53;
        // The feet are at 461 + 45 = 506, the top of ground row 23, in column 3.
        MFMain.playerY = 461;
        Game.sleep(150);
    }

    @Test
    public void thePlayerLandsOnTheGround() {
        assertEquals(461, MFMain.playerY);
        assertEquals(0, MFMain.playerState);
    }

    @Test
    public void walkingIntoABlockStops() {
        Game.fill(22, 4, 4);
        Game.hold(Game.RIGHT, 300);
        // Any step right brings the body's right edge, x + 34, to 88 or beyond, into column 4,
        // whose cell in row 22 lies beside the body. The player is therefore expected to stay at
        // 53.
        assertEquals(53, MFMain.playerX);
        Game.hold(Game.LEFT, 100);
        assertTrue(MFMain.playerX < 53);
    }

    @Test
    public void okPlacesTheHeldBlockAtItsTargetAndThePlayerStandsOnIt() {
        MFMain.score = 0;
        MFMain.rotation = 0;
        MFMain.blockIndex = 3;
        Game.press(Game.FIRE);
        assertEquals(-1, MFMain.blockIndex);
        assertEquals(10, MFMain.score);
        // Block 3 at rotation 0 is shape 12, which rests in columns 3 and 4 of rows 21 and 22 with
        // the cell value 3 + 1. Row 22 keeps its gaps, so only 10 points are scored.
        assertEquals(4, MFMain.board.grid[21 * 7 + 3]);
        assertEquals(4, MFMain.board.grid[22 * 7 + 4]);
        // The placed block encloses the player, who rises to the top of row 21: 462 - 45 = 417.
        Game.waitFor("the player on the block", () -> (MFMain.playerState == 0) && (MFMain.playerY == 417));
    }

    @Test
    public void aBlockThatDoesNotFitStaysInTheHands() {
        Game.fill(21, 4, 4);
        MFMain.blockIndex = 3;
        // Digit 7 sets key 7, the same state that FIRE and 5 set. The filled cell at row 21,
        // column 4 stops the shape where its target starts, so the shape stays in the hands.
        Game.press('7');
        assertEquals(3, MFMain.blockIndex);
        assertEquals(0, MFMain.board.grid[21 * 7 + 3]);
    }

    @Test
    public void theWaterSinksARowWithAGapThenEndsTheRoundOverTheStack() {
        Game.fill(22, 0, 5);
        Game.fill(21, 0, 2);
        Board.stackTop = 21;
        MFMain.score = 0;
        MFMain.waterLevel = 28;
        MFMain.waterTimer = -1;
        Game.waitFor("the row to sink", () -> MFMain.board.grid[22 * 7 + 5] == 0);
        // Row 22 had a gap at column 6, so it sank and row 21's cells in columns 0 to 2 moved down
        // into it.
        assertEquals(1, MFMain.board.grid[22 * 7 + 2]);
        assertEquals(22, Board.stackTop);
        assertEquals(0, MFMain.gameOverTimer);
        MFMain.waterTimer = -1;
        Game.waitFor("game over", () -> MFMain.gameOverTimer != 0);
        Game.waitFor("the main menu", () -> MFMain.screen == 1);
    }

    @Test
    public void aTowerUpToTheLadderGivesTheBonusAndClimbingFinishesTheLevel() {
        for (int row = 5; row < 23; row++) {
            Game.fill(row, 2, 4);
        }
        Board.stackTop = 5;
        MFMain.score = 0;
        MFMain.playerY = 40;
        MFMain.playerState = 1;
        // The feet land on row 5, which is 110 px down, so playerY becomes 110 - 45 = 65.
        Game.waitFor("the player on the tower", () -> (MFMain.playerState == 0) && (MFMain.playerY == 65));
        assertEquals(450, MFMain.score);
        assertEquals(2, midlet.bonusType);
        Game.press(Game.UP);
        Game.waitFor("the finished level", () -> MFMain.levelDoneTimer != 0);
        Game.waitFor("the next level", () -> MFMain.level == 1);
    }

    @Test
    public void theLifeRingDropsThroughTheStackAndTheLiftCarriesThePlayerBackOnTop() {
        Game.fill(22, 1, 5);
        Game.fill(21, 1, 5);
        Board.stackTop = 21;
        MFMain.playerY = 417;
        MFMain.playerState = 1;
        Game.waitFor("the player on the stack", () -> MFMain.playerState == 0);
        Game.press('8');
        assertFalse(MFMain.collide);
        Game.waitFor("the lift", () -> MFMain.playerState == 4);
        Game.waitFor("the player back on the stack",
                () -> (MFMain.playerState == 0) && (MFMain.playerY == 417) && (MFMain.collide));
    }
}
