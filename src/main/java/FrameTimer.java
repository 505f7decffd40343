/**
 * The second thread of startGame: it loads the game's resources while the paint loop draws the
 * loading bar, which fills as loadResources advances.
 */
public class FrameTimer extends Thread {
    private GameScreen screen;

    public FrameTimer(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.loadResources();
    }
}
