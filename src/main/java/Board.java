import javax.microedition.lcdui.Graphics;

/**
 * The board: 7 columns by 24 rows of 22 pixel cells, row 0 at the top. A cell holds 0 when empty,
 * else the block type + 1 (8 for the ground).
 */
public class Board {
    /**
     * These are the seven four-cell shapes, four rotations each, indexed by block * 4 + rotation.
     * Each is a 4 x 4 box, read row by row from the top left, as bits from 0x8000 down.
     */
    public static final int[] shapes = {0x0F00, 0x2222, 0x00F0, 0x4444, 0x8E00, 0x6440, 0x0E20, 0x44C0,
            0x2E00, 0x4460, 0x0E80, 0xC440, 0x6600, 0x6600, 0x6600, 0x6600, 0x6C00, 0x4620, 0x06C0, 0x8C40,
            0x4E00, 0x4640, 0x0E40, 0x4C40, 0xC600, 0x2640, 0x0C60, 0x4C80};
    // One colour per block type, then the ground
    public static final int[] colours = {0x00E0E0, 0x2040FF, 0xFF9000, 0xFFE000, 0x20D020, 0xB040E0, 0xFF2020,
            0x906030};

    // The stack's top row: the lowest row index holding a cell, 24 when none
    public static int stackTop;
    // The light and the vertical shift of the target, eased back to 0 by easeTarget()
    public static int targetLight;
    public static int targetShift;

    public MFMain midlet;
    public int[] grid;
    private int targetColumn;
    private int targetRow;
    private boolean towerBonus;

    public Board(MFMain midlet) {
        this.midlet = midlet;
    }

    public static boolean cell(int shape, int index) {
        return (shapes[shape] & (0x8000 >> index)) != 0;
    }

    // Starts a level: an empty field above a full ground row
    public void clear() {
        this.grid = new int[7 * 24];
        for (int col = 0; col < 7; col++) {
            this.grid[23 * 7 + col] = 8;
        }
        stackTop = 23;
        MFMain.collide = true;
        this.towerBonus = false;
    }

    // Draws the filled cells
    public void draw(Graphics g) {
        for (int i = 0; i < this.grid.length; i++) {
            if (this.grid[i] != 0) {
                int x = i % 7 * 22;
                int y = i / 7 * 22 - MFMain.scrollY;
                g.setColor(colours[this.grid[i] - 1]);
                g.fillRect(x, y, 22, 22);
                g.setColor(0);
                g.drawRect(x, y, 21, 21);
            }
        }
    }

    private boolean filled(int col, int row) {
        return (col >= 0) && (col < 7) && (row >= 0) && (row < 24) && (this.grid[row * 7 + col] != 0);
    }

    // A pixel position as a cell index, -1 left of or above the field
    private static int cellAt(int pixel) {
        return pixel < 0 ? -1 : pixel / 22;
    }

