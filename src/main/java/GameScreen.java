/*
 * Runs a MIDP game as one Canvas whose paint method is a state machine. A thread in run repaints
 * about every 80 ms, and each paint advances the screen that nGameState selects: loading, splash,
 * menus, play, pause, score entry or credits. Key events only record codes in static fields, which
 * the states consume and clear during paint. changeState and setGameSubState raise one-frame entry
 * flags that the end of paint clears, and a blink timer built from frameTime gates redraws and
 * gameplay ticks. resetStage sets up each stage and parses its section of a map file into records,
 * which mapCommand turns into spawns as worldY falls.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {

	/**
	 * Receives exitGame once the run loop ends.
	 */
	private GameMIDlet pGameMIDlet;

	/**
	 * Created and started in startGame, with this canvas passed to it.
	 */
	private FrameTimer GameTimer;

	/**
	 * Set by startGame and cleared by stopGame. The loop in run tests running, not this reference.
	 */
	public volatile Thread gameThread = null;

	/**
	 * Cleared by state 9. The run loop then ends and asks the MIDlet to exit.
	 */
	private boolean running = true;

	/**
	 * Background layer size, set per stage by loadStageConfig and passed to backgroundLayer.paint
	 * in paintLayers.
	 */
	public static int mapViewWidth = 176;

	public static int mapViewHeight = 280;

	/**
	 * Multiplied by 100 before it reaches the layer painter, so 2 becomes 200.
	 */
	public static int mapViewScale = 1;

	/**
	 * When false, paintLayers skips the foreground layer.
	 */
	public static boolean hasLayer2 = true;

	public static int layer2Width = 176;

	public static int layer2Height = 280;

	public static int layer2Offset = 0;

	/**
	 * Multiplied by 100 in paintLayers, like mapViewScale.
	 */
	public static int layer2Scale = 1;

	// States in the same group share their background images
	private static final byte[][] STATE_GROUPS = {
			{
				0
			},
			{
				1
			},
			{
				3,
				8,
				6
			},
			{
				12,
				7
			},
			{
				5,
				10
			},
			{
				15,
				11
			}
	};

	/**
	 * Raised by each sleepBriefly call and drawn by state -1 as a bar loadProgress * 3 pixels
	 * wide. The 28 calls in a full loadResources run give 84 pixels inside the 90-pixel outline.
	 */
	private int loadProgress = 0;

	/**
	 * Set only at the end of loadResources, so state -1 leaves the loading screen only after every
	 * resource field has been assigned.
	 */
	private boolean bGameLoaded = false;

	/**
	 * Paints layer1Image and is also handed to Tank.update, so tanks see the same layer that is
	 * drawn as the background.
	 */
	private ScrollLayer backgroundLayer;

	private ScrollLayer foregroundLayer;

	/**
	 * Holds the last pressed key code, with 999 meaning none. Each state that reads it sets it
	 * back to 999, so one press acts once, and changeState also drops it.
	 */
	private static int pressedKey = 999;

	/**
	 * Holds the key code until keyReleased sets 999. Sub-state 4 reads it every tick to keep
	 * steering the player while a key is held.
	 */
	private static int heldKey = 999;

	/**
	 * Set by changeState so the flag reset at the end of paint is skipped once. That keeps the
	 * DoOnce flags alive for the new state's first paint.
	 */
	private static boolean bJustChangedState = false;

	/**
	 * Same one-pass skip as bJustChangedState, but for sub-states inside state 5.
	 */
	private static boolean bSubStateChanged = false;

	/**
	 * Set by state 16 (load) and cleared by state 2 (new game). When set, sub-state 0 restores the
	 * saved stats instead of starting from stage 1.
	 */
	private static boolean bResumeGame = false;

	/**
	 * True only on the first paint after changeState.
	 */
	private boolean bGameStateDoOnce = true;

	/**
	 * True on state entry and again each time blinkTimer reaches GameConfig.blinkIntervalMs. Most
	 * menu states redraw only when it is set.
	 */
	private boolean bBlink = true;

	/**
	 * Sub-state counterparts of bGameStateDoOnce and bBlink. In play, bSubStateBlink also gates
	 * each game tick.
	 */
	private boolean bStateEntry = true;
	private boolean bSubStateBlink = true;
	/**
	 * Music resource paths, assigned in loadResources and played through SettingsScreen.
	 */
	private static String bmusic;
	private static String boss;
	private static String logo;
	private static String star;
	private static String up;
	private static String gameover;
	/**
	 * Milliseconds summed by timeElapsed. changeState and the splash state reset it.
	 */
	private long gameStateTime = 0L;
	private int blinkTimer = 0;
	/**
	 * Set by run to a fixed 20 when the frame ended within 80 ms, and otherwise to the measured
	 * milliseconds of the frame.
	 */
	private int frameTime = 0;
	private String menuLabels[] = {"开  始", "读  取", "设  置", "排  名", "帮  助", "退  出"};
	/**
	 * Index-aligned with the main menu items: 2 new game, 16 load saved game, 6 settings, 7
	 * ranking, 8 help, 9 exit.
	 */
	private byte menuStates[] = {2, 16, 6, 7, 8, 9};
	/**
	 * Entry 2 is rewritten to match the sound setting whenever the pause menu opens or sound is
	 * toggled.
	 */
	private String pauseLabels[] = {"继续游戏", "游戏帮助", "声音:打开", "回主菜单"};
	/**
	 * -1 is not a state: it makes the pause menu toggle sound in place. 5 resumes play, 11 shows
	 * help and 3 returns to the main menu.
	 */
	private byte pauseStates[] = {5, 11, -1, 3};
	private long startTime = 0L;
	private static Random random = new Random(System.currentTimeMillis());
	/**
	 * Counts play ticks. The player fires once it exceeds player.fireInterval, so an interval of 3
	 * fires on every fourth tick.
	 */
	private static int fireCounter = 0;

	public static boolean bMapLoaded = false;

	/**
	 * Runs from 1 to 6. mapCommand increments it when the records run out, and a value above 6 at
	 * stage clear leads to the credits.
	 */
	public static int nCurrentStage = 1;

	/**
	 * Snapshot of the player taken by resetStage at each stage start. A resumed game restores
	 * these values.
	 */
	public static int savedLives = 1;

	public static int savedHealth = 1;

	public static int savedBombs = 1;

	public static int savedShield = 0;

	public static int savedScore = 0;

	public static int savedLevel = 0;

	public InputStream inputStream;

	public InputStreamReader inputStreamReader;

	public StringBuffer stringBuffer = new StringBuffer();

	public String mapText = new String();

	/**
	 * Time of the pending map record, decoded one record ahead of spawnX and spawnY.
	 */
	private int spawnTime = 0;

	private int spawnX = 0;

	private int spawnY = 0;

	/**
	 * -1 until a first record has been decoded.
	 */
	private int spawnType = -1;

	public Player player;

	private int playerType = 0;

	/**
	 * Fixed pools rebuilt by resetStage. Spawns take the first inactive slot, and nothing spawns
	 * when every slot is active.
	 */
	public Enemy enemies[] = new Enemy[12];
	private static Explosion explosions[] = new Explosion[5];

	public Tank tanks[] = new Tank[5];
	public Ship ships[] = new Ship[5];

	/**
	 * Halved when passed as the draw offset for sprites, and passed unhalved to the foreground
	 * layer.
	 */
	private int nScrollX = 0;

	private int nScrollY = 0;

	public static int scrollOffset = 0;

	/**
	 * A single row whose first two entries resetStage sets to the scroll origin.
	 */
	private int layer1Tiles[][] = {
			{
				0,
				5,
				10
			}
	};

	/**
	 * Points at layer1Tiles, except in stage 5, where loadStageConfig points it at stage5Tiles.
	 */
	private int layer2Tiles[][];

	private int stage5Tiles[][] = { {
			0,
			0,
			15
	}, {
			0,
			75,
			20
	} };

	/**
	 * Set when a boss enemy or a type 8 tank spawns. While set, play stops calling mapCommand, so
	 * neither new records nor the end of the map are processed.
	 */
	public static boolean bBossHasEntered = false;

	/**
	 * Stage 5 only: paintLayers fills the screen with a solid colour before drawing the layers.
	 */
	public static boolean bFillBackground = false;
	/**
	 * True while a bomb flash plays. It blocks a second bomb until drawBombFlash clears it at the
	 * end of phase 3.
	 */
	public static boolean bBombActive = true;
	/**
	 * True during phases 2 and 3 of the bomb flash.
	 */
	public static boolean bBombFlashMid = true;
	/**
	 * Chooses the boss track over bmusic when sub-state 4 restarts music.
	 */
	private boolean bBossMode = false;
	private boolean bRestartMusic = false;
	/**
	 * True while the countdown shows its first banner run. Sub-state 2 clears it to run the second
	 * one.
	 */
	private boolean bShowReady = false;
	/**
	 * A single row read by StartBanner.paint. Sub-state 2 sets entry 0 to 0 or 58 (the source x)
	 * and entry 2 to GameConfig.readyFrames or GameConfig.goFrames.
	 */
	public int countdownFrames[][] = {
			{
				0,
				0,
				GameConfig.readyFrames
			}
	};

	/**
	 * World scroll position. Each play tick lowers it by 1 from -100, and a record fires once
	 * -worldY passes its time.
	 */
	public static int worldY = 0;

	/**
	 * Current phase, 0 to 3, of drawBombFlash and the calls made within it. Both are static, so
	 * they persist across frames.
	 */
	private static int bombPhase = 0;

	private static int bombTimer = 0;
	/**
	 * A phase ends once bombTimer exceeds its length, so the phases last 4, 5, 11 and 4 calls, 24
	 * in all.
	 */
	private static int bombPhaseLengths[] = { 3, 4, 10, 3 };

	private TextPage textPage;

	/**
	 * -1 is the loading screen that paint shows first.
	 */
	private int nGameState = -1;

	private int nGameSubState = 0;
	// Each entry: spawn time, x (3 digits), type (2 digits), last parameter (1 digit)
	private String mapCommands[] = new String[60];

	/**
	 * Index of the current record in mapCommands. An empty string at this index ends the stage.
	 */
	private int mapCommandIndex = 0;

	private int mapLineCount = 0;

	private String mapFile = "/m.txt";

	/**
	 * Replaced by changeState whenever a state in another group is entered.
	 */
	public static Image backgroundImage;

	public static Image itemImage;

	public static Image bulletImage;

	/**
	 * Sprite sheet for soft key labels, HUD parts, banners and stage numbers.
	 */
	private static Image textImage;

	/**
	 * Loaded on entering the ranking or name-entry group and cleared on entering the menu group.
	 */
	private static Image recordImage;

	private static Image layer1Image;

	private static Image layer2Image;

	/**
	 * Play images, loaded by sub-state 0 before each new or resumed game.
	 */
	public static Image hullImage;

	public static Image cannonImage;

	public static Image enemy1Image;

	public static Image enemy2Image;

	public static Image tankImage;

	public static Image smallImage;

	public static Image redImage;

	public static Image shipImage;

	public static Image boss0Image;

	public static Image boss1Image;

	public static Image boss2Image;

	public static Image boss0MaskImage;

	public static Image boss2MaskImage;

	public static Image bombImage0;

	public static Image bombImage1;

	public static Image bombImage2;

	public static Image menuTextImage;

	private StartBanner startBanner;

	/**
	 * Progress of the game-over banner, 0 to 3, reset after the final delay.
	 */
	private int gameOverPhase = 0;

	private GameOverBanner gameOverBanner;

	/**
	 * Its selectedIndex[0] holds the sound setting, and 1 pairs with the label shown for sound
	 * off.
	 */
	public static SettingsScreen settings;

	private static HighScores highScores;

	private MainMenu mainMenu;

	private PauseMenu pauseMenu;

	// Toggled by the key sequence 3,7,3,6 in the pause menu; no lives are lost while set
	public static boolean bCheatMode = false;
	/**
	 * Set only for stage 2 and passed on every Tank.update.
	 */
	public static boolean bTankTerrain = false;
	/**
	 * The last four keys pressed in the pause menu, filled in slot order. The cheat matches fixed
	 * slots, so its keys must start at slot 0.
	 */
	public static int cheatKeys[] = new int[4];
	public static int cheatKeyIndex = 0;

	public GameScreen(GameMIDlet _midlet) {
		pGameMIDlet = _midlet; // 获取主程序类GameMIDlet的实例（this）
		// Full screen mode lets paint use the whole display.
		setFullScreenMode(true); // 设置为全屏显示
	}

	/**
	 * Advances the loading bar and sleeps 5 ms. An interruption is ignored.
	 */
	public void sleepBriefly() {
		loadProgress++;
		try {
			Thread.sleep(5L);
		} catch (InterruptedException ex) {}
	}

	/**
	 * Builds the menus, banners, layers and high-score table, and loads the images needed before
	 * play, with a progress step between loads. An exception inside the try is only printed, and
	 * bGameLoaded is still set.
	 */
	public void loadResources() {
		backgroundImage = loadImage("/monternet.png");
		sleepBriefly();
		mainMenu = new MainMenu(96, 243, 48, 12, menuStates);
		settings = new SettingsScreen();
		sleepBriefly();
		highScores = new HighScores();
		highScores.load(GameConfig.initialScore);
		sleepBriefly();
		pauseMenu = new PauseMenu(95, 68, pauseLabels, pauseStates);
		sleepBriefly();
		gameOverBanner = new GameOverBanner();
		sleepBriefly();
		backgroundLayer = new ScrollLayer();
		foregroundLayer = new ScrollLayer();
		sleepBriefly();
		try {
			bmusic = "/bmusic.mid";
			boss = "/boss.mid";
			logo = "/logo.mid";
			star = "/star.mid";
			up = "/up.mid";
			gameover = "/gameover.mid";
			sleepBriefly();
			textImage = loadImage("/gametext.png");
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			boss0Image = loadImage("/boss0.png");
			sleepBriefly();
			boss1Image = loadImage("/boss1.png");
			sleepBriefly();
			boss2Image = loadImage("/boss2.png");
			sleepBriefly();
			boss0MaskImage = loadImage("/boss0M.png");
			sleepBriefly();
			boss2MaskImage = loadImage("/boss2M.png");
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
			sleepBriefly();
		} catch (Exception ex) {
			System.out.println("Static error:    " + ex.getMessage());
		}
		sleepBriefly();

		bGameLoaded = true;
	}

	/**
	 * Called when the canvas is hidden. During play it pauses, stops the sound and marks the music
	 * to restart on resume.
	 */
	public void hideNotify() {
		if (nGameState == 5 && nGameSubState == 4) {
			openPauseMenu();
			settings.close();
			bRestartMusic = true;
		}
	}

	/**
	 * Makes the sound label match the current setting, then enters the pause state.
	 */
	public void openPauseMenu() {
		if (SettingsScreen.selectedIndex[0] == 1) {
			pauseLabels[2] = "声音:关闭";
		} else {
			pauseLabels[2] = "声音:打开";
		}

		changeState(10);
	}

	/**
	 * Starts the frame timer and then the thread that runs the paint loop.
	 */
	public synchronized void startGame() {
		GameTimer = new FrameTimer(this);
		GameTimer.start();

		gameThread = new Thread(this);
		startTime = System.currentTimeMillis();
		gameThread.start();
	}

	/**
	 * Paces frames at about 80 ms. After a 30 ms frame it sleeps 50 ms and sets frameTime to 20.
	 * After a 95 ms frame it sleeps 1 ms and stores the measured time, about 96.
	 */
	public void run() {
		long frameStart = System.currentTimeMillis();
		while (running) {
			repaint();
			serviceRepaints();
			try {
				// The second check skips the long sleep if the clock has gone backwards, since the
				// computed sleep could then exceed 80 ms.
				if ((System.currentTimeMillis() < frameStart + 80L)
						&& (System.currentTimeMillis() >= frameStart)) {
					Thread.sleep(frameStart + 80L - System.currentTimeMillis());
					frameTime = 20;
				} else {
					Thread.sleep(1L);
					frameTime = (int) (System.currentTimeMillis() - frameStart);
				}
			} catch (Exception ex) {
			}
			frameStart = System.currentTimeMillis();
		}

		pGameMIDlet.exitGame();
	}

	/**
	 * Draws a soft key label, a 34x13 region of textImage, for each digit of the argument. Digit 1 draws at
	 * the left from source x 0, digit 3 at the left from x 35, and digit 2 at the right from x 70.
	 * Any other digit draws nothing, so 12 draws two regions and 3 draws one.
	 */
	private void drawSoftKeyLabels(Graphics paramGraphics, int labels) {
		// The number is split into decimal digits, so 12 becomes the digits 1 and 2.
		String digits = "" + labels;
		int digitCount = digits.length();
		for (int i = 0; i < digitCount; i++)
			switch (Integer.parseInt(digits.substring(i, i + 1))) {
			case 1:
				DrawUtil.drawRegion(paramGraphics, textImage, 4, 300, 0, 80, 34, 13);
				break;

			case 2:
				DrawUtil.drawRegion(paramGraphics, textImage, 202, 300, 70, 80, 34, 13);
				break;

			case 3:
				DrawUtil.drawRegion(paramGraphics, textImage, 4, 300, 35, 80, 34, 13);
				break;
			}
	}

	/**
	 * Each call advances the current state by one step. An exception is printed and swallowed, so
	 * a failing frame does not end the loop.
	 */
	public void paint(Graphics paramGraphics) {
		try {
			switch (nGameState) {
			case -1:
				// Draws the white screen, the text and the bar outline once. Later passes only
				// widen the blue fill.
				if (bGameStateDoOnce) {
					bGameStateDoOnce = false;

					paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					paramGraphics.setColor(255, 255, 255);
					paramGraphics.fillRect(0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					paramGraphics.setColor(0, 0, 0);

					DrawUtil.drawString(paramGraphics, "读取中...", 96, 148);
					paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					paramGraphics.setColor(0, 0, 255);
					paramGraphics.drawRect(73, 190, 90, 5);
				}

				paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				paramGraphics.setColor(0, 0, 255);
				paramGraphics.fillRect(75, 190, loadProgress * 3, 5);

				if (bGameLoaded)
					changeState(0);
				break;

			// Splash screen: it leaves after 700 ms of summed frame time, which is 36 frames at 20
			// ms, and any key jumps to the menu.
			case 0:
				if (bGameStateDoOnce) {
					paramGraphics.setColor(255, 255, 255);
					paramGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					DrawUtil.drawRegion(paramGraphics, backgroundImage,
							(GameConfig.screenWidth - backgroundImage.getWidth()) / 2,
							(GameConfig.screenHeight - backgroundImage.getHeight()) / 2, 0, 0,
							backgroundImage.getWidth(), backgroundImage.getHeight());
					gameStateTime = 0L;
				}
				if (timeElapsed(700))
					changeState(1);
				if (pressedKey != 999)
					changeState(3);
				break;

			case 1:
				if (bGameStateDoOnce) {
					paramGraphics.setColor(255, 255, 255);
					paramGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					DrawUtil.drawRegion(paramGraphics, backgroundImage,
							(GameConfig.screenWidth - backgroundImage.getWidth()) / 2,
							(GameConfig.screenHeight - backgroundImage.getHeight()) / 2, 0, 0,
							backgroundImage.getWidth(), backgroundImage.getHeight());
				}

				if (timeElapsed(700))
					changeState(3);

				if (pressedKey != 999)
					changeState(3);
				break;
			// New game: clears the resume flag and shows the tip screen, state 15.
			case 2:
				bResumeGame = false;
				changeState(15);
				break;
			case 3:
				// The menu text image is loaded on entry and dropped once an item is chosen.
				if (bGameStateDoOnce) {
					menuTextImage = loadImage("/menutxt.png");
				}

				if (bBlink) {
					// The menu also lowers worldY on each redraw.
					worldY--;
					DrawUtil.drawRegion(paramGraphics, backgroundImage, 0, 0, 0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					// 画菜单
					mainMenu.paint(paramGraphics, menuTextImage);

					drawSoftKeyLabels(paramGraphics, 1);
				}
				// 菜单跳转
				if (pressedKey != 999) {
					switch (pressedKey) {
					// 50, 56 and 53 are the MIDP codes for number keys 2, 8 and 5. Negated device
					// codes arrive as positive values from keyPressed.
					case 1:
					case 50:
						mainMenu.moveUp();
						break;
					case 2:
					case 56:
						mainMenu.moveDown();
						break;
					case 5:
					case 6:
					case 53:
						changeState(mainMenu.getSelectedState());
						menuTextImage = null;
						break;
					}
					pressedKey = 999;
				}
				break;
			// Draws a loading message and goes through state 14, so the heavy setup in sub-state 0
			// runs on a later frame, after this one has painted.
			case 4:
				paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				paramGraphics.setColor(255, 255, 255);
				paramGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				paramGraphics.setColor(0, 0, 0);
				DrawUtil.drawString(paramGraphics, "读取中...", 96, 145);
				changeState(14);
				break;

			case 5:
				switch (nGameSubState) {
				// Builds a new player and either restores the saved stats or starts from stage 1
				// with 4 lives, then loads the play images and the stage.
				case 0:
					mapCommandIndex = 0;
					mapLineCount = 0;
					inputStream = null;
					inputStreamReader = null;
					bShowReady = true;
					player = null;
					player = new Player();
					player.setCharacter(playerType);
					player.setPosition(80, 208);
					player.setDirection(-1);
					player.setLevel(0);
					// true keeps bombs and level, so the restored values below are not
					// overwritten.
					resetPlayer(true);
					GameStats.reset();
					if (bResumeGame) {
						highScores.load(GameConfig.initialScore);
						GameStats.setScore(savedScore);
						GameStats.setLives(savedLives);
						player.health = savedHealth;
						Player.bombs = savedBombs;
						player.shield = savedShield;
						player.setLevel(savedLevel);
					} else {
						nCurrentStage = 1;
						GameStats.setLives(4);
					}

					hullImage = loadImage("/hc.png");
					itemImage = loadImage("/daoju.png");
					bulletImage = loadImage("/b.png");
					cannonImage = loadImage("/pao.png");
					enemy2Image = loadImage("/EM2.png");
					enemy1Image = loadImage("/EM1.png");
					tankImage = loadImage("/tank.png");
					smallImage = loadImage("/small.png");
					redImage = loadImage("/red.png");
					shipImage = loadImage("/ship.png");
					bombImage0 = loadImage("/p0.png");
					bombImage1 = loadImage("/p1.png");
					bombImage2 = loadImage("/p2.png");

					GameStats.setStage(nCurrentStage);
					// resetStage also snapshots the player and saves, so a resumed game snapshots
					// the values just restored.
					resetStage(nCurrentStage);
					setGameSubState(1);
					bRestartMusic = true;
					bBossMode = false;
					backgroundLayer.setViewport(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					foregroundLayer.setViewport(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					break;
				case 1:
					// Every stage, including the next one after a clear, starts at -100, so the
					// first tick compares 100 with the first record's time.
					worldY = -100;
					setGameSubState(2);
					break;
				case 2:
					if (bStateEntry) {
						drawHud(paramGraphics);

						startBanner = new StartBanner();
						startBanner.reset();
						SettingsScreen.playMusic(star);

						countdownFrames[0][0] = 0;
						countdownFrames[0][2] = GameConfig.readyFrames;
					}
					// Redraws only on blink ticks, and StartBanner advances only then.
					if (bSubStateBlink) {
						paintLayers(paramGraphics, 0, 0);
						if (bShowReady) {
							DrawUtil.drawFrame(paramGraphics, textImage, nCurrentStage - 1, 116, 142,
									0, 17, 12, 13);
						}
						// The first completed banner with bShowReady set restarts the banner at
						// source x 58 for GameConfig.goFrames. The break leaves the sub-state switch,
						// so that run begins on the next frame. The second completion releases the
						// banner and starts play.
						if (startBanner.paint(paramGraphics, textImage, 97, 140, countdownFrames, 58, 17) == 1) {
							if (bShowReady) {
								bShowReady = false;
								countdownFrames[0][0] = 58;
								countdownFrames[0][2] = GameConfig.goFrames;
								startBanner.reset();
								break;
							}
							startBanner.release();
							startBanner = null;
							setGameSubState(4);
						}
					}
					break;
				// Active play. Steering reads heldKey every paint, while the world moves only on
				// blink ticks.
				case 4:
					if (bRestartMusic) {
						bRestartMusic = false;
						if (bBossMode) {
							SettingsScreen.playSoundEffect(boss);
						} else {
							SettingsScreen.playSoundEffect(bmusic);
						}
					}

					if (heldKey != 999) {
						switch (heldKey) {
						// Steering uses 1 to 4 or the number keys 2, 8, 4 and 6. keyReleased sets
						// the direction back to 0.
						case 1:
						case 50:
							player.setDirection(1);
							break;
						case 2:
						case 56:
							player.setDirection(2);
							break;
						case 3:
						case 52:
							player.setDirection(3);
							break;
						case 4:
						case 54:
							player.setDirection(4);
							break;
						}
					}
					if (pressedKey != 999) {
						switch (pressedKey) {
						case 5:
						case 53:
							// A bomb starts only when no flash is running and player.useBomb
							// returns true.
							if (!bBombActive && player.useBomb())
								bBombActive = true;
							break;
						case 6:
							if (SettingsScreen.selectedIndex[0] == 1) {
								pauseLabels[2] = "声音:关闭";
							} else {
								pauseLabels[2] = "声音:打开";
							}
							if (SettingsScreen.selectedIndex[0] == 1) {
								pauseLabels[2] = "声音:关闭";
							}

							changeState(10);
							break;
						}
						pressedKey = 999;
					}

					// One game tick. Clearing the flag here means world updates, firing and
					// scrolling run once per GameConfig.blinkIntervalMs of frame time, not once
					// per paint.
					if (bSubStateBlink) {
						bSubStateBlink = false;
						paintLayers(paramGraphics, worldY, 0);
						fireCounter++;

						if (fireCounter > player.fireInterval) {
							player.fire();
							fireCounter = 0;
						}
						for (int i = 0; i < tanks.length; i++)
							if (tanks[i].active) {
								System.out.println("tank " + i);
								tanks[i].update(backgroundLayer, tanks, bTankTerrain);
								tanks[i].paint(paramGraphics, player, nScrollX / 2, nScrollY / 2);
							}
						DrawUtil.drawRegion(paramGraphics, hullImage,
								player.x + 26, player.y + 22, 118, 0, 15, 21);
						// One loop covers three pools. Ships and explosions have 5 slots, so they
						// are read only while i is below their length.
						for (int i = 0; i < enemies.length; i++) {
							if (enemies[i].active)
								enemies[i].paint(paramGraphics, player, nScrollX / 2, nScrollY / 2);
							if ((i < ships.length) && (ships[i].active))
								ships[i].paint(paramGraphics, player, nScrollX / 2, nScrollY / 2);
							if ((i < explosions.length) && (explosions[i].active))
								explosions[i].paint(paramGraphics, player, nScrollX / 2, nScrollY / 2);
						}
						player.paint(paramGraphics, nScrollX / 2, nScrollY / 2);
						// Runs before the decrement. At the k-th tick worldY is -100 - k, so a
						// record with time 150 fires when k reaches 51.
						if (!bBossHasEntered)
							mapCommand(worldY);
						worldY--;
						// A death shows an explosion at two thirds of the screen height and costs
						// a life unless cheat mode is on. Lives at or below 0 lead to game over,
						// and resetPlayer(false) sets bombs back to 3 and level to 0.
						if (player.destroyed) {
							player.destroyed = false;
							spawnExplosion(6, GameConfig.screenWidth / 2, GameConfig.screenHeight * 2 / 3);
							if (!bCheatMode) {
								GameStats.loseLife();
								if (GameStats.getValue(2) <= 0) {
									setGameSubState(7);
								}
							}
							resetPlayer(false);
						}
						if (bBombActive) {
							drawBombFlash(paramGraphics);
						}
						drawHud(paramGraphics);
						drawSoftKeyLabels(paramGraphics, 3);
					}
					break;
				case 5:
					// nCurrentStage was already advanced by mapCommand, so the stage configured
					// below is the next one.
					if (bStateEntry) {
						System.out.println("bGameStateDoOnce  ");
						paintLayers(paramGraphics, 0, 0);
						drawHud(paramGraphics);

						settings.close();
						SettingsScreen.playMusic(up);
					}
					if (GameStats.paintStageClear(paramGraphics, textImage)) {
						// After stage 6 the credits follow. The return skips the flag handling at
						// the end of paint for this frame.
						if (nCurrentStage > 6) {
							changeState(13);
							nCurrentStage = 1;
							return;
						}
						GameStats.setStage(nCurrentStage);
						resetStage(nCurrentStage);
						setGameSubState(1);
					}
					break;
				case 6:
					// Stage exit: the player flies up while the world scrolls 2 per tick, until
					// the player has left the top of the screen.
					if (bStateEntry) {
						player.setDirection(-2);
						player.resetMotion();
					}
					if (bSubStateBlink) {
						worldY -= 2;
						paintLayers(paramGraphics, worldY, 0);
						player.paint(paramGraphics, 0, 0);
						drawHud(paramGraphics);

						// the player has flown off the top of the screen
						if (player.y <= -Player.height) {
							setGameSubState(5);
						}
					}
					break;
				// Game over: the banner plays its three runs, then after a delay the score is
				// submitted.
				case 7:
					if (bStateEntry) {
						settings.close();
						SettingsScreen.playMusic(gameover);
						gameOverBanner.setPosition(77, 20);
					}

					paintLayers(paramGraphics, 0, 0);

					int frames[][] = { { 0, 65, 1 } };

					// Each banner run returning 2 or more moves to the next phase. After phase 3,
					// the game waits GameConfig.gameOverDelayMs of frame time. A non-negative
					// submitScore result leads to state 12, otherwise to the menu.
					if (gameOverPhase == 0
							&& gameOverBanner.paint(paramGraphics, textImage, frames, 85, 15, 77, 153, 0, 15) >= 2) {
						gameOverPhase = 1;
					}
					if (gameOverPhase == 1
							&& gameOverBanner.paint(paramGraphics, textImage, frames, 85, 15, 77, 150, 0, -1) >= 2) {
						gameOverPhase = 2;
					}
					if (gameOverPhase >= 2
							&& gameOverBanner.paint(paramGraphics, textImage, frames, 85, 15, 77, 153, 0, 1) >= 2) {
						gameOverPhase = 3;
					}
					if ((gameOverPhase == 3)
							&& timeElapsed(GameConfig.gameOverDelayMs)) {
						gameOverPhase = 0;
						gameOverBanner.reset();

						if (GameStats.submitScore(highScores) >= 0) {
							changeState(12);
						} else
							changeState(3);
					}
					break;
				default:
					break;
				}

				// bStateEntry and bSubStateBlink last for one pass of a sub-state, unless
				// setGameSubState ran during this pass. In that case they stay set for the new
				// sub-state's first pass.
				if (!bSubStateChanged) {
					bStateEntry = false;
					bSubStateBlink = false;
				} else {
					bSubStateChanged = false;
				}
				break;
			case 6:
				// Settings: up and down both move by 2, left by 0 and right by 1. Leaving saves
				// through highScores.
				if (bBlink) {
					settings.paint(paramGraphics);
					drawSoftKeyLabels(paramGraphics, 12);
				}

				if (pressedKey != 999) {
					switch (pressedKey) {
					case 1:
					case 2:
					case 50:
					case 56:
						settings.moveSelection(2);
						break;
					case 3:
					case 52:
						settings.moveSelection(0);
						break;
					case 4:
					case 54:
						settings.moveSelection(1);
						break;
					case 5:
					case 6:
					case 7:
					case 53:
						if (highScores != null) {
							highScores.save(GameConfig.initialScore);
						}
						changeState(3);
						break;
					}
					pressedKey = 999;
				}
				break;
			case 7:
				// The ranking is drawn once on entry and stays until a key leaves.
				if (bGameStateDoOnce) {
					bGameStateDoOnce = false;
					highScores.paintRanking(paramGraphics, recordImage);
					drawSoftKeyLabels(paramGraphics, 12);
				}

				if (pressedKey != 999) {
					switch (pressedKey) {
					case 5:
					case 6:
					case 7:
					case 53:
						changeState(3);
						break;
					}

					pressedKey = 999;
				}
				break;
			case 8:
				// Help text is built on entry. Up and down scroll it, and the confirm or back keys
				// free it and return to the menu.
				if (bGameStateDoOnce) {
					textPage = new TextPage(GameConfig.screenWidth,
							GameConfig.screenHeight);
					textPage.setText(GameConfig.helpText);
				}

				if (bBlink) {
					textPage.paint(paramGraphics);
					drawSoftKeyLabels(paramGraphics, 12);
				}

				if (pressedKey != 999) {
					switch (pressedKey) {
					case 1:
					case 50:
						TextPage.scrollUp();
						break;
					case 2:
					case 56:
						TextPage.scrollDown();
						break;
					case 5:
					case 6:
					case 7:
					case 53:
						textPage = null;
						changeState(3);
						break;
					}

					pressedKey = 999;
				}
				break;

			// The return skips the flag reset, and run ends its loop after this paint.
			case 9:
				running = false;
				return;
			case 10:
				// Clearing bBlink limits redraws to blink ticks and key presses.
				if (bBlink) {
					settings.close();
					bRestartMusic = true;
					pauseMenu.paint(paramGraphics);

					drawSoftKeyLabels(paramGraphics, 12);
					bBlink = false;
				}
				if (pressedKey != 999) {
					// The key is stored before the compare, so the fourth key of the sequence
					// toggles cheat mode on the same press. With the index at 0, the keys 51, 55,
					// 51, 54 toggle it.
					cheatKeys[cheatKeyIndex] = pressedKey;
					if ((cheatKeys[0] == 51) && (cheatKeys[1] == 55) && (cheatKeys[2] == 51)
							&& (cheatKeys[3] == 54)) {
						if (bCheatMode)
							bCheatMode = false;
						else {
							bCheatMode = true;
						}
					}
					System.out.println("key_press " + pressedKey
							+ " getKey[0] " + cheatKeys[0] + " getKey[1] "
							+ cheatKeys[1] + " getKey[2] " + cheatKeys[2]
							+ " getKey[3] " + cheatKeys[3]);

					cheatKeyIndex++;
					if (cheatKeyIndex >= 4) {
						cheatKeyIndex = 0;
					}
					switch (pressedKey) {
					case 1:
					case 50:
						pauseMenu.moveUp();
						break;
					case 2:
					case 56:
						pauseMenu.moveDown();
						break;
					case 5:
					case 6:
					case 53:
						// Choosing an item restarts the cheat slots at 0.
						cheatKeyIndex = 0;
						switch (pauseMenu.getSelectedState()) {
						case -1:
							// 声音开关
							SettingsScreen.selectedIndex[0] = 1 - SettingsScreen.selectedIndex[0];
							if (SettingsScreen.selectedIndex[0] == 1) {
								settings.close();
								pauseLabels[2] = "声音:关闭";
								break;
							}
							pauseLabels[2] = "声音:打开";
							break;
						case 3:
							settings.close();
							changeState(3);
							// The next game enters through state 14, which sets sub-state 0
							// anyway.
							nGameSubState = 0;
							break;
						case 5:
							if (highScores != null) {
								highScores.save(GameConfig.initialScore);
							}
							cheatKeyIndex = 0;

							// Returns to the paused sub-state. bRestartMusic was set when the
							// pause menu was drawn, so the track restarts.
							bStateEntry = true;
							changeState(5);
							break;
						case 11:
							cheatKeyIndex = 0;
							changeState(11);
							break;
						}
						break;
					case 7:
						bStateEntry = true;
						changeState(5);
						break;
					}
					// Redraws at once, so the new selection shows without waiting for a blink
					// tick.
					pauseMenu.paint(paramGraphics);
					pressedKey = 999;
				}
				break;
			case 11:
				// Help reached from pause. The confirm or back keys return to the pause menu.
				if (bGameStateDoOnce) {
					DrawUtil.drawRegion(paramGraphics, backgroundImage, 0, 0, 0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					drawSoftKeyLabels(paramGraphics, 12);
					bGameStateDoOnce = false;
				}
				if (pressedKey != 999) {
					switch (pressedKey) {
					case 5:
					case 6:
					case 7:
					case 53:
						changeState(10);
						break;
					}
					pressedKey = 999;
				}
				break;
			// Name entry: the cursor keys edit. A confirm accepted by highScores.confirm goes to
			// the ranking and saves, and key 7 cancels to the menu.
			case 12:
				if (bBlink) {
					highScores.paintEntry(paramGraphics, recordImage);
					drawSoftKeyLabels(paramGraphics, 12);
				}

				if (pressedKey != 999) {
					switch (pressedKey) {
					case 1:
					case 50:
						highScores.cursorUp();
						break;
					case 2:
					case 56:
						highScores.cursorDown();
						break;
					case 3:
					case 52:
						highScores.cursorLeft();
						break;
					case 4:
					case 54:
						highScores.cursorRight();
						break;
					case 5:
					case 6:
					case 53:
						if (highScores.confirm()) {
							changeState(7);
							if (highScores != null) {
								highScores.save(GameConfig.initialScore);
							}
						}
						break;
					case 7:
						highScores.cancel();
						changeState(3);
						break;
					}
					pressedKey = 999;
				}
				break;
			case 13:
				// Credits scroll by frameTime. After they finish and GameConfig.creditsDelayMs has
				// passed, the score is submitted, and confirm or back keys end the scroll early.
				if (bGameStateDoOnce) {
					textPage = new TextPage(GameConfig.screenWidth, GameConfig.screenHeight);
					textPage.setText(GameConfig.creditsText);
					SettingsScreen.playSoundEffect(bmusic);
					bGameStateDoOnce = false;
				}
				textPage.paintScrolling(paramGraphics, frameTime);
				drawSoftKeyLabels(paramGraphics, 12);
				if (TextPage.finished && timeElapsed(GameConfig.creditsDelayMs)) {
					settings.close();
					if (GameStats.submitScore(highScores) >= 0) {
						changeState(12);
					} else
						changeState(3);
				}
				if (pressedKey != 999) {
					switch (pressedKey) {
					case 5:
					case 6:
					case 7:
					case 53:
						TextPage.finished = true;
						break;
					}
					pressedKey = 999;
				}
				break;
			// Bridge from the loading message into play setup at sub-state 0.
			case 14:
				changeState(5);
				setGameSubState(0);
				break;

			case 15:
				// Tip screen before play: the confirm keys start loading and key 7 returns to the
				// menu.
				if (bGameStateDoOnce) {
					DrawUtil.drawRegion(paramGraphics, backgroundImage, 0, 0, 0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					drawSoftKeyLabels(paramGraphics, 12);
				}

				if (pressedKey != 999) {
					switch (pressedKey) {
					case 5:
					case 6:
					case 53:
						changeState(4);
						break;
					case 7:
						changeState(3);
						break;
					}
					pressedKey = 999;
				}
				break;
			case 16:
				bResumeGame = true;
				changeState(15);
				break;
			default:
				break;
			}

			// The DoOnce flags stay true only for the first paint after changeState, because that
			// paint skips this reset. bBlink and bSubStateBlink turn true again each time
			// GameConfig.blinkIntervalMs of frame time has built up, so states that draw only on
			// bBlink redraw at that rate.
			if (!bJustChangedState) {
				bGameStateDoOnce = false;
				bBlink = false;

				blinkTimer += frameTime;
				if (blinkTimer >= GameConfig.blinkIntervalMs) {
					bBlink = true;
					bSubStateBlink = true;
					blinkTimer = 0;
				}
			} else {
				bJustChangedState = false;
			}
		} catch (Exception ex) {
			System.out.println("paint");
			ex.printStackTrace();
		}
	}

	// Flashes the bomb images in four timed phases
	private void drawBombFlash(Graphics g) {

		// Incremented before the checks, so phase 0 sees 1 to 4, and each later phase starts
		// counting from 1.
		bombTimer++;
		switch (bombPhase) {
		case 0:
			// Alternates every call between a white rounded box and the bomb image. Phase 2 shows
			// white on every third call.
			if (bombTimer % 2 == 0) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);

				g.fillRoundRect((GameConfig.screenWidth - bombImage0.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage0.getHeight()) / 2,
						bombImage0.getWidth(), bombImage0.getHeight(), 180, 180);
			} else {
				DrawUtil.drawRegion(g, bombImage0,
						(GameConfig.screenWidth - bombImage0.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage0.getHeight()) / 2, 0, 0,
						bombImage0.getWidth(), bombImage0.getHeight());
			}
			if (bombTimer > bombPhaseLengths[bombPhase]) {
				bombPhase = 1;
				bombTimer = 0;
			}
			break;
		case 1:
			DrawUtil.drawRegion(g, bombImage2,
					(GameConfig.screenWidth - bombImage2.getWidth()) / 2,
					(GameConfig.screenHeight - bombImage2.getHeight()) / 2, 0, 0,
					bombImage2.getWidth(), bombImage2.getHeight());
			if (bombTimer % 2 == 0) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);

				g.fillRoundRect((GameConfig.screenWidth - bombImage2.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage2.getHeight()) / 2,
						bombImage2.getWidth(), bombImage2.getHeight(), 180, 180);
			} else {
				DrawUtil.drawRegion(g, bombImage2,
						(GameConfig.screenWidth - bombImage2.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage2.getHeight()) / 2, 0, 0,
						bombImage2.getWidth(), bombImage2.getHeight());
			}
			if (bombTimer > bombPhaseLengths[bombPhase]) {
				bombPhase = 2;
				bBombFlashMid = true;
				bombTimer = 0;
			}
			break;
		case 2:
			if (bombTimer % 3 == 0) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);
				g.fillRoundRect((GameConfig.screenWidth - bombImage1
						.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage1.getHeight()) / 2,
						bombImage1.getWidth(),
						bombImage1.getHeight(), 180, 180);
			} else {
				DrawUtil.drawRegion(g, bombImage1,
						(GameConfig.screenWidth - bombImage1.getWidth())
								/ 2,
						(GameConfig.screenHeight - bombImage1.getHeight())
								/ 2, 0, 0,
						bombImage1.getWidth(),
						bombImage1.getHeight());
			}
			if (bombTimer > bombPhaseLengths[bombPhase]) {
				bombPhase = 3;
				bombTimer = 0;
			}
			break;

		case 3:
			DrawUtil.drawRegion(g, bombImage2,
					(GameConfig.screenWidth - bombImage2.getWidth()) / 2,
					(GameConfig.screenHeight - bombImage2.getHeight()) / 2, 0, 0,
					bombImage2.getWidth(), bombImage2.getHeight());
			if (bombTimer % 2 == 0) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);
				g.fillRoundRect((GameConfig.screenWidth - bombImage2.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage2.getHeight()) / 2,
						bombImage2.getWidth(), bombImage2.getHeight(), 180, 180);
			} else {
				DrawUtil.drawRegion(g, bombImage2,
						(GameConfig.screenWidth - bombImage2.getWidth()) / 2,
						(GameConfig.screenHeight - bombImage2.getHeight()) / 2, 0, 0,
						bombImage2.getWidth(), bombImage2.getHeight());
			}
			if (bombTimer > bombPhaseLengths[bombPhase]) {
				// The flash ends here, which allows the next bomb.
				bombPhase = 0;
				bBombFlashMid = false;
				bombTimer = 0;
				bBombActive = false;
			}
			break;
		}
	}

	/**
	 * Negative device codes are made positive. The same code is stored as a one-shot press and as
	 * a held key.
	 */
	public void keyPressed(int aKeyCode) {
		if (aKeyCode < 0)
			aKeyCode = -aKeyCode;

		System.out.println("aKeyCode  " + aKeyCode);
		pressedKey = aKeyCode;

		heldKey = aKeyCode;
	}

	public void keyReleased(int keyCode) {
		if (keyCode < 0)
			keyCode = -keyCode;

		// Any release clears the held key. During play the player also stops.
		heldKey = 999;

		if ((keyCode > 0) && (nGameState == 5)
				&& (nGameSubState == 4)) {
			player.setDirection(0);
		}
	}

	/**
	 * Finds the group of the old and new state and loads backgrounds only when the group changes.
	 * Moving from 3 to 6 loads nothing, while 11 to 10 loads the bullet image. States in no group,
	 * and group 0, which has no case, keep the current images.
	 */
	public void changeState(int newState) {
		int currentGroup = -1;
		int newGroup = -1;
		// Drops the key that caused the change, so it does not act again in the new state.
		pressedKey = 999;

		for (int i = 0; i < STATE_GROUPS.length; i++) {
			for (int j = 0; j < STATE_GROUPS[i].length; j++) {
				if (nGameState == STATE_GROUPS[i][j])
					currentGroup = i;
				if (newState == STATE_GROUPS[i][j])
					newGroup = i;
				if ((currentGroup != -1) && (newGroup != -1))
					break;
			}
			if ((currentGroup != -1) && (newGroup != -1))
				break;
		}
		// load the background images only when entering another group
		if ((newGroup != -1) && (newGroup != currentGroup)) {
			switch (newGroup) {
			case 1:
				backgroundImage = loadImage("/copyright.png");
				break;
			case 2:
				recordImage = null;
				backgroundImage = loadImage("/menu.png");
				break;
			case 3:
				recordImage = loadImage("/record.png");
				break;
			case 4:
				backgroundImage = loadImage("/bullet.png");
				break;
			case 5:
				backgroundImage = loadImage("/tishi.png");
				break;
			}
		}
		// Both DoOnce and bBlink are set, so the new state draws on its first paint. gameStateTime
		// and blinkTimer restart from 0.
		bGameStateDoOnce = true;
		bBlink = true;
		gameStateTime = 0L;
		blinkTimer = 0;
		bJustChangedState = true;
		nGameState = newState;
	}

	/**
	 * Marks the new sub-state's first pass and forces a draw on it.
	 */
	public void setGameSubState(int newSubState) {
		bStateEntry = true;
		bSubStateBlink = true;
		bSubStateChanged = true;
		nGameSubState = newSubState;
		System.out.println("gameState=" + nGameSubState);
	}

	/**
	 * Adds one frameTime per call, so it must be called once per frame. It resets after firing, so
	 * repeated calls return true periodically.
	 */
	public boolean timeElapsed(int ms) {
		gameStateTime += frameTime;
		if (gameStateTime > ms) {
			gameStateTime = 0L;
			return true;
		}
		return false;
	}

	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
			return image;
		} catch (Exception ex) {
			System.out.println("initMap");
			ex.printStackTrace();
			// retries until the image can be created
			return loadImage(path);
		}
	}

	/**
	 * Return a pseudo-random non-negative integer below n.
	 * 
	 * @param n
	 *            An integer.
	 */
	public static int randomInt(int n) {
		// The two shifts clear the sign bit. For example, -5 becomes 2147483643, and % 10 gives 3.
		// n must be positive, and 0 throws ArithmeticException.
		return ((random.nextInt() << 1) >>> 1) % n;
	}

	public synchronized void stopGame() {
		// Clears the reference only. The run loop keeps going until running is cleared.
		gameThread = null;
	}

	/**
	 * Draws the background layer at the stage's view size and scale, then the foreground with the
	 * scroll offsets. Stage 1 passes scales of 200 and 700.
	 */
	public void paintLayers(Graphics paramGraphics, int offsetX, int offsetY) {
		if (bFillBackground) {
			paramGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			paramGraphics.setColor(620254);
			paramGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		backgroundLayer.paint(paramGraphics, layer1Image, layer1Tiles, mapViewWidth, mapViewHeight, 0,
				mapViewScale * 100, 0, 0);
		if (hasLayer2)
			foregroundLayer.paint(paramGraphics, layer2Image, layer2Tiles, layer2Width, layer2Height, 0,
					layer2Scale * 100, nScrollX, nScrollY);
	}

	/**
	 * Clears tank terrain, the fill and the layer2 alias first, so each stage starts from these
	 * defaults. A stage number outside 1 to 6 keeps the previous stage's other settings.
	 */
	public void loadStageConfig() {
		bTankTerrain = false;
		layer2Tiles = layer1Tiles;

		bFillBackground = false;
		backgroundLayer.reset();
		switch (nCurrentStage) {
		case 1:
			mapViewWidth = 240; // 地图view
			mapViewHeight = 128;// 地图view
			mapViewScale = 2;
			layer1Image = loadImage("/s6.png");
			hasLayer2 = true;
			layer2Width = 240;
			layer2Height = 600;
			layer2Offset = 5;
			layer2Scale = 7;
			foregroundLayer.reset();
			layer2Image = loadImage("/s8.png");
			break;
		case 2:
			mapViewWidth = 240; // 地图view
			mapViewHeight = 128;
			mapViewScale = 1;
			layer1Image = loadImage("/s4.png");
			// Stage 2 keeps a still background.
			backgroundLayer.stopScrolling();
			hasLayer2 = false;
			bTankTerrain = true;
			break;
		case 3:
			mapViewWidth = 240; // 地图view
			mapViewHeight = 128;// 地图view
			mapViewScale = 1;
			layer1Image = loadImage("/s4.png");
			hasLayer2 = true;
			layer2Width = 240;
			layer2Height = 257;
			layer2Offset = 5;
			layer2Scale = 6;
			foregroundLayer.reset();
			layer2Image = loadImage("/s7.png");
			break;

		case 4:
			mapViewWidth = 240; // 地图view
			mapViewHeight = 131;// 地图view
			mapViewScale = 15;
			layer1Image = loadImage("/s2.png");
			hasLayer2 = false;
			break;
		case 5:
			mapViewWidth = 176; // 地图view
			mapViewHeight = 133;// 地图view
			mapViewScale = 1;
			layer1Image = loadImage("/s3.png");
			hasLayer2 = true;
			layer2Width = 167;
			layer2Height = 75;
			layer2Offset = 4;
			layer2Scale = 3;
			layer2Image = loadImage("/s5.png");
			layer2Tiles = stage5Tiles;
			bFillBackground = true;
			foregroundLayer.reset();
			break;
		case 6:
			mapViewWidth = 240; // 地图view
			mapViewHeight = 128;// 地图view
			mapViewScale = 2;
			layer1Image = loadImage("/s1.png");
			hasLayer2 = false;
			break;
		}

		backgroundLayer.setViewport(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		foregroundLayer.setViewport(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Draws the fixed HUD parts, the stats, a health bar and one icon per bomb.
	 */
	private void drawHud(Graphics paramGraphics) {
		DrawUtil.drawRegion(paramGraphics, textImage, 134, 6, 89, 48, 17, 8);
		DrawUtil.drawRegion(paramGraphics, textImage, 24,
				1, 70, 48, 19, 9);
		DrawUtil.drawRegion(paramGraphics, textImage, 200,
				1, 93, 57, 15, 16);

		DrawUtil.drawRegion(paramGraphics, textImage, 70, 5, 80, 94, 28, 8);
		GameStats.paint(paramGraphics, textImage);
		// Scaled to 26 pixels with integer division, so health 5 of 10 gives 13. maxHealth must
		// not be 0.
		int healthBarWidth = player.health * 26 / player.maxHealth;
		DrawUtil.drawRegion(paramGraphics, textImage, 71, 6, 81, 105, healthBarWidth,
				6);
		// Icons sit 17 pixels apart from x 80, so three bombs draw at 80, 97 and 114.
		for (int i = 0; i < Player.bombs; i++)
			DrawUtil.drawRegion(paramGraphics, itemImage,
					80 + i * 17, 300, 126, 0, 14, 15);
	}

	/**
	 * Order matters: the player is reset before the snapshot, the pools are rebuilt so nothing
	 * carries over, and the stage config and map load before the first record is decoded.
	 */
	private void resetStage(int stage) {
		nScrollX = 0;
		nScrollY = 0;
		scrollOffset = 0;
		layer1Tiles[0][0] = nScrollX;
		layer1Tiles[0][1] = nScrollY;

		bMapLoaded = true;

		mapCommandIndex = 0;

		bBombActive = false;
		bBombFlashMid = false;

		spawnTime = 0;
		spawnY = 0;
		spawnX = 0;
		spawnType = -1;

		bShowReady = true;
		bRestartMusic = true;
		bBossMode = false;
		bBossHasEntered = false;

		resetPlayer(true);
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = null;
			enemies[i] = new Enemy(-1, stage);
			if (i < tanks.length)
				tanks[i] = new Tank();
			if (i < ships.length)
				ships[i] = new Ship();
			if (i < explosions.length)
				explosions[i] = new Explosion();
		}

		savedLives = GameStats.getValue(2);
		savedHealth = player.health;
		savedBombs = Player.bombs;
		savedShield = player.shield;
		savedScore = GameStats.getValue(0);
		savedLevel = player.level;
		if (highScores != null)
			highScores.save(GameConfig.initialScore);

		loadStageConfig();

		player.resetMotion();
		loadMap(stage);
		// Decodes the first record's time and type, as mapCommand does for each later one.
		if (mapCommands[0] != "") {
			spawnTime = Integer.parseInt(mapCommands[0].substring(0, mapCommands[0].length() - 6));
			spawnType = Integer.parseInt(mapCommands[0].substring(mapCommands[0].length() - 3,
					mapCommands[0].length() - 1));
		}
	}

	/**
	 * Reads the whole resource as UTF-8 without NUL characters, cuts out the section after the tag
	 * [stage], and turns each "x,time,type,last;" entry into a record of time, x padded to 3
	 * digits, type padded to 2 digits and the last digit. Any exception is printed, and the
	 * records stored so far are kept.
	 */
	public void loadMap(int stage) {
		for (int i = 0; i < mapCommands.length; i++)
			mapCommands[i] = "";
		try {
			inputStream = getClass().getResourceAsStream(mapFile);
			inputStreamReader = new InputStreamReader(inputStream,
					"UTF-8");
			stringBuffer = new StringBuffer();
			int count = 0;
			int ch;
			while ((ch = inputStreamReader.read()) != -1)
				if (ch != 0)
					stringBuffer.append((char) ch);
			System.out.println("all str " + stringBuffer);
			mapText = new String(stringBuffer);
			mapText = mapText.trim();

			int start = mapText.indexOf("[" + stage + "]", 0);
			System.out.println("index " + start);
			stringBuffer = new StringBuffer(mapText);

			// The tag [1] is 3 characters long, so deleting to start + 3 drops the tag itself.
			stringBuffer.delete(0, start + 3);
			mapText = new String(stringBuffer);
			int end;
			// The sections of stages 1 to 5 end at the next newline, while stages above 5 read to
			// the end of the text.
			if (stage > 5)
				end = mapText.length();
			else
				end = mapText.indexOf("\n", 0);

			mapText = mapText.substring(0, end);
			System.out.println("sec str " + mapText);
			System.out.println("first str " + mapLineCount + "   " + mapText);
			System.out.println("sec str " + mapText);
			// Parsing stops when at most one character is left.
			while (mapText.length() > 1) {
				int comma1 = mapText.indexOf(",", 0);
				int comma2 = mapText.indexOf(",", comma1 + 1);
				int comma3 = mapText.indexOf(",", comma2 + 1);
				int semicolon = mapText.indexOf(";", comma3 + 1);
				System.out.println("index value  " + comma1
						+ " index 1" + comma2 + "  index2  "
						+ semicolon);
				// The fixed widths let mapCommand cut x and type from the end of the record. x
				// must fit 3 digits, type 2 and the last field 1.
				String xText = mapText.substring(0, comma1);
				while (xText.length() < 3)
					xText = "0" + xText;
				String typeText = mapText.substring(comma2 + 1, comma3);
				while (typeText.length() < 2)
					typeText = "0" + typeText;

				// For example, the entry "12,150,3,1;" becomes 150012031. A 61st entry overflows
				// the array and is caught, so only 60 are kept.
				mapCommands[count] = ""
						+ Integer.parseInt(mapText.substring(comma1 + 1,
								comma2)) + xText + typeText
						+ Integer.parseInt(mapText.substring(comma3 + 1, semicolon));

				System.out.println("map  " + count + " 3 "
						+ mapCommands[count]);
				count++;
				stringBuffer = new StringBuffer(mapText);

				stringBuffer.delete(0, semicolon + 1);
				mapText = new String(stringBuffer);
				System.out.println("str length  " + mapText.length());
			}

			stringBuffer = null;
			inputStreamReader.close();
		} catch (Exception ex) {
			System.out.println("read map  ");

			ex.printStackTrace();
		}
	}

	/**
	 * Runs at most one map record per call, once -position passes the pending spawn time. Time and
	 * type are parsed one step ahead, when the index advances, while x and the last digit are read
	 * from the current entry. resetStage decodes the first record's time and type. A record is
	 * consumed even when its pool has no free slot.
	 */
	private void mapCommand(int position) {
		if (!bBossHasEntered) {
			// Once no records remain, the stage counter advances and the fly-off sub-state starts.
			if (mapCommands[mapCommandIndex] == "") {
				nCurrentStage++;
				System.out.println("mapID  " + nCurrentStage);
				setGameSubState(6);
				return;
			}
			if (-position > spawnTime) {
				spawnY = Integer.parseInt(mapCommands[mapCommandIndex].substring(
						mapCommands[mapCommandIndex].length() - 1, mapCommands[mapCommandIndex].length()));
				spawnX = Integer.parseInt(mapCommands[mapCommandIndex].substring(
						mapCommands[mapCommandIndex].length() - 6,
						mapCommands[mapCommandIndex].length() - 3));

				// Types 0, 1, 4, 6 and 7 are enemies, and 2, 3, 5 and 8 are tanks spawned with
				// types 0, 1, 3 and 6. Type 8 counts as the boss, and 9 is a ship. Any other type
				// spawns nothing.
				switch (spawnType) {
				case 0:
				case 1:
				case 4:
				case 6:
				case 7:
					spawnEnemy(spawnType, spawnX, spawnY);
					break;
				case 2:
				case 3:
				case 5:
				case 8:
					for (int i = 0; i < tanks.length; i++) {
						if (!tanks[i].active) {
							System.out.println("intit tank "
									+ spawnType);
							tanks[i].spawn(spawnType - 2);
							if (spawnType == 8) {
								bBossHasEntered = true;
							}
							break;
						}
					}
					break;
				case 9:
					for (int i = 0; i < ships.length; i++) {
						if (!ships[i].active) {
							ships[i].spawn(spawnType,
									spawnX, spawnY,
									nCurrentStage);
							break;
						}
					}
					break;
				}
				// Reads the next record's time and type ahead of time. If it is empty, the next
				// call ends the stage.
				mapCommandIndex++;
				if (mapCommands[mapCommandIndex] != "") {
					spawnTime = Integer.parseInt(mapCommands[mapCommandIndex]
							.substring(0, mapCommands[mapCommandIndex].length() - 6));
					spawnType = Integer.parseInt(mapCommands[mapCommandIndex]
							.substring(mapCommands[mapCommandIndex].length() - 3,
									mapCommands[mapCommandIndex].length() - 1));
					System.out.println("map rol " + spawnType);
				}
			}
		}
	}

	/**
	 * Uses the first free slot, with the player's level and a start at y -10. A boss blocks
	 * further map reading and switches to the boss music once.
	 */
	private void spawnEnemy(int type, int x, int y) {
		for (int i = 0; i < enemies.length; i++) {
			if (!enemies[i].active) {
				enemies[i].spawn(type, player.level, 9, x, -10);
				if (enemies[i].boss) {
					bBossHasEntered = true;

					if (!bBossMode) {
						settings.close();
						bRestartMusic = true;
					}
					bBossMode = true;
				}

				enemies[i].setType(type);

				break;
			}
		}
	}

	/**
	 * Static so it can be called without an instance. When all 5 explosions are active, the
	 * request is dropped.
	 */
	public static void spawnExplosion(int type, int x, int y) {
		for (int i = 0; i < explosions.length; i++) {
			if (!explosions[i].active) {
				explosions[i].start(x, y, type);
				break;
			}
		}
	}

	/**
	 * With bSpawn true, bombs, level and status are kept, which a stage start needs. After a
	 * death, false resets them to 3 bombs, level 0 and status 0.
	 */
	private void resetPlayer(boolean bSpawn) {
		player.setCharacter(playerType);
		player.setPosition(80, 400);
		player.setDirection(-1);
		if (!bSpawn) {
			Player.bombs = 3;
			player.setLevel(0);
			player.setStatus(0);
		}
	}
}
