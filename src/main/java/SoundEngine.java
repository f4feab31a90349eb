import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound engine: one MMAPI player per tune, 0 menu, 1 game, 2 game over, 3 level done.
 */
public class SoundEngine {
    public static Player[] players = new Player[4];
    public static Player current;

    // Loads one player per tune
    public static void load() {
        for (int tune = 0; tune < players.length; tune++) {
            players[tune] = open(tune);
        }
    }

    // Prefetches the loaded players
    public static void prefetch() {
        for (int tune = 0; tune < players.length; tune++) {
            try {
                if (players[tune] != null) {
                    players[tune].prefetch();
                }
            } catch (Exception ex) {
                GameCanvas.log("Cannot prefetch tune " + tune + " : " + ex);
            }
        }
    }

    private static Player open(int tune) {
        try {
            Player player = Manager.createPlayer(SoundEngine.class.getResourceAsStream("/tune" + tune + ".mid"),
                    "audio/midi");
            player.realize();
            return player;
        } catch (Exception ex) {
            GameCanvas.log("Cannot open tune " + tune + " : " + ex);
            return null;
        }
    }

    public static void play(int loops, int tune) {
        stop();
        // The host closes a player that has played to its end, so that tune is opened again.
        if ((players[tune] != null) && (players[tune].getState() == Player.CLOSED)) {
            players[tune] = open(tune);
        }
        if (players[tune] == null) {
            return;
        }
        try {
            players[tune].setLoopCount(loops);
            players[tune].start();
            current = players[tune];
        } catch (Exception ex) {
            GameCanvas.log("Cannot play tune " + tune + " : " + ex);
        }
    }

    public static void stop() {
        if (current != null) {
            try {
                current.stop();
            } catch (Exception ex) {
                GameCanvas.log("Cannot stop the tune : " + ex);
            }
            current = null;
        }
    }
}