    private boolean fits(int shape, int left, int top) {
        for (int i = 0; i < 16; i++) {
            if (cell(shape, i)) {
                int col = left + (i & 3);
                int row = top + (i >> 2);
                if ((col < 0) || (col > 6) || (row < 0) || (row > 23) || (this.grid[row * 7 + col] != 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the target for the held shape with the player at (x, y): centred on the player's column,
     * its bottom just above the feet, then lowered until it rests on filled cells. Returns whether
     * it fits there.
     */
    public boolean findTarget(int shape, int x, int y) {
        int left = 3;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < 16; i++) {
            if (cell(shape, i)) {
                left = Math.min(left, i & 3);
                right = Math.max(right, i & 3);
                bottom = i >> 2;
            }
        }
        this.targetColumn = cellAt(x + 24) - (left + right) / 2;
        this.targetRow = Math.max(0, cellAt(y + 45) - 1 - bottom);
        if (!fits(shape, this.targetColumn, this.targetRow)) {
            return false;
        }
        while (fits(shape, this.targetColumn, this.targetRow + 1)) {
            this.targetRow += 1;
        }
        return true;
    }

    // Draws the target, with MFMain.imgTarget where it fits and a red frame where it does not
    public void drawTarget(Graphics g, int shape, boolean fits) {
        for (int i = 0; i < 16; i++) {
            if (cell(shape, i)) {
                int x = (this.targetColumn + (i & 3)) * 22;
                int y = (this.targetRow + (i >> 2)) * 22 - MFMain.scrollY + targetShift;
                if (fits) {
                    g.drawImage(MFMain.imgTarget, x, y, 20);
                } else {
                    g.setColor(255, 0, 0);
                    g.drawRect(x, y, 21, 21);
                }
                if (targetLight > 0) {
                    g.setColor(targetLight, targetLight, targetLight);
                    g.drawRect(x + 2, y + 2, 17, 17);
                }
            }
        }
    }

    public void easeTarget() {
        targetLight = Math.max(0, targetLight - 15);
        targetShift = Math.min(0, targetShift + 2);
    }

    // Places the shape at the target found last: +10, and +150 for each row it completes
    public void place(int shape) {
        for (int i = 0; i < 16; i++) {
            if (cell(shape, i)) {
                this.grid[(this.targetRow + (i >> 2)) * 7 + this.targetColumn + (i & 3)] = (shape >> 2) + 1;
            }
        }
        MFMain.score += 10;
        for (int i = 0; i < 16; i += 4) {
            if ((((shapes[shape] << i) & 0xF000) != 0) && (!hasGap(this.targetRow + (i >> 2), false))) {
                MFMain.score += 150;
                this.midlet.bonusType = 1;
                this.midlet.bonusTimer = 40;
            }
        }
        stackTop = top();
    }

    private int top() {
        int i = 0;
        while ((i < this.grid.length) && (this.grid[i] == 0)) {
            i += 1;
        }
        return i / 7;
    }

    /**
     * Returns true while the player falls. Feet (y + 45) that reach a filled cell stand on the top
     * of the filled cells there, and playerY snaps to it. While collide is off, cells are passed
     * through until the feet are above the stack top again.
     */
    public boolean falls(int x, int y) {
        int feet = y + 45;
        if (!MFMain.collide) {
            if (feet > stackTop * 22) {
                return true;
            }
            MFMain.collide = true;
        }
        int row = cellAt(feet);
        int leftCol = cellAt(x + 14);
        int rightCol = cellAt(x + 34);
        if ((!filled(leftCol, row)) && (!filled(rightCol, row))) {
            return true;
        }
        while ((filled(leftCol, row - 1)) || (filled(rightCol, row - 1))) {
            row -= 1;
        }
        MFMain.playerY = row * 22 - 45;
        return false;
    }

    // True when a filled cell blocks the player's body (x + 14 .. x + 34, y + 5 .. y + 44) on its left
    public boolean blockedLeft(int x, int y) {
        return blocks(cellAt(x + 14), y);
    }

    // The same on its right
    public boolean blockedRight(int x, int y) {
        return blocks(cellAt(x + 34), y);
    }

    private boolean blocks(int col, int y) {
        for (int row = cellAt(y + 5); row <= cellAt(y + 44); row++) {
            if (filled(col, row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the row has an empty cell; rows outside the field give false. With sink,
     * the row is lost and the rows above it move down one.
     */
    public boolean hasGap(int row, boolean sink) {
        if ((row < 0) || (row > 23)) {
            return false;
        }
        boolean gap = false;
        for (int col = 0; col < 7; col++) {
            if (this.grid[row * 7 + col] == 0) {
                gap = true;
            }
        }
        if ((gap) && (sink)) {
            System.arraycopy(this.grid, 0, this.grid, 7, row * 7);
            for (int col = 0; col < 7; col++) {
                this.grid[col] = 0;
            }
            stackTop = top();
        }
        return gap;
    }

    // The tower's height for the progress bar, and the stack top for the water meter
    public void measure() {
        this.midlet.progress = (23 - stackTop) / 3;
        MFMain.markerLevel = 528 - stackTop * 22;
    }

    // The tower reaches the ladder: +450, once a level
    public void awardTowerBonus() {
        if (!this.towerBonus) {
            this.towerBonus = true;
            MFMain.score += 450;
            this.midlet.bonusType = 2;
            this.midlet.bonusTimer = 40;
        }
    }

    public void dispose() {
        this.grid = null;
    }
}
