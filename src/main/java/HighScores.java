/*
 * Keeps a five-entry ranking sorted best first, runs the three-letter name entry for a new record,
 * and stores everything in one record of the phone's record store. That record holds the ranking,
 * the sound setting and the resumable game snapshot. load and save read and write the same fixed
 * sequence of UTF strings and ints, so the two must change together. Name entry runs submit, then
 * the cursor methods, then confirm or cancel; confirm inserts at the rank that submit found.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The ranking (names and scores, the best first), the name entry of a new record, and what is
 * kept in the phone's record store between runs: the ranking, the sound setting and the game
 * snapshot that a stage's start takes, from which 读取 resumes.
 */
public class HighScores {
    public static final int SIZE = 5;
    private static final String STORE_NAME = "HeliSave";
    /**
     * The 36 symbols a name letter cycles through; entryLetters holds indices into this string.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int NAME_LENGTH = 3;

    private String[] names = new String[SIZE];
    private int[] scores = new int[SIZE];
    /**
     * -1 while no name entry is in progress.
     */
    private int entryRank = -1;
    private int entryScore = 0;
    private int[] entryLetters = new int[NAME_LENGTH];
    private int cursor = 0;

    /** Reads what the store holds; with nothing stored each entry is empty, at emptyScore. */
    public void load(int emptyScore) {
        // Defaults come first, so an empty store, or a read that fails partway, still leaves every
        // slot filled.
        for (int i = 0; i < SIZE; i++) {
            names[i] = "---";
            scores[i] = emptyScore;
        }
        RecordStore store = null;
        try {
            // true creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                // Everything lives in record 1, the first ID that a new record store hands out to
                // addRecord in save.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < SIZE; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
                // These reads must follow the exact order of the writes in save.
                SettingsScreen.selectedIndex[0] = in.readInt();
                GameScreen.nCurrentStage = in.readInt();
                GameScreen.savedLives = in.readInt();
                GameScreen.savedHealth = in.readInt();
                GameScreen.savedBombs = in.readInt();
                GameScreen.savedShield = in.readInt();
                GameScreen.savedScore = in.readInt();
                GameScreen.savedLevel = in.readInt();
            }
        } catch (Exception ex) {
            System.out.println("load " + ex);
        }
        // Runs whether or not the read failed; close skips a null store left by a failed open.
        close(store);
    }

    /** Writes the table, the sound setting and the snapshot as they stand now. */
    public void save(int emptyScore) {
        RecordStore store = null;
        try {
            // The bytes are built in memory first, so the store is opened only once they are
            // ready.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < SIZE; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            out.writeInt(SettingsScreen.selectedIndex[0]);
            out.writeInt(GameScreen.nCurrentStage);
            out.writeInt(GameScreen.savedLives);
            out.writeInt(GameScreen.savedHealth);
            out.writeInt(GameScreen.savedBombs);
            out.writeInt(GameScreen.savedShield);
            out.writeInt(GameScreen.savedScore);
            out.writeInt(GameScreen.savedLevel);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Overwrites record 1 when a record exists; otherwise adds it as the first record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
            System.out.println("save " + ex);
        }
        close(store);
    }

    /**
     * Close errors are printed and swallowed, so load and save never throw.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("close " + ex);
        }
    }

    /**
     * Starts the name entry when the score beats an entry of the table: returns the rank it
     * takes, or -1.
     */
    public int submit(int score) {
        // A score equal to an entry does not beat it, so the first entry it exceeds gives the
        // rank: with 900, 500, 300, a score of 500 gets rank 2 (0-based).
        entryRank = -1;
        for (int i = 0; i < SIZE; i++) {
            if (score > scores[i]) {
                entryRank = i;
                entryScore = score;
                cursor = 0;
                for (int j = 0; j < NAME_LENGTH; j++) {
                    entryLetters[j] = 0;
                }
                break;
            }
        }
        return entryRank;
    }

    public void cursorUp() {
        // Wraps around: one past '9' returns to 'A'.
        entryLetters[cursor] = (entryLetters[cursor] + 1) % LETTERS.length();
    }

    public void cursorDown() {
        // Adding the length before the modulo keeps the value non-negative: from 0 ('A') it gives
        // 35 ('9').
        entryLetters[cursor] = (entryLetters[cursor] + LETTERS.length() - 1) % LETTERS.length();
    }

    public void cursorLeft() {
        cursor = Math.max(cursor - 1, 0);
    }

    public void cursorRight() {
        cursor = Math.min(cursor + 1, NAME_LENGTH - 1);
    }

    /** OK moves to the next letter; on the last it enters the name into the table: true. */
    public boolean confirm() {
        // Needs a rank from submit, because confirm writes into the slot at entryRank.
        if (cursor < NAME_LENGTH - 1) {
            cursor++;
            return false;
        }
        // Shifts the entries below the rank down one place and drops the last: rank 1 moves
        // entries 1 to 3 into 2 to 4.
        for (int i = SIZE - 1; i > entryRank; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[entryRank] = entryName();
        scores[entryRank] = entryScore;
        entryRank = -1;
        return true;
    }

    public void cancel() {
        entryRank = -1;
    }

    private String entryName() {
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < NAME_LENGTH; i++) {
            name.append(LETTERS.charAt(entryLetters[i]));
        }
        return name.toString();
    }

    public void paintRanking(Graphics g, Image img) {
        paintBackground(g, img, "排  名");
        for (int i = 0; i < SIZE; i++) {
            // Rows are 30 pixels apart, starting at y 90.
            int y = 90 + i * 30;
            DrawUtil.drawString(g, (i + 1) + ".", 40, y);
            DrawUtil.drawString(g, names[i], 70, y);
            DrawUtil.drawString(g, "" + scores[i], 130, y);
        }
    }

    public void paintEntry(Graphics g, Image img) {
        // The rank is shown 1-based.
        paintBackground(g, img, "新纪录  第" + (entryRank + 1) + "名");
        DrawUtil.drawString(g, "得分 " + entryScore, 70, 100);
        DrawUtil.drawString(g, "输入名字", 86, 140);
        for (int i = 0; i < NAME_LENGTH; i++) {
            // The letter under the cursor is drawn yellow, the others white.
            g.setColor(i == cursor ? 0xF7FF1A : 0xFFFFFF);
            DrawUtil.drawString(g, "" + LETTERS.charAt(entryLetters[i]), 96 + i * 20, 180);
        }
        g.setColor(0xF7FF1A);
        // Underlines the current letter; letters sit in 20-pixel columns from x 96.
        g.fillRect(96 + cursor * 20, 198, 10, 2);
    }

    private void paintBackground(Graphics g, Image img, String title) {
        // Covers the whole screen with the background image, which also leaves the clip at the
        // full screen.
        DrawUtil.drawRegion(g, img, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(0xF7FF1A);
        DrawUtil.drawString(g, title, 80, 40);
        // Leaves white as the current colour for the caller's text.
        g.setColor(0xFFFFFF);
    }
}
