import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStoreException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
/**
 * Canvas that also runs as the game thread. Much of the game state and all text tables are static,
 * so they are shared across instances.
 */
public class GameCanvas extends Canvas implements Runnable{
    public int currentYear;
    public int currentMonth;
    public  String code="638895";
    private static byte mode;
    private String jt="战斗意外,吕布不幸.不过没有关系,亲爱的用户,您可以发送消息原地复活(2元/条),再接再励.继续游戏.";
    public static int[]colorBuffer;
    public final int blockSize = 2;
    public static int colorA=117;   //透明度(0-255)
    public static int colorR=24;    //RGB分量
    public static int colorG=24;
    public static int colorB=24;
    /**
     * Packed ARGB colour of the translucent panels, built from the four channel values: alpha times
     * 2^24, red times 2^16, green times 2^8, plus blue. 117, 24, 24, 24 give 1964513304. An alpha of 128 or more overflows int into a negative
     * value, but the bit pattern stays correct. The value is computed once at class init, so later
     * changes to colorA or the colour fields do not update it. It relies on those fields being
     * declared above it.
     */
    public static int argbColor
            =(colorA*16777216)+(colorR*65536)+(colorG*256)+(colorB);
    public static int lastFillColor = 0;
    public byte menuScroll;
    public static boolean gameCompleted;      
    private int[]menuItemX;
    private byte chapter;

    public static boolean jumpAttackHit;
    public static Image enemySlashImage;
    public static Image heroSlashImage;
    public static Image crossImage;    
    public static Image starImage;

    private Image soundOnImage;
    private Image soundOffImage;
    private Image yesImage;
    private Image noImage;
    private Image[] portraitImages;
    private Image equalsImage;
    private Image[] itemImages;
    private Image comboBarImage;
    private Image hitsLabelImage;
    private Image continueImage;
    private Image rightPadImage;
    private Image storyImage;
    private byte dialogPage;

    private int comboTextX;
    private int hitsLabelX;
    private int peakCombo;
    private int comboBonusTicks;
    private int lastScore;
    private int actionCount;
    private int delayCount;
    private int bonusSlideX;
    private RecordStore recordStore;
    public static int recordId = 0;

    public final char[] charTable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    private int[] scores = { 500, 400, 300, 200, 100 };
    private int score;
    private int letterIndex;
    private int nameBlinkTick;

    private boolean firstLetterSet;
    private boolean secondLetterSet;
    private boolean thirdLetterSet;
    public boolean editing;
    public int editSlot;
    private int[][] nameLetters = new int[3][5];
    public static Player[] players;
    private static boolean isBusy;

    private int menuTick;
    private int menuCursorRow;

    public static Image mapBuffer,rowBuffer;
    public static Graphics mapGraphics,rowGraphics;

     public static final String[] storyTexts ={
           "故事背景：\n人中吕布，马中赤兔。吕布不死，谁敢称王。如此气势如此霸气，谁与争峰\n按键帮助：\n【方向键】:控制主角上下左右行走\n【左软键】:确定;游戏中调用系统菜单\n【右软键】:取消;\n【确定键和5键】：攻击。\n【2键】:直跳攻击\n【1键】:左斜跳攻击\n【3键】:右斜跳攻击\n【0 键】:游戏中主角释放技能\n【* 键】：游戏中主角释放道具\n",
          "发行商:示例互动娱乐\n客服邮箱：support@publisher.example\n客服电话：000-00000000\n",
         "吕布的技艺在三国中毫无疑问是最强的,武勇天下第一.可惜的是未能审时度势,终究被曹操杀于白门楼.传奇一生至此结束。\n示例工作室感谢您参与吕布战三英游戏！",
            "刘备手下真是不堪一击想是张飞在前方等我挑战，待我拉他下马\n",
            "张飞是如此不堪一击还是我技艺太强？那就让我试试关羽力量如何\n",
            "我说关云长,暗布机关岂能奈何得了我,还是我与你亲手过招吧\n",
            "以三敌一,虽然不是好汉所为,但对我吕布来说完全不在话下\n",
            "刘备小儿，待我于你最后决斗，让你见识我吕布的威猛我成功在望！\n",
            "本次收费2元，相同计费点不重复收费，\n感谢您支持国产游戏，愿您游戏愉快！",
        };

    public static String[] battleTexts ={
            "吕布英勇无敌，可会十八路诸侯，共议良策。若擒了吕布，董卓易诛耳",
            "正议间，吕布复引兵搦战。八路诸侯齐出。公孙瓒挥槊亲战吕布。战不数合，瓒败走。",
            "吕布纵赤兔马赶来。那马日行千里，飞走如风。",
         "看看赶上，布举画戟望瓒后心便刺。",
            "傍边一将，圆睁环眼，倒竖虎须，挺丈八蛇矛",
            "飞马大叫：“三姓家奴休走！燕人张飞在此！”吕布见了，弃了公孙瓒，便战张飞"
    };
    public static String[] dialogTexts =
    {
            "张飞：三姓家奴休走！燕人张飞在此！拿命来！",
            "吕布：我们各为其主，今日吾愿与你公平一战。",
            "张飞：真英雄，看矛……"
    };
    public static String[] mainMenuItems={
            "开始游戏s","读取进度l","声音：m","游戏帮助h","关于游戏a","教学模式t","退出游戏e"
    };
    public static String noRecordText="没有记录";
    public static String[]confirmOptions={
            "合成","取消"
    };
    public static String shortageMsg="物品不足",unchangedMsg="物品无变化",
            itemAttrText= "物品属性增加",fullMsg="物品已满",maxLevelText="已到最大等级";
    public static String[]importOptions={"导入","取消"},removeOptions={"移出","取消"};
    public static final String[]equipSlotNames={"头盔","武器","胸甲","首饰","装备"};
    public static final String[]shopMenuNames={"物品店铺","装备店铺","物品合成"};
    public static final String[]buyOptions={"买进","取消"},sellOptions={"卖出","取消"},actionLabels={"使用","取消"},unequipOptions={"卸下","取消"};
// 游戏内菜单文本
public static String menuItems[]={"返回游戏","声音：","保存游戏", "退出游戏" };
/**
 * Index 0 is off and index 1 is on.
 */
public static final String[]onOffLabels={"关","开"};
public static final String attrLabels[]={"属性","说明"};
public static final String statNames[]= {"生命","攻击","防御","幸运","等级"};
public static final String resourceNames[]={"血","内力"};
public static String[]spriteNames,spriteImageNames;
/**
 * One shared zero-length array, usable in place of null for an empty set of rows.
 */
public static final String[][]emptyRows=new String[0][];
public static  final byte[]expThresholds={0,1,3,8,9,8,13};
public static  final byte[]levelIndices={0,1,2,3,4,5,6};
/**
 * Entries are bytes, so no value can exceed 127. One entry already sits at that limit. Every row
 * holds seven columns.
 */
public static byte[][] itemStatTable ={
            {0,3,0,8,5,10,0},{0,10,0,12,10,30,0},{0,20,0,16,20,80,0},
            {1,0,20,0,0,15,0},{1,0,10,0,0,30,0},{1,0,30,0,0,50,0},{1,0,60,0,0,80,0},{1,0,100,0,0,120,0},
            {2,5,0,20,5,10,0},{2,15,0,25,8,20,0},{2,30,0,30,10,40,0},{2,60,0,35,20,80,0},{2,100,0,40,40,127,0},
            {3,8,0,20,5,20,0},{3,15,0,20,10,50,0},{3,30,0,20,25,90,0}
                            };
    /**
     * Each row is name, category and description. There are seven potion rows.
     */
    public static final String potionInfoTable[][] = {{"补血丹", "使用物品", "用灵芝，花露水等制作而成，能迅速恢复血气"},
                            {"还魂丹", "使用物品", "将鹿茸，人参等珍贵物品混合，再加以灵芝，露水制作成的珍贵药材，迅速恢复血气，效果比小血瓶更加明显。"},
                            {"回天丹", "使用物品", "用千年人参，千年灵芝，蟒蛇血，雪蛤混合兰花晨露制作而成的强力恢复药水，练制极为不易，是少见的宝物。"},
                            {"回程卷", "使用物品", "太上老君炼炉之精品，在任何地方使用均可瞬间返回昭露寺。"},
                            {"唤灵丹", "使用物品", "回复体力，使人精神爽，发挥更大的威力。"},
                            {"兰花丹", "使用物品", "可以迅速恢复体气，效果比中瓶更好。"},
                            {"补天丹", "使用物品", "雪兰中提练的极品，是药中王后，是百年一得的宝药。"}};

    public static final int[][] equipStatTable ={
                          {0,30,0,0,0,10},{0,60,0,0,0,20},{0,100,0,0,0,30},
                          {3,0,0,0,0,20},{1,0,0,0,20,15},{1,0,0,0,30,20},{1,0,0,0,60,30}
                            }                                       ;
    public static  byte gameMode,gameState;
    public boolean upPressed,downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean stageLoading,itemPressed,showDialog,
            isAttacking;
    public static boolean attackPressed;
    public boolean doubleTapLeft,
            rightFlag,gameFinished,doubleTapRight;
    public boolean jumpLeftPressed;
    public boolean jumpPressed;
    private byte tapStep,
            tapTimer;
    private final int[] rightTapKeys = { KEY_NUM6, KEY_NUM6 };
    private final int[] rightTapArrowKeys = { -4, -4 };
    private final int[] leftTapKeys = { KEY_NUM4, KEY_NUM4 };
    private final int[] leftTapArrowKeys = { -3, -3 };

    /**
     * smallFont and largeFont request the same font. Created once when the class loads and shared
     * by all instances.
     */
    public static final Font smallFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    public  static final Font largeFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    public static int fontHeight=largeFont.getHeight();

    /**
     * Width of one full-width CJK glyph in the large font. Latin characters are narrower, so this
     * is not a general character width. Measured once when the class loads and used to place the
     * numbers after the result labels.
     */
    private static int cjkCharWidth=largeFont.charWidth('中');
    private Thread gameThread;
    public static int frameDelay;
    public static Archive mainPack;
    public static Archive commonPack;
    public static int viewWidth,viewHeight;
    public static Random random=new Random();

    //片图区///////////////////////////////////////
    private static Image exitSplashImage;
    public static Image focusImage;
    public Image backButtonImage,arrowImage;
    public static Image imgCoin;
    public static Image[] enemyImages;
    public static Image splashImage;
    public static Image titleImage;
    public static Image[] menuImages;
    public static Image[] barImages;
    public static Image[] loadingImages;
    public static Image[] dialogFrames;
    public static Image redImage;
    public static Image[]frameImageBuffer;
    public static Image anyKeyImage,comboDigitSheet,digitSheet,cpu0Sheet,cpu1Sheet;
    public static Image[] heroFrames;
    public static Image[] enemyFrames;
    public static Image[] bossFrames;
    public static Image[] effectFrames;
    public static Image[] bulletFrames;
    public static Image[] itemFrames;
    public static Image[] sceneFrames;
    public static int soundSetting;// 1 sound on, 0 off

    //数据区////////////////////////////////////////
    public byte[][] lowerTiles,upperTiles;
    /**
     * All of these are bytes, so each limit must stay within -128..127.
     */
    public static  byte spriteRecordSize=28,
            spriteData[],
            maxPlayerLevel=18,maxStage=2,maxItemStack=10,maxPartySize=6;

    public Image tileSheet;
    public static Actor hero;
    public static int maxMenuItems=31,actorCount,effectCount,bulletCount;
    /**
     * Fixed capacities of 30 actors, 20 bullets and 20 effects: actorCount, bulletSerial and
     * effectCount must not exceed them, or the draw loops index past the end. Loops read slots
     * 1..actorCount-1 without null checks, so those slots must be filled. Battle logic in
     * updateSprite reads slots 1 to 6 of this array.
     */
    public static Actor[]actors=new Actor[30];
    /**
     * Both pools have a fixed capacity of 20 entries.
     */
    public static ScrollLayer[]bullets=new ScrollLayer[20];
    public static Enemy[]effects=new Enemy[20];
    private byte bulletSerial;
    public static int cameraX,cameraY;

    public int mapCols,mapRows,tileWidth,tileHeight,
           viewRows,
            dataPos;
    public static byte cacheCount;
    public static byte maxCacheCount =20;

    /**
     * cacheNames and cacheImages are parallel arrays, both sized from maxCacheCount at class init.
     * Changing maxCacheCount afterwards does not resize them, and cacheCount is a byte, so the capacity
     * must stay below 128.
     */
    public static String[]cacheNames=new String[maxCacheCount];//cacheKey序列
    public static Image[]cacheImages=new Image[maxCacheCount];//cacheImg序列
    public int hoverCell;
    public static int targetId;
    public int bagCount;
    private boolean blocked,collided;
    public int cursorX,lastHeroCell;
    public String mapName;
    public int actorSerial;
    public int moveSpeed;
    public boolean drawEnabled;
    public static int frameTimer;
    public int menuIndex;
    public int lastMenuIndex;
    public static String[] messageLines;
    /**
     * The value depends on largeFont and fontHeight being initialised earlier in declaration order.
     * A 16-pixel font gives 16*5+26 = 106, fixed for the class lifetime.
     */
    public static final int lineHeight = fontHeight*5+26;
    public int animTick;
    public boolean isWaiting;
    public boolean keyPending;
    public int lastKey;
    public int lastTileX,lastTileY;
    public boolean fullRedrawPending;
    public static int screenType;

    public static final byte[]rawKeyCodes={1,6,2,5,20,22,21};

    public static final byte[]mappedKeyCodes={-1,-2,-3,-4,-5,-6,-7};
    public Item dialog;
    public static Item audioController;
	public static final byte[][] keyGroups = { { 0, 1, 2, 5, 6, 7, 10, 13, 14 }, { 2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16 } };
	public static final byte[] indexes = { 0, 1, 2, 3, 4, 5, 6 };
	public static byte[] recordBuffer;
	public static byte[] slotData;
	public static byte[] slotFlags;
	public static byte[] codeBytes;
	private static byte[] seedBytes = new byte[4];
	private static byte[] keyBytes = new byte[4];

	public int cursorIndex;
	public static int frameReady = 0;
	public boolean running;
	public boolean exiting;
	public int tileCount;
	public static int scriptState;
	private static String[] scriptLines = new String[100];
	private static int lineCount;
	private static int scriptPos;
	/**
	 * variables[2].value selects how defeated actors wake others in updateSprite.
	 */
	public static Panel[] variables = new Panel[4];
	private static int nextVariableSlot;
	private static int variableCount;
	private boolean firstRun;
	public String[] eventScripts;
	public int[] eventCells;
	public static String message = "";
	public static byte lineChars;
	public static int messageRows;
	public static byte comboCount2;
	public static byte comboCount;
	public static byte lastCombo;
	public static boolean screenFlash;
	private int comboTimer;
	public static byte effectLevel;
	private int shakeTimer;
	private boolean isPressed;
	public int transitionOffsetX;
	public int transitionOffsetY;
	public int transitionCellWidth;
	public int transitionCellHeight;
	private int wipeStripCount;
	private int wipeRevealRows;
	private int splashTimer;
    public boolean started;
    public int viewCols;
    public int readPos;
    public boolean dialogActive;
    private int portraitBlinkTick;
    public boolean jumpRightPressed;
    public boolean skillPressed;
    public int textY;


	public GameCanvas() {
		moveSpeed = 6;
		drawEnabled = true;
		cursorIndex = 0;
		running = true;
		exiting = false;
		firstRun = true;
		transitionOffsetX = 8;
		transitionOffsetY = 8;
		transitionCellWidth = 0;
		transitionCellHeight = 0;
		// 全屏模式
		this.setFullScreenMode(true);
		viewWidth = 240;
		viewHeight = 320;
		if (largeFont.charWidth('中') != 0)
			lineChars = (byte) ((viewWidth - 30) / largeFont.charWidth('中'));
		else
			lineChars = 12;
		if (viewHeight == 182) {
			screenType = 1;
			viewHeight = 204;
		} else if (viewHeight == 144) {
			screenType = 0;
			viewHeight = 208;
		} else if (viewHeight == 220) {
			screenType = 2;
			viewHeight = 220;
			lineChars = 9;
		}
		Calendar localCalendar = Calendar.getInstance();
		Date localDate = new Date();
		currentYear = localCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1.
		currentMonth = localCalendar.get(Calendar.MONTH) + 1;
		// From the year and month tested here onward, the longer code is used.
		if (((currentYear == 2007) && (currentMonth > 11)) || (currentYear > 2007))
			code = "1066555000";
		try {
			// Only the first byte of record 1 is read. A missing store throws a
			// RecordStoreException and leaves recordValue at 0.
			RecordStore store = RecordStore.openRecordStore("payLB2", false);
			byte[] tempData = store.getRecord(1);
			mode = tempData[0];
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			mode = 0;
		}
		if (screenType == 3) {
			mainMenuItems = new String[] { "新的开始", "旧的回忆", "游戏帮助", "关于游戏", "退出游戏" };
			menuItems = new String[] { "返回游戏", "保存游戏", "退出游戏" };
		} else if (screenType == 1) {
			storyTexts[0] = "\n";
		}
		soundSetting = 1;
		// A quarter-height strip of pixels, e.g. 240 * (320 >> 2) = 19200 ints.
		colorBuffer = new int[viewWidth * (viewHeight >> 2)];
		recordBuffer = new byte[4];
		slotData = new byte[36];
		slotFlags = new byte[36];
		codeBytes = new byte[12];
		splashImage = loadImage("/logo.png");
		gameState = 1;
		for (int i = 0; i < actors.length; i++)
			actors[i] = null;
		for (int i = 0; i < effects.length; i++)
			effects[i] = null;
		for (int i = 0; i < bullets.length; i++)
			bullets[i] = null;
		frameDelay = 20;
		loadHighScores();
		this.editing = false;
		// The thread starts last, so run() sees every field already set.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Track 0 is a MIDI file and 1 to 4 are WAV files. A track that fails to load stays null, and
	 * the callers swallow the resulting exceptions.
	 */
	public void loadMusic() {
		players = new Player[5];
		try {
			if (players[0] == null) {
				players[0] = Manager.createPlayer(getClass().getResourceAsStream("0.mid"), "audio/midi");
				players[0].realize();
			}
		} catch (Exception e) {
		}
		for (int i = 1; i < 5; i++) {
			try {
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(i + ".wav"), "audio/x-wav");
				players[i].realize();
			} catch (Exception e) {
			}
		}
		try {
			// -1 makes the background track loop without end.
			players[0].setLoopCount(-1);
		} catch (Exception e) {
		}
	}

	public static void playTrack(int track) {
		// Does nothing unless soundSetting is 1. Track numbers other than 0 and 1 are ignored.
		if (soundSetting == 1)
			switch (track) {
			case 0:
				stopPlayers();
				startPlayer(0);
				break;
			case 1:
				stopPlayers();
				startPlayer(1);
			}
	}

	public static void startPlayer(int track) { // 播放指定音乐
		try {
			players[track].start();
		} catch (Exception e) {
		}
	}

	public static void stopPlayers() { // 停止所有音乐播放
		for (int i = 0; i < players.length; i++)
			try {
				players[i].stop();
			} catch (Exception e) {
			}
	}

	/**
	 * Menu item x positions 181, 186, … 206.
	 */
	private void initMenuItemX() {
		menuItemX = new int[6];
		for (int i = 0; i < menuItemX.length; i++)
			menuItemX[i] = 181 + i * 5;
	}

	protected void showNotify() {
		if (gameState >= 2) {
			playTrack(0); // 播放音乐 0
		}
		frameReady = 1;
	}

	/**
	 * Replays a release of lastKey so a key held while hidden is not left down.
	 */
	protected void hideNotify() {
		if ((gameState >= 2) && (screenType != 3)) {
			stopPlayers(); // 停止所有音乐播放
		}
		frameReady = 1;
		keyReleased(lastKey);
	}

	/**
	 * On screenType 1, key codes are compared by absolute value and remapped. For example 6 or -6
	 * becomes -2. Key -11 always becomes -7.
	 */
	public static int mapKeyCode(int keyCode) {
		if (screenType == 1) {
			keyCode = Math.abs(keyCode);
			for (int i = 0; i < rawKeyCodes.length; i++) {
				if (keyCode == rawKeyCodes[i])
					return mappedKeyCodes[i];
			}
		}
		if (keyCode == -11)
			return -7;
		return keyCode;
	}

	public void loadSpriteData() {
		spriteData = mainPack.getBytes("/spr.spr");
		// Big-endian 16-bit entry count. The & 0xFF stops sign extension of the low byte, e.g.
		// 0x01,0x2C gives 300.
		int spriteCount = spriteData[0] << 8 | spriteData[1] & 0xFF;
		spriteNames = new String[spriteCount];
		spriteImageNames = new String[spriteCount];
		loadSpriteTable("/spr.sps", spriteCount, spriteNames, spriteImageNames);
	}

	/**
	 * Fields are separated by '|' and alternate between the two arrays: "a|b|c|d|" gives {a,c} and
	 * {b,d}. Text after the last '|' is ignored.
	 */
	private void loadSpriteTable(String path, int count, String[] names, String[] imageNames) {
		String text = null;
		if (mainPack != null)
			text = mainPack.getText(path);
		if (text == null) {
            text = commonPack.getText(path);
		}
		// Falls back to commonPack when mainPack is null or lacks the entry.
		int fieldIndex = 0;
		int fieldStart = 0;
		for (int k = 0; k < text.length(); k++) {
			if (text.charAt(k) == '|') {
				if (fieldIndex % 2 == 0)
					names[(fieldIndex / 2)] = new String(text.substring(fieldStart, k));
				else
					imageNames[(fieldIndex / 2)] = new String(text.substring(fieldStart, k));
				fieldIndex++;
				fieldStart = k + 1;
			}
		}
	}

	/**
	 * Returns null when the image cannot be created, so callers must allow for it.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Not find Image " + path);
		}
		return null;
	}

	private void loadTitleImages() {
		// The logo is dropped and the garbage collector run before loading the title images, which
		// keeps peak heap use lower.
		splashImage = null;
		System.gc();
		titleImage = loadImage("/title.png");
		anyKeyImage = loadImage("/anykey.png");
		if (soundSetting == 1)
			startPlayer(0); // 播放音乐 0
		gameState = 5;
	}

	public void loadMenu() {
		stopPlayers(); // 停止所有音乐播放
		frameTimer = 0;
		anyKeyImage = null;
		splashImage = null;
		initMenuItemX();
		System.gc();
		menuImages = new Image[6];
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = loadImage("/menu" + i + ".png");
		}
		if (titleImage == null)
			titleImage = loadImage("/title.png");
		if (focusImage == null)
			focusImage = loadImage("/focus.png");
		if (backButtonImage == null)
			backButtonImage = loadImage("/fback.png");
		if (arrowImage == null)
			arrowImage = loadImage("/arr.png");
		menuIndex = 0;
		gameState = 2;
	}



	public final int findVariable(String name) {
		for (int i = 0; i < variableCount; i++) {
			if (variables[i].name.toLowerCase().compareTo(name.toLowerCase()) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Operators are tried in array order and the first one present wins. "]" means >= and "["
	 * means <=, so "hp]10" tests hp >= 10. A missing left variable reads as -1.
	 */
	public final boolean evalCondition(String condition) {
		String operator = "";
		int i = 0;
		String[] operators = { "<", "=", ">", "!", "]", "[" };
		int opIndex = 0;
		int opPos = -1;
		for (int l = 0; l < operators.length; l++) {
			operator = operators[l];
			opPos = condition.indexOf(operator);
			if (opPos >= 0) {
				opIndex = l;
				break;
			}
		}
		if (opPos == -1)
			return false;
		int left = getVariableValue(condition.substring(0, opPos));
		String rightText = condition.substring(opPos + 1, condition.length());
		int right = getVariableValue(rightText);
		if (findVariable(rightText) < 0)
			right = parseInt(rightText);
		switch (opIndex) {
		case 0:
			return left < right;
		case 1:
			return left == right;
		case 2:
			return left > right;
		case 3:
			return left != right;
		case 4:
			return left >= right;
		case 5:
			return left <= right;
		}
		return true;
	}

	/**
	 * Only one "&&" or "||" is honoured. The character just before it is dropped, so the form is
	 * "a>1 && b<2" with a space before the operator.
	 */
	public final boolean evalExpression(String expression) {
		String[] logicalOps = { "&&", "||" };
		int opIndex = -1;
		int opPos = -1;
		for (int k = 0; k < logicalOps.length; k++) {
			opPos = expression.indexOf(logicalOps[k]);
			if (opPos >= 0) {
				opIndex = k;
				break;
			}
		}
		if (opIndex >= 0) {
			String leftCondition = expression.substring(0, opPos - 1).trim();
			String rightCondition = expression.substring(opPos + 2, expression.length()).trim();
			if (opIndex == 0)
				return (evalCondition(leftCondition)) && (evalCondition(rightCondition));
			return (evalCondition(leftCondition)) || (evalCondition(rightCondition));
		}
		return evalCondition(expression);
	}

	/**
	 * Unknown names fall back to 3, the same as "d_l".
	 */
	public int directionFromName(String name) {
		int dir = 3;
		if (name.compareTo("u_l") == 0)
			dir = 1;
		else if (name.compareTo("u_r") == 0)
			dir = 4;
		else if (name.compareTo("d_l") == 0)
			dir = 3;
		else if (name.compareTo("d_r") == 0)
			dir = 2;
		return dir;
	}

	public final int getVariableValue(String name) {
		for (int i = 0; i < variableCount; i++) {
			if (variables[i].name.toLowerCase().compareTo(name.toLowerCase()) == 0)
				return variables[i].value;
		}
		return -1;
	}

	public static int parseInt(String text) {
		return Integer.valueOf(text).intValue();
	}

