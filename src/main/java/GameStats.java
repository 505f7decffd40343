import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Score, stage and lives of the running game, the HUD figures and the stage-clear screen.
 */
public class GameStats {
    private static final int CLEAR_FRAMES = 40;

    private static int score = 0;
    private static int stage = 1;
    private static int lives = 0;
    private static int clearFrames = 0;

    public static void reset() {
        score = 0;
        stage = 1;
        lives = 0;
        clearFrames = 0;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static void addScore(int points) {
        score += points;
    }

    public static void setLives(int value) {
        lives = value;
    }

    public static void setStage(int value) {
        stage = value;
    }

    /** 0 is the score, 1 the stage, 2 the lives. */
    public static int getValue(int i) {
        switch (i) {
            case 0:
                return score;
            case 1:
                return stage;
            default:
                return lives;
        }
    }

    public static void loseLife() {
        lives--;
    }

    /** The figures beside the HUD's icons: score, stage and lives. */
    public static void paint(Graphics g, Image img) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        String text = "" + score;
        DrawUtil.drawOutlinedText(g, text, 68 - font.stringWidth(text), 0, 0xFFFFFF, 0);
        DrawUtil.drawOutlinedText(g, "" + stage, 153, 2, 0xFFFFFF, 0);
        DrawUtil.drawOutlinedText(g, "x" + lives, 216, 2, 0xFFFFFF, 0);
    }

    /** Shows the cleared stage and the score; true once it has been shown long enough. */
    public static boolean paintStageClear(Graphics g, Image img) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        DrawUtil.drawOutlinedText(g, "第 " + stage + " 关  完成", 72, 128, 0xF7FF1A, 0);
        DrawUtil.drawOutlinedText(g, "得分 " + score, 80, 160, 0xFFFFFF, 0);
        clearFrames++;
        if (clearFrames < CLEAR_FRAMES) {
            return false;
        }
        clearFrames = 0;
        return true;
    }

    /** The rank the score takes in the table, or -1 when it does not enter it. */
    public static int submitScore(HighScores highScores) {
        return highScores.submit(score);
    }
}
