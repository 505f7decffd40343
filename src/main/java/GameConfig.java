/**
 * Holds the game's tuning values and text tables as public static fields, with no logic of its
 * own. Most fields are not final, so any class can change them at run time. The three sizes and
 * the banner and timing numbers are read directly by other classes, for example the screen size
 * when the settings screen is painted.
 */
public class GameConfig {
    public static int startLives = 20;
    public static String tagLeft = "erdoNTl";
    public static String tagRight = "erdoNTr";

    public static int bulletSpeedPx = 180;
    public static int fireCooldown = 40;
    public static int frameDelayMs = 16;

    /**
     * Frames that the READY and the GO banner stay on screen, and the frame time that builds up
     * between two world steps and blinks (one normal frame).
     */
    public static int readyFrames = 15;
    public static int goFrames = 10;
    public static int blinkIntervalMs = 20;

    public static int enemySpawnMs = 1000;
    public static int gameOverDelayMs = 1500;
    public static int creditsDelayMs = 1000;

    public static int initialScore = 0;
    public static int shipSpeedPx = 240;
    public static int startLevel = 0;

    /**
     * Matches screenHeight, so the play area takes up the whole 320-pixel-high screen.
     */
    public static int gameAreaHeight = 320;
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * These are eight values in rising order. Declaring the field final fixes only the array
     * reference, so its elements can still be changed.
     */
    public static final int[] scoreThresholds = {2500, 5000, 8000, 12000, 15000, 20000, 24000, 29500};

    /**
     * Unlike the two tables below it, this field is not final, so the whole table can be replaced.
     */
    public static String[] helpText = { "", "", "-====帮助====-", "", "+++游戏说明+++", "恐怖组织秘密基", "地隐藏的很深，", "并且他们已经拥", "有大量威力超强", "的尖端武器。", "联合国部队决定", "执行“长弓猎影”", "打击计划，", "你作为最强飞行", "员将驾驶机动、", "灵活、火力凶猛", "的超级武装直升", "机勇闯敌巢。", "快来挑战紧张刺", "激的空战场面吧！", "", "+++游戏规则+++", "战机在空中飞行，", "依靠上下左右移", "动躲避敌人的攻", "击，并发射子弹", "或激光打击敌人", "战机，被敌人打", "中或碰到会损失", "生命值，打死敌", "人会得到道具，", "使自己的武器升", "级。", "", "+++操作方法+++", "数字键2", "摇杆上", "---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4", "摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---", "数字键5", "OK键", "-使用护身武器-", "", "+++关于+++", "示例市某某网络", "技术有限公司", "客户服务电话：", "0000-00000000", "客服联系人手机：", "10000000000", "客服邮箱：", "help@", "support.example" };
    /**
     * Repeats the controls section of helpText, including the blank lines around it.
     */
    public static final String[] controlsHelpText = { "", "+++操作方法+++", "数字键2", "摇杆上", "---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4", "摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---", "数字键5", "OK键", "-使用护身武器-", "" };

    public static final String[] creditsText = { "战机成功回到大", "本营，我们飞行", "员期待着下次战", "斗的来临。", "未完待续……", "", "-=游戏制作=-", "", "=策划=", "Alex", "", "=程序=", "Robin", "Kai", "", "=美术=", "Max", "", "=音乐=", "Jo", "", "=关卡=", "Kai", "Alex", "Robin", "", "=移植=", "Robin", "", "2008 STUDIO" };
}
