import javax.microedition.lcdui.Graphics;

/**
 * The blocks falling from the sky, drawn small: cells of 5 pixels, 20 pixels to a block's box.
 */
public class Blocks {
    public int[] blockX = new int[4];
    public int[] blockY = new int[4];
    // The block type 0..6, -1 for a free place
    public int[] blockType = new int[4];
    public boolean[] catchable = new boolean[4];

    public Blocks(MFMain midlet) {
        clear();
    }

    // Clears the sky for a level
    public void clear() {
        for (int i = 0; i < this.blockType.length; i++) {
            this.blockType[i] = -1;
        }
    }

    public void dispose() {
        this.blockX = null;
        this.blockY = null;
        this.blockType = null;
        this.catchable = null;
    }

    private void start(int x, int y, int type, boolean canCatch) {
        for (int i = 0; i < this.blockType.length; i++) {
            if (this.blockType[i] == -1) {
                this.blockX[i] = x;
                this.blockY[i] = y;
                this.blockType[i] = type;
                this.catchable[i] = canCatch;
                return;
            }
        }
    }

    // Moves the blocks down; one that reaches the water is gone. When none can be caught, a new one
    // starts just above the visible part of the field.
    public void fall() {
        boolean waiting = false;
        for (int i = 0; i < this.blockType.length; i++) {
            if (this.blockType[i] != -1) {
                this.blockY[i] += 4;
                if (this.blockY[i] >= 528 - MFMain.waterLevel) {
                    this.blockType[i] = -1;
                } else if (this.catchable[i]) {
                    waiting = true;
                }
            }
        }
        if (!waiting) {
            start(f.random.nextInt(154 - 20), MFMain.scrollY - 20, f.random.nextInt(7), true);
        }
    }

    // With empty hands: a catchable block that touches the player's body goes into the hands.
    public void catchBlock() {
        int left = MFMain.playerX + 14;
        int top = MFMain.playerY + 5;
        for (int i = 0; i < this.blockType.length; i++) {
            if ((this.blockType[i] != -1) && (this.catchable[i]) && (this.blockX[i] < left + 21)
                    && (this.blockX[i] + 20 > left) && (this.blockY[i] < top + 40) && (this.blockY[i] + 20 > top)) {
                MFMain.blockIndex = this.blockType[i];
                this.blockType[i] = -1;
                return;
            }
        }
    }

    // Throws the held block away: it falls from (x, playerY) and cannot be caught.
    public void throwAway(int x, int type) {
        start(x, MFMain.playerY, type, false);
    }

    public void draw(Graphics g) {
        for (int i = 0; i < this.blockType.length; i++) {
            if (this.blockType[i] != -1) {
                drawBlock(g, this.blockType[i], this.blockX[i], this.blockY[i], 0);
            }
        }
    }

    // Draws one block small at a field position
    public void drawBlock(Graphics g, int type, int x, int y, int rotation) {
        int shape = (type << 2) + rotation;
        for (int i = 0; i < 16; i++) {
            if (Board.cell(shape, i)) {
                g.setColor(Board.colours[type]);
                g.fillRect(x + (i & 3) * 5, y + (i >> 2) * 5 - MFMain.scrollY, 5, 5);
                g.setColor(0);
                g.drawRect(x + (i & 3) * 5, y + (i >> 2) * 5 - MFMain.scrollY, 4, 4);
            }
        }
    }
}