	/**
	 * The first character is the command code. The rest is trimmed and given a trailing comma so
	 * the last field is terminated. For example "0stage1" field 1 gives "stage1".
	 */
	public final String getArgText(String line, int fieldNumber) {
		String args = new String(line.substring(1, line.length()).trim());
		if (args.length() <= 0)
			return null;
		return getToken(args + ",", fieldNumber, ",");
	}

	public final int getArgInt(String line, int fieldNumber) {
		String arg = getArgText(line, fieldNumber).trim();
		if (findVariable(arg) >= 0)
			return getVariableValue(arg);
		return parseInt(arg);
	}

	public static String getToken(String text, int fieldNumber, String separator) {
		int start = startOfField(text, fieldNumber, separator);
		int end = endOfField(text, fieldNumber, separator);
		return new String(text.substring(start, end));
	}

	/**
	 * Fields are numbered from 1. Field n starts after the (n-1)th separator, and the result is -1
	 * if there are fewer separators.
	 */
	public static int startOfField(String text, int fieldNumber, String separator) {
		int sepPos = 0;
		if (fieldNumber == 1)
			return 0;
		int field = 1;
		int from = 0;
		do {
			sepPos = text.indexOf(separator, from);
			if (sepPos == -1)
				return -1;
			field++;
			from = sepPos + separator.length();
		} while (field != fieldNumber);
		return from;
	}

	/**
	 * Returns the index of the nth separator, or the string length when it runs out. For example,
	 * getToken("a,b,c,", 2, ",") spans 2..3 and gives "b".
	 */
	public static int endOfField(String text, int fieldNumber, String separator) {
		int field = 0;
		int sepPos = 0;
		int from = 0;
		do {
			sepPos = text.indexOf(separator, from);
			if (sepPos == -1)
				return text.length();
			if (++field == fieldNumber)
				return sepPos;
			from = sepPos + separator.length();
		} while (field != fieldNumber);
		return from;
	}

	// 状态为 3 时逐行执行脚本，执行完毕后置为 5
	public final void advanceScript() {
		if (scriptState == 3) {
			if (scriptPos < lineCount) {
				if (scriptLines[scriptPos].charAt(0) == '1') {
					executeCommand(scriptLines[scriptPos]);
				} else {
					executeCommand(scriptLines[scriptPos]);
					scriptPos += 1;
				}
			} else {
				clearScript();
				scriptState = 5;
			}
		}
	}

	// 首字符为命令类型，其余为逗号分隔的参数；以 ':' 结尾的行是标签
	public final void executeCommand(String line) {
		// Label lines such as "start:" are only targets for seekLabel and do nothing when reached.
		if (line.charAt(line.length() - 1) == ':')
			return;
		switch (line.charAt(0)) {
		case 48:
			openPack(getArgText(line, 1));
			break;
		case 49:
			loadScriptText(mainPack, getArgText(line, 1));
			break;
		case 50:
			showMessage(getArgText(line, 1));
			break;
		case 51:
			loadMap(getArgText(line, 1), getArgText(line, 2));
			break;
		case 52:
			spawnActor(getArgInt(line, 1), getArgInt(line, 2), getArgInt(line, 3), getArgInt(line, 4), getArgInt(line, 5),
					getArgInt(line, 6), getArgInt(line, 7));
			break;
		case 53:
			hero.setActionState(directionFromName(getArgText(line, 1).toLowerCase()));
			break;
		case 54:
			findActorById(getArgInt(line, 1)).actionState = ((byte) directionFromName(getArgText(line, 2).toLowerCase()));
			break;
		case 55:
			loadStage();
			break;
		case 56:
			resetScroll(getArgInt(line, 1), getArgInt(line, 2));
			break;
		case 57:
			showMessage(getArgText(line, 1), getArgText(line, 2), getArgInt(line, 3));
			break;
		case 72:
			setGameState(getArgInt(line, 1));
			break;
		case 58:
			String[] operators = { "+", "-", "*", "/", "%" };
			int opPos = 0;
			int opIndex = -1;
			// Strip the command character so the target name is the text before '='.
			line = line.substring(1, line.length());
			int target = findVariable(getToken(line, 1, "=").trim());
			int equalsPos = line.indexOf(61);
			// The first operator found in "+ - * / %" order is used, so only one binary operation
			// per assignment is supported.
			for (int k = 0; k < operators.length; k++) {
				opPos = line.indexOf(operators[k]);
				if (opPos >= 0) {
					opIndex = k;
					break;
				}
			}
			if (opIndex >= 0) {
				String leftText = line.substring(equalsPos + 1, opPos).trim();
				String rightText = line.substring(opPos + 1, line.length()).trim();
				// Each operand is a variable if one matches by name, otherwise an integer literal.
				// For example "x=hp+5" takes hp's value plus 5.
				int left = getVariableValue(leftText);
				if (findVariable(leftText) < 0)
					left = parseInt(leftText);
				int right = getVariableValue(rightText);
				if (findVariable(rightText) < 0)
					right = parseInt(rightText);
				int result = 0;
				switch (opIndex) {
				case 0:
					result = left + right;
					break;
				case 1:
					result = left - right;
					break;
				case 2:
					result = left * right;
					break;
				case 3:
					// Dividing by zero logs an error and stores 0 in the target.
					if (right != 0)
						result = left / right;
					else
						System.out.println("cmd error!");
					break;
				case 4:
					if (right != 0)
						result = left % right;
					else
						System.out.println("cmd error!");
				}
				variables[target].value = result;
			} else {
				String valueText = line.substring(equalsPos + 1, line.length()).trim();
				if (findVariable(valueText) >= 0)
					variables[target].value = getVariableValue(valueText);
				else
					variables[target].value = parseInt(valueText);
			}
			break;
		case 63:
			addVariable(getArgText(line, 1), getArgInt(line, 2));
			break;
		case 61:
			seekLabel(getArgText(line, 1));
			break;
		case 59:
			if (evalExpression(getArgText(line, 1)) == false) {
				// A false condition skips forward to the next line that is exactly "<";
				// advanceScript then steps past it. With no "<", scriptPos reaches lineCount and
				// the script ends.
				int i = scriptPos;
				while (i < lineCount) {
					if (scriptLines[i].compareTo("<") == 0)
						break;
					scriptPos += 1;
					i++;
				}
			}
			break;
		case 64:
			spawnBullet(getArgInt(line, 1), getArgInt(line, 2), getArgInt(line, 3));
			break;
		case 62:
			scriptState = 5;
			clearScript();
		}
	}

	/**
	 * variables has four slots, so only four variables fit. variableCount bounds the name lookups and
	 * advances in step with nextVariableSlot.
	 */
	public void addVariable(String name, int value) {
		Panel variable = new Panel();
		variable.name = name;
		variable.value = value;
		variables[(nextVariableSlot++)] = variable;
		variableCount += 1;
	}

	/**
	 * Only the script lines are cleared. Variables in variables stay across scripts.
	 */
	public void clearScript() {
		for (int i = 0; i < lineCount; i++)
			scriptLines[i] = null;
		scriptPos = 0;
		lineCount = 0;
	}

	/**
	 * If the named script is not in the given archive, it is read from commonPack instead.
	 */
	private boolean loadScriptText(Archive archive, String scriptName) {
		if ((scriptName == null) || (scriptName.trim().length() <= 0))
			return false;
		if (archive.indexOf(scriptName) < 0)
			archive = commonPack;
		// A trailing '\r' is added so the last line is also flushed.
		String text = archive.getText(scriptName) + '\r';
		int k = 0;
		int lineStart = 0;
		clearScript();
		for (int pos = 0; pos < text.length(); pos++) {
			if (text.charAt(pos) == '\r') {
				String line = new String(text.substring(lineStart, pos).trim());
				// The next slice starts at the '\r' itself. trim removes it and any '\n', and
				// blank lines are dropped. At most 100 lines fit in scriptLines.
				lineStart = pos;
				if (line.trim().length() > 0)
					scriptLines[(lineCount++)] = line;
			}
		}
		// advanceScript runs lines only while scriptState is 3.
		scriptState = 3;
		return true;
	}

	/**
	 * Label match ignores case. If no label matches, scriptPos is left unchanged.
	 */
	public final void seekLabel(String label) {
		for (int i = 0; i < lineCount; i++) {
			if (scriptLines[i].toLowerCase().compareTo(label.toLowerCase() + ":") == 0) {
				scriptPos = i;
				break;
			}
		}
	}


