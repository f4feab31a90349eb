import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules, on the game's own board while the main menu idles. */
public class BoardTest {
    private static MFMain midlet;
    private Board board;

    @BeforeClass
    public static void startGame() {
        midlet = Game.start();
    }

    @Before
    public void newLevel() {
        board = MFMain.board;
        board.clear();
    }

    @Test
    public void theTargetFitsOnlyInsideTheFieldOnEmptyCells() {
        // The I lying flat, centred on column 0, sticks out on the left.
        assertFalse(board.findTarget(0, -20, 461));
        // The O centred on column 3 rests on the ground.
        assertTrue(board.findTarget(12, 53, 461));
        // With a cell where the O starts, it does not fit.
        Game.fill(22, 4, 4);
        Game.fill(21, 4, 4);
        Game.fill(20, 4, 4);
        assertFalse(board.findTarget(12, 53, 461));
    }

    @Test
    public void theTargetIsLoweredUntilItRestsOnFilledCells() {
        Game.fill(22, 3, 4);
        // The player jumps 80 px above the ground; the O comes down onto the filled cells of row 22.
        assertTrue(board.findTarget(12, 53, 381));
        int score = MFMain.score;
        board.place(12);
        assertEquals(4, board.grid[21 * 7 + 3]);
        assertEquals(4, board.grid[20 * 7 + 4]);
        assertEquals(20, Board.stackTop);
        assertEquals(score + 10, MFMain.score);
    }

    @Test
    public void completingARowGivesTheRowBonus() {
        Game.fill(22, 0, 2);
        Game.fill(22, 5, 6);
        MFMain.score = 0;
        midlet.bonusTimer = 0;
        assertTrue(board.findTarget(12, 53, 461));
        board.place(12);
        assertEquals(160, MFMain.score);
        assertEquals(1, midlet.bonusType);
        assertEquals(40, midlet.bonusTimer);
        assertFalse(board.hasGap(22, false));
    }

    @Test
    public void feetThatReachACellStandOnTheTopOfTheCellsThere() {
        Game.fill(22, 3, 3);
        Game.fill(21, 3, 3);
        // Feet above the cells: falling.
        assertTrue(board.falls(53, 21 * 22 - 46));
        // Feet 2 px into row 21: the player snaps onto its top.
        MFMain.playerY = 0;
        assertFalse(board.falls(53, 21 * 22 - 43));
        assertEquals(21 * 22 - 45, MFMain.playerY);
        // Feet deep in the column, as after a hop from inside a placed block: up to its top.
        assertFalse(board.falls(53, 22 * 22 - 40));
        assertEquals(21 * 22 - 45, MFMain.playerY);
    }

    @Test
    public void withCollideOffTheStackIsPassedUntilThePlayerIsAboveItsTop() {
        Game.fill(22, 0, 6);
        Board.stackTop = 22;
        MFMain.collide = false;
        assertTrue(board.falls(53, 22 * 22 - 45 + 8));
        assertFalse(MFMain.collide);
        assertFalse(board.falls(53, 22 * 22 - 45));
        assertTrue(MFMain.collide);
    }

    @Test
    public void wallsBlockTheBodyButNotCellsBelowTheFeet() {
        Game.fill(22, 4, 4);
        // Standing on the ground at column 3, the cell of column 4 is beside the body.
        assertTrue(board.blockedRight(57, 461));
        assertFalse(board.blockedLeft(57, 461));
        assertFalse(board.blockedRight(53, 461));
        // Standing on top of it, it is under the feet.
        assertFalse(board.blockedRight(57, 417));
        Game.fill(22, 2, 2);
        assertTrue(board.blockedLeft(49, 461));
    }

    @Test
    public void aRowWithAGapSinksAndTheRowsAboveMoveDown() {
        Game.fill(22, 0, 5);
        Game.fill(21, 2, 2);
        Game.fill(20, 3, 3);
        Board.stackTop = 20;
        assertTrue(board.hasGap(22, true));
        assertEquals(1, board.grid[22 * 7 + 2]);
        assertEquals(1, board.grid[21 * 7 + 3]);
        assertEquals(0, board.grid[22 * 7 + 0]);
        assertEquals(21, Board.stackTop);
        // A full row and rows outside the field do not sink.
        assertFalse(board.hasGap(23, true));
        assertFalse(board.hasGap(24, true));
        assertFalse(board.hasGap(-1, true));
        assertEquals(21, Board.stackTop);
    }

    @Test
    public void progressFollowsTheStackTopAndTheTowerBonusComesOnceALevel() {
        Board.stackTop = 5;
        board.measure();
        assertEquals(6, midlet.progress);
        assertEquals(528 - 110, MFMain.markerLevel);
        MFMain.score = 0;
        board.awardTowerBonus();
        board.awardTowerBonus();
        assertEquals(450, MFMain.score);
        assertEquals(2, midlet.bonusType);
        board.clear();
        board.awardTowerBonus();
        assertEquals(900, MFMain.score);
    }
}
