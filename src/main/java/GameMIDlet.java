import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the game screen and starts its threads.
 */
public class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // startApp runs again when the phone resumes a paused MIDlet; the game is made once.
        if (screen == null) {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.startGame();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
