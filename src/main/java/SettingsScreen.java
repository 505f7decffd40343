/*
 * Draws a settings screen with one sound option, and lets music and sound effects play only while
 * that option is switched on. The static selectedIndex array holds the choice, so the static play
 * methods see changes made through any instance. moveSelection cycles through the choice, and
 * paint shows the current label.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SettingsScreen {
    /**
     * Holds one slot per row of optionLabels. A value of 0 means the first label, which turns
     * sound on.
     */
    public static int[] selectedIndex = new int[]{ 0 };
    public static boolean muted = false;

    private static final int[] optionColors = {
        0xFFFFFF,
        0xF7FF1A
    };

    private static final String[][] optionLabels = {
        {
            "打开",
            "关闭"
        }
    };

    /**
     * Picks the row of optionLabels and selectedIndex to act on. It must stay below
     * optionLabels.length, which is 1.
     */
    private int cursorIndex = 0;

    /**
     * Music plays only when the first label is selected. With index 1, the call is silently
     * dropped.
     */
    public static void playMusic(String musicName) {
        if (selectedIndex[0] == 0) {
            SoundPlayer.playMusic(musicName);
        }
    }

    public static void playSoundEffect(String sfxName) {
        // A null effect name is ignored instead of being passed on.
        if (selectedIndex[0] == 0 && sfxName != null) {
            SoundPlayer.playSound(sfxName);
        }
    }

    public void close() {
        SoundPlayer.stop();
    }

    public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        g.setColor(247, 255, 26);
        DrawUtil.drawString(g, "设  置", 100, 80);

        g.setColor(optionColors[cursorIndex]);
        DrawUtil.drawArrow(g, 125, 139, 0, 16739852);
        DrawUtil.drawArrow(g, 185, 139, 1, 16739852);

        g.setColor(16777215);
        DrawUtil.drawString(g, "声    音", 51, 134);

        DrawUtil.drawOutlinedText(g, optionLabels[0][selectedIndex[0]], 135, 134, 0xFFFFFF, 0);
    }

    /**
     * Direction 0 steps back and direction 1 steps forward, with wrap-around. For example, with
     * two labels, going back from 0 gives -1, which becomes 1; going forward from 1 gives 2, which
     * becomes 0. Any other direction does nothing.
     */
    public void moveSelection(int direction) {
        switch (direction) {
            case 0:
                selectedIndex[cursorIndex]--;
                if (selectedIndex[cursorIndex] < 0) {
                    selectedIndex[cursorIndex] = optionLabels[cursorIndex].length - 1;
                }
                // This return stops case 0 from falling through into the increment.
                return;
            case 1:
                selectedIndex[cursorIndex]++;
                if (selectedIndex[cursorIndex] > optionLabels[cursorIndex].length - 1) {
                    selectedIndex[cursorIndex] = 0;
                }
        }
    }
}
