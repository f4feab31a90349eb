import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Shared figures and helpers: the screen size, image loading, the random source, and the sound and
 * vibration settings that MFMain saves in its record store.
 */
public class f {
    // The canvas width and height, and its centre
    public static int f;
    public static int b;
    public static int a;
    public static int e;
    // The size the game is drawn for, and the offset of that area on the canvas
    public static final int j = 176;
    public static final int c = 220;
    public static int g;
    public static int d_2;

    public static Random random;
    // Sound and vibration: 0 off, 100 on
    public static int sound = 100;
    public static int vibration = 100;

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            GameCanvas.log("Cannot load image " + name + " : " + ex);
            return null;
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    // Starts a tune (0 menu, 1 game, 2 game over, 3 level done) while sound is on
    public static void playTune(int loops, int tune) {
        if (sound != 0) {
            SoundEngine.play(loops, tune);
        }
    }

    public static void stopTune() {
        SoundEngine.stop();
    }

    // The jingles at game over and at a finished level; both callers pass one tune twice.
    public static void playJingle(int loops, int tune, int tune2) {
        playTune(loops, tune);
    }

    // MIDP vibration takes no strength.
    public static void vibrate(int strength, int millis) {
        if (vibration != 0) {
            Display.getDisplay(MFMain.canvas.midlet).vibrate(millis);
        }
    }
}
