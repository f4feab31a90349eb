import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: it paints through MFMain.draw and keeps the key states that MFMain reads.
 */
public class GameCanvas
        extends Canvas {
    /**
     * These are the key states: 1..9 the digit keys, 14 right soft key, 15 FIRE, 16 left soft key,
     * 17 right, 18 left, 19 down, 20 up. FIRE and 5 also set 7, the place key.
     */
    public boolean[] keys = new boolean[21];
    public MFMain midlet;
    // Indices for the key codes -1 up, -2 down, -3 left, -4 right, -5 FIRE, -6 and -7 the soft keys
    private static final int[] gameKeys = {20, 19, 18, 17, 15, 16, 14};

    public GameCanvas(MFMain midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        f.f = getWidth();
        f.b = getHeight();
        f.a = f.f / 2;
        f.e = f.b / 2;
        f.g = (f.f - f.j) / 2;
        f.d_2 = (f.b - f.c) / 2;
    }

    public void paint(Graphics g) {
        // Nothing is painted until MFMain has loaded its fonts and images.
        if ((this.midlet != null) && (MFMain.started)) {
            this.midlet.draw(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (this.midlet == null) {
            return;
        }
        // Any key counts as activity, so idling in the main menu starts the demo.
        this.midlet.idleTicks = 0;
        if ((keyCode == KEY_POUND) && (this.midlet.demoMode)) {
            // # ends the demo the way a finished demo ends.
            this.midlet.demoPos = 6300;
        }
        setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean down) {
        if ((keyCode >= KEY_NUM1) && (keyCode <= KEY_NUM9)) {
            this.keys[keyCode - KEY_NUM0] = down;
        } else if ((keyCode <= -1) && (keyCode >= -7)) {
            this.keys[gameKeys[-1 - keyCode]] = down;
        }
        if ((keyCode == KEY_NUM5) || (keyCode == -5)) {
            this.keys[7] = down;
        }
    }

    // Clears the key states before and after a game
    public void clearKeys() {
        for (int i = 0; i < this.keys.length; i++) {
            this.keys[i] = false;
        }
    }

    public void dispose() {
        this.midlet = null;
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
