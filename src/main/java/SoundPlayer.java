import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Plays the game's MIDI resources through MMAPI, one at a time: a new tune stops the last one.
 */
public class SoundPlayer {
    private static javax.microedition.media.Player player;

    /** Loops the tune until stop or the next tune. */
    public static void playMusic(String name) {
        play(name, -1);
    }

    /** Plays the tune once. */
    public static void playSound(String name) {
        play(name, 1);
    }

    private static synchronized void play(String name, int loops) {
        stop();
        try {
            InputStream in = SoundPlayer.class.getResourceAsStream(name);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            player.start();
        } catch (Exception ex) {
            System.out.println("sound " + name + ": " + ex);
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