    /**
     * Main loop, one pass per frame: step, read input, update for the current gameState,
     * post-update, then repaint. Nothing advances while running is false.
     */
    public void run() {
        while (true) {
            if (running) {
                long startTime = System.currentTimeMillis();
                frameTimer++;
                advanceScript();
                processInput();
                switch (gameState) {
                    case 1:
                        // Asset loading and the first splash image happen on separate frames, 4
                        // and 5, so each heavy load is followed by its own repaint.
                        if (frameTimer == 4) {
                            loadMusic();
                            break;
                        }
                        if (frameTimer == 5) {
                            splashImage = loadImage("/net.png");
                            break;
                        }
                        // Leaving the first splash drops the image reference before System.gc() so
                        // its memory can be reclaimed.
                        if (splashTimer > 160) {
                            gameState = 101;
                            splashImage = null;
                            splashTimer = 0;
                            System.gc();
                        }
                        break;
                    case 4:
                        // walk the hero to the stage exit after the intro frames
                        if (frameTimer > 30) {
                            // Picks the exit column for the stage in variables slot 2. Stages 2 and
                            // 6, and any other value, walk nowhere. variables is
                            // replaced by a fresh array in initGame, so slot 2 must be filled
                            // again before this state runs, or this line throws.
                            if (variables[2].value == 0) {
                                autoRoute(hero, 48, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 1) {
                                autoRoute(hero, 31, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 3) {
                                autoRoute(hero, 42, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 4) {
                                autoRoute(hero, 42, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 5) {
                                autoRoute(hero, 42, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 7) {
                                autoRoute(hero, 42, 15, 1, variables[2].value);
                                break;
                            }
                            if (variables[2].value == 8) {
                                autoRoute(hero, 31, 15, 1, variables[2].value);
                            }
                        }
                        break;
                    case 6:
                    case 30:
                        if (!screenFlash) {
                            // Regains 4 energy every 31 frames, about every 1.24 s at the 40 ms
                            // frame delay.
                            if (frameTimer % 31 == 0) {
                                hero.energy += 4;
                            }
                            // Effects are tested against actors before anything moves, so hits use
                            // the positions left by the previous frame.
                            for (int actorIndex = 0; actorIndex < actorCount; actorIndex++) {
                                if (!actors[actorIndex].hidden) {
                                    for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
                                        if (effects[effectIndex] != null) {
                                            effects[effectIndex].collide(actors[actorIndex]);
                                        }
                                    }
                                }
                            }
                            handlePendingActions();
                            jumpAttackHit = false;
                            for (int actorIndex = 0; actorIndex < actorCount; actorIndex++) {
                                if (!actors[actorIndex].hidden) {
                                    updateSprite(actors[actorIndex]);
                                    resolveHits(actors[actorIndex]);
                                    // attacking and engaged are cleared right after the actor's
                                    // update, so each flag lasts a single frame.
                                    actors[actorIndex].attacking = false;
                                    actors[actorIndex].engaged = false;
                                    // The enemy AI runs only on even frames, at half the frame
                                    // rate.
                                    if (actors[actorIndex].health > 0 && frameTimer % 2 == 0) {
                                        updateAi(actors[actorIndex]);
                                    }
                                }
                            }
                            for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
                                if (effects[effectIndex] != null) {
                                    // A finished effect's slot is set to null but effectCount is
                                    // not lowered. Every loop over effects must skip null entries.
                                    if (effects[effectIndex].done) {
                                        effects[effectIndex] = null;
                                    } else {
                                        if (effects[effectIndex].animated) {
                                            effects[effectIndex].update();
                                        }
                                        // effects of kind 100 and above wake up when the player comes near
                                        if (effects[effectIndex].type >= 100
                                                && Math.abs(effects[effectIndex].originY - hero.posY - hero.hitBoxOffsetY) < 30
                                                && Math.abs(effects[effectIndex].originX - hero.posX - hero.hitBoxOffsetX) < 100) {
                                            effects[effectIndex].animated = true;
                                        }
                                    }
                                }
                            }
                            doPlayerAction();
                            comboTimer++;
                            // The combo window grows with the hit count: (comboCount + 1) * 18
                            // frames. That is 18 frames with no hits and 72 frames after 3. On
                            // timeout the count is kept in lastCombo and the hit text moves
                            // off-screen at -20.
                            if (comboTimer > (comboCount + 1) * 18) {
                                lastCombo = comboCount;
                                comboTimer = 0;
                                comboCount2 = 0;
                                comboCount = 0;
                                comboTextX = -20;
                                hitsLabelX = -20;
                            }
                            tapTimer++;
                            // tapStep falls back to 0 every 8 frames.
                            if (tapTimer > 7) {
                                tapStep = 0;
                                tapTimer = 0;
                            }
                        }
                        break;
                    case 9:
                        animTick++;
                        break;
                    case 46:
                        animTick++;
                        // Quits once animTick reaches 50. The extra increment moves it past 50, so
                        // the quit is not repeated.
                        if (animTick == 50) {
                            animTick++;
                            ARPGMIDlet.quit();
                        }
                        break;
                    case 101:
                        // The second splash loads on the first frame of state 101 and stays until
                        // splashTimer passes 140. Unlike state 1, the timer is not reset here.
                        if (splashImage == null) {
                            splashImage = loadImage("/sp.png");
                            break;
                        }
                        if (splashTimer > 140) {
                            gameState = 102;
                            splashImage = null;
                            System.gc();
                        }
                        break;
                    default:
                        break;
                }
                tick();
                repaint();
                // wait until the frame has been painted
                while (frameReady == 0) {
                    Thread.yield();
                }
                frameReady = 0;
                // Pads the frame to at least frameDelay ms from its start. The 40 ms set in
                // initGame gives about 25 frames a second; the 300 ms set in gameWin slows it to
                // about 3.
                while (System.currentTimeMillis() - startTime < frameDelay) {
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Splits text into lines no wider than maxWidth in the class font. A line is closed at a '\n'
     * or when the running width reaches maxWidth. The character that crossed the limit starts the
     * next line.
     */
    public static String[] wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int lineOffset = 0;
        int lineWidth = 0;
        int lineCount = 0;
        Vector vector = new Vector();
        // The appended '\n' flushes the last line. Empty text gives one empty line, and text
        // ending in '\n' gives an empty last line.
        String source = text + '\n';
        for (int pos = 0; pos < source.length(); pos++) {
            lineWidth += largeFont.charWidth(source.charAt(pos));
            if (lineWidth >= maxWidth || source.charAt(pos) == '\n') {
                vector.addElement(new String(source.substring(lineStart, pos)));
                lineStart = pos;
                if (source.charAt(pos) == '\n') {
                    // Skips the newline itself so it does not start the next line.
                    lineStart++;
                }
                lineCount++;
                lineWidth = 0;
            }
        }
        String[] lines = new String[vector.size()];
        for (int index = 0; index < vector.size(); index++) {
            lines[index] = (String) vector.elementAt(index);
        }
        return lines;
    }

    /**
     * The record layout is 5 ints of scores followed by the 3x5 nameLetters, row by row: 20
     * ints, or 80 bytes. loadHighScores reads the same order.
     */
    public void saveHighScores() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int index = 0; index < 5; index++) {
                dataStream.writeInt(scores[index]);
                System.out.println(scores[index]);
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 5; col++) {
                    dataStream.writeInt(nameLetters[row][col]);
                }
            }
            recordStore = RecordStore.openRecordStore("HiScore", true);
            byte[] data = byteStream.toByteArray();
            // With an empty store a new record is added. Otherwise the record at recordId, as set
            // by loadHighScores, is overwritten.
            if (recordStore.getNumRecords() == 0) {
                recordId = recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(recordId, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            dataStream.close();
            byteStream.close();
            return;
        } catch (Exception e1) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {}
        }
    }

    /**
     * Assumes the store holds one record. The next record ID minus 1 is taken as the ID of the
     * last record added.
     */
    public void loadHighScores() {
        byte[] emptyRecord = new byte[4];
        for (int index = 0; index < 4; index++) {
            emptyRecord[index] = 0;
        }
        try {
            recordStore = RecordStore.openRecordStore("HiScore", true);
            recordId = recordStore.getNextRecordID();
            if (recordId > 0) {
                recordId--;
            }
            // A stored record is read back in the order saveHighScores writes it. A record shorter
            // than 80 bytes ends in a caught exception, leaving the remaining entries as they
            // were.
            if (recordStore.getNumRecords() != 0) {
                byte[] record = recordStore.getRecord(recordId);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                for (int index = 0; index < 5; index++) {
                    scores[index] = dataStream.readInt();
                }
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 5; col++) {
                        nameLetters[row][col] = dataStream.readInt();
                    }
                }
                dataStream.close();
                byteStream.close();
            } else {
                // A first run stores a 4-byte zero record, so the next save takes the setRecord
                // path.
                recordId = recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e1) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {}
        }
    }

    /**
     * Ends the battle. Every actor except index 0, which holds the player after
     * clearActors/loadMap or initGame, goes to animation 8 unless it is already there. The second
     * argument equal to 9 marks the final battle as won.
     */
    public static void gameWin(int unusedStage, int bossIndex) {
        gameState = 30;
        for (int index = 1; index < actorCount; index++) {
            if (actors[index] != null && actors[index].animId != 8) {
                actors[index].setAnimation(8);
            }
        }
        frameTimer = 0;
        frameDelay = 300;
        if (bossIndex == 9) {
            gameCompleted = true;
        }
        System.out.println("gameWin");
    }

    /**
     * Order matters: loadSpriteData runs before mainPack.open(), and /var.s runs before the preload
     * frames and the level's start script. An existing player object is reused with its state and
     * appended to actors again.
     */
    public void initGame(byte level) {
        thirdLetterSet = false;
        secondLetterSet = false;
        firstLetterSet = false;
        gameCompleted = false;
        frameDelay = 40;
        comboTextX = -20;
        targetId = 0;
        comboBonusTicks = 0;
        peakCombo = 0;
        equalsImage = loadImage("/=.png");
        itemImages = new Image[7];
        for (int index = 0; index < itemImages.length; index++) {
            itemImages[index] = loadImage("/dis" + index + ".png");
        }
        enemySlashImage = loadImage("/slash.png");
        heroSlashImage = loadImage("/slash1.png");
        rightPadImage = loadImage("/rightpad.png");
        crossImage = loadImage("/x.png");
        starImage = loadImage("/star.png");
        shakeTimer = 0;
        if (comboDigitSheet == null) {
            comboDigitSheet = loadImage("/number.png");
        }
        if (digitSheet == null) {
            digitSheet = loadImage("/number1.png");
        }
        if (comboBarImage == null) {
            comboBarImage = loadImage("/hits.png");
        }
        if (hitsLabelImage == null) {
            hitsLabelImage = loadImage("/hits1.png");
        }
        isBusy = false;
        audioController = null;
        clearScript();
        scriptState = 5;
        nextVariableSlot = 0;
        variableCount = 0;
        variables = new Panel[4];
        effectLevel = 0;
        loadingImages = new Image[1];
        for (int index = 0; index < loadingImages.length; index++) {
            loadingImages[index] = loadImage("/load" + index + ".png");
        }
        showMessage("");
        dialogActive = false;
        messageLines = null;
        mainPack = new Archive("/m.pak");
        barImages = new Image[4];
        for (int index = 0; index < barImages.length; index++) {
            barImages[index] = loadImage("/hp" + index + ".png");
        }
        if (focusImage == null) {
            focusImage = loadImage("/focus.png");
        }
        loadSpriteData();
        mainPack.open();
        commonPack = new Archive("/co");
        cameraX = 0;
        cameraY = 0;
        if (hero == null) {
            hero = new Actor(0, 0);
            hero.facing = 1;
            actors[actorCount++] = hero;
            hero.reset();
            hero.state = 0;
        } else {
            actors[actorCount++] = hero;
        }
        loadScriptText(commonPack, "/var.s");
        for (int index = 0; index < lineCount; index++) {
            advanceScript();
        }
        if (level == 0) {
            loadScriptText(commonPack, "/start.s");
            dialogTexts[0] = "\u5f20\u98de\uff1a\u4e09\u59d3\u5bb6\u5974\u4f11\u8d70\uff01\u71d5\u4eba\u5f20\u98de\u5728\u6b64\uff01\u62ff\u547d\u6765\uff01";
            dialogTexts[1] = "\u5415\u5e03\uff1a\u6211\u4eec\u5404\u4e3a\u5176\u4e3b\uff0c\u4eca\u65e5\u543e\u613f\u4e0e\u4f60\u516c\u5e73\u4e00\u6218\u3002";
            dialogTexts[2] = "\u5f20\u98de\uff1a\u771f\u82f1\u96c4\uff0c\u770b\u77db\u2026\u2026";
        } else if (level == 1) {
            loadScriptText(commonPack, "/start1.s");
            dialogTexts[0] = "\u5173\u7fbd\uff1a\u4f24\u6211\u4e09\u5f1f\u8005\uff0c\u4f60\u662f\u7b2c\u4e00\u4e2a\uff0c\u6b66\u529f\u679c\u771f\u4e86\u5f97\uff01\u4e91\u957f\u4f69\u670d";
            dialogTexts[1] = "\u5415\u5e03\uff1a\u5f20\u98de\u731b\u5c06\u4e5f\uff01\u6211\u8d62\u5f97\u5e76\u4e0d\u8f7b\u677e\uff0c\u4eca\u65e5\u6218\u573a\u80fd\u4e0e\u4f17\u82f1\u96c4\u4ea4\u624b\uff0c\u5949\u5148\u8db3\u5df2";
            dialogTexts[2] = "\u5173\u7fbd\uff1a\u201c\u4eba\u4e2d\u5415\u5e03\uff0c\u9a6c\u4e2d\u8d64\u5154\u201d\u679c\u7136\u540d\u4e0d\u987b\u4f20\u3002\u8bf7\u2026\u2026";
        } else if (level == 2) {
            loadScriptText(commonPack, "/start2.s");
            dialogTexts[0] = "\u5218\u5907\uff1a\u6211\u5144\u5f1f\u4e09\u4eba\uff0c\u4ee5\u5c11\u6709\u8d25\u7ee9\uff0c\u4eca\u65e5\u4e0e\u5949\u5148\u4e00\u6218\uff0c\u4e0d\u6c42\u6709\u653b\uff0c\u4f46\u6c42\u65e0\u8fc7\u3002";
            dialogTexts[1] = "\u5415\u5e03\uff1a\u60a8\u5144\u5f1f\u4e09\u4eba\u4e5f\u662f\u5f53\u4e16\u82f1\u96c4\uff0c\u867d\u5404\u4e3a\u5176\u4e3b\uff0c\u5982\u4e0d\u5728\u4e71\u4e16\u6211\u4eec\u53ef\u80fd\u4ee5\u6210\u4e3a\u597d\u670b\u53cb\uff0c\u53ef\u60dc\u6211\u4eec\u73b0\u5728\u90fd\u8eab\u4e0d\u7531\u5df1\u554a\uff01";
            dialogTexts[2] = "\u5218\u5907\uff1a\u4eba\u751f\u5728\u4e16\uff0c\u5f97\u4e00\u77e5\u5df1\u8db3\u77e3\u3002\u5949\u5148\u8bf7\u2026\u2026";
        }
        // chapter is 1-based: level 0 becomes chapter 1.
        chapter = (byte) (level + 1);
        playTrack(0);
        started = false;
    }

    /**
     * Drops all actors and frame sets and empties the image cache. actorCount returns to 0, so the
     * next actor added lands at index 0.
     */
    public static void clearActors() {
        for (int index = 0; index < actorCount; index++) {
            actors[index] = null;
        }
        if (cpu0Sheet != null) {
            cpu0Sheet = null;
        }
        if (cpu1Sheet != null) {
            cpu1Sheet = null;
        }
        if (heroFrames != null) {
            heroFrames = null;
        }
        if (enemyFrames != null) {
            enemyFrames = null;
        }
        if (bossFrames != null) {
            bossFrames = null;
        }
        if (effectFrames != null) {
            effectFrames = null;
        }
        if (bulletFrames != null) {
            bulletFrames = null;
        }
        if (itemFrames != null) {
            itemFrames = null;
        }
        if (sceneFrames != null) {
            sceneFrames = null;
        }
        actorCount = 0;
        // The cache arrays are dropped before System.gc() so their images can be reclaimed, then
        // re-created empty at maxCacheCount slots.
        cacheNames = null;
        cacheImages = null;
        System.gc();
        cacheNames = new String[maxCacheCount];
        cacheImages = new Image[maxCacheCount];
        cacheCount = 0;
    }

    // returns a cached image, loading it from the archive (or the jar) on first use
    public static Image loadCachedImage(Archive archive, String name) {
        int found = -1;
        for (int index = 0; index < cacheCount; index++) {
            if (name.compareTo(cacheNames[index]) == 0) {
                found = index;
                break;
            }
        }
        if (found == -1) {
            int freeSlot = -1;
            for (int index = 0; index < cacheCount; index++) {
                // A slot whose name is the empty string is reused. If several match, the last one
                // wins.
                if (cacheNames[index] == "") {
                    freeSlot = index;
                }
            }
            int slot = cacheCount;
            if (freeSlot != -1) {
                slot = freeSlot;
            }
            cacheNames[slot] = name;
            // The archive is used only when it is non-null and contains the name. Otherwise the
            // image loads by path.
            if (archive != null && archive.indexOf(name) >= 0) {
                cacheImages[slot] = archive.loadImage(name);
            } else {
                cacheImages[slot] = loadImage(name);
            }
            if (freeSlot == -1) {
                cacheCount++;
                return cacheImages[cacheCount - 1];
            }
            return cacheImages[slot];
        }
        return cacheImages[found];
    }

    public void freeMemory() {
        System.gc();
    }

    public void openPack(String packName) {
        clearActors();
        clearMap();
        mainPack = new Archive(packName);
    }

    /**
     * Clears actors, map and cache, then puts the player back at actors[0] before reading the map.
     */
    public boolean loadMap(String mapFile, String tileSheetPath) {
        cameraX = 0;
        cameraY = 0;
        fullRedrawPending = true;
        clearActors();
        clearMap();
        System.gc();
        actorSerial = 0;
        targetId = 0;
        if (hero == null) {
            hero = new Actor(0, 0);
            hero.facing = 1;
            actors[actorCount++] = hero;
            hero.reset();
            hero.state = 0;
        } else {
            actors[actorCount++] = hero;
        }
        readPos = 0;
        loadTileSheet(tileSheetPath);
        byte[] data = mainPack.getBytes(mapFile);
        // The header is 4 signed bytes: columns, rows, tile width and tile height, so each must be
        // at most 127.
        mapCols = data[readPos++];
        mapRows = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight = data[readPos++];
        lowerTiles = new byte[mapCols][mapRows];
        upperTiles = new byte[mapCols][mapRows];
        // Cells are stored row by row, with a low byte then a high byte each, but indexed
        // [col][row]. A 20x15 map takes 600 bytes after the header.
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                lowerTiles[col][row] = data[readPos++];
                upperTiles[col][row] = data[readPos++];
            }
        }
        byte eventCount = data[readPos++];
        eventScripts = new String[eventCount];
        eventCells = new int[eventCount];
        for (int index = 0; index < eventCount; index++) {
            // Each event is a 16-bit big-endian position, a length byte, and the name bytes in the
            // platform default encoding. The high byte is signed, so positions from 0x8000 up read
            // as negative.
            int position = data[readPos++] << 8 | data[readPos++] & 0xff;
            byte nameLength = data[readPos++];
            eventCells[index] = position;
            eventScripts[index] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }
        this.mapName = tileSheetPath;
        // Adds one column or row to cover a partly visible tile. For example, 176 / 16 = 11 gives
        // 12. When the screen is smaller than one tile the count stays 0.
        if (viewWidth / tileWidth == 0) {
            viewCols = viewWidth / tileWidth;
        } else {
            viewCols = viewWidth / tileWidth + 1;
        }
        if (viewHeight / tileHeight == 0) {
            viewRows = viewHeight / tileHeight;
        } else {
            viewRows = viewHeight / tileHeight + 1;
        }
        if (mapBuffer == null) {
            // + binds tighter than <<, so each side is (count + 1) * 16. For example, 12 columns
            // give 208 px. Both buffers are created only on the first load and reused for every
            // later map.
            mapBuffer = Image.createImage(viewCols + 1 << 4, viewRows + 1 << 4);
        }
        if (rowBuffer == null) {
            rowBuffer = Image.createImage(viewCols + 1 << 4, tileHeight);
        }
        mapGraphics = mapBuffer.getGraphics();
        rowGraphics = rowBuffer.getGraphics();
        // Tiles per sheet: for example, a 128x64 sheet of 16x16 tiles gives 8 * 4 = 32.
        tileCount = tileSheet.getWidth() / tileWidth * (tileSheet.getHeight() / tileHeight);
        return true;
    }


    public void clearMap() {
        // Only the first effectCount slots are cleared, while every bullet slot is cleared. The
        // counters are reset only after the slots are emptied.
        for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
            effects[effectIndex] = null;
        }
        // 清空子弹数组
        for (int bulletIndex = 0; bulletIndex < bullets.length; bulletIndex++) {
            bullets[bulletIndex] = null;
        }
        // 重置子弹计数
        bulletCount = 0;
        // 重置子弹序列号
        bulletSerial = 0;
        // 重置特效计数
        effectCount = 0;
        // 释放 tileSheet，并提示垃圾回收
        tileSheet = null;
        System.gc();
    }

    public void loadTileSheet(final String path) {
        this.tileSheet = loadImage(path);
    }

    /**
     * Folds the number pad onto the soft and arrow codes: '2' to -1, '8' to -2, '4' to -3, '6' to
     * -4, and '5' and -6 to -5. A code not listed here also returns -1, the same value as up.
     */
    public static int foldNumberPadKey(final int keyCode) {
        int mappedKey = -1;
        switch (keyCode) {
            case -2: {
                mappedKey = -2;
                break;
            }
            case -6:
            case -5: {
                mappedKey = -5;
                break;
            }
            case -1: {
                mappedKey = -1;
                break;
            }
            case -3: {
                mappedKey = -3;
                break;
            }
            case -4: {
                mappedKey = -4;
                break;
            }
            case -7: {
                mappedKey = -7;
                break;
            }
            case KEY_NUM2: {
                mappedKey = -1;
                break;
            }
            case KEY_NUM6: {
                mappedKey = -4;
                break;
            }
            case KEY_NUM4: {
                mappedKey = -3;
                break;
            }
            case KEY_NUM8: {
                mappedKey = -2;
                break;
            }
            case KEY_NUM5: {
                mappedKey = -5;
                break;
            }
        }
        return mappedKey;
    }

    /**
     * Only records the key. processInput does the work, so nothing happens while input is blocked,
     * the game is over or showDialog is set.
     */
    public void keyPressed(final int keyCode) {
        if (!this.stageLoading && !screenFlash && !showDialog) {
            // Marks a press as pending. processInput clears this after handling it, and
            // keyReleased clears it too.
            keyPending = true;
            // 转换按键编码
            lastKey = mapKeyCode(keyCode);
            actionCount = 0;
            // In state 5 any key goes straight back to the menu, without waiting for processInput.
            if (gameState == 5) {
                loadMenu();
            }
        }
    }

    /**
     * Handles at most one pending press per call. Some branches test lastKey directly and others
     * test its foldNumberPadKey form, so the number-pad aliases work only where the mapped form or both
     * codes are checked.
     */
    public void processInput() {
        // 如果没有被锁定，则直接返回
        if (!keyPending) {
            return;
        }
        // 根据游戏状态处理按键事件
        switch (gameState) {
            case 112: {
                if (foldNumberPadKey(lastKey) == -5) {
                    // 确认成功则继续游戏
                    if (sendSms("Enter", "ZJABI,30,10087,4")) {
                        hero.health = hero.maxHealth;
                        Actor actor;
                        hero.frameIndex = 0;
                        actor = hero;
                        actor.animId = 0;
                        gameState = 6;
                        break;
                    }
                    shiftRank();
                    releaseAll(true);
                    if (editing) {
                        portraitImages = new Image[1];
                        gameState = 40;
                        break;
                    }
                    loadMenu();
                    break;
                } else if (lastKey == -7) {
                    // 取消键
                    shiftRank();
                    releaseAll(true);
                    if (editing) {
                        portraitImages = new Image[1];
                        gameState = 40;
                        break;
                    }
                    loadMenu();
                    break;
                }
                break;
            }
            case 111: {
                // 确认键
                if (foldNumberPadKey(lastKey) == -5) {
                    if (sendSms("Enter", "ZJABI,30,10087,4")) {
                        // mode is a byte, so it wraps from 127 to -128.
                        ++mode;
                        try {
                            // Deleting first means the store is recreated below with exactly one
                            // record, holding the current mode. A failed delete, for example when
                            // no store exists yet, is ignored.
                            RecordStore.deleteRecordStore("payLB2");
                        } catch (final RecordStoreException ignored) {
                        }
                        try {
                            final RecordStore recordStore = RecordStore.openRecordStore("payLB2", true);
                            final byte[] array = {mode};
                            recordStore.addRecord(array, 0, array.length);
                            recordStore.closeRecordStore();
                        } catch (final RecordStoreException ignored) {
                        }
                        gameState = 6;
                        break;
                    }
                    clearActors();
                    clearMap();
                    loadMenu();
                    redImage = null;
                    break;
                } else if (lastKey == -7) {
                    clearActors();
                    clearMap();
                    loadMenu();
                    redImage = null;
                    break;
                } else if (lastKey == -2 || lastKey == 56) {
                    downPressed = true;
                    break;
                } else if (lastKey == -1 || lastKey == 50) {
                    upPressed = true;
                    break;
                }
                break;
            }
            case 8: {
                if (foldNumberPadKey(lastKey) == -5) {
                    // Dialog paging: each confirm consumes one row until one is left. After that
                    // it moves on to the next text, wrapped at viewWidth - 35. Past the last text
                    // the index resets to 0 and play resumes.
                    if (messageRows > 1) {
                        --messageRows;
                        break;
                    }
                    messageRows = 1;
                    ++this.dialogPage;
                    this.portraitBlinkTick = 0;
                    if (this.dialogPage < GameCanvas.dialogTexts.length) {
                        GameCanvas.messageLines = wrapText(GameCanvas.dialogTexts[this.dialogPage], viewWidth - 35);
                        GameCanvas.messageRows = GameCanvas.messageLines.length;
                        break;
                    }
                    this.dialogPage = 0;
                    gameState = 6;
                    break;
                } else if (lastKey == -7) {
                    gameState = 6;
                    break;
                }
                break;
            }
            case 11: {
                switch (foldNumberPadKey(lastKey)) {
                    case -2: {
                        // Selection index for a menu of four entries, 0 to 3, wrapping at both
                        // ends. Each move resets menuTick to 0.
                        if (++this.menuIndex > 3) {
                            this.menuIndex = 0;
                        }
                        menuTick = 0;
                        break;
                    }
                    case -1: {
                        if (--this.menuIndex < 0) {
                            this.menuIndex = 3;
                        }
                        menuTick = 0;
                        break;
                    }
                    case -5: {
                        switch (this.menuIndex) {
                            case 0: {
                                this.menuIndex = 0;
                                gameState = 6;
                                break;
                            }
                            case 1: {
                                // Toggles soundSetting between 0 and 1. A value of 0 stops the
                                // players and 1 starts track 0.
                                soundSetting = 1 - soundSetting;
                                if (soundSetting == 0) {
                                    stopPlayers();
                                    break;
                                }
                                if (soundSetting == 1) {
                                    playTrack(0);
                                }
                                break;
                            }
                            case 2: {
                                messageLines = wrapText(storyTexts[0], viewWidth - 10);
                                textY = 45;
                                gameState = 104;
                                break;
                            }
                            case 3: {
                                releaseAll(true);
                                initMenuItemX();
                                loadMenu();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case -7: {
                        this.menuIndex = 0;
                        gameState = 6;
                        break;
                    }
                }
                break;
            }
            case 109: {
                if (foldNumberPadKey(lastKey) == -7) {
                    lastScore = hero.score;
                    shiftRank();
                    if (editing) {
                        portraitImages = new Image[1];
                        gameState = 40;
                        break;
                    }
                    redImage = null;
                    loadMenu();
                    break;
                } else if (lastKey == -2 || lastKey == KEY_NUM8) {
                    downPressed = true;
                    break;
                }
                break;
            }
            case 6: {
                switch (lastKey) {
                    case -1: {
                        upPressed = true;
                        break;
                    }
                    case -4:
                    case KEY_NUM6: {
                        rightPressed = true;
                        break;
                    }
                    case -3:
                    case KEY_NUM4: {
                        leftPressed = true;
                        break;
                    }
                    case -2:
                    case KEY_NUM8: {
                        downPressed = true;
                        break;
                    }
                    case -5:
                    case KEY_NUM5: {
                        attackPressed = true;
                        break;
                    }
                    case -6: {
                        openPauseMenu();
                        break;
                    }
                    case KEY_NUM2: {
                        jumpPressed = true;
                        break;
                    }
                    case KEY_NUM3: {
                        jumpRightPressed = true;
                        break;
                    }
                    case KEY_NUM1: {
                        jumpLeftPressed = true;
                        break;
                    }
                    case KEY_STAR: {
                        itemPressed = true;
                        break;
                    }
                    case KEY_NUM0: {
                        skillPressed = true;
                        break;
                    }
                }
                break;
            }
            case 40: {
                if (foldNumberPadKey(lastKey) == -5) {
                    if (editing) {
                        // While editing, three confirms in a row store letterIndex into nameLetters rows 0, 1
                        // and 2 at editSlot. The flags track which rows are done, and the third
                        // confirm ends editing. A confirm after all three flags are set only
                        // resets letterIndex.
                        if (!firstLetterSet) {
                            firstLetterSet = true;
                            score = 1;
                            nameLetters[0][editSlot] = letterIndex;
                        } else if (!secondLetterSet) {
                            secondLetterSet = true;
                            score = 2;
                            nameLetters[1][editSlot] = letterIndex;
                        } else if (!thirdLetterSet) {
                            thirdLetterSet = true;
                            score = 0;
                            nameLetters[2][editSlot] = letterIndex;
                            editing = false;
                        }
                        letterIndex = 0;
                        break;
                    }
                    break;
                } else if (lastKey == -7) {
                    // Lazily reloads any menu assets that other paths freed before returning to
                    // the main menu. State 2 reads six menu images, not the four openPauseMenu
                    // builds.
                    if (!editing) {
                        if (menuImages == null) {
                            menuImages = new Image[6];
                            for (int imageIndex = 0; imageIndex < menuImages.length; ++imageIndex) {
                                menuImages[imageIndex] = loadImage("/menu" + imageIndex + ".png");
                            }
                        }
                        if (titleImage == null) {
                            titleImage = loadImage("/title.png");
                        }
                        if (focusImage == null) {
                            focusImage = loadImage("/focus.png");
                        }
                        if (backButtonImage == null) {
                            backButtonImage = loadImage("/fback.png");
                        }
                        if (arrowImage == null) {
                            arrowImage = loadImage("/arr.png");
                        }
                    }
                    gameState = 2;
                    break;
                } else if (foldNumberPadKey(lastKey) == -3) {
                    // letterIndex cycles through 0 to 25 and wraps at both ends, so 26 values in all.
                    if (editing) {
                        if (letterIndex == 0) {
                            letterIndex = 25;
                            break;
                        }
                        --letterIndex;
                        break;
                    }
                    break;
                } else {
                    if (foldNumberPadKey(lastKey) == -4 && editing) {
                        if (letterIndex == 25) {
                            letterIndex = 0;
                            break;
                        }
                        ++letterIndex;
                        break;
                    }
                    break;
                }
            }
            case 106: {
                if (foldNumberPadKey(lastKey) == -5) {
                    hero.itemKind = 0;
                    comboBonusTicks = 0;
                    peakCombo = 0;
                    hero.health = hero.maxHealth;
                    hero.energy = hero.maxEnergy;
                    if (!gameCompleted) {
                        hero.score += lastScore;
                        this.initGame(chapter);
                        break;
                    }
                    messageLines = wrapText(storyTexts[2], viewWidth - 10);
                    hero.score += lastScore;
                    this.textY = viewHeight;
                    gameState = 109;
                    break;
                }
                break;
            }
            case 105: {
                if (foldNumberPadKey(lastKey) == -5) {
                    if (messageRows > 1) {
                        --messageRows;
                        break;
                    }
                    messageRows = 1;
                    ++dialogPage;
                    portraitBlinkTick = 0;
                    if (dialogPage < battleTexts.length) {
                        messageLines = wrapText(battleTexts[dialogPage], viewWidth - 35);
                        messageRows = messageLines.length;
                        break;
                    }
                    dialogPage = 0;
                    storyImage = null;
                    this.initGame((byte) 0);
                    break;
                } else if (lastKey == -7) {
                    storyImage = null;
                    this.initGame((byte) 0);
                    break;
                }
                break;
            }
            case 44:
            case 3: {
                if (lastKey == -7) {
                    messageLines = null;
                    redImage = null;
                    System.gc();
                    gameState = 2;
                    break;
                } else if (lastKey == -2 || lastKey == KEY_NUM8) {
                    downPressed = true;
                    break;
                }
                break;
            }
            case 102: {
                if (foldNumberPadKey(lastKey) == -5) {
                    soundSetting = 1;
                    soundOnImage = null;
                    loadTitleImages();
                    break;
                } else if (lastKey == -7) {
                    soundSetting = 0;
                    soundOnImage = null;
                    loadTitleImages();
                    break;
                }
                break;
            }
            case 103: {
                if (foldNumberPadKey(lastKey) == -5) {
                    soundSetting = 1 - soundSetting;
                    break;
                } else if (foldNumberPadKey(lastKey) == -7) {
                    gameState = 2;
                    break;
                }
                break;
            }
            case 104: {
                if (lastKey == -7) {
                    gameState = 11;
                    break;
                }
                if (lastKey == -2 || lastKey == KEY_NUM8) {
                    downPressed = true;
                    break;
                }
                break;
            }
            case 2: {
                switch (foldNumberPadKey(this.lastKey)) {
                    case -2: {
                        // In the main menu a move counts only once menuTick has passed 7, and each
                        // accepted move resets it to 0. The selection runs from 0 to 5 without
                        // wrapping. lastMenuIndex keeps the entry that was selected before the
                        // move.
                        if (this.menuTick > 7) {
                            if (this.menuIndex < 5) {
                                this.lastMenuIndex = this.menuIndex;
                                ++this.menuIndex;
                            }
                            // menuScroll is 1 at entry 4 and 2 at entry 5, and it returns to 0 once
                            // the selection moves back below 4.
                            if (this.menuIndex == 4) {
                                this.menuScroll = 1;
                            }
                            if (this.menuIndex == 5) {
                                this.menuScroll = 2;
                            }
                            // menuCursorRow follows the selection within 0 to 3 while menuScroll is 0,
                            // and stays at 3 otherwise. Example: moving up from 4 to 3 leaves
                            // menuCursorRow at 3, because menuScroll is still 1 when it is tested.
                            if (this.menuScroll == 0) {
                                if (this.menuCursorRow < 3) {
                                    ++this.menuCursorRow;
                                }
                            } else {
                                this.menuCursorRow = 3;
                            }
                            playTrack(1);
                            this.menuTick = 0;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (this.menuTick <= 7) {
                            break;
                        }
                        if (this.menuIndex > 0) {
                            this.lastMenuIndex = this.menuIndex;
                            --this.menuIndex;
                        }
                        if (this.menuScroll == 0) {
                            if (this.menuCursorRow > 0) {
                                --this.menuCursorRow;
                            }
                        } else {
                            this.menuCursorRow = 3;
                        }
                        if (this.menuIndex == 4) {
                            this.menuScroll = 1;
                        } else if (this.menuIndex < 4) {
                            this.menuScroll = 0;
                        }
                        playTrack(1);
                        this.menuTick = 0;
                        break;
                    }
                    case -5: {
                        switch (this.menuIndex) {
                            case 0: {
                                // The menu images are dropped and collection is requested before
                                // the three frame images load, so both sets need not be held at
                                // once.
                                GameCanvas.menuImages = null;
                                GameCanvas.titleImage = null;
                                System.gc();
                                (this.portraitImages = new Image[3])[0] = loadImage("/h_6.png");
                                this.portraitImages[1] = loadImage("/h_7.png");
                                this.portraitImages[2] = loadImage("/h_0.png");
                                this.dialogPage = 0;
                                this.portraitBlinkTick = 0;
                                GameCanvas.messageLines = wrapText(GameCanvas.battleTexts[0], GameCanvas.viewWidth - 35);
                                GameCanvas.messageRows = GameCanvas.messageLines.length;
                                gameState = 105;
                                break;
                            }
                            case 1: {
                                titleImage = null;
                                if (redImage == null) {
                                    redImage = loadImage("/red.png");
                                }
                                messageLines = wrapText(storyTexts[0] + storyTexts[1], viewWidth - 10);
                                textY = 45;
                                gameState = 3;
                                gameMode = 3;
                                break;
                            }
                            case 2: {
                                titleImage = null;
                                if (redImage == null) {
                                    redImage = loadImage("/red.png");
                                }
                                gameState = 103;
                                break;
                            }
                            case 3: {
                                titleImage = null;
                                if (redImage == null) {
                                    redImage = loadImage("/red.png");
                                }
                                this.portraitImages = new Image[1];
                                gameState = 40;
                                break;
                            }
                            case 4: {
                                // Failure to open the request is ignored and the menu stays as it
                                // is.
                                try {
                                    ARPGMIDlet.instance.platformRequest("http://wap.games.example/gameIndex.asp");
                                } catch (final ConnectionNotFoundException ignored) {
                                }
                                break;
                            }
                            case 5: {
                                // Scores are saved before resources are released and the players
                                // stopped, and the midlet quits only after that.
                                saveHighScores();
                                isWaiting = true;
                                releaseAll(true);
                                stopPlayers();
                                ARPGMIDlet.quit();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Consumes the press so the next processInput call does nothing until a new key arrives.
        keyPending = false;
    }

    /**
     * Draws text one glyph at a time from a horizontal strip in image. Glyph n sits at n * digitWidth
     * in the strip: 0 to 9 are the digits, 10 is '/' and 11 is '%'. The clip is left on the last
     * cell when this returns, so callers must reset it before drawing anything else.
     */
    public void drawDigits(final Graphics graphics, final String text, final Image image, final int x, final int y, final int digitWidth) {
        int height = image.getHeight();
        int textLength = text.length();
        for (int i = 0; i < textLength; ++i) {
            int glyphIndex;
            if (text.charAt(i) == '/') {
                glyphIndex = 10;
            } else if (text.charAt(i) == '%') {
                glyphIndex = 11;
            } else {
                // Any other character gives an index outside 0 to 11 (a space gives -16), so the
                // clipped cell shows some other part of the strip or nothing.
                glyphIndex = text.charAt(i) - '0';
            }
            graphics.setClip(x + i * digitWidth, y, digitWidth, height);
            // Shifts the strip left so glyph glyphIndex lands in the clipped cell. Example: i = 2,
            // digit '7', width 8 gives a clip at x + 16 and the strip drawn at x - 40, so the
            // glyph at strip offset 56 appears at x + 16.
            graphics.drawImage(image, x + (i - glyphIndex) * digitWidth, y, 0);
        }
    }

    /**
     * Builds the four images for the state-11 menu, matching its four entries, and opens it with
     * the first entry selected.
     */
    public void openPauseMenu() {
        GameCanvas.menuImages = new Image[4];
        GameCanvas.menuImages[0] = this.loadImage("/menu6.png");
        GameCanvas.menuImages[1] = this.loadImage("/menu2.png");
        GameCanvas.menuImages[2] = this.loadImage("/menu1.png");
        GameCanvas.menuImages[3] = this.loadImage("/menu7.png");
        this.menuIndex = 0;
        GameCanvas.gameState = 11;
        menuTick = 0;
        GameCanvas.frameTimer = 0;
    }

    /**
     * Held flags are cleared on release. jumpPressed, jumpLeftPressed, jumpRightPressed and skillPressed are not cleared
     * here; handlePendingActions clears them as one-shot actions.
     */
    protected void keyReleased(final int keyCode) {
        this.keyPending = false;
        attackPressed = false;
        this.isAttacking = false;
        this.showDialog = false;
        this.itemPressed = false;
        this.rightPressed = false;
        this.leftPressed = false;
        this.downPressed = false;
        this.upPressed = false;
        // Two-step release sequence. tapStep only ever indexes 0 or 1 of these arrays, and each
        // step accepts either of two codes. The counter is shared, so a step matched by one pair
        // and the next by the other still completes. The pair that completes it decides whether
        // doubleTapRight or doubleTapLeft is set, and any other key restarts the sequence.
        if (this.rightTapKeys[this.tapStep] == keyCode || this.rightTapArrowKeys[this.tapStep] == keyCode) {
            ++this.tapStep;
            if (this.tapStep > 1) {
                this.doubleTapRight = true;
                this.tapStep = 0;
            }
        } else if (this.leftTapKeys[this.tapStep] == keyCode || this.leftTapArrowKeys[this.tapStep] == keyCode) {
            ++this.tapStep;
            if (this.tapStep > 1) {
                this.doubleTapLeft = true;
                this.tapStep = 0;
            }
        } else {
            this.tapStep = 0;
        }
        this.tapTimer = 0;
    }

    /**
     * Runs at most one action per call, in this order of priority. Held actions (menu, right,
     * left, ok) keep their flag while the hero stays in a walking animation. Other flags are
     * cleared as soon as they are handled.
     */
    public void handlePendingActions() {
        if (this.upPressed) {
            if (hero.animId == 2) {
                this.tapCell(1);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            }
            hero.actionState = 1;
            if (hero.animId != 2) {
                this.upPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    // Animations 13 and 14 are never marked finished from here.
                    hero.animationFinished = true;
                }
            }
        } else if (this.rightPressed) {
            if (hero.facing < 0 && (hero.animId == 0 || hero.animId == 2)) {
                hero.flip(1);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            } else if (hero.animId == 2 || hero.animId == 3) {
                this.tapCell(4);
            }
            // doubleTapRight comes from the release sequence in keyReleased and is consumed on the next
            // right-move tick.
            if (this.doubleTapRight) {
                this.doubleTapRight = false;
                hero.setAnimation(3);
            } else if (hero.animId == 3 && hero.facing > 0) {
                this.tapCell(4);
            }
            hero.actionState = 4;
            if (hero.animId != 2 && hero.animId != 3) {
                this.rightPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            } else if (hero.animId == 3 && hero.facing < 0) {
                this.rightPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            }
        } else if (this.leftPressed) {
            if (hero.facing > 0 && (hero.animId == 0 || hero.animId == 2)) {
                hero.flip(-1);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            } else if (hero.animId == 2 || hero.animId == 3) {
                this.tapCell(3);
            }
            // doubleTapLeft plays the same part for left moves that doubleTapRight plays for right moves.
            if (this.doubleTapLeft) {
                this.doubleTapLeft = false;
                hero.setAnimation(3);
            } else if (hero.animId == 3 && hero.facing < 0) {
                this.tapCell(3);
            }
            hero.actionState = 3;
            if (hero.animId != 2 && hero.animId != 3) {
                this.leftPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            } else if (hero.animId == 3 && hero.facing > 0) {
                this.leftPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            }
        } else if (this.downPressed) {
            if (hero.animId == 2) {
                this.tapCell(2);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            }
            if (hero.animId != 2) {
                this.downPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            }
            hero.actionState = 2;
        } else if (this.jumpPressed) {
            this.jumpPressed = false;
            if (hero.animId == 0) {
                hero.setAnimation(4);
            }
        } else if (this.jumpLeftPressed) {
            this.jumpLeftPressed = false;
            if (hero.facing > 0) {
                hero.flip(-1);
            }
            if (hero.animId == 0) {
                hero.setAnimation(5);
            }
        } else if (this.jumpRightPressed) {
            this.jumpRightPressed = false;
            if (hero.facing < 0) {
                hero.flip(1);
            }
            if (hero.animId == 0) {
                hero.setAnimation(5);
            }
        } else if (attackPressed) {
            if (hero.animId == 6) {
                hero.setAnimation(7);
            } else if (hero.animId == 0) {
                hero.setAnimation(8);
            }
            attackPressed = false;
        } else if (this.itemPressed) {
            // itemPressed stays set while the key is held. Each time the hero is back in animation 0
            // it can start animation 1 again and spend another itemCount charge, and nothing
            // spawns at 0.
            if (hero.animId == 0) {
                hero.setAnimation(1);
                if (hero.itemCount > 0) {
                    spawnItem(hero.itemKind, hero);
                    --hero.itemCount;
                }
            }
        } else if (this.skillPressed) {
            if (hero.animId == 0 && hero.energy >= hero.maxEnergy) {
                hero.setAnimation(16);
            }
            this.skillPressed = false;
        } else if (hero.animationFinished) {
            // comboCount above 7 ends the game, unless the hero is already in animation 10, and
            // resets the count. Between 3 and 7 it only turns animation 8 into 9.
            if (GameCanvas.comboCount > 7 && hero.animId != 10) {
                GameCanvas.screenFlash = true;
                hero.setAnimation(10);
                GameCanvas.comboCount = 0;
            } else if (GameCanvas.comboCount > 2 && hero.animId == 8) {
                hero.setAnimation(9);
            } else if (hero.animId == 3) {
                hero.setAnimation(11);
            } else if (hero.animId == 16) {
                GameCanvas.screenFlash = true;
                spawnItem(3, hero);
                hero.setAnimation(17);
            } else {
                hero.setAnimation(0);
                hero.stunned = false;
            }
            // Facing 1 maps to actionState 4 (right) and any other facing to 3 (left), matching
            // the values the right and left branches set.
            hero.actionState = ((hero.facing == 1) ? (byte) 4 : (byte) 3);
            hero.animationFinished = false;
        }
    }


    // Moves the hero (and scrolls the view) while a moving animation plays.
    private void doPlayerAction() {
        // Animation 5 moves the hero only on frames 3 to 8. Facing 1 gives direction 3, any other
        // facing 4.
        if (hero.animId == 5 && hero.frameIndex > 2 && hero.frameIndex < 9 && !hero.animationFinished) {
        	// When isInView accepts the direction, scrolling is tried first. If scrollView
        	// succeeds, the step goes through applyStep; otherwise the hero moves 2 within the
        	// view bounds.
        	if(isInView(hero.facing == 1 ? 3 : 4)) {
        		if(scrollView(hero.facing == 1 ? 3 : 4,2)) {
        			hero.applyStep(hero.facing == 1 ? 3 : 4);
        		}else {
        			hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
        		}
        	}else {
        		hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
        	}
        } else if (hero.animId == 14 && hero.frameIndex > 6) {
            frameTimer = 0;
            lastScore = hero.score;
            gameState = 13;
            return;
        } else if (hero.animId == 10 && (hero.frameIndex > 7 && hero.frameIndex < 18
                || hero.frameIndex > 20) && !hero.animationFinished) {
            // actionState is set before canMove, so the direction is recorded even when the step
            // is refused.
            hero.actionState = hero.facing == 1 ? (byte) 3 : 4;
        	if(canMove(hero)) {
        		if(isInView(hero.facing == 1 ? 3 : 4)) {
        			if(scrollView(hero.facing == 1 ? 3 : 4,2)) {
            			hero.applyStep(hero.facing == 1 ? 3 : 4);
            		}else {
            			hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
            		}
            	}else {
            		hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
            	}
        	}
            System.out.println(hero.frameIndex);
        } else if ((hero.animId == 14 || hero.animId == 13)
                && (hero.frameIndex > 0 && hero.frameIndex < 6) && !hero.animationFinished) {
        	if(canMove(hero)) {
        		if(isInView(hero.facing==-1 ? 3 : 4)) {
    				if(scrollView(hero.facing==-1 ? 3 : 4,2)) {
    	    			hero.applyStep(hero.facing==-1 ? 3 : 4);
    	    		}else {
    	    			hero.move(hero.facing==-1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
    	    		}
    	    	}else {
    	    		hero.move(hero.facing==-1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
    	    	}
        	}
        } else if (hero.animId == 16) {
            if (hero.frameIndex == 4) {
            }
        } else if (hero.animId == 20) {
            tapCell(4);
        }
    }

    // Advances a visible, active actor according to its type and current animation.
	public void updateSprite(Actor actor) {
		// Hidden or inactive actors are skipped entirely. Only indices 1, 2, 3, 7, 8 and 9 have
		// behaviour; any other index does nothing.
		if (actor.hidden || !actor.active) {
			return;
		}
		switch (actor.index) {
			case 1:
			case 3:
                 // This runs before the finished test, so the switch from 9 to 10 happens whether
                 // or not animation 9 has completed.
                 if (actor.animId == 9 && hero.animId == 7) {
                     actor.setAnimation(10);
                 }
	             if (actor.animationFinished) {
	                 // A completed animation 8 removes the actor: it becomes hidden and no longer
	                 // engaged. variables[2].value then picks how the battle continues, so actors[1]
	                 // to actors[6] and variables[2] must be non-null whenever this runs.
	                 if (actor.animId == 8) {
	                     actor.hidden = true;
	                     actor.engaged = false;
	                     if (variables[2].value == 0) {
	                         // The battle ends only when actors 1 to 6 are all hidden. The return
	                         // skips spawnItem and the actionState reset below, so the actor that
	                         // ended the battle spawns no item.
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	                             gameState = 4;
	                             return;
	                         } else if (actor.id == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.id == 4) {
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (variables[2].value == 1) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.id == 2) {
	                             // In panel state 1 the mapping differs: id 2 wakes only actor
	                             // 4, while id 4 wakes 3, 5 and 6.
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.id == 4) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (variables[2].value == 2) {
	                         // Panel state 2 has no battle-end check. Actors are woken only while
	                         // gameState is not 30, and id 2 and 3 each wake a single actor.
	                         if (gameState != 30) {
	                             if (actor.id == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                             } else if (actor.id == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             }
	                         }
	                     } else if (variables[2].value == 7) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.id == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.id == 4) {
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (variables[2].value == 9) {
	                         // Like state 2, state 9 never ends the battle here and does nothing
	                         // once gameState is 30. Each id from 1 to 4 wakes its own set.
	                         if (gameState != 30) {
	                             if (actor.id == 1) {
	                                 if (!actors[2].active) {
	                                     actors[2].active = true;
	                                 }
	                             } else if (actor.id == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.id == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.id == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     }
	                     // A negative dropType means nothing is spawned. Otherwise spawnItem runs
	                     // after the next actors were activated.
	                     if (actor.dropType >= 0) {
		                    spawnItem(actor.dropType, actor);
	                     }
	                 } else if (actor.animId == 7) {
	                     actor.setAnimation(3);
	                 } else if (actor.animId == 9) {
	                     
	                 } else {
	                     actor.setAnimation(0);
	                     actor.stunned = false;
	                 }
	                 // After any finished animation, the move direction is reset from facing (1
	                 // gives 4, otherwise 3). The finished flag is cleared so the next completion
	                 // is detected.
	                 actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
	                 actor.animationFinished = false;
	             } else {
	                 if (actor.animId == 4 && actor.frameIndex > 0 && !actor.animationFinished) {
	                     // Walking keeps the actor at least two widths from the left edge and its
	                     // right edge inside the map. With width 24 on a 20-column, 16-wide map
	                     // (320), posX may range from 48 to 295. Actors step 3 per update, the
	                     // hero 2.
	                     if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
	                         if (canMove(actor)) {
	                             actor.move(actor.actionState, 0, 0, viewWidth, viewHeight, 3);
	                         }
	                     }
	                 } else if ((actor.animId == 7 || actor.animId == 8) && actor.frameIndex > 0
	                         && actor.frameIndex < 5 && !actor.animationFinished) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
	                         if (canMove(actor)) {
	                             advance(actor);
	                         }
	                     }
	                 } else if (actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5
	                         && !actor.animationFinished)) {
	                     actor.actionState = 2;
	                     // Vertical moves need a non-negative position, the horizontal centre
	                     // inside the map and the bottom edge inside the map. With width 24 and a
	                     // map width of 320, posX may go up to 307.
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (hero.animId == 10 && hero.frameIndex > 5 && jumpAttackHit && actor.stunned) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 }
             	 }
                 break;
			case 2:
				if (actor.animId == 9 && hero.animId == 7) {
	                actor.setAnimation(10);
            	}
	             if (actor.animationFinished) {
	                 if (actor.animId == 8) {
	                     actor.hidden = true;
	                     actor.engaged = false;
	                     // State 3 ends the battle like states 0, 1 and 7. Unlike them, it wakes
	                     // further actors only while gameState is not 30.
	                     if (variables[2].value == 3) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (gameState != 30) {
	                             if (actor.id == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.id == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     } else if (variables[2].value == 4) {
	                         // Panel states 4 and 8 look only at actors 1 to 4, so whether 5 and 6
	                         // are hidden does not matter here.
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.id == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         }
	                     } else if (variables[2].value == 5) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (gameState != 30) {
	                             if (actor.id == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.id == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     } else if (variables[2].value == 6) {
	                         // id 2, 3 and 4 wake actors 3, 4 and 5 respectively, and only
	                         // while gameState is not 30.
	                         if (gameState != 30) {
	                             if (actor.id == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                             } else if (actor.id == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.id == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                             }
	                         }
	                     } else if (variables[2].value == 8) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden) {
	                             hero.setAnimation(0);
	                             frameTimer = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.id == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         }
	                     }
	                     if (actor.dropType >= 0) {
		                    spawnItem(actor.dropType, actor);
	                     }
	                 } else if (actor.animId == 7) {
	                     actor.setAnimation(3);
	                 } else if (actor.animId == 9) {
	                     
	                 } else {
	                     actor.setAnimation(0);
	                     actor.stunned = false;
	                 }
	                 // An actor leaving animation 10 is shifted 72 against its facing, once: with
	                 // facing 1 and posX 100 it lands at 28. The posX >= 72 test keeps the result
	                 // non-negative for facing 1. prevAnimId is cleared whether or not the shift
	                 // happened, so it never repeats.
	                 if (actor.prevAnimId == 10) {
	                     if ((actor.posX >= 72 && actor.posY >= 0)
	                             && (actor.posX + (actor.width >> 1) - 72) < mapCols * tileWidth) {
	                         actor.posX -= 72 * actor.facing;
	                     }
	                     actor.prevAnimId = 0;
	                 }
	                 actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
	                 actor.animationFinished = false;
	             } else {
	                 if (actor.animId == 4 && actor.frameIndex > 0 && !actor.animationFinished) {
	                 } else if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
	                     actor.actionState = 2;
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (hero.animId == 10 && hero.frameIndex > 5 && hero.frameIndex < 15 && jumpAttackHit && actor.stunned) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 }
             	}
                break;
			case 7:
                if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.engaged = false;
                    } else if (actor.animId == 7) {
                        // For indices 7 and 8, a finished animation 7 moves on to 4 and wakes
                        // actor 2.
                        actor.setAnimation(4);
                        if (!actors[2].active) {
                            actors[2].active = true;
                        }
                    } else {
                        actor.setAnimation(0);
                        actor.stunned = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 7))) {
                        // Frame 4 of animation 11 opens dialog 0. dialogPage and portraitBlinkTick are
                        // reset, and the text is split for viewWidth minus 35 (205 for a 240-wide
                        // view). gameState 8 then takes over. Marking the animation finished sends
                        // the next update to the finished branch, which returns the actor to
                        // animation 0. The step below still runs this frame.
                        if (actor.frameIndex == 4) {
                            dialogPage = 0;
                            portraitBlinkTick = 0;
                            messageLines = wrapText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState = 8;
                            actor.animationFinished = true;
                        }
                        actor.actionState = 2;
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if (hero.animId == 10 && (hero.frameIndex > 5 && hero.frameIndex < 15) && jumpAttackHit && actor.stunned) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
                break;
			case 8:
                if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.engaged = false;
                    } else if (actor.animId == 7) {
                        actor.setAnimation(4);
						if (!actors[2].active) {
                            actors[2].active = true;
                        }
                    } else {
                        // A finished animation 2 keeps running; only stunned is cleared.
                        if (actor.animId != 2) {
                            actor.setAnimation(0);
                        }
                        actor.stunned = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 9 && (actor.frameIndex > 0 && actor.frameIndex < 7))) {
                        // For index 8 the dialog opens at frame 5 of animation 9 rather than frame
                        // 4 of animation 11.
                        if (actor.frameIndex == 5) {
                            dialogPage = 0;
                            portraitBlinkTick = 0;
                            messageLines = wrapText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState = 8;
                            actor.animationFinished = true;
                        }
                        actor.actionState = 2;
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if (hero.animId == 10 && jumpAttackHit && (hero.frameIndex > 5 && hero.frameIndex < 15) && actor.stunned) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
                break;
			case 9:
				if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.engaged = false;
                    } else if (actor.animId == 7) {
                        actor.setAnimation(3);
                    } else if (actor.animId == 9) {
                        
                    } else {
                        actor.setAnimation(0);
                        actor.stunned = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5))) {
                        actor.actionState = 2;
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                        // The step runs before the dialog check, so frame 4 still moves the actor
                        // before the animation is marked finished.
                        if (actor.frameIndex == 4) {
                            dialogPage = 0;
                            portraitBlinkTick = 0;
                            messageLines = wrapText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState= 8;
                            actor.animationFinished = true;
                        }
                    } else if (hero.animId == 10 && jumpAttackHit && (hero.frameIndex > 5 && hero.frameIndex < 15) && actor.stunned) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
				break;
			default :
				break;
		}
	}

    // Per-frame enemy AI: turns the actor towards the hero, then advances its state machine by enemy type.
    public void updateAi(Actor actor) {
        // Hidden or inactive actors get no AI, and neither do actors with health of 0 or less.
        // Such actors are not even turned toward the hero.
        if (actor.hidden || actor.health <= 0 || !actor.active) {
            return;
        }
        // The half-width offsets take their signs from the hero's and the actor's facing, so the
        // comparison uses the side each one faces. An actor is flipped only when it points away
        // from the hero: facing positive while lying past the hero, or facing negative while lying
        // short of it.
        if (hero.facing > 0) {
            if (actor.facing > 0 && actor.screenX + (actor.width >> 1) - hero.screenX - (hero.width >> 1) > 0) {
                actor.flip(-actor.facing);
            } else if (actor.facing < 0 && actor.screenX - (actor.width >> 1) - hero.screenX - (hero.width >> 1) < 0) {
                actor.flip(-actor.facing);
            }
        } else if (actor.facing > 0 && actor.screenX + (actor.width >> 1) - hero.screenX + (hero.width >> 1) > 0) {
            actor.flip(-actor.facing);
        } else if (actor.facing < 0 && actor.screenX - (actor.width >> 1) - hero.screenX + (hero.width >> 1) < 0) {
            actor.flip(-actor.facing);
        }
        int other;
        switch (actor.index) {
        case 1: {
            // Animations 6–10 freeze the AI entirely for types 1, 2 and 9. No facing change is
            // undone, but no state advances and no timer counts.
            if (actor.animId >= 6 && actor.animId <= 10) {
                return;
            }
            other = 1;
            // Slot 0 is never scanned, and another actor is told apart from this one only by
            // id. Any active, stunned, visible actor with a different id sets attacking.
            // Nothing here sets it back to false; only the branches below do, so it stays set
            // across frames until one of them clears it.
            while (other < actorCount) {
                if (actors[other].active && actors[other].id != actor.id && actors[other].stunned && !actors[other].hidden) {
                    actor.attacking = true;
                    break;
                }
                ++other;
            }
            actor.engaged = true;
            // engaged works as a token shared among actors. This actor keeps it only if no other
            // active actor, apart from type 7, already holds it. Two actors with the same id
            // count as the same actor, so both could hold it at once.
            other = 1;
            while (other < actorCount) {
                if (actors[other].active && actors[other].id != actor.id && actors[other].index != 7 && actors[other].engaged) {
                    actor.engaged = false;
                    break;
                }
                ++other;
            }
            // An engaged actor approaches when it is attacking. Otherwise it runs the state
            // machine. Every state-machine path returns, so nothing after this if runs for it.
            if (actor.engaged) {
                if (actor.attacking) {
                    // When the actor faces the same way as the hero, it first closes a vertical
                    // gap of more than 7. Only then does it step forward, and within 30 of the
                    // hero's anchorX it enters state 8. attacking is cleared after the single
                    // forward step, whether or not it got close.
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                                break;
                            }
                            moveUp(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            if (Math.abs(actor.anchorX - hero.anchorX) < 30) {
                                setState(actor, 8);
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        // When the facings differ, the actor backs away while screenX is within
                        // 0..viewWidth. Once it is off that range, it drops to pose 0 and stops
                        // attacking.
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else if (actor.stunned || actor.animId == 9 || actor.animId == 4) {
                    break;
                }
                else {
                    switch (actor.aiState) {
                    // Each counter state leaves after N+1 frames for a test of > N, because
                    // setState resets the timer to 0. For example, > 2 leaves on the 3rd frame and
                    // > 5 on the 6th.
                    case 8: {
                        if (actor.animId != 3) {
                            actor.setAnimation(3);
                        }
                        if (++actor.stateTimer > 2) {
                            setState(actor, 4);
                            return;
                        }
                        return;
                    }
                    case 0: {
                        if (++actor.stateTimer > 5) {
                            setState(actor, 1);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.stateTimer > 4) {
                            setState(actor, 2);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        // The actor chases for 19 frames, vertical gap first, then forward. Coming
                        // within 30 on X triggers state 8. On the 20th frame it moves to state 3.
                        if (++actor.stateTimer < 20) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveDown(actor);
                                    return;
                                }
                                moveUp(actor);
                                return;
                            }
                            else {
                                moveForward(actor);
                                if (Math.abs(actor.anchorX - hero.anchorX) < 30) {
                                    setState(actor, 8);
                                    return;
                                }
                                return;
                            }
                        }
                        else {
                            setState(actor, 3);
                            return;
                        }
                    }
                    // Every path through this state ends in setState, so state 3 lasts exactly one
                    // frame. The timer is always 1 at the test, so the drift toward hero.posY
                    // always runs before moveForward.
                    case 3: {
                        if (++actor.stateTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                            }
                            else {
                                moveUp(actor);
                            }
                        }
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 30 && Math.abs(actor.posY - hero.posY) < 7) {
                            setState(actor, 8);
                            return;
                        }
                        setState(actor, 2);
                        return;
                    }
                    // The frames with timer 1–9 retreat. The frame where the timer is exactly 10
                    // goes through resetState(actor, 3) rather than setState. Any later value
                    // switches to state 3 with a fresh timer.
                    case 4: {
                        if (++actor.stateTimer < 10) {
                            moveBackward(actor);
                            return;
                        }
                        if (actor.stateTimer < 11) {
                            resetState(actor, 3);
                            return;
                        }
                        setState(actor, 3);
                        return;
                    }
                    case 5: {
                        if (++actor.stateTimer > 4) {
                            setState(actor, 3);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                    }
                }
            }
            else if (actor.attacking) {
                if (actor.facing == hero.facing) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveDown(actor);
                            break;
                        }
                        moveUp(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 30) {
                            setState(actor, 8);
                            actor.attacking = false;
                        }
                        break;
                    }
                }
                else {
                    if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                        moveBackward(actor);
                        break;
                    }
                    if (actor.animId != 0) {
                        actor.setAnimation(0);
                    }
                    actor.attacking = false;
                    break;
                }
            }
            else {
                // Without the token, state 2 retreats instead of approaching and allows 29 frames.
                // State 3 returns to state 1 rather than 2. State 5 returns to 2, and state 8
                // moves to 4.
                if (!actor.stunned && actor.animId != 9 && actor.animId != 4) {
                    switch (actor.aiState) {
                    case 0: {
                        if (++actor.stateTimer > 4) {
                            setState(actor, 1);
                        }
                        break;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.stateTimer > 4) {
                            setState(actor, 2);
                        }
                        break;
                    }
                    case 2: {
                        if (++actor.stateTimer < 30) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveDown(actor);
                                    break;
                                }
                                moveUp(actor);
                                break;
                            }
                            else {
                                moveBackward(actor);
                                break;
                            }
                        }
                        else {
                            setState(actor, 3);
                            break;
                        }
                    }
                    case 3: {
                        if (++actor.stateTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                            }
                            else {
                                moveUp(actor);
                            }
                            moveForward(actor);
                            break;
                        }
                        setState(actor, 1);
                        break;
                    }
                    case 4: {
                        if (++actor.stateTimer < 10) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.stateTimer < 11) {
                            resetState(actor, 3);
                            break;
                        }
                        setState(actor, 3);
                        break;
                    }
                    case 5: {
                        if (++actor.stateTimer > 4) {
                            setState(actor, 2);
                        }
                        break;
                    }
                    case 8: {
                        if (actor.animId != 3) {
                            actor.setAnimation(3);
                        }
                        if (++actor.stateTimer > 2) {
                            setState(actor, 4);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                }
                // This check runs every frame after the state step, even when the actor is idle,
                // and it overrides any state chosen above. Its 25-pixel range is tighter than the
                // 30 used while engaged.
                if (Math.abs(actor.anchorX - hero.anchorX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                    setState(actor, 8);
                }
            }
            break;
        }
        case 2: {
            if (actor.animId >= 6 && actor.animId <= 10) {
                return;
            }
            other = 1;
            while (other < actorCount) {
                if (actors[other].active && actors[other].id != actor.id && actors[other].stunned && !actors[other].hidden) {
                    actor.attacking = true;
                    break;
                }
                ++other;
            }
            actor.engaged = true;
            // This skips the token scan for type 9 actors, which would leave engaged true.
            if (actor.index != 9) {
                other = 1;
                while (other < actorCount) {
                    if (actors[other].active && actors[other].id != actor.id && actors[other].index != 7 && actors[other].engaged) {
                        actor.engaged = false;
                        break;
                    }
                    ++other;
                }
            }
            if (actor.engaged) {
                if (actor.attacking) {
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                                break;
                            }
                            moveUp(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            // When close, type 2 switches straight to pose 3 instead of entering
                            // state 8, and it does so only while engaged and attacking.
                            if (Math.abs(actor.anchorX - hero.anchorX) < 25 && actor.animId != 3) {
                                actor.setAnimation(3);
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else if (actor.stunned || actor.animId == 9 || actor.animId == 4) {
                    break;
                }
                else {
                    switch (actor.aiState) {
                    // Pose 2 is held for 5 frames. After that the actor moves to state 5 if the
                    // hero is not stunned, and to state 4 if the hero is stunned.
                    case 8: {
                        if (actor.animId != 2) {
                            actor.setAnimation(2);
                        }
                        if (++actor.stateTimer > 4) {
                            if (!hero.stunned) {
                                setState(actor, 5);
                                return;
                            }
                            setState(actor, 4);
                            return;
                        }
                        return;
                    }
                    case 0: {
                        if (++actor.stateTimer > 4) {
                            setState(actor, 1);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.stateTimer > 4) {
                            setState(actor, 2);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        if (++actor.stateTimer < 20) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveDown(actor);
                                    return;
                                }
                                moveUp(actor);
                                return;
                            }
                            else {
                                moveForward(actor);
                                if (Math.abs(actor.anchorX - hero.anchorX) < 25) {
                                    setState(actor, 8);
                                    return;
                                }
                                return;
                            }
                        }
                        else {
                            setState(actor, 3);
                            return;
                        }
                    }
                    case 3: {
                        if (++actor.stateTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                            }
                            else {
                                moveUp(actor);
                            }
                        }
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                            setState(actor, 8);
                            return;
                        }
                        setState(actor, 2);
                        return;
                    }
                    case 4: {
                        if (++actor.stateTimer < 10) {
                            moveBackward(actor);
                            return;
                        }
                        if (actor.stateTimer < 11) {
                            resetState(actor, 3);
                            return;
                        }
                        setState(actor, 3);
                        return;
                    }
                    case 5: {
                        if (++actor.stateTimer > 4) {
                            setState(actor, 3);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                    }
                }
            }
            else {
                if (actor.attacking) {
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveDown(actor);
                                break;
                            }
                            moveUp(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            if (Math.abs(actor.anchorX - hero.anchorX) < 25) {
                                if (actor.animId != 3) {
                                    actor.setAnimation(3);
                                }
                                actor.attacking = false;
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else {
                    if (!actor.stunned && actor.animId != 9 && actor.animId != 4) {
                        switch (actor.aiState) {
                        // Without the token, a stunned hero sends the actor back to state 2 rather
                        // than 4.
                        case 8: {
                            if (actor.animId != 2) {
                                actor.setAnimation(2);
                            }
                            if (++actor.stateTimer > 4) {
                                if (!hero.stunned) {
                                    setState(actor, 5);
                                    break;
                                }
                                setState(actor, 2);
                            }
                            break;
                        }
                        case 0: {
                            if (++actor.stateTimer > 4) {
                                setState(actor, 1);
                            }
                            break;
                        }
                        case 1: {
                            if (actor.animId != 0) {
                                actor.setAnimation(0);
                            }
                            if (++actor.stateTimer > 4) {
                                setState(actor, 2);
                            }
                            break;
                        }
                        case 2: {
                            if (++actor.stateTimer < 30) {
                                if (Math.abs(actor.posY - hero.posY) > 7) {
                                    if (actor.posY - hero.posY < 0) {
                                        moveDown(actor);
                                        break;
                                    }
                                    moveUp(actor);
                                    break;
                                }
                                else {
                                    moveBackward(actor);
                                    break;
                                }
                            }
                            else {
                                setState(actor, 3);
                                break;
                            }
                        }
                        case 3: {
                            if (++actor.stateTimer < 20) {
                                if (actor.posY - hero.posY < 0) {
                                    moveDown(actor);
                                }
                                else {
                                    moveUp(actor);
                                }
                                moveForward(actor);
                                break;
                            }
                            setState(actor, 1);
                            break;
                        }
                        case 4: {
                            if (++actor.stateTimer < 10) {
                                moveBackward(actor);
                                break;
                            }
                            if (actor.stateTimer < 11) {
                                resetState(actor, 3);
                                break;
                            }
                            setState(actor, 3);
                            break;
                        }
                        case 5: {
                            if (++actor.stateTimer > 4) {
                                setState(actor, 2);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                        }
                    }
                    // Same override as type 1: once within 25 on X and under 7 on Y, the actor
                    // enters state 8 whatever the step above chose.
                    if (Math.abs(actor.anchorX - hero.anchorX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 8);
                    }
                }
            }
            break;
        }
        // Type 7 never takes part in the attacking or engaged scans. It runs only its state
        // machine, with a 50-pixel reach.
        case 7: {
            // Types 7 and 8 skip only animations 6–8. Animations 9 and 10 still run the state
            // machine, and type 7 itself sets animation 10 in state 9.
            if (actor.animId == 6 || actor.animId == 7 || actor.animId == 8) {
                return;
            }
            switch (actor.aiState) {
            case 0: {
                if (++actor.stateTimer > 7) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (actor.animId != 0) {
                    actor.setAnimation(0);
                }
                if (++actor.stateTimer > 7) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.stateTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveDown(actor);
                            break;
                        }
                        moveUp(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 50) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.stateTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveDown(actor);
                    }
                    else {
                        moveUp(actor);
                    }
                }
                moveForward(actor);
                // The vertical test here allows exactly 7, unlike the strict < 7 used elsewhere.
                if (Math.abs(actor.anchorX - hero.anchorX) < 50) {
                    if (Math.abs(actor.posY - hero.posY) <= 7) {
                        setState(actor, 8);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.stateTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 3);
                break;
            }
            case 5: {
                if (++actor.stateTimer > 4) {
                    setState(actor, 3);
                    break;
                }
                break;
            }
            // Pose 5 is held for 9 frames. After that the actor moves to state 5 if the hero is
            // not stunned, and to state 9 if the hero is stunned.
            case 8: {
                if (actor.animId != 5) {
                    actor.setAnimation(5);
                }
                if (++actor.stateTimer > 8) {
                    if (!hero.stunned) {
                        setState(actor, 5);
                    }
                    else {
                        setState(actor, 9);
                    }
                }
                break;
            }
            case 9: {
                // Pose 10 is held for 10 frames, then the actor moves to state 4. After that it
                // retreats for 9 frames and comes back through state 3.
                if (actor.animId != 10) {
                    actor.setAnimation(10);
                }
                if (++actor.stateTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        // Type 8 cycles 0→1→2⇄3. When close, state 3 leads to 5 and then 0. State 8 leads to 6 or
        // 9, 9 leads to 4, 4 leads to 7, and 7 leads back to 3. It has a 65-pixel reach.
        case 8: {
            if (actor.animId == 6 || actor.animId == 7 || actor.animId == 8) {
                return;
            }
            switch (actor.aiState) {
            case 0: {
                if (++actor.stateTimer > 4) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (actor.animId != 0) {
                    actor.setAnimation(0);
                }
                if (++actor.stateTimer > 7) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.stateTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveDown(actor);
                            break;
                        }
                        moveUp(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 65) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.stateTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveDown(actor);
                    }
                    else {
                        moveUp(actor);
                    }
                }
                moveForward(actor);
                // When close, this type goes to state 5, a 6-frame pause that drops back to state
                // 0, instead of state 8.
                if (Math.abs(actor.anchorX - hero.anchorX) < 65) {
                    if (Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 5);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.stateTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 7);
                break;
            }
            case 5: {
                if (++actor.stateTimer > 5) {
                    setState(actor, 0);
                    break;
                }
                break;
            }
            case 6: {
                // The frames 1–8 move forward. After that, each frame increments the timer twice.
                // On frame 9 the timer goes 9 then 10, so pose 3 is set. On frame 10 it goes 11
                // then 12, which leads to state 1. Pose 3 therefore lasts one frame.
                if (++actor.stateTimer < 9) {
                    moveForward(actor);
                    break;
                }
                if (++actor.stateTimer < 11) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 1);
                break;
            }
            case 7: {
                // The frames 1–5 retreat. On frame 6 the timer goes 6 then 7, which is below 8, so
                // pose 3 is set. On frame 7 it goes 8 then 9, which leads to state 3.
                if (++actor.stateTimer < 6) {
                    moveBackward(actor);
                    break;
                }
                if (++actor.stateTimer < 8) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 3);
                break;
            }
            // Pose 4 is held for 5 frames. A hero who is not stunned sends the actor into the forward
            // rush of state 6. A stunned hero sends it into state 9.
            case 8: {
                if (actor.animId != 4) {
                    actor.setAnimation(4);
                }
                if (++actor.stateTimer > 4) {
                    if (!hero.stunned) {
                        setState(actor, 6);
                    }
                    else {
                        setState(actor, 9);
                    }
                }
                break;
            }
            case 9: {
                if (actor.animId != 5) {
                    actor.setAnimation(5);
                }
                if (++actor.stateTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        case 9: {
            if (actor.animId >= 6 && actor.animId <= 10) {
                return;
            }
            switch (actor.aiState) {
            case 0: {
                if (++actor.stateTimer > 4) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                // Here the timer is read before it is incremented. Values 0–5 hold pose 0. On the
                // first frame with a value of 6–9 while the pose is still 0, pose 5 is set and
                // spawnItem runs. The animId == 0 test keeps this to one spawn per state visit, as
                // long as setAnimation(5) changes animId.
                if (actor.stateTimer < 6) {
                    if (actor.animId != 0) {
                        actor.setAnimation(0);
                    }
                }
                else if (actor.stateTimer < 10 && actor.animId == 0) {
                    actor.setAnimation(5);
                    spawnItem(200, actor);
                }
                // The timer exceeds 17 on the 18th frame of this state, and the actor then moves
                // to state 2.
                if (++actor.stateTimer > 17) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.stateTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveDown(actor);
                            break;
                        }
                        moveUp(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        if (Math.abs(actor.anchorX - hero.anchorX) < 65) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.stateTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveDown(actor);
                    }
                    else {
                        moveUp(actor);
                    }
                }
                moveForward(actor);
                if (Math.abs(actor.anchorX - hero.anchorX) < 65) {
                    if (Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 5);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.stateTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 7);
                break;
            }
            case 5: {
                if (++actor.stateTimer > 5) {
                    setState(actor, 0);
                    break;
                }
                break;
            }
            case 6: {
                // Same double increment as type 8, but the limit is 17. Frames 1–8 move forward.
                // On frames 9–12 the timer goes 9/10, 11/12, 13/14 and 15/16, and pose 3 is held.
                // On frame 13 it reaches 17/18 and the actor moves to state 1.
                if (++actor.stateTimer < 9) {
                    moveForward(actor);
                    break;
                }
                if (++actor.stateTimer < 17) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 1);
                break;
            }
            case 7: {
                if (++actor.stateTimer < 6) {
                    moveBackward(actor);
                    break;
                }
                if (++actor.stateTimer < 8) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 3);
                break;
            }
            // This is the reverse of type 8: a hero who is not stunned leads to state 9, and a stunned
            // hero leads to the rush of state 6.
            case 8: {
                if (actor.animId != 2) {
                    actor.setAnimation(2);
                }
                if (++actor.stateTimer > 4) {
                    if (!hero.stunned) {
                        setState(actor, 9);
                    }
                    else {
                        setState(actor, 6);
                    }
                }
                break;
            }
            // Pose 3 is held for 10 frames, then the actor moves to state 4. That retreats for 9
            // frames and then moves to state 7.
            case 9: {
                if (actor.animId != 3) {
                    actor.setAnimation(3);
                }
                if (++actor.stateTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * This is the only place that changes an actor's aiState. Zeroing the
     * timer makes every state count its frames from 1 on its first update.
     */
    private void setState(Actor actor, int state) {
        actor.aiState = state;
        actor.stateTimer = 0;
    }

    /**
     * Keeps the tile map in mapBuffer and scrolls it a tile at a time, repainting only
     * the cells that come into view. lowerTiles and upperTiles are indexed [column][row]. A cell value
     * of 0 is empty; other values are 1-based tileset indices whose sign is ignored.
     */
    // Desplaza el contenido del buffer y redibuja solo las filas/columnas de tiles nuevas
    public void updateMapBuffer() {
        // After a load, lastTileX/lastTileY do not describe the buffer, so one full redraw
        // replaces the diff. The flag is cleared so later calls go back to scrolling.
        if (fullRedrawPending) {
            drawFullMap();
            fullRedrawPending = false;
            return;
        }
        // The camera is stored negated, and >> 4 floors toward minus infinity. cameraX = -37
        // gives tile 2; cameraX = 5 gives tile -1. Negative or past-the-end tiles are skipped by
        // the range checks below.
        int curTX = -cameraX >> 4,
            curTY = -cameraY >> 4,
            bufferCols = viewCols + 1,
            bufferRows = viewRows + 1;
        int t,
            i, 
            si = 0,
            cellY = 0,
            tile = 0;

        // Cell positions here are fixed at 16 px by the shifts, while clip and copy sizes use
        // tileWidth/tileHeight. The covered area is viewCols + 1 columns by viewRows + 1 rows.
        if (lastTileX != curTX || lastTileY != curTY) {
            // Last visible row and column, where new cells appear when scrolling down or right.
            int bottomRow = curTY + bufferRows - 1,
                rightCol = curTX + bufferCols - 1;
            // The number of 16 px tiles across the tileset. A 128 px wide tileset gives 8.
            int tilesetCols = tileSheet.getWidth() >> 4;

            // The previous call leaves the clip on a single cell. Without this reset, the buffer
            // shift below would only touch that cell.
            mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
            // Diagonal step: the content moves one tile on both axes. An edge column and an edge
            // row are redrawn, and the corner cell is drawn only once.
            if (lastTileX != curTX && lastTileY != curTY) {
                // Each new cell is cleared to black before drawing, so empty cells and transparent
                // tile pixels don't show the old content that was shifted in.
                mapGraphics.setColor(0);
                rowGraphics.setColor(0);

                if (lastTileX > curTX && lastTileY > curTY) {
                    // Content moves right and down. Rows are copied one strip at a time through
                    // rowBuffer, bottom row first, so each row is read before the row above is
                    // moved onto it.
                    for (t = viewRows - 1; t >= 0; t--) {
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, 0, -(t * tileHeight), 0);
                        mapGraphics.drawImage(rowBuffer, tileWidth, (t + 1) * tileHeight, 0);
                    }
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < curTY + bufferRows; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipY = (t - curTY) << 4;
                                mapGraphics.setClip(0, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(0, clipY, tileWidth, tileHeight);
                                // Tile index to tileset position. With 8 tiles per row, tile = 11
                                // gives index 10, so column 2 and row 1. The tileset is drawn at
                                // (-32, -16) relative to the cell, and the clip keeps just that
                                // tile.
                                if ((tile = Math.abs(lowerTiles[curTX][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, -(((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                // upperTiles is drawn after lowerTiles, so it appears on top.
                                if ((tile = Math.abs(upperTiles[curTX][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, -(((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        // Starts at curTX + 1 because the corner cell at curTX was already drawn
                        // by the column loop.
                        for (t = curTX + 1; t < curTX + bufferCols; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4;
                                mapGraphics.setClip(clipX, 0, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, 0, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[t][curTY])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), -(((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[t][curTY])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), -(((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX < curTX && lastTileY > curTY) {
                    // Content moves left and down. The rows are taken bottom first for the same
                    // reason as above.
                    for (t = viewRows - 1; t >= 0; t--) {
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, -tileWidth, -(t * tileHeight), 0);
                        mapGraphics.drawImage(rowBuffer, 0, (t + 1) * tileHeight, 0);
                    }
                    if (rightCol >= 0 && rightCol < mapCols) {
                        // Starts at curTY + 1 because the top-right corner is drawn by the row
                        // loop below.
                        for (t = curTY + 1; t < curTY + bufferRows; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipX = (rightCol - curTX) << 4, clipY = (t - curTY) << 4;
                                mapGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[rightCol][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[rightCol][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        for (t = curTX; t < curTX + bufferCols; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4;
                                mapGraphics.setClip(clipX, 0, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, 0, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[t][curTY])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), -(((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[t][curTY])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), -(((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX > curTX && lastTileY < curTY) {
                    // Content moves right and up in a single copyArea, with no strip pass.
                    // copyArea gives an exact copy even where the source and destination overlap.
                    mapGraphics.copyArea(0, tileHeight, mapBuffer.getWidth() - tileWidth, mapBuffer.getHeight() - tileHeight, tileWidth, 0, Graphics.TOP | Graphics.LEFT);
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < curTY + bufferRows; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipY = (t - curTY) << 4;
                                mapGraphics.setClip(0, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(0, clipY, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[curTX][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, -(((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[curTX][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, -(((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                    if (bottomRow >= 0 && bottomRow < mapRows) {
                        // Skips column curTX, which the left column loop already covered down to
                        // bottomRow.
                        for (t = curTX + 1; t < curTX + bufferCols; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4, clipY = (bottomRow - curTY) << 4;
                                mapGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[t][bottomRow])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[t][bottomRow])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                } else if (lastTileX < curTX && lastTileY < curTY) {
                    // Content moves left and up in a single copyArea.
                    mapGraphics.copyArea(tileWidth, tileHeight, mapBuffer.getWidth() - tileWidth, mapBuffer.getHeight() - tileHeight, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (rightCol >= 0 && rightCol < mapCols) {
                        for (t = curTY; t < curTY + bufferRows; t++) {
                            if (t >= 0 && t < mapRows) {
                                int clipX = (rightCol - curTX) << 4, clipY = (t - curTY) << 4;
                                mapGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[rightCol][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[rightCol][t])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                    if (bottomRow >= 0 && bottomRow < mapRows) {
                        // Stops before rightCol, because the column loop already drew the bottom-right
                        // corner.
                        for (t = curTX; t < curTX + bufferCols - 1; t++) {
                            if (t >= 0 && t < mapCols) {
                                int clipX = (t - curTX) << 4, clipY = (bottomRow - curTY) << 4;
                                mapGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
                                mapGraphics.fillRect(clipX, clipY, tileWidth, tileHeight);
                                if ((tile = Math.abs(lowerTiles[t][bottomRow])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                                if ((tile = Math.abs(upperTiles[t][bottomRow])) != 0)
                                    mapGraphics.drawImage(tileSheet, clipX - (((tile - 1) % tilesetCols) << 4), clipY - (((tile - 1) / tilesetCols) << 4), 0);
                            }
                        }
                    }
                }
                // Both axes are now in sync with the buffer.
                lastTileX = curTX;
                lastTileY = curTY;
            } else {
                // Only one axis changed. Each branch updates just that axis and returns.
                if (lastTileX < curTX) {
                    // Content moves one tile left. Here each strip is viewRows + 1 rows, starting
                    // from the bottom.
                    for (t = viewRows; t >= 0; t--) {
                        i = t * tileWidth;
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, -tileWidth, -i, 0);
                        mapGraphics.drawImage(rowBuffer, 0, i, 0);
                    }
                    if (rightCol >= 0 && rightCol < mapCols) {
                        for (t = curTY; t < (curTY + bufferRows); t++) {
                            if (t >= 0 && t < mapRows) {
                                i = Math.abs(lowerTiles[rightCol][t]);
                                cellY = (t - curTY) << 4;
                                mapGraphics.setClip((rightCol - curTX) << 4, cellY, tileWidth, tileHeight);
                                mapGraphics.fillRect((rightCol - curTX) << 4, cellY, tileWidth, tileHeight);

                                if (i != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((rightCol - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                                if ((i = Math.abs(upperTiles[rightCol][t])) != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((rightCol - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileX = curTX;
                    return;
                }

                if (lastTileX > curTX) {
                    // Content moves one tile right. Strip offsets are in 16 px rows.
                    for (t = viewRows; t >= 0; t--) {
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, 0, -(t << 4), 0);
                        mapGraphics.drawImage(rowBuffer, tileWidth, t << 4, 0);
                    }
                    if (curTX >= 0 && curTX < mapCols) {
                        for (t = curTY; t < (curTY + bufferRows); t++) {
                            if (t >= 0 && t < mapRows) {
                                i = Math.abs(lowerTiles[curTX][t]);
                                cellY = (t - curTY) << 4;
                                mapGraphics.setClip(0, cellY, tileWidth, tileHeight);
                                mapGraphics.fillRect(0, cellY, tileWidth, tileHeight);

                                if (i != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        -(((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                                if ((i = Math.abs(upperTiles[curTX][t])) != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        -(((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileX = curTX;
                    return;
                }

                if (lastTileY < curTY) {
                    // Content moves up. Rows go top to bottom, so row t is copied into t - 1
                    // before row t itself is overwritten.
                    for (t = 1; t <= viewRows; t++) {
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, 0, -(t * tileHeight), 0);
                        mapGraphics.drawImage(rowBuffer, 0, (t - 1) * tileHeight, 0);
                    }
                    if (bottomRow >= 0 && bottomRow < mapRows) {
                        for (t = curTX; t < (curTX + bufferCols); t++) {
                            if (t >= 0 && t < mapCols) {
                                i = Math.abs(lowerTiles[t][bottomRow]);
                                cellY = (bottomRow - curTY) << 4;
                                mapGraphics.setClip((t - curTX) << 4, cellY, tileWidth, tileHeight);
                                mapGraphics.fillRect((t - curTX) << 4, cellY, tileWidth, tileHeight);
                                if (i != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((t - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                                if ((i = Math.abs(upperTiles[t][bottomRow])) != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((t - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        cellY - (((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileY = curTY;
                    return;
                }

                if (lastTileY > curTY) {
                    // Content moves down. Rows go bottom to top, so no row is overwritten before
                    // it is copied.
                    for (t = viewRows; t >= 0; t--) {
                        rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                        rowGraphics.drawImage(mapBuffer, 0, -(t << 4), 0);
                        mapGraphics.drawImage(rowBuffer, 0, (t + 1) << 4, 0);
                    }
                    if (curTY >= 0 && curTY < mapRows) {
                        for (t = curTX; t < (curTX + bufferCols); t++) {
                            if (t >= 0 && t < mapCols) {
                                i = Math.abs(lowerTiles[t][curTY]);
                                mapGraphics.setClip((t - curTX) << 4, 0, tileWidth, tileHeight);
                                mapGraphics.fillRect((t - curTX) << 4, 0, tileWidth, tileHeight);
                                if (i != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((t - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        -(((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                                if ((i = Math.abs(upperTiles[t][curTY])) != 0)
                                    mapGraphics.drawImage(
                                        tileSheet,
                                        ((t - curTX) << 4) - (((i - 1) % tilesetCols) << 4),
                                        -(((i - 1) / tilesetCols) << 4),
                                        0
                                    );
                            }
                        }
                    }
                    lastTileY = curTY;
                    return;
                }
            }
        }
    }
    
    /**
     * Repaints every visible cell from scratch and makes lastTileX/lastTileY match the buffer.
     * This is used after a load and is safe for any camera jump.
     */
    public void drawFullMap() {
        mapGraphics.setColor(0);
        // Clearing the whole buffer once replaces the per-cell fillRect used when scrolling. The
        // clip is reset first, since scrolling leaves it on a single cell.
        mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        int curTX = -cameraX >> 4, curTY = -cameraY >> 4;
        // Exclusive end tiles: the loops cover viewCols + 1 columns and viewRows + 1 rows.
        int endCol = curTX + viewCols + 1, endRow = curTY + viewRows + 1;
        int t, 
            i, 
            cellY = 0, 
            cellX = 0, 
            tile = 0,
            tilesetCols = tileSheet.getWidth() >> 4;

        for (t = curTY; t < endRow; t++) {
            cellY = (t - curTY) << 4;
            if (t >= 0 && t < mapRows) {
                for (i = curTX; i < endCol; i++) {
                    if (i >= 0 && i < mapCols) {
                        tile = Math.abs(lowerTiles[i][t]);
                        cellX = (i - curTX) << 4;
                        mapGraphics.setClip(cellX, cellY, tileWidth, tileHeight);
                        if (tile != 0)
                            mapGraphics.drawImage(tileSheet, cellX - (((tile - 1) % tilesetCols) << 4), cellY - (((tile - 1) / tilesetCols) << 4), 0);
                        if ((tile = Math.abs(upperTiles[i][t])) != 0)
                            mapGraphics.drawImage(tileSheet, cellX - (((tile - 1) % tilesetCols) << 4), cellY - (((tile - 1) / tilesetCols) << 4), 0);
                    }
                }
            }
        }

        // These must be set here, or the next updateMapBuffer would diff against a stale position.
        lastTileX = curTX;
        lastTileY = curTY;
        // Restores the view-sized clip left narrowed by the per-cell draws.
        mapGraphics.setClip(0, 0, viewWidth, viewHeight);
    }
    
    
    /**
     * Draws the tile-aligned buffer shifted by the camera's sub-tile remainder, which is always in
     * -15..0. cameraX = -37 gives px = -37 + 32 = -5. cameraX = 5 gives px = 5 - 16 = -11.
     */
    private void paintMap(Graphics gfx){
        // pixel exacto
        int px = cameraX + ((-cameraX >> 4) << 4);
        int py = cameraY + ((-cameraY >> 4) << 4);
        
        // recortar al área visible
        gfx.setClip(0, 0, viewWidth, viewHeight);
       

        // mapa
        gfx.drawImage(mapBuffer, px,  py,0);

   }



   /**
    * Draws the screen for the current gameState. Many branches also advance counters (menuTick,
    * nameBlinkTick, portraitBlinkTick, textY, slide positions, frameTimer), so each repaint is one
    * animation step. Anchor 0 is treated as TOP|LEFT, 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40
    * is RIGHT|BOTTOM.
    */
   protected void paint(Graphics graphics) {
      graphics.setFont(largeFont);
      switch(gameState) {
      case 1:
         if(splashImage != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            this.drawTitleWipe(graphics, splashImage);
         }
         break;
      case 2: {
         if(titleImage == null) {
            titleImage = loadImage("/title.png");
         }

         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(titleImage, 0, 0, 0);
         int menuX = 80;
         int menuY = 230;
         int menuHeight = 60;
         int menuWidth = 184;
         int[] itemY = new int[]{143, 159, 175, 191, 207, 223};
         graphics.setClip(0, 0, viewWidth, viewHeight);
         PixelRenderer.drawBuffer(graphics, argbColor, menuX, menuY, menuWidth, menuHeight, false);
         graphics.setColor(5459527);
         graphics.drawLine(menuX, menuY - 1, viewWidth, menuY - 1);
         graphics.drawLine(menuX, menuY + menuHeight, viewWidth, menuY + menuHeight);
         if(this.menuScroll == 0) {
            if(this.menuIndex == 0) {
               this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            } else {
               graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
               this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            }

            // The back-button marker is drawn before the loop below adds 88 to every itemY entry,
            // so it adds the 88 itself to land on the same row.
            graphics.drawImage(this.backButtonImage, 85, itemY[this.menuCursorRow] + 88, 0);
         } else if(this.menuScroll == 1) {
            graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
            this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            graphics.drawImage(this.backButtonImage, 85, itemY[3] + 88, 0);
         } else if(this.menuScroll == 2) {
            graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
            graphics.drawImage(this.backButtonImage, 85, itemY[3] + 88, 0);
         }

         frameDelay = 40;
         ++this.menuTick;
         // The clip keeps the sliding entries inside the translucent panel while they move in from
         // the right.
         graphics.setClip(menuX, menuY, menuWidth, menuHeight);

         // menu entries slide in from the right
         for(int item = 0; item < this.menuItemX.length; ++item) {
            itemY[item] += 88;
            if(this.menuItemX[item] > 115) {
               this.menuItemX[item] -= 5;
            }

            if(this.menuScroll == 0) {
               if(this.menuIndex < 4) {
                  graphics.drawImage(menuImages[item], this.menuItemX[item], itemY[item], 0);
               }
            } else if(this.menuScroll == 1) {
               if(item < 4) {
                  graphics.drawImage(menuImages[item + 1], this.menuItemX[item], itemY[item], 0);
               }
            } else if(this.menuScroll == 2 && item < 4) {
               graphics.drawImage(menuImages[item + 2], this.menuItemX[item], itemY[item], 0);
            }
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         break;
      }
      case 3:
      case 44:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         if(this.downPressed) {
            this.textY -= 5;
         }
         break;
      case 4:
      case 6:
      case 8:
      case 11:
      case 13:
      case 30:
      case 47:
      case 104: {
         this.updateMapBuffer();
         this.paintMap(graphics);

         // Bullets and effects are drawn before actors, so actors cover them.
         for(int index = 0; index < this.bulletSerial; ++index) {
            if(this.isBulletVisible(bullets[index])) {
               bullets[index].draw(graphics, cameraX, cameraY);
            }
         }

         for(int index = 0; index < effectCount; ++index) {
            if(effects[index] != null) {
               effects[index].draw(graphics, cameraX, cameraY);
            }
         }

         // The flash fills the screen after the map, bullets and effects but before the actors and
         // HUD. This hides the scenery while actors stay visible. The colour alternates with the
         // parity of frameTimer.
         if(screenFlash) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            if(frameTimer % 2 == 0) {
               graphics.setColor(16777215);
            } else {
               graphics.setColor(0);
            }

            graphics.fillRect(0, 0, viewWidth, viewHeight);
         }

         // Only alive actors are entered, so visibleCount can be smaller than actorCount. Entries
         // past visibleCount are left unused.
         int[] order = new int[actorCount];
         int[] depth = new int[actorCount];
         int visibleCount = 0;

         for(int index = 0; index < depth.length; ++index) {
            if(this.isOnScreen(actors[index])) {
               // The depth key is the bottom edge (posY + height). Actors standing lower on screen
               // sort later and are drawn over higher ones.
               depth[visibleCount] = actors[index].posY + actors[index].height;
               order[visibleCount] = index;
               ++visibleCount;
            }
         }

         // sort visible actors by their bottom edge so lower ones are drawn on top
         for(int first = 0; first < visibleCount; ++first) {
            for(int second = first + 1; second < visibleCount; ++second) {
               if(depth[first] > depth[second]) {
                  int swapDepth = depth[first];
                  depth[first] = depth[second];
                  depth[second] = swapDepth;
                  int swapIndex = order[first];
                  order[first] = order[second];
                  order[second] = swapIndex;
               }
            }
         }

         for(int index = 0; index < visibleCount; ++index) {
            actors[order[index]].draw(graphics, cameraX, cameraY);
         }

         this.drawHud(graphics);
         if(gameState == 11 || gameState == 104) {
            ++this.menuTick;
            graphics.setColor(0);
            graphics.setClip(0, 0, viewWidth, viewHeight);

            // Black lines every second row between the bars dim the frozen scene. State 104 adds
            // vertical lines as well.
            for(int lineY = 40; lineY < viewHeight - 40; lineY += 2) {
               graphics.drawLine(0, lineY, viewWidth, lineY);
            }

            if(gameState == 104) {
               for(int lineX = 0; lineX < viewWidth; lineX += 2) {
                  graphics.drawLine(lineX, 0, lineX, viewHeight);
               }
            }

            graphics.fillRect(0, 0, viewWidth, 40);
            graphics.fillRect(0, viewHeight - 40, viewWidth, 40);
            if(gameState == 11) {
               int[] itemY = new int[]{43, 66, 89, 112, 135, 158};

               // With six menuItemX entries this shows four pause items. itemY has six slots, so
               // menuItemX may hold at most eight.
               for(int item = 0; item < this.menuItemX.length - 2; ++item) {
                  if(this.menuItemX[item] > 100) {
                     this.menuItemX[item] -= 10;
                  }

                  itemY[item] += 60;
                  graphics.setClip(0, 0, viewWidth, viewHeight);
                  // Here menuIndex is the selected pause item. That entry is drawn 17 pixels
                  // further left, with the animated highlight over it.
                  if(this.menuIndex != item) {
                     graphics.drawImage(menuImages[item], this.menuItemX[item], itemY[item], 0);
                  } else {
                     graphics.drawImage(menuImages[item], this.menuItemX[item] - 17, itemY[item], 0);
                     // The highlight is a strip of 54-pixel frames seen through a 54×9 clip.
                     // menuTick picks the frame: offset 0 below 3, -54 below 5, and -432 (8 × 54)
                     // below 8. From 8 on, no highlight is drawn. menuTick goes up by one on every
                     // paint in this state.
                     graphics.setClip(this.menuItemX[item] - 17 + 20, itemY[item] + 4, 54, 9);
                     if(this.menuTick < 3) {
                        graphics.drawImage(focusImage, this.menuItemX[item] - 17 + 20, itemY[item] + 4, 0);
                     } else if(this.menuTick < 5) {
                        graphics.drawImage(focusImage, this.menuItemX[item] - 17 + 20 - 54, itemY[item] + 4, 0);
                     } else if(this.menuTick < 8) {
                        graphics.drawImage(focusImage, this.menuItemX[item] - 17 + 20 - 432, itemY[item] + 4, 0);
                     }

                     graphics.setClip(0, 0, viewWidth, viewHeight);
                  }
               }

               if(this.soundOnImage == null) {
                  this.soundOnImage = loadImage("/sound.png");
               }

               if(this.soundOffImage == null) {
                  this.soundOffImage = loadImage("/close.png");
               }

               if(this.yesImage == null) {
                  this.yesImage = loadImage("/yes.png");
               }

               if(this.noImage == null) {
                  this.noImage = loadImage("/no.png");
               }

               graphics.setColor(16777215);
               if(this.menuIndex == 0) {
                  // The shift binds looser than the minus, so this is (40 - fontHeight) >> 1,
                  // which centres the text in the 40-pixel top bar. With fontHeight 16 the text
                  // starts at y = 12.
                  graphics.drawString("继续游戏", viewWidth >> 1, 40 - fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
               } else if(this.menuIndex == 1) {
                  graphics.drawString("声音设置", viewWidth >> 1, 40 - fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawImage(soundSetting == 1?this.soundOnImage:this.soundOffImage, viewWidth >> 1, viewHeight - 20 - (40 - this.soundOnImage.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
               } else if(this.menuIndex == 2) {
                  graphics.drawString("进入帮助", viewWidth >> 1, 40 - fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
               } else if(this.menuIndex == 3) {
                  graphics.drawString("返回主菜单", viewWidth >> 1, 40 - fontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
               }
            } else {
               // The help text is clipped to the band between the two 40-pixel bars. It rises 1
               // pixel per paint, with no stop here.
               graphics.setClip(0, 41, viewWidth, viewHeight - 80);
               graphics.setColor(16777215);
               --this.textY;

               for(int line = 0; line < messageLines.length; ++line) {
                  graphics.drawString(messageLines[line], 5, 41 + this.textY + line * fontHeight, 0);
               }
            }

            graphics.setClip(0, 0, viewWidth, viewHeight);
            if(gameState == 11) {
               graphics.drawImage(this.yesImage, 0, viewHeight, Graphics.LEFT | Graphics.BOTTOM);
            }

            graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         } else if(gameState == 30) {
            // This branch never advances frameTimer. Below 20, every active, shown actor with
            // index > 0 is forced into animation 8. From 20 to 59 actors animate with a 70 ms
            // frameDelay. At 60 the state moves to the results screen (106) and the actors, cache
            // and combo are reset.
            if(frameTimer < 20) {
               for(int index = 0; index < actorCount; ++index) {
                  if(actors[index].active && !actors[index].hidden && actors[index].index > 0 && actors[index].animId != 8) {
                     actors[index].animId = 8;
                  }

                  actors[index].updateAnimation();
               }
            } else if(frameTimer < 60) {
               frameDelay = 70;

               for(int index = 0; index < actorCount; ++index) {
                  actors[index].updateAnimation();
               }
            } else {
               gameState = 106;
               clearActors();
               this.clearMap();
               comboCount = 0;
            }
         } else if(gameState == 13) {
            // frameTimer is the bar height here: the top and bottom black bars grow by 1 pixel
            // per paint up to 49. From 50 to 89 fixed 50-pixel bars frame the failure text. From
            // 90 to 119 the state switches to 42.
            if(frameTimer < 50) {
               ++frameTimer;
               graphics.setClip(0, 0, viewWidth, viewHeight);
               int barHeight = frameTimer;
               graphics.setColor(0);
               graphics.fillRect(0, 0, viewWidth, barHeight);
               graphics.fillRect(0, viewHeight - barHeight, viewWidth, barHeight);
            } else if(frameTimer < 90) {
               graphics.setClip(0, 0, viewWidth, viewHeight);
               graphics.setColor(0);
               graphics.fillRect(0, 0, viewWidth, 50);
               graphics.fillRect(0, viewHeight - 50, viewWidth, 50);
               graphics.setClip(0, 0, viewWidth, viewHeight);
               graphics.setColor(16777215);
               graphics.drawString("任务失败", viewWidth >> 1, viewHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            } else if(frameTimer < 120) {
               gameState = 42;
            }
         } else if(gameState == 8) {
            if(this.continueImage == null) {
               this.continueImage = loadImage("/continue.png");
            }

            if(this.noImage == null) {
               this.noImage = loadImage("/no.png");
            }

            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, viewWidth, 40);
            graphics.fillRect(0, viewHeight - 40, viewWidth, 40);
            int textWidth = 195;
            graphics.setColor(255, 255, 255);
            // messageRows counts the lines still to show, so the first line appears when it equals
            // messageLines.length. With 5 lines, messageRows 5 shows index 0 and messageRows 1
            // shows index 4. It must stay between 1 and the line count, or the index goes out of
            // bounds.
            graphics.drawString(messageLines[messageLines.length - messageRows], 20, viewHeight - 30, 0);
            // dialogPage 0 or 2 picks the portrait from chapter (1, 2 and 3 map to images 8, 7 and
            // 9). dialogPage 1 shows image 0. Any other value shows no portrait. Every portrait
            // is placed using image 0's height, just above the continue image.
            if(this.dialogPage != 0 && this.dialogPage != 2) {
               if(this.dialogPage == 1) {
                  graphics.drawImage(this.portraitImages[0], 0, viewHeight - this.portraitImages[0].getHeight() - this.continueImage.getHeight() - 5, 0);
               }
            } else if(this.chapter == 1) {
               graphics.drawImage(this.portraitImages[8], 0, viewHeight - this.portraitImages[0].getHeight() - this.continueImage.getHeight() - 5, 0);
            } else if(this.chapter == 2) {
               graphics.drawImage(this.portraitImages[7], 0, viewHeight - this.portraitImages[0].getHeight() - this.continueImage.getHeight() - 5, 0);
            } else if(this.chapter == 3) {
               graphics.drawImage(this.portraitImages[9], 0, viewHeight - this.portraitImages[0].getHeight() - this.continueImage.getHeight() - 5, 0);
            }

            // In this state portraitBlinkTick is only used as a frame counter. On counts 2 and 4 the
            // portrait rectangle is filled with the white set above, which makes it blink twice.
            ++this.portraitBlinkTick;
            if(this.portraitBlinkTick < 5 && this.portraitBlinkTick % 2 == 0) {
               graphics.fillRect(0, viewHeight - this.portraitImages[0].getHeight() - this.continueImage.getHeight() - 5, this.portraitImages[0].getWidth(), this.portraitImages[0].getHeight());
            }

            graphics.drawImage(this.continueImage, 0, viewHeight, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         } else if(!screenFlash) {
            // Actors animate only in states with no overlay branch above. While paused (11, 104),
            // losing (13) or in dialogue (8), and during screenFlash, they are frozen.
            for(int index = 0; index < actorCount; ++index) {
               actors[index].updateAnimation();
            }
         }

         this.drawTransition(graphics, 1, 1);
         if(gameState == 6) {
            if(comboCount > 1) {
               // The combo counter's x position steps by 5 and jumps back to -20 once it passes
               // 10. Starting from -20 it runs -15, -10, …, 10, 15, then -20 again.
               this.comboTextX += 5;
               this.hitsLabelX += 5;
               if(this.comboTextX > 10) {
                  this.comboTextX = -20;
               }

               graphics.setColor(0);
               graphics.setClip(0, 0, viewWidth, viewHeight);
               if(this.hitsLabelX < 0) {
                  graphics.drawImage(this.hitsLabelImage, 36, viewHeight - this.comboBarImage.getHeight(), 0);
               } else {
                  graphics.drawImage(this.hitsLabelImage, 36, viewHeight - this.comboBarImage.getHeight(), 0);
               }

               // Digit strips are ten equal-width glyphs, so one glyph is the strip width / 10. An
               // 80-pixel strip gives 8-pixel digits.
               this.drawDigits(graphics, "" + comboCount, comboDigitSheet, this.comboTextX, viewHeight - comboDigitSheet.getHeight(), comboDigitSheet.getWidth() / 10);
            } else if(lastCombo > 1) {
               graphics.drawImage(this.hitsLabelImage, 36, viewHeight - this.comboBarImage.getHeight(), 0);
               this.drawDigits(graphics, "" + lastCombo, comboDigitSheet, 0, viewHeight - comboDigitSheet.getHeight(), comboDigitSheet.getWidth() / 10);
            }
         }

         // The fill is one-shot: the flag is cleared the same frame, so it covers at most one
         // paint.
         if(this.isPressed) {
            this.isPressed = false;
            graphics.fillRect(0, 0, viewWidth, viewHeight - 30);
         }
         break;
      }
      case 5:
         graphics.drawImage(titleImage, 0, 0, 0);
         // Parsed as (viewHeight - height) >> 1, so the prompt is vertically centred and flush
         // with the right edge.
         graphics.drawImage(anyKeyImage, viewWidth - anyKeyImage.getWidth(), viewHeight - anyKeyImage.getHeight() >> 1, 0);
         break;
      case 9:
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.setClip(viewWidth - loadingImages[0].getWidth() >> 1, (viewHeight - loadingImages[0].getHeight() >> 1) + loadingImages[0].getHeight() / 10 * this.animTick + 4, loadingImages[0].getWidth(), loadingImages[0].getHeight());
         // A second clip replaces the first straight away. The strip grows by a tenth of the image
         // width per animTick and is 1 pixel tall. Integer division means a width of 95 reaches
         // only 90 at tick 10.
         graphics.setClip(viewWidth - loadingImages[0].getWidth(), viewHeight - 30, loadingImages[0].getWidth() / 10 * this.animTick, 1);
         graphics.drawImage(loadingImages[0], viewWidth - loadingImages[0].getWidth(), viewHeight - 30, 0);
         // This clip is anchored at the image's right end, so the copy drawn at x = 0 is revealed
         // from its right edge leftward, opposite to the strip above.
         graphics.setClip(loadingImages[0].getWidth() - loadingImages[0].getWidth() / 10 * this.animTick, viewHeight - 30, loadingImages[0].getWidth() / 10 * this.animTick, 1);
         graphics.drawImage(loadingImages[0], 0, viewHeight - 30, 0);
         break;
      case 40: {
         ++this.nameBlinkTick;
         if(digitSheet == null) {
            digitSheet = loadImage("/number1.png");
         }

         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         int nameX = 65;
         int charSpacing = 12;
         int rowY = 50;
         int rowHeight = 18;
         graphics.drawImage(redImage, 0, 0, 0);
         PixelRenderer.drawBuffer(graphics, argbColor, 0, 0, viewWidth, viewHeight, false);
         graphics.setColor(255, 255, 255);
         graphics.drawString("排行榜", viewWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
         // In name-entry mode, editSlot is the row being edited. firstLetterSet, secondLetterSet and thirdLetterSet mark
         // the first, second and third letters as entered. Letters already entered are shown, and
         // the next slot blinks the candidate charTable[letterIndex]. Once editing is set, that row shows
         // no letters.
         if(this.editing) {
            for(int column = 0; column < 3; ++column) {
               for(int row = 0; row < 5; ++row) {
                  if(row != this.editSlot) {
                     graphics.drawString("" + this.charTable[this.nameLetters[column][row]], nameX + column * charSpacing, rowY + row * rowHeight, 0);
                  } else if(!this.firstLetterSet) {
                     // nameBlinkTick goes up once per paint, so the candidate letter is shown on one
                     // frame in four.
                     if(this.nameBlinkTick % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.letterIndex], nameX + 0 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     }
                  } else if(!this.secondLetterSet) {
                     graphics.drawString("" + this.charTable[this.nameLetters[0][this.editSlot]], nameX + 0 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     if(this.nameBlinkTick % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.letterIndex], nameX + 1 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     }
                  } else if(!this.thirdLetterSet) {
                     graphics.drawString("" + this.charTable[this.nameLetters[0][this.editSlot]], nameX + 0 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     graphics.drawString("" + this.charTable[this.nameLetters[1][this.editSlot]], nameX + 1 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     if(this.nameBlinkTick % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.letterIndex], nameX + 2 * charSpacing, rowY + this.editSlot * rowHeight, 0);
                     }
                  }

                  // Scores start at 65 + 3 × 12 + 10 = 111, just past the three name letters. They
                  // sit 6 pixels lower to line up with the text.
                  this.drawDigits(graphics, "" + this.scores[row], digitSheet, nameX + charSpacing * 3 + 10, rowY + 6 + row * rowHeight, digitSheet.getWidth() / 10);
                  // The clip is reset after every row so that any clip left by drawDigits cannot
                  // cut off the next letter.
                  graphics.setClip(0, 0, viewWidth, viewHeight);
               }
            }

            graphics.drawString("请按左右键输入名字", viewWidth / 2, viewHeight - 20, Graphics.HCENTER | Graphics.TOP);
         } else {
            for(int column = 0; column < 3; ++column) {
               for(int row = 0; row < 5; ++row) {
                  graphics.drawString("" + this.charTable[this.nameLetters[column][row]], nameX + column * charSpacing, rowY + row * rowHeight, 0);
                  this.drawDigits(graphics, "" + this.scores[row], digitSheet, nameX + charSpacing * 3 + 10, rowY + 6 + row * rowHeight, digitSheet.getWidth() / 10);
                  graphics.setClip(0, 0, viewWidth, viewHeight);
               }
            }
         }

         if(this.portraitImages[0] == null) {
            this.portraitImages[0] = loadImage("/h_0.png");
         }

         graphics.drawString("1.", 2, rowY + 0 * rowHeight, 0);
         graphics.drawImage(this.portraitImages[0], 24, rowY + 0 * rowHeight - 5, 0);
         graphics.drawString("2.", 2, rowY + 1 * rowHeight, 0);
         graphics.drawImage(this.portraitImages[0], 24, rowY + 1 * rowHeight - 5, 0);
         graphics.drawString("3.", 2, rowY + 2 * rowHeight, 0);
         graphics.drawImage(this.portraitImages[0], 24, rowY + 2 * rowHeight - 5, 0);
         graphics.drawString("4.", 2, rowY + 3 * rowHeight, 0);
         graphics.drawImage(this.portraitImages[0], 24, rowY + 3 * rowHeight - 5, 0);
         graphics.drawString("5.", 2, rowY + 4 * rowHeight, 0);
         graphics.drawImage(this.portraitImages[0], 24, rowY + 4 * rowHeight - 5, 0);
         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         break;
      }
      case 42:
         this.drawTransition(graphics, 0, 2);
         break;
      case 43:
         this.drawTransition(graphics, 1, 2);
         break;
      case 46:
         if(exitSplashImage == null) {
            exitSplashImage = loadImage("/sp.png");
         }

         if(this.animTick <= 50) {
            graphics.setColor(16777215);
            // The splash is drawn only while animTick is 50 or less. After that this state draws
            // nothing.
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.drawImage(exitSplashImage, 0, 0, 0);
         }
         break;
      case 101:
         if(splashImage != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            this.drawTitleWipe(graphics, splashImage);
         }
         break;
      case 102:
         if(this.soundOnImage == null) {
            this.soundOnImage = loadImage("/sound.png");
         }

         if(this.yesImage == null) {
            this.yesImage = loadImage("/yes.png");
         }

         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.soundOnImage, viewWidth >> 1, viewHeight - this.soundOnImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(16777215);
         graphics.drawString("需要开启声音？", viewWidth >> 1, (viewHeight - this.soundOnImage.getHeight() >> 1) + this.soundOnImage.getHeight() + 10, Graphics.HCENTER | Graphics.TOP);
         graphics.drawImage(this.yesImage, 0, viewHeight, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         break;
      case 103:
         if(this.soundOnImage == null) {
            this.soundOnImage = loadImage("/sound.png");
         }

         if(this.soundOffImage == null) {
            this.soundOffImage = loadImage("/close.png");
         }

         if(this.yesImage == null) {
            this.yesImage = loadImage("/yes.png");
         }

         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         PixelRenderer.drawBuffer(graphics, argbColor, 0, 0, viewWidth, viewHeight, false);
         if(soundSetting == 1) {
            graphics.drawImage(this.soundOnImage, viewWidth >> 1, viewHeight - this.soundOnImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
         } else {
            graphics.drawImage(this.soundOffImage, viewWidth >> 1, viewHeight - this.soundOnImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
         }

         graphics.drawImage(this.yesImage, 0, viewHeight, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         break;
      case 105: {
         if(this.storyImage == null) {
            this.storyImage = loadImage("/story.png");
         }

         if(this.continueImage == null) {
            this.continueImage = loadImage("/continue.png");
         }

         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.drawImage(this.storyImage, 0, 0, 0);
         graphics.setClip(0, 0, viewWidth, viewHeight);
         PixelRenderer.drawBuffer(graphics, argbColor, 0, viewHeight - 40, viewWidth, 40, false);
         graphics.setColor(5459527);
         graphics.drawLine(0, viewHeight - 40 - 1, viewWidth, viewHeight - 40 - 1);
         int textWidth = 195;
         graphics.setColor(255, 255, 255);
         graphics.drawString(messageLines[messageLines.length - messageRows], 20, viewHeight - 30, 0);
         graphics.drawImage(this.continueImage, 0, viewHeight, Graphics.LEFT | Graphics.BOTTOM);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         break;
      }
      case 106: {
         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         int panelX = 6;
         int panelY = 12;
         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.portraitImages[0], panelX, panelY, 0);
         graphics.drawImage(barImages[0], panelX + this.portraitImages[0].getWidth(), panelY + 5, 0);
         // hero.itemKind is used directly as an index into itemImages, so it must be within that
         // array.
         graphics.drawImage(this.itemImages[hero.itemKind], panelX + 15, panelY + 5 + barImages[0].getHeight(), 0);
         graphics.drawImage(this.equalsImage, panelX + this.itemImages[0].getWidth() + 22, panelY + 7 + barImages[0].getHeight(), 0);
         this.drawDigits(graphics, "" + hero.itemCount, digitSheet, panelX + this.itemImages[0].getWidth() + 32, panelY + 5 + barImages[0].getHeight(), digitSheet.getWidth() / 10);
         this.drawDigits(graphics, "" + hero.score, digitSheet, 30, 1, digitSheet.getWidth() / 10);
         // The bar fill is health / maxHealth of 65 pixels; 30 of 60 gives 32 pixels. A zero maxHealth
         // or maxEnergy throws ArithmeticException.
         graphics.setClip(panelX + this.portraitImages[0].getWidth(), panelY + 5, hero.health * 65 / hero.maxHealth, 7);
         graphics.drawImage(barImages[1], panelX + this.portraitImages[0].getWidth(), panelY + 5, 0);
         // This clip exposes the 7-pixel band below the first one, from the same image drawn at
         // the same origin.
         graphics.setClip(panelX + this.portraitImages[0].getWidth(), panelY + 5 + 7, hero.energy * 65 / hero.maxEnergy, 7);
         graphics.drawImage(barImages[1], panelX + this.portraitImages[0].getWidth(), panelY + 5, 0);
         int labelX = 12;
         int charWidth = cjkCharWidth;
         int listY = 65;
         int lineHeight = smallFont.getHeight();
         int[] bonus = new int[5];
         // Scaled to 1000 before dividing, so 30 of 60 scores 500.
         bonus[0] = hero.health * 1000 / hero.maxHealth;
         bonus[1] = hero.gemCount * 300;
         bonus[2] = this.comboBonusTicks * 100;
         // The division happens first, so only full groups of 5 count: 14 gives 1000 and 4 gives
         // 0.
         bonus[3] = this.peakCombo / 5 * 500;
         bonus[4] = bonus[0] + bonus[1] + bonus[2] + bonus[3];
         String[] labels = new String[]{"生命奖励", "钻石奖励", "连击奖励", "最高连击", "奖励总分"};
         graphics.setColor(16777215);

         for(int line = 0; line < labels.length; ++line) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawString(labels[line], labelX, listY + line * lineHeight, 0);
            // Each label is four CJK characters wide. Starting the digits 7 character widths from
            // labelX leaves a gap of about three characters. With 12-pixel characters the digits
            // start at x = 96.
            this.drawDigits(graphics, "" + bonus[line], digitSheet, labelX + 7 * charWidth, listY + line * lineHeight, digitSheet.getWidth() / 10);
         }
         break;
      }
      case 109:
         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
         if(this.downPressed) {
            --this.textY;
         }
         break;
      case 111:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.yesImage == null) {
            this.yesImage = loadImage("/yes.png");
         }

         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.yesImage, 0, viewHeight, 36);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, 40);
         // Text moves up 3 pixels per paint while downPressed is set, or down 3 while upPressed is
         // set. downPressed takes precedence.
         if(this.downPressed) {
            this.textY -= 3;
         } else if(this.upPressed) {
            this.textY += 3;
         }
         break;
      case 112:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.yesImage == null) {
            this.yesImage = loadImage("/yes.png");
         }

         if(this.noImage == null) {
            this.noImage = loadImage("/no.png");
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.yesImage, 0, viewHeight, 36);
         graphics.drawImage(this.noImage, viewWidth, viewHeight, 40);
         break;
      default:
         break;
      }

      // Set at the end of every paint, whatever the state, including states that draw nothing.
      frameReady = 1;
   }


   public void tick() {
      switch(gameState) {
      default:
         return;
      }
   }

   private void drawHud(Graphics g) {
      int left = 6;
      int top = 12;
      g.setClip(0, 0, viewWidth, viewHeight);
      g.drawImage(this.rightPadImage, 0, viewHeight - 3, 0);
      g.drawImage(this.portraitImages[0], left, top, 0);
      g.drawImage(barImages[0], left + this.portraitImages[0].getWidth(), top + 5, 0);
      g.drawImage(this.itemImages[hero.itemKind], left + 15, top + 5 + barImages[0].getHeight(), 0);
      g.drawImage(this.equalsImage, left + this.itemImages[0].getWidth() + 22, top + 7 + barImages[0].getHeight(), 0);
      drawDigits(g, "" + hero.itemCount, digitSheet, left + this.itemImages[0].getWidth() + 32, top + 5 + barImages[0].getHeight(), digitSheet.getWidth() / 10);
      if (targetId > 0 && !actors[targetId].hidden) {
         g.setClip(0, 0, viewWidth, viewHeight);
         g.drawImage(this.portraitImages[actors[targetId].index], left, top + 30, 0);
         g.drawImage(barImages[2], left + this.portraitImages[0].getWidth(), top + 42, 0);
         if (actors[targetId].health <= 0 && frameTimer % 2 == 0) {
            g.drawImage(crossImage, left + 1, top + 31, 0);
         }

         g.setClip(left + this.portraitImages[0].getWidth(), top + 42, actors[targetId].health * 40 / actors[targetId].maxHealth, 7);
         g.drawImage(barImages[3], left + this.portraitImages[0].getWidth(), top + 42, 0);
      }

      String hitText = "" + hero.score;
      drawDigits(g, hitText, digitSheet, 30, 1, digitSheet.getWidth() / 10);
      if (lastCombo <= 9 && lastCombo != -1) {
         this.bonusSlideX = 0;
      } else {
         // slide the bonus score in from the right edge
         if (this.bonusSlideX < viewWidth >> 1) {
            this.bonusSlideX += 10;
            drawDigits(g, "" + (lastCombo == -1 ? 500 : lastCombo / 5 * 500), comboDigitSheet, viewWidth - this.bonusSlideX, 1, comboDigitSheet.getWidth() / 10);
         }

         if (lastCombo > 9) {
            ++this.comboBonusTicks;
         }
      }

      g.setClip(left + this.portraitImages[0].getWidth(), top + 5, hero.health * 53 / hero.maxHealth, 7);
      g.drawImage(barImages[1], left + this.portraitImages[0].getWidth(), top + 5, 0);
      g.setClip(left + this.portraitImages[0].getWidth(), top + 5 + 7, hero.energy * 53 / hero.maxEnergy, 7);
      g.drawImage(barImages[1], left + this.portraitImages[0].getWidth(), top + 5, 0);
      if (comboCount > 1) {
         g.setClip(53, viewHeight - 4, ((comboCount + 1) * 18 - this.comboTimer) * 39 / 18, 4);
         g.drawImage(this.comboBarImage, left + this.portraitImages[0].getWidth(), viewHeight - 23, 0);
         if (this.peakCombo < comboCount) {
            this.peakCombo = comboCount;
         }
      }

   }

   private void loadLevel(int levelIndex) {
      gameState = 9;
      loadingImages = new Image[1];

      for (int i = 0; i < loadingImages.length; ++i) {
         if (loadingImages[i] == null) {
            loadingImages[i] = loadImage("/load" + i + ".png");
         }
      }

      this.animTick = 0;
      this.loadScriptText(mainPack, "/" + this.eventScripts[levelIndex]);
      scriptState = 3;
   }

   public int indexOfLevel(int cell) {
      for (int i = 0; i < this.eventCells.length; ++i) {
         if (cell == this.eventCells[i] && this.eventScripts[i] != null) {
            return i;
         }
      }

      return -1;
   }

   public void tapCell(int action) {
      hero.setActionState(action);
      this.hoverCell = -1;
      int cell = (hero.posY + hero.hitBoxOffsetY + hero.hitBoxHeight / 2) / this.tileHeight * this.mapCols + (hero.posX + hero.hitBoxOffsetX + hero.hitBoxWidth / 2) / this.tileWidth;
      int levelIndex = this.indexOfLevel(cell);
      if (levelIndex != -1 && this.lastHeroCell != cell && scriptState == 5 && !isBusy) {
         if (levelIndex == 0) {
            playTrack(0);
         } else if (levelIndex > 2) {
            stopPlayers();
         }

         if (variables[2].value != 3 && variables[2].value != 5 && variables[2].value != 12) {
            this.loadLevel(levelIndex);
            return;
         }

         if (variables[2].value == 3 || variables[2].value == 5 || variables[2].value == 12) {
         }
      }

      this.lastHeroCell = cell;
      byte previousState = hero.actionState;
      hero.turnTo(hero.actionState);
      if (this.canMove(hero)) {
         this.scrollOrMove(hero.actionState);
      }

      hero.setActionState(previousState);
   }

   // Checks the tiles under the actor's hit box after one step in its current direction.
   public boolean canMove(Actor actor) {
      this.bagCount = -1;
      this.blocked = false;
      this.collided = false;
      int collideIndex = 0;

      int px = actor.posX + actor.hitBoxOffsetX;
      int py = actor.posY + actor.hitBoxOffsetY;
      int nextX = actor.posX;
      int nextY = actor.posY;
      switch(actor.actionState) {
      case 1:
         py += actor.index == 0 ? actor.moveStep : -actor.moveStep;
         nextY += actor.index == 0 ? actor.moveStep : -actor.moveStep;
         break;
      case 2:
         py += actor.index == 0 ? -actor.moveStep : actor.moveStep;
         nextY += actor.index == 0 ? -actor.moveStep : actor.moveStep;
         break;
      case 3:
         px += actor.index == 0 ? 2 * actor.moveStep : -2 * actor.moveStep;
         nextX += actor.index == 0 ? 2 * actor.moveStep : -2 * actor.moveStep;
         break;
      case 4:
         px += actor.index == 0 ? -2 * actor.moveStep : 2 * actor.moveStep;
         nextX += actor.index == 0 ? -2 * actor.moveStep : 2 * actor.moveStep;
      }

      if (nextX >= 2 * actor.moveStep && nextY >= 0 && nextX + actor.width < this.mapCols * this.tileWidth && nextY + actor.height < this.mapRows * this.tileHeight) {
         this.bagCount = collideIndex;
         if (!this.isWalkable((px + actor.hitBoxWidth / 2) / this.tileWidth, py / this.tileHeight)) {
            this.blocked = true;
            return false;
         } else {
            this.bagCount = collideIndex;
            if (!this.isWalkable((px + actor.hitBoxWidth / 2) / this.tileWidth, (py + actor.hitBoxHeight) / this.tileHeight)) {
               this.blocked = true;
               return false;
            } else {
               this.bagCount = collideIndex;
               if (!this.isWalkable(px / this.tileWidth, (py + actor.hitBoxHeight / 2) / this.tileHeight)) {
                  this.blocked = true;
                  return false;
               } else {
                  this.bagCount = collideIndex;
                  if (!this.isWalkable((px + actor.hitBoxWidth) / this.tileWidth, (py + actor.hitBoxHeight / 2) / this.tileHeight)) {
                     this.blocked = true;
                     return false;
                  } else {
                     this.bagCount = collideIndex;
                     if (!this.isWalkable(px / this.tileWidth, py / this.tileHeight)) {
                        this.blocked = true;
                        return false;
                     } else {
                        this.bagCount = collideIndex;
                        if (!this.isWalkable((px + actor.hitBoxWidth) / this.tileWidth, py / this.tileHeight)) {
                           this.blocked = true;
                           return false;
                        } else {
                           this.bagCount = collideIndex;
                           if (!this.isWalkable((px + actor.hitBoxWidth) / this.tileWidth, (py + actor.hitBoxHeight) / this.tileHeight)) {
                              this.blocked = true;
                              return false;
                           } else {
                              this.bagCount = collideIndex;
                              if (!this.isWalkable(px / this.tileWidth, (py + actor.hitBoxHeight) / this.tileHeight)) {
                                 this.blocked = true;
                                 return false;
                              } else {
                                 this.bagCount = collideIndex;
                                 if (!this.isWalkable((px + actor.hitBoxWidth / 2) / this.tileWidth, (py + actor.hitBoxHeight / 2) / this.tileHeight)) {
                                    this.blocked = true;
                                    return false;
                                 } else {
                                    boolean clear = true;

                                    for (int i = 0; i < actorCount; ++i) {
                                       if (this.isOnScreen(actors[i]) && actors[i].index < 10) {
                                          int dx = Math.abs(actors[i].posX - actor.posX) / this.tileWidth;
                                          int dy = Math.abs(actors[i].posY - actor.posY) / this.tileHeight;
                                          if (actors[i].id != actor.id) {
                                             if (actors[i].isInHitBox(px, py)) {
                                                clear = false;
                                             } else if (actors[i].isInHitBox(px + actor.hitBoxWidth, py)) {
                                                clear = false;
                                             } else if (actors[i].isInHitBox(px, py + actor.hitBoxHeight)) {
                                                clear = false;
                                             } else if (actors[i].isInHitBox(px + actor.hitBoxWidth, py + actor.hitBoxHeight)) {
                                                clear = false;
                                             } else if (actors[i].isInHitBox(px + actor.hitBoxWidth / 2, py + actor.hitBoxHeight / 2)) {
                                                clear = false;
                                             }
                                          }
                                       }
                                    }

                                    return true;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else {
         if (actor.id == 0) {
            this.hoverCell = -1;
         }

         return false;
      }
   }

   private void moveForward(Actor actor) {
      actor.actionState = actor.facing == 1 ? (byte)4 : (byte)3;
      this.advance(actor);
   }

   private void moveBackward(Actor actor) {
      actor.actionState = actor.facing == -1 ? (byte)4 : (byte)3;
      this.advance(actor);
   }

   private void moveUp(Actor actor) {
      actor.actionState = 1;
      this.advance(actor);
   }

   private void moveDown(Actor actor) {
      actor.actionState = 2;
      this.advance(actor);
   }

   private void resetState(Actor actor, int mode) {
      if (actor.animId != 4) {
         actor.setAnimation(4);
      }
   }

   public void advance(Actor actor) {
      if (actor != null && actor.active) {
         if (!this.canMove(actor) && actor.animId != 11) {
            return;
         }

         if (actor.posX >= -(actor.width >> 1) && actor.posY >= 0 && actor.posX + actor.width < this.mapCols * this.tileWidth && actor.posY + actor.height < this.mapRows * this.tileHeight) {
            if (actor.animId == 0) {
               actor.setAnimation(1);
            }

            switch(actor.actionState) {
            case 1:
               actor.viewY -= actor.moveStep;
               actor.posY -= actor.moveStep;
               break;
            case 2:
               actor.viewY += actor.moveStep;
               actor.posY += actor.moveStep;
               break;
            case 3:
               actor.viewX -= 2 * actor.moveStep;
               actor.posX -= 2 * actor.moveStep;
               break;
            case 4:
               actor.viewX += 2 * actor.moveStep;
               actor.posX += 2 * actor.moveStep;
            }

            return;
         }
      }

   }

   // Sending is stubbed: "sms" addresses get a local placeholder connection and the message is never sent.
   public boolean sendSms(String phone, String text) {
      Connection connection = null;
      boolean sent = true;

      try {
         String address = "sms://" + phone;
         XConnection stubConnection = new XConnection();
         Connection opened;
         if (address.startsWith("sms")) {
            opened = stubConnection;
         } else {
            opened = Connector.open(address);
         }

         connection = (MessageConnection)opened;
         TextMessage textMessage = (TextMessage)new XMessage();
         ((Message)textMessage).setAddress(address);
         textMessage.setPayloadText(text);
         System.out.println("example_user cracked");
      } catch (Throwable e) {
         sent = false;
      }

      if (connection != null) {
         try {
            Connection toClose = connection;
            if (toClose != null) {
               toClose.close();
            }

            return sent;
         } catch (Exception e) {
            return false;
         }
      }

      return false;
   }

   public boolean isWalkable(int x, int y) {
      return x >= 0 && x < this.mapCols && y >= 0 && y < this.mapRows && this.lowerTiles[x][y] > 0 && this.upperTiles[x][y] >= 0;
   }

   public boolean isOnScreen(Actor actor) {
      if (actor != null && !actor.hidden) {
         if (actor.posX + 2 * actor.width > Math.abs(cameraX) && actor.posY + actor.height > Math.abs(cameraY) && actor.posX - actor.width < Math.abs(cameraX) + viewWidth && actor.posY < Math.abs(cameraY) + viewHeight) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean isBulletVisible(ScrollLayer scrollLayer) {
      return scrollLayer == null ? false : (scrollLayer.offsetX + scrollLayer.cellWidth > Math.abs(cameraX) && scrollLayer.offsetY + scrollLayer.cellHeight > Math.abs(cameraY) && scrollLayer.offsetX < Math.abs(cameraX) + viewWidth && scrollLayer.offsetY < Math.abs(cameraY) + viewHeight);
   }

   public boolean isInView(int dir) {
      int centerX = hero.viewX + hero.width / 2;
      int centerY = hero.viewY + hero.height / 2;
      int halfWidth = viewWidth >> 1;
      int halfHeight = viewHeight >> 1;
      if (dir == 3) {
         if (centerX < halfWidth) {
            return false;
         }

         return true;
      } else if (dir == 4) {
         if (centerX > halfWidth) {
            return false;
         }

         return true;
      } else if (dir == 1) {
         if (centerY < halfHeight) {
            return false;
         }

         return true;
      } else if (dir == 2) {
         if (centerY > halfHeight) {
            return false;
         }

         return true;
      }

      return true;
   }

   public Actor findActorById(int id) {
      if (id < 0) {
         return null;
      } else {
         for (int i = 0; i < actorCount; ++i) {
            if (actors[i].id == id) {
               return actors[i];
            }
         }

         return null;
      }
   }

   public boolean scrollView(int dir, int step) {
      switch(dir) {
      case 1:
         if (cameraY > viewHeight - this.mapRows * this.tileHeight) {
            cameraY -= step;
            return true;
         }

         return false;
      case 2:
         if (cameraY < 0) {
            cameraY += step;
            return true;
         }

         return false;
      case 3:
         if (cameraX > viewWidth - this.mapCols * this.tileWidth) {
            cameraX -= 2 * step;
            return true;
         }

         return false;
      case 4:
         if (cameraX < 0) {
            cameraX += 2 * step;
            return true;
         }

         return false;
      default:
         return true;
      }
   }

   private void scrollOrMove(int dir) {
      if (this.isInView(dir)) {
         if (this.scrollView(dir, hero.moveStep)) {
            hero.applyStep(dir);
         } else {
            hero.move(dir, 0, 0, viewWidth, viewHeight, hero.moveStep);
         }
      } else {
         hero.move(dir, 0, 0, viewWidth, viewHeight, hero.moveStep);
      }

   }

   public void resetScroll(int cols, int rows) {
      cameraY = 0;
      cameraX = 0;
      hero.reset();

      int offset;
      for (offset = 0; offset < cols * this.tileWidth; offset += 2 * hero.moveStep) {
         this.scrollOrMove(3);
      }

      for (offset = 0; offset < rows * this.tileHeight; offset += hero.moveStep) {
         this.scrollOrMove(1);
      }

   }

   private void autoRoute(Actor actor, int targetCol, int targetRow, int state, int mode) {
      if (state == 1) {
         if (actor.facing == -1) {
            actor.facing = 1;
         }

         if (actor.posY / this.tileHeight > targetRow) {
            if (actor.id == 0) {
               if (hero.animId != 2) {
                  hero.setAnimation(2);
               }

               this.tapCell(1);
            }
         } else if (actor.posY / this.tileHeight < targetRow) {
            if (actor.id == 0) {
               if (hero.animId != 2) {
                  hero.setAnimation(2);
               }

               this.tapCell(2);
            }
         } else if (actor.posY / this.tileHeight == targetRow) {
            if (actor.posX / this.tileWidth < targetCol) {
               if (actor.id == 0) {
                  if (hero.animId != 3) {
                     hero.setAnimation(3);
                  }

                  this.tapCell(4);
                  this.tapCell(4);
               }
            } else if (actor.posX / this.tileWidth == targetCol) {
               loadLevel(0);
            }
         }
      }

   }

   public void releaseAll(boolean isHero) {
      if (isHero) {
         hero = null;
      }

      for (int i = 0; i < actorCount; ++i) {
         actors[i] = null;
      }

      for (int i = 0; i < effectCount; ++i) {
         effects[i] = null;
      }

      for (int i = 0; i < bullets.length; ++i) {
         bullets[i] = null;
      }

      bulletCount = 0;
      actorCount = 0;
      effectCount = 0;
      this.mapName = null;
      redImage = null;
      this.tileSheet = null;
      barImages = null;
      mapBuffer = null;
      rowBuffer = null;
      imgCoin = null;
      enemyImages = null;
      dialogFrames = null;
      clearActors();
      freeMemory();
      this.upperTiles = null;
      this.lowerTiles = null;
      commonPack = null;
      System.gc();
      this.animTick = 0;
   }

   public Actor spawnActor(int type, int facing, int posX, int posY, int active, int animId, int dropType) {
      ++this.actorSerial;
      Actor actor = new Actor(type, this.actorSerial);
      actor.setActionState(facing == 1 ? 4 : 3);
      if (facing != 1) {
         actor.flip(-1);
      }

      actor.posX = posX * this.tileWidth;
      actor.posY = (posY + 7) * this.tileHeight;
      actor.active = active == 1;
      if (actor.index != 2) {
         actor.animId = animId;
      }

      actor.dropType = dropType;
      actors[actorCount] = actor;
      ++actorCount;
      return actor;
   }

   public ScrollLayer spawnBullet(int type, int tileX, int tileY) {
      ++this.bulletSerial;
      ScrollLayer layer = new ScrollLayer(type, this.bulletSerial);
      layer.offsetX = tileX * this.tileWidth;
      layer.offsetY = 7 * this.tileHeight + tileY * this.tileHeight;
      bullets[bulletCount] = layer;
      ++bulletCount;
      return layer;
   }

   public void showMessage(String text) {
      this.stageLoading = true;
      frameTimer = 0;
      message = text;
      this.drawEnabled = false;
      gameState = 9;
   }


  public void loadStage() {
    drawEnabled = true;
    loadingImages = null;
    commonPack = null;
    // The cached images are dropped before collecting, so their memory can be reclaimed before the
    // new frames load.
    System.gc();
    stageLoading = false;
    animTick = 0;
    frameTimer = 0;
    // Only the listed slots are loaded and the rest stay null. A state above 9 keeps the previous
    // array.
    if (variables[2].value == 0) {
      this.portraitImages = new Image[4];
      for (int i = 0; i < this.portraitImages.length; i++) {
        this.portraitImages[i] = loadImage("/h_" + i + ".png");
      }
      this.spawnItem(101, hero);
      this.spawnItem(102, hero);
    } else if (variables[2].value == 1) {
      this.portraitImages = new Image[2];
      this.portraitImages[0] = loadImage("/h_0.png");
      this.portraitImages[1] = loadImage("/h_3.png");
    } else if (variables[2].value == 2) {
      this.portraitImages = new Image[9];
      this.portraitImages[8] = loadImage("/h_6.png");
      this.portraitImages[0] = loadImage("/h_0.png");
      this.portraitImages[1] = loadImage("/h_5.png");
    } else if (variables[2].value == 3) {
      this.portraitImages = new Image[3];
      this.portraitImages[2] = loadImage("/h_2.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 4) {
      this.portraitImages = new Image[3];
      this.portraitImages[2] = loadImage("/h_9.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 5) {
      this.portraitImages = new Image[3];
      this.portraitImages[2] = loadImage("/h_10.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 6) {
      this.portraitImages = new Image[9];
      this.portraitImages[7] = loadImage("/h_7.png");
      this.portraitImages[2] = loadImage("/h_10.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 7) {
      this.portraitImages = new Image[9];
      this.portraitImages[1] = loadImage("/h_3.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 8) {
      this.portraitImages = new Image[9];
      this.portraitImages[2] = loadImage("/h_10.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    } else if (variables[2].value == 9) {
      this.portraitImages = new Image[10];
      this.portraitImages[9] = loadImage("/h_11.png");
      this.portraitImages[1] = loadImage("/h_5.png");
      this.portraitImages[0] = loadImage("/h_0.png");
    }
    // Modes above 4 always go straight to state 6 and skip the story text.
    if (mode > 4) {
      gameState = 6;
      return;
    }
    if ((mode == 0 && variables[2].value == 1)
        || (mode == 1 && variables[2].value == 3)
        || (mode == 2 && variables[2].value == 5)
        || (mode == 3 && variables[2].value == 7)
        || (mode == 4 && variables[2].value == 9)) {
      messageLines = wrapText(storyTexts[mode + 3] + storyTexts[8], viewWidth - 5);
      textY = 45;
      if (redImage == null) {
        redImage = loadImage("/red.png");
      }
      gameState = 111;
      return;
    }
    gameState = 6;
  }

  /**
   * Transform 2 is Sprite.TRANS_MIRROR, and transform 3 below is TRANS_ROT180.
   */
  public static void drawImageFlipH(Graphics g, Image sprite, int centerX, int centerY, int anchorHorizontal) { g.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 2, centerX, centerY, anchorHorizontal); }
  private void drawImageRot180(Graphics g, Image sprite, int centerX, int centerY, int anchorHorizontal) { g.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 3, centerX, centerY, anchorHorizontal); }

  private void drawTransition(Graphics g, int dx, int frame) {
    g.setColor(0);
    g.setClip(0, 0, viewWidth, viewHeight);
    // 15 columns stepped by transitionOffsetX and 20 rows stepped by transitionOffsetY, each 16 px apart, tile a
    // 240x320 area.
    for (int row = 0; row < 15; ++row) {
      for (int col = 0; col < 20; ++col) {
        g.fillRect(this.transitionOffsetX + row * 16,
            this.transitionOffsetY + col * 16, this.transitionCellWidth,
            this.transitionCellHeight);
      }
    }
    if (dx == 0) {
      // Three steps per frame. Offsets stop at -1 and cells stop at 16. Once transitionCellHeight is full,
      // every further step reloads the text and sets state 112 again.
      for (int step = 0; step < 3; ++step) {
        if (this.transitionOffsetX >= 0) {
          --this.transitionOffsetX;
        }
        if (this.transitionCellWidth < 16) {
          ++this.transitionCellWidth;
        }
        if (this.transitionOffsetY >= 0) {
          --this.transitionOffsetY;
        }
        if (this.transitionCellHeight < 16) {
          ++this.transitionCellHeight;
        } else {
          if (redImage == null) {
            redImage = loadImage("/red.png");
          }
          messageLines = wrapText(jt, viewWidth - 10);
          this.textY = 45;
          gameState = 112;
        }
      }
    } else if (dx == 1) {
      for (int step = 0; step < 3; ++step) {
        if (this.transitionOffsetX < 8) {
          ++this.transitionOffsetX;
        }
        if (this.transitionCellWidth > 0) {
          --this.transitionCellWidth;
        }
        if (this.transitionOffsetY < 8) {
          ++this.transitionOffsetY;
        }
        if (this.transitionCellHeight > 0) {
          --this.transitionCellHeight;
        }
      }
    }
  }

  // Draws the image in horizontal strips of 6 pixels, each revealed to a height that varies over time
  private void drawTitleWipe(Graphics g, Image titleImg) {
    ++this.splashTimer;
    // Integer division means any rows below the last full 6-pixel strip are never drawn.
    this.wipeStripCount = titleImg.getHeight() / 6;
    g.setColor(16777215);
    g.fillRect(0, 0, viewWidth, viewHeight);
    for (int row = 0; row < this.wipeStripCount; ++row) {
      // Subtraction binds tighter than >>, so this is (viewWidth - width) / 2, which centres the
      // image. Each 6-pixel strip is clipped to wipeRevealRows rows, so only that much of every strip
      // shows.
      g.setClip(viewWidth - titleImg.getWidth() >> 1,
          (viewHeight - titleImg.getHeight() >> 1)
              + 6 * row,
          viewWidth, this.wipeRevealRows);
      g.drawImage(titleImg,
          viewWidth - titleImg.getWidth() >> 1,
          viewHeight - titleImg.getHeight() >> 1,
          0);
    }
    g.setClip(0, 0, viewWidth, viewHeight);
    // Highest thresholds are tested first, so the reveal grows 1, 2, 3 and then 6 (a full strip),
    // shrinks back to 0 after frame 140, and stays at 0. Up to frame 10, wipeRevealRows keeps its
    // earlier value.
    if (this.splashTimer > 140) {
      this.wipeRevealRows = 0;
    } else if (this.splashTimer > 130) {
      this.wipeRevealRows = 1;
    } else if (this.splashTimer > 120) {
      this.wipeRevealRows = 2;
    } else if (this.splashTimer > 110) {
      this.wipeRevealRows = 3;
    } else if (this.splashTimer > 100) {
      this.wipeRevealRows = 4;
    } else if (this.splashTimer > 90) {
      this.wipeRevealRows = 5;
    } else if (this.splashTimer > 60) {
      this.wipeRevealRows = 6;
    } else if (this.splashTimer > 50) {
      this.wipeRevealRows = 6;
    } else if (this.splashTimer > 40) {
      this.wipeRevealRows = 6;
    } else if (this.splashTimer > 30) {
      this.wipeRevealRows = 3;
    } else if (this.splashTimer > 20) {
      this.wipeRevealRows = 2;
    } else if (this.splashTimer > 10) {
      this.wipeRevealRows = 1;
    }
  }

  public void paintOverlay(Graphics g, int x, int y, int width, int height) {
  }

  /**
   * Only b[0] is left unmasked, because shifting it by 24 drops its sign-extended bits; the other
   * bytes need & 255 to stop negative bytes smearing ones into the high bits. Example: {0, 0, 1,
   * (byte) 0xFF} gives 511. The array must hold at least 4 bytes.
   */
  public static int readBigEndianInt(byte[] b) { return b[0] << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255; }

  public void drawScrollingText(Graphics g, String[] lines, int x, int y, int width, int height) {
    this.paintOverlay(g, x, y, width, height);
    int saved = g.getColor();
    PixelRenderer.drawBuffer(g, argbColor, 0, 0, viewWidth, viewHeight, false);
    g.setColor(14211288);
    // Only state 109 scrolls textY. The other listed states draw the text where it is.
    if (gameState == 3 || gameState == 44 || gameState == 111 || gameState == 112) {
      g.setClip(x, y + 42, width, 237);
      // When the text has moved fully above the band, it restarts three quarters of the way down
      // the view.
      if (this.textY + fontHeight * lines.length < 30) {
        this.textY = viewHeight / 4 * 3;
      }
      for (int i = 0; i < lines.length; ++i) {
        // The lines are centred on the view.
        g.drawString(lines[i], viewWidth >> 1, y + this.textY + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
      }
    } else if (gameState == 109) {
      g.setClip(x, y + 42, width, 237);
      --this.textY;
      if (this.textY + fontHeight * lines.length < 30) {
        this.textY = viewHeight / 4 * 3;
      }
      for (int i = 0; i < lines.length; ++i) {
        g.drawString(lines[i], viewWidth >> 1, y + this.textY + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
      }
    }
    // Only the colour is restored here. The clip set above stays in effect.
    g.setColor(saved);
  }

  /**
   * Comparisons are strict, so rectangles that only share an edge do not intersect. Example: x=0,
   * w=10 against rectX=10 gives false. A zero width or height never intersects.
   */
  public boolean rectsIntersect(int x, int y, int w, int h, int rectX, int rectY, int rectW, int rectH) { return x < rectX + rectW && x + w > rectX && y + h > rectY && y < rectY + rectH; }


/**
 * Resolves attacks for one actor. Type 0 tests the hero's attack against every other live actor.
 * Types 1/3, 2/9, 7 and 8 test that actor's attack against the hero. A hit needs three things: the
 * feet rows are close, the attacker faces the target, and the attack box overlaps the target box.
 * The target's health counts down on every frame that overlaps.
 */
private void resolveHits(Actor actor)
{
	int k = 0;
	int attackerBoxX = 0;
	int attackerBoxY = 0;
	int targetBoxX = 0;
	int targetBoxY = 0;
	int attackerFeetY = 0;
	int targetFeetY = 0;
	switch(actor.index){
	case 0:
	{
		attackerBoxX = this.cameraX + this.hero.posX + this.hero.attackBoxX;
		attackerBoxY = this.cameraY + this.hero.posY + this.hero.attackBoxY;
		// Starts at 1, so actors[0] is never tested as a target here.
		for (int i = 1; i < this.actorCount; i++)
			if (isOnScreen(this.actors[i]) && (this.actors[i].health > 0) && this.actors[i].active)
			{
				// States 8 to 11 use the jump-attack branch below. All other hero states hit only
				// on frames 4 and 5 of states 4 and 5.
				if ((this.hero.animId != 8) && (this.hero.animId != 11) && (this.hero.animId != 9) && (this.hero.animId != 10))
				{
					// running attack frames
					if (((this.hero.animId == 4) || (this.hero.animId == 5)) && ((this.hero.frameIndex == 4) || (this.hero.frameIndex == 5)))
					{
						targetFeetY = this.actors[i].posY + this.actors[i].height;
						attackerFeetY = this.hero.posY + this.hero.height;
						targetBoxX = this.cameraX + this.actors[i].posX + this.actors[i].bodyBoxX;
						targetBoxY = this.cameraY + this.actors[i].posY + this.actors[i].bodyBoxY;
						// Feet rows must differ by less than 7. For example, 100 and 106 pass but
						// 100 and 107 fail. The hero must also face the target: direction < 0
						// needs the hero to be to the right of it.
						if ((Math.abs(attackerFeetY - targetFeetY) < 7)
								&& (((this.hero.facing < 0) && (this.hero.screenX > this.actors[i].screenX)) || ((this.hero.facing > 0) && (this.hero.screenX < this.actors[i].screenX)))
								&& rectsIntersect(targetBoxX, targetBoxY, this.actors[i].bodyBoxWidth, this.actors[i].bodyBoxHeight, attackerBoxX, attackerBoxY, this.hero.attackBoxWidth, this.hero.attackBoxHeight))
						{
							if (actor.power - this.actors[i].armor < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							// A ground attack takes 2 off health; a jump attack takes only 1.
							this.actors[i].health -= 2;
							if (this.hero.animId == 4)
							{
								if (this.actors[i].health > 0)
								{
									// Score and combo change only when the reaction animation
									// starts. A hit that overlaps for several frames scores once
									// but still lowers health each frame.
									if (this.actors[i].animId != 6)
									{
										this.actors[i].setAnimation(6);
										// comboCount2 and comboCount are bytes, so += wraps from
										// 127 to -128.
										this.comboCount2 += 1;
										this.comboCount += 1;
										// For example, comboCount 3 gives 54.
										this.comboTimer = (18 * this.comboCount);
										this.hero.score += 100;
									}
								}
								else
								{
									if (this.actors[i].animId != 8)
									{
										this.actors[i].setAnimation(8);
										this.comboCount2 += 1;
										this.comboCount += 1;
										this.comboTimer = (18 * this.comboCount);
										this.hero.score += 100;
										this.actors[i].engaged = false;
									}
									// Defeating a type 7, 8 or 9 actor calls gameWin with
									// variables[2].value.
									if ((this.actors[i].index == 7) || (this.actors[i].index == 8) || (this.actors[i].index == 9))
										gameWin(this.variables[2].value, this.actors[i].index);
								}
							}
							else if (this.actors[i].health > 0)
							{
								if (this.actors[i].animId != 7)
								{
									this.actors[i].setAnimation(7);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboTimer = (18 * this.comboCount);
									this.hero.score += 150;
								}
							}
							else
							{
								if (this.actors[i].animId != 8)
								{
									this.actors[i].setAnimation(8);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboTimer = (18 * this.comboCount);
									this.hero.score += 150;
									this.actors[i].engaged = false;
								}
								if ((this.actors[i].index == 7) || (this.actors[i].index == 8) || (this.actors[i].index == 9))
									gameWin(this.variables[2].value, this.actors[i].index);
							}
							this.actors[i].stunned = true;
						}
					}
				}
				else
				{
					// 主角进行跳跃状态攻击时
					targetFeetY = this.actors[i].posY + this.actors[i].height;
					attackerFeetY = this.hero.posY + this.hero.height;
					targetBoxX = this.cameraX + this.actors[i].posX + this.actors[i].bodyBoxX;
					targetBoxY = this.cameraY + this.actors[i].posY + this.actors[i].bodyBoxY;
					if ((Math.abs(attackerFeetY - targetFeetY) < 7)
							&& (((this.hero.facing < 0) && (this.hero.screenX > this.actors[i].screenX)) || ((this.hero.facing > 0) && (this.hero.screenX < this.actors[i].screenX)))
							&& rectsIntersect(targetBoxX, targetBoxY, this.actors[i].bodyBoxWidth, this.actors[i].bodyBoxHeight, attackerBoxX, attackerBoxY, this.hero.attackBoxWidth, this.hero.attackBoxHeight))
					{
						if (actor.power - this.actors[i].armor < 0)
							k = ((this.random.nextInt() >>> 1) % 10 + 10);
						this.actors[i].health -= 1;
						// State 11, or state 9/10 from frame 7, gives reaction 7, 150 points and
						// track 3. State 8, or state 9/10 before frame 7, gives reaction 6, 100
						// points and track 2.
						if ((this.hero.animId != 8) && ((this.hero.animId != 9) || (this.hero.frameIndex >= 7)) && ((this.hero.animId != 10) || (this.hero.frameIndex >= 7)))
						{
							if (this.actors[i].health > 0)
							{
								if (this.actors[i].animId != 7)
								{
									this.actors[i].setAnimation(7);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboTimer = (18 * this.comboCount);
									this.targetId = this.actors[i].id;
									this.hero.score += 150;
									playTrack(3);
								}
							}
							else
							{
								if (this.actors[i].animId != 8)
								{
									this.actors[i].setAnimation(8);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboTimer = (18 * this.comboCount);
									this.targetId = this.actors[i].id;
									this.hero.score += 150;
									this.actors[i].engaged = false;
									playTrack(3);
								}
								if ((this.actors[i].index == 7) || (this.actors[i].index == 8) || (this.actors[i].index == 9))
									gameWin(this.variables[2].value, this.actors[i].index);
							}
						}
						else if (this.actors[i].health > 0)
						{
							if (this.actors[i].animId != 6)
							{
								this.actors[i].setAnimation(6);
								this.comboCount2 += 1;
								this.comboCount += 1;
								this.comboTimer = (18 * this.comboCount);
								this.targetId = this.actors[i].id;
								this.hero.score += 100;
								playTrack(2);
							}
						}
						else
						{
							if (this.actors[i].animId != 8)
							{
								this.actors[i].setAnimation(8);
								this.comboCount2 += 1;
								this.comboCount += 1;
								this.comboTimer = (18 * this.comboCount);
								this.targetId = this.actors[i].id;
								this.hero.score += 100;
								playTrack(2);
								this.actors[i].engaged = false;
							}
							if ((this.actors[i].index == 7) || (this.actors[i].index == 8) || (this.actors[i].index == 9))
								gameWin(this.variables[2].value, this.actors[i].index);
						}
						// jumpAttackHit is set only by jump-attack hits.
						this.jumpAttackHit = true;
						this.actors[i].stunned = true;
					}
				}
			}
		break;
	}
		case 1:
		case 3:
			if (actor.active && isOnScreen(actor))
			{
				attackerBoxX = this.cameraX + actor.posX + actor.attackBoxX;
				attackerBoxY = this.cameraY + actor.posY + actor.attackBoxY;
				if (((actor.animId == 3) && (actor.frameIndex > 2)) || ((actor.animId == 4) && (actor.frameIndex > 2)))
				{
					attackerFeetY = actor.posY + actor.height;
					targetFeetY = this.hero.posY + this.hero.height;
					targetBoxX = this.cameraX + this.hero.posX + this.hero.bodyBoxX;
					targetBoxY = this.cameraY + this.hero.posY + this.hero.bodyBoxY;
					// Types 1 and 3 use a quarter of the width as the reach margin. With width 40,
					// the hero must be more than 10 px in front of screenX. The other attacker
					// types use half the width.
					if ((Math.abs(targetFeetY - attackerFeetY) < 7) && ( ((actor.facing < 0) && (actor.screenX - (actor.width >> 2) > this.hero.screenX)) || ((actor.facing > 0) && (actor.screenX + (actor.width >> 2) < this.hero.screenX))))
						if (rectsIntersect(targetBoxX, targetBoxY, this.hero.bodyBoxWidth, this.hero.bodyBoxHeight, attackerBoxX, attackerBoxY, actor.attackBoxWidth, actor.attackBoxHeight))
						{
							// The reaction depends on health before this hit, because the
							// decrement comes after: 13 while the hero has some left, 14
							// otherwise.
							if (this.hero.health > 0)
							{
								if (this.hero.animId != 13)
								{
									playTrack(4);
									this.hero.stunned = true;
									this.hero.setAnimation(13);
								}}
							else if (this.hero.animId != 14)
							{
								playTrack(4);
								this.hero.stunned = true;
								this.hero.setAnimation(14);
							}
							if (actor.power - this.hero.armor < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.health -= 1;
						}
				}
			}
			break;
		case 2:
		case 9:
			attackerBoxX = this.cameraX + actor.posX + actor.attackBoxX;
			attackerBoxY = this.cameraY + actor.posY + actor.attackBoxY;
			if (actor.active && isOnScreen(actor))
			{
				// States 2 to 5 can hit. When the hero still has health left, only states 2 and 3
				// start reaction 13, while states 4 and 5 just lower health.
				if ((actor.animId != 2) && (actor.animId != 3) && (actor.animId != 4) && (actor.animId != 5))
					break;
				attackerFeetY = actor.posY + actor.height;
				targetFeetY = this.hero.posY + this.hero.height;
				targetBoxX = this.cameraX + this.hero.posX + this.hero.bodyBoxX;
				targetBoxY = this.cameraY + this.hero.posY + this.hero.bodyBoxY;
				if ((Math.abs(targetFeetY - attackerFeetY) < 7) && ( ((actor.facing < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.facing > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
					if (rectsIntersect(targetBoxX, targetBoxY, this.hero.bodyBoxWidth, this.hero.bodyBoxHeight, attackerBoxX, attackerBoxY, actor.attackBoxWidth, actor.attackBoxHeight))
					{
						if (this.hero.health > 0)
						{
							if (actor.animId == 2)
							{
								if (this.hero.animId != 13)
								{
									playTrack(4);
									this.hero.stunned = true;
									this.hero.setAnimation(13);
								}
							}
							else if ((actor.animId == 3) && (this.hero.animId != 13))
							{
								playTrack(4);
								this.hero.stunned = true;
								this.hero.setAnimation(13);
							}
						}
						else if (this.hero.animId != 14)
						{
							playTrack(4);
							this.hero.stunned = true;
							this.hero.setAnimation(14);
						}
						if (actor.power - this.hero.armor < 0)
							k = ((this.random.nextInt() >>> 1) % 10 + 10);
						this.hero.health -= 1;
					}
			}
			break;
		
		case 7:
			if (actor.active && isOnScreen(actor))
			{
				attackerBoxX = this.cameraX + actor.posX + actor.attackBoxX;
				attackerBoxY = this.cameraY + actor.posY + actor.attackBoxY;
				if ((actor.animId == 5) || (actor.animId == 10) || (actor.animId == 4))
				{
					attackerFeetY = actor.posY + actor.height;
					targetFeetY = this.hero.posY + this.hero.height;
					targetBoxX = this.cameraX + this.hero.posX + this.hero.bodyBoxX;
					targetBoxY = this.cameraY + this.hero.posY + this.hero.bodyBoxY;
					// Only type 7 uses <= here, so a 7 px gap in feet rows still counts.
					if ((Math.abs(targetFeetY - attackerFeetY) <= 7) && ( ((actor.facing < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.facing > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
						if (rectsIntersect(targetBoxX, targetBoxY, this.hero.bodyBoxWidth, this.hero.bodyBoxHeight, attackerBoxX, attackerBoxY,
								actor.attackBoxWidth, actor.attackBoxHeight)){
								if(this.hero.health > 0){
							// State 5, or state 10 before frame 4, gives reaction 19. State 4, or
							// state 10 from frame 4, gives reaction 13.
							if ((actor.animId != 5) && ((actor.animId != 10) || (actor.frameIndex >= 4)))
							{
								if (((actor.animId == 4) || ((actor.animId == 10) && (actor.frameIndex >= 4))) && (this.hero.animId != 13)){
									playTrack(4);
									this.hero.stunned = true;
									this.hero.setAnimation(13);
								}
							}else if (this.hero.animId != 19){
								playTrack(4);
								this.hero.stunned = true;
								this.hero.setAnimation(19);
							}
					
						}else 
						
						if (this.hero.animId != 14)
							{
								playTrack(4);
								this.hero.stunned = true;
								this.hero.setAnimation(14);
							}
							if (actor.power - this.hero.armor < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.health -= 1;
						}
				}
			}
			break;
		case 8:
			if (actor.active && isOnScreen(actor))
			{
			
				attackerBoxX = this.cameraX + actor.posX + actor.attackBoxX;
				attackerBoxY = this.cameraY + actor.posY + actor.attackBoxY;
				if ((actor.animId == 3) || (actor.animId == 4) || (actor.animId == 5))
				{
					attackerFeetY = actor.posY + actor.height;
					targetFeetY = this.hero.posY + this.hero.height;
					targetBoxX = this.cameraX + this.hero.posX + this.hero.bodyBoxX;
					targetBoxY = this.cameraY + this.hero.posY + this.hero.bodyBoxY;
					if ((Math.abs(targetFeetY - attackerFeetY) < 7) && ( ((actor.facing < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.facing > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
						if (rectsIntersect(targetBoxX, targetBoxY, this.hero.bodyBoxWidth, this.hero.bodyBoxHeight, attackerBoxX, attackerBoxY, actor.attackBoxWidth, actor.attackBoxHeight)){
						if (this.hero.health > 0)
							{
								// The hit windows are state 3 on any frame, state 4 from frame 2,
								// and state 5 on frames 2 to 5.
								if (
										((actor.animId == 3) && (this.hero.animId != 13)) ||
	
									(((actor.animId == 4) && (actor.frameIndex > 1))&& (this.hero.animId != 13)) ||
	
									(((actor.animId == 5) && (actor.frameIndex >= 2) && (actor.frameIndex < 6) && (this.hero.animId != 13))))
								{
									playTrack(4);
									this.hero.stunned = true;
									this.hero.setAnimation(13);
								}}
							else if (this.hero.animId != 14)
							{
								playTrack(4);
								this.hero.stunned = true;
								this.hero.setAnimation(14);
							}
							if (actor.power - this.hero.armor < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.health -= 1;
						}
				}
			}
			break;
		default:
			break;
	}
}
/**
 * Reuses the first null slot below effectCount, or appends and grows effectCount. The array holds
 * 20, so a 21st live effect throws ArrayIndexOutOfBoundsException.
 */
public void addEffect(Enemy effect)
{
  boolean added = false;
  for (int i = 0; i < this.effectCount; i++)
  {
    if (this.effects[i] == null)
    {
      this.effects[i] = effect;
      added = true;
      break;
    }
  }
  if (!added)
  {
    this.effects[this.effectCount] = effect;
    this.effectCount++;
  }
}
/**
 * Every case replaces the shared frameImageBuffer with a new one-element array before adding the
 * effect. Cases 101 and 102 are the only ones that never read actor. An unknown type adds
 * nothing.
 */
public void spawnItem(int kind, Actor actor)
{
  int i = 0;
 
  String path = "";
  switch (kind)
  {
   case 0:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[0];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX, 10 + actor.posY, 10, kind,actor.id));
 
      break;
   case 1:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[1];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX, 10 + actor.posY, 10, kind,actor.id));
      break;
   case 2:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[2];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX, 10 + actor.posY, 10, kind,actor.id));
      break;
   case 3:
	   path = "/bird.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = loadImage(path);
    //向后飞 when not facing right
    addEffect(new Enemy(this.frameImageBuffer[0], actor.facing == 1 ? actor.posX : actor.posX - 80, 10 + actor.posY, 0, kind,actor.id));
    	// Case 3 falls into case 4, so it adds two effects, and case 4 then sets energy to 0.
    	this.hero.energy-=this.hero.maxEnergy>>1;
    // falls through to case 4
   
  case 4:
	 

	   path = "/bird.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = loadImage(path);
    	// Placed one image width left of |cameraX|, and one image height below viewHeight.
    	addEffect(new Enemy(this.frameImageBuffer[0], Math.abs(this.cameraX)-this.frameImageBuffer[0].getWidth(), this.viewHeight + this.frameImageBuffer[0].getHeight(), 0, kind,actor.id));	
    	this.hero.energy=0;
    	
    break;
  case 10:
	
	  
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[0];
      // Two tiles left of the actor, 10 px above its foot line. With tileWidth 16 that is 32 px
      // left.
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX-2 * this.tileWidth, actor.posY+(actor.height-10), 10, kind,actor.id));
      
      
      break;
  case 11:
 
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[1];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX-2 * this.tileWidth, actor.posY+(actor.height-10), 10, kind,actor.id));
      break;
  case 12:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[2];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX-2 * this.tileWidth, actor.posY+(actor.height-10), 10, kind,actor.id));
      break;

  case 13:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.itemImages[3];
	  i = 10;
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX-2 * this.tileWidth , actor.posY+(actor.height-10), 0, kind,actor.id));
      break;
  case 14:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.itemImages[4];
	  i = 10;
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX-2 * this.tileWidth , actor.posY+(actor.height-10), 0, kind,actor.id));
      break;
  case 15:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.itemImages[5];
      addEffect(new Enemy(this.frameImageBuffer[0], actor.posX , actor.posY+(actor.height-10), 10, kind,actor.id));
      break;
 
  case 101:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.itemImages[6];
      // Fixed screen positions with owner index 0; actor is not used.
      addEffect(new Enemy(this.frameImageBuffer[0],  240, 176, 0, kind,0));
      i=0;
      break;
  case 102:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.itemImages[6];
      addEffect(new Enemy(this.frameImageBuffer[0], 272, 176, 0, kind,0));
      i=0;	
      break;
  case 200:
      path = "/lbmg.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = loadImage(path);
    addEffect(new Enemy(this.frameImageBuffer[0], actor.posX, actor.posY, 10, kind,actor.id));
    break;
  default:
    break;
  }
}
public void showMessage(String unusedText,String text, int imageNumber)
{
  // The image path is built from the number, for example 5 gives "/5.png". A value of 0 loads no
  // image.
  String imagePath = "/" + imageNumber + ".png";
  // The text wraps at viewWidth - 45 (195 when viewWidth is 240). The box starts one view width
  // off the left edge.
  this.dialog = new Item(this.dialogFrames, wrapText(text, this.viewWidth- 45), -this.viewWidth, this.viewHeight, 0, this.viewHeight, 0, 0, 20,(byte)0);
  if (imageNumber != 0)
    this.dialog.image = loadImage(imagePath);
  this.dialog.frameIndex = 0;
  gameState = 8;
  // setScriptState stores its argument in scriptState.
  setScriptState(4);
}
public void setScriptState(int state)
{
  this.scriptState = state;
}
public void setGameState(int state)
{
   // Narrows to a byte, so values outside -128..127 wrap.
   gameState = (byte)state;
}
/**
 * Inserts score into the five-entry descending table. It finds the first entry that is strictly
 * lower, so a tie ranks below the existing score. Entries below that point, with their three nameLetters
 * rows, move down one place and the last entry is dropped. If no entry is lower, nothing changes
 * and editing stays as it was.
 */
private void shiftRank(){
    
	byte rank=0;
	for(rank = 0;rank<5;rank++){
		if(this.scores[rank]<this.lastScore){
		
			this.editing=true;
		// Each branch shifts from the bottom up, so no entry is overwritten before it has been
		// copied. Slot 4 needs no shift.
		if(rank== 0){
			 //如果新得分排在第1名
			        this.scores[4] = this.scores[3];
			      
			        for (int letter = 0; letter < 3; letter++)
			          this.nameLetters[letter][4] = this.nameLetters[letter][3];
			        this.scores[3] = this.scores[2];
			     
			        for (int letter = 0; letter < 3; letter++)
			          this.nameLetters[letter][3] = this.nameLetters[letter][2];
			        this.scores[2] = this.scores[1];
			      
			        for (int letter = 0; letter < 3; letter++)
			          this.nameLetters[letter][2] = this.nameLetters[letter][1];
			        this.scores[1] = this.scores[0];
			     
			        for (int letter = 0; letter < 3; letter++)
			          this.nameLetters[letter][1] = this.nameLetters[letter][0];
			      }else{
			        if (rank == 1)
			        {
			          this.scores[4] = this.scores[3];
			          
			          for (int letter = 0; letter < 3; letter++)
			            this.nameLetters[letter][4] = this.nameLetters[letter][3];
			          this.scores[3] = this.scores[2];
			         
			          for (int letter = 0; letter < 3; letter++)
			            this.nameLetters[letter][3] = this.nameLetters[letter][2];
			          this.scores[2] = this.scores[1];
			        
			          for (int letter = 0; letter < 3; letter++)
			            this.nameLetters[letter][2] = this.nameLetters[letter][1];
			        }else{
			          if (rank == 2)
			          {
			            this.scores[4] = this.scores[3];
			            
			            for (int letter = 0; letter < 3; letter++)
			              this.nameLetters[letter][4] = this.nameLetters[letter][3];
			            this.scores[3] = this.scores[2];
			        
			                for (int letter = 0; letter < 3; letter++)
			                  this.nameLetters[letter][3] = this.nameLetters[letter][2];
			              }
			              else if (rank == 3)
			              {
			                this.scores[4] = this.scores[3];
			              
			                for (int letter = 0; letter < 3; letter++)
			                  this.nameLetters[letter][4] = this.nameLetters[letter][3];
			              }
			            }
			          }
			          this.scores[rank] = this.lastScore;
			          // Marks the slot that the name entry will fill.
			          this.editSlot = rank;  break;
		}
	}
	}

	/**
	 * Adds to health, capped at maxHealth.
	 */
	public static void addHealth(int amount){
		// This check runs before the add, so lastCombo becomes -1 only if energy was already at
		// maxEnergy or above.
		if(hero.energy>=hero.maxEnergy){
			lastCombo=-1;
		}
		hero.health += amount;
		 if (hero.health >= hero.maxHealth)
	        	hero.health = hero.maxHealth;
		
	}
	/**
	 * Adds to energy, capped at maxEnergy. For example, with cap 10, energy 8 plus 5 gives 10
	 * and lastCombo is unchanged.
	 */
	public static void addEnergy(int amount){
		if(hero.energy>=hero.maxEnergy){
			lastCombo=-1;
		}
		hero.energy+=amount;
		if(hero.energy>hero.maxEnergy){
			hero.energy=hero.maxEnergy;
		}
	}
}
