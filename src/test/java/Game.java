import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, the way the game's own start runs it,
 * and presses its keys through the canvas. One MIDlet runs per JVM.
 */
public class Game {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    public static MFMain midlet;
    public static boolean splashSeen;

    public interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for the main menu; extra host arguments go before the class name. */
    public static MFMain start(String... extra) {
        String[] args = new String[extra.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclassloader";
        args[3] = "system";
        System.arraycopy(extra, 0, args, 4, extra.length);
        args[args.length - 1] = "MFMain";
        Headless.main(args);
        waitFor("the canvas", () -> MFMain.canvas != null);
        midlet = MFMain.canvas.midlet;
        waitFor("the splash screens", () -> MFMain.screen == 2);
        splashSeen = true;
        waitFor("the main menu", () -> MFMain.screen == 1);
        return midlet;
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Holds a key for three frames of the game loop, then lets it go. */
    public static void press(int keyCode) {
        hold(keyCode, 150);
    }

    public static void hold(int keyCode, long millis) {
        GameCanvas canvas = MFMain.canvas;
        canvas.keyPressed(keyCode);
        sleep(millis);
        canvas.keyReleased(keyCode);
        sleep(60);
    }

    /** Moves the main menu's selection to the entry with right presses. */
    public static void select(int entry) {
        while (midlet.menuSelection != entry) {
            press(RIGHT);
        }
    }

    /** Ends the round through the in-game menu's entry back to the main menu, with this score. */
    public static void backToTheMainMenu(int score) {
        MFMain.score = score;
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
    }

    /** Fills cells of a board row, as placed blocks would. */
    public static void fill(int row, int fromCol, int toCol) {
        for (int col = fromCol; col <= toCol; col++) {
            MFMain.board.grid[row * 7 + col] = 1;
        }
    }

    /** From the main menu: Start, leaving the demo that a first Start plays, until the player stands. */
    public static void startRound() {
        select(0);
        press(FIRE);
        waitFor("a round", () -> (MFMain.screen == 0) && (midlet.playing));
        if (midlet.demoMode) {
            press('#');
            waitFor("the main menu", () -> MFMain.screen == 1);
            press(FIRE);
            waitFor("a round", () -> (MFMain.screen == 0) && (midlet.playing));
        }
        waitFor("the player standing", () -> (MFMain.startCountdown == 0) && (MFMain.playerState == 0));
    }
}
