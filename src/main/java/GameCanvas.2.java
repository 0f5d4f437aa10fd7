import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {
	public int currentYear;
	public int currentMonth;
	public String code = "555000";
	private static byte recordValue;
	public static int[] colorBuffer;
	public final int blockSize = 2;
	public byte direction;
	public static boolean paused;
	private int[] mapData;
	private byte phase;
	public static Image backgroundImage2;
	public static Image backgroundImage;
	private Image cursorImage;
	private Image backImage;
	private RecordStore recordStore;
	public final char[] charTable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	private int[] scores = { 500, 400, 300, 200, 100 };
	private int heightValue;
	private boolean inGame;
	public boolean editing;
	private int[][] grid = new int[3][5];
	public static Player[] players;
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;
	// 游戏内菜单文本
	public static String[] menuItems = { "返回游戏", "声音：", "保存游戏", "退出游戏" };
	public static final String[] attrLabels = { "属性", "说明" };
	public static String[] dialogLines;
	public static String[] labelsB;
	public static byte gameState;
	private final int[] enemyHp = { 54, 54 };
	private final int[] enemyAtk = { -4, -4 };
	private final int[] enemyDef = { 52, 52 };
	private final int[] enemyExp = { -3, -3 };
	public static final Font largeFont = Font.getFont(64, 0, 8);
	private Thread gameThread;
	public static int frameDelay;
	public static Archive mainPack;
	public static Archive cachedData;
	public static int viewWidth;
	public static int viewHeight;
	public static Random random = new Random();
	public static Image focusImage;
	public Image backButtonImage;
	public Image arrowImage;
	public static Image imgGround;
	public static Image titleImage;
	public static Image[] menuImages;
	public static Image anyKeyImage;
	public static int frameIndex;
	public static byte[] spriteData;
	public static Actor hero;
	public static Actor[] actors = new Actor[30];
	public static ScrollLayer[] bullets = new ScrollLayer[20];
	public static Enemy[] effects = new Enemy[20];
	public int moveSpeed;
	public boolean drawEnabled;
	public static int battleRound;
	public int elapsedMs;
	public int lastKey;
	public static int screenType;
	public static final byte[] actionIds = { 1, 6, 2, 5, 20, 22, 21 };
	public static final byte[] directionCodes = { -1, -2, -3, -4, -5, -6, -7 };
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
	public boolean active;
	public boolean exiting;
	public int lastTick;
	public static int lives;
	private static String[] scriptLines = new String[100];
	private static int lineCount;
	private static int scriptPos;
	public static Panel[] panels = new Panel[4];
	private static int nextVariableSlot;
	private static int partyIndex;
	private boolean firstRun;
	public String[] labels;
	public int[] levelIds;
	public static String message = "";
	public static byte lineChars;
	public static int messageRows;
	public static byte comboCount2;
	public static byte comboCount;
	public static byte bonusTimer;
	public static boolean gameOver;
	private int comboBase;
	public static byte dialogMode;
	private int clickCount;
	private boolean isPressed;
	public int offsetX;
	public int offsetY;
	public int cellWidth;
	public int cellHeight;
	private int charCount;
	private int slotIndex;
	private int displayed;

	public GameCanvas() {
		moveSpeed = 6;
		drawEnabled = true;
		cursorIndex = 0;
		active = true;
		exiting = false;
		firstRun = true;
		offsetX = 8;
		offsetY = 8;
		cellWidth = 0;
		cellHeight = 0;
		// 全屏模式
		this.setFullScreenMode(true);
		if (largeFont.charWidth('中') != 0)
			lineChars = (byte) ((viewWidth - 30) / largeFont.charWidth('中'));
		else
			lineChars = 12;
		viewWidth = 240;
		viewHeight = 320;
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
			recordValue = tempData[0];
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			recordValue = 0;
		}
		if (screenType == 3) {
			mainMenuItems = new String[] { "新的开始", "旧的回忆", "游戏帮助", "关于游戏", "退出游戏" };
			menuItems = new String[] { "返回游戏", "保存游戏", "退出游戏" };
		} else if (screenType == 1) {
			storyTexts[0] = "\n";
		}
		frameIndex = 1;
		// A quarter-height strip of pixels, e.g. 240 * (320 >> 2) = 19200 ints.
		colorBuffer = new int[viewWidth * (viewHeight >> 2)];
		recordBuffer = new byte[4];
		slotData = new byte[36];
		slotFlags = new byte[36];
		codeBytes = new byte[12];
		imgGround = loadImage("/logo.png");
		gameState = 1;
		for (int i = 0; i < actors.length; i++)
			actors[i] = null;
		for (int i = 0; i < effects.length; i++)
			effects[i] = null;
		for (int i = 0; i < bullets.length; i++)
			bullets[i] = null;
		frameDelay = 20;
		loadScores();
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
		} catch (Exception localException) {
		}
		for (int i = 1; i < 5; i++) {
			try {
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append(i).append(".wav").toString()), "audio/x-wav");
				players[i].realize();
			} catch (Exception localException1) {
			}
		}
		try {
			// -1 makes the background track loop without end.
			players[0].setLoopCount(-1);
		} catch (Exception localException2) {
		}
	}

	public static void playTrack(int paramInt) {
		// Does nothing unless frameIndex is 1. Track numbers other than 0 and 1 are ignored.
		if (frameIndex == 1)
			switch (paramInt) {
			case 0:
				stopPlayers();
				startPlayer(0);
				break;
			case 1:
				stopPlayers();
				startPlayer(1);
			}
	}

	public static void startPlayer(int paramInt) { // 播放指定音乐
		try {
			players[paramInt].start();
		} catch (Exception localException) {
		}
	}

	public static void stopPlayers() { // 停止所有音乐播放
		for (int i = 0; i < players.length; i++)
			try {
				players[i].stop();
			} catch (Exception localException) {
			}
	}

	/**
	 * Y values 181, 186, … 206.
	 */
	private void initYPositions() {
		mapData = new int[6];
		for (int i = 0; i < mapData.length; i++)
			mapData[i] = 181 + i * 5;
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
	public static int mapKeyCode(int paramInt) {
		if (screenType == 1) {
			paramInt = Math.abs(paramInt);
			for (int i = 0; i < actionIds.length; i++) {
				if (paramInt == actionIds[i])
					return directionCodes[i];
			}
		}
		if (paramInt == -11)
			return -7;
		return paramInt;
	}

	public void loadSpriteData() {
		spriteData = mainPack.getBytes("/spr.spr");
		// Big-endian 16-bit entry count. The & 0xFF stops sign extension of the low byte, e.g.
		// 0x01,0x2C gives 300.
		int i = spriteData[0] << 8 | spriteData[1] & 0xFF;
		dialogLines = new String[i];
		labelsB = new String[i];
		loadSpriteTable("/spr.sps", i, dialogLines, labelsB);
	}

	/**
	 * Fields are separated by '|' and alternate between the two arrays: "a|b|c|d|" gives {a,c} and
	 * {b,d}. Text after the last '|' is ignored.
	 */
	private void loadSpriteTable(String paramString, int paramInt, String[] paramArrayOfString1, String[] paramArrayOfString2) {
		String text_ = null;
		if (mainPack != null)
			text_ = mainPack.getText(paramString);
		if (text_ == null) {
            text_ = cachedData.getText(paramString);
		}
		// Falls back to cachedData when mainPack is null or lacks the entry.
		int i = 0;
		int j = 0;
		for (int k = 0; k < text_.length(); k++) {
			if (text_.charAt(k) == '|') {
				if (i % 2 == 0)
					paramArrayOfString1[(i / 2)] = new String(text_.substring(j, k));
				else
					paramArrayOfString2[(i / 2)] = new String(text_.substring(j, k));
				i++;
				j = k + 1;
			}
		}
	}

	/**
	 * Returns null when the image cannot be created, so callers must allow for it.
	 */
	public static Image loadImage(String paramString) {
		try {
			return Image.createImage(paramString);
		} catch (Exception localException) {
			System.out.println(new StringBuffer().append("Not find Image ").append(paramString).toString());
		}
		return null;
	}

	private void loadTitleImages() {
		// The logo is dropped and the garbage collector run before loading the title images, which
		// keeps peak heap use lower.
		imgGround = null;
		System.gc();
		titleImage = loadImage("/title.png");
		anyKeyImage = loadImage("/anykey.png");
		if (frameIndex == 1)
			startPlayer(0); // 播放音乐 0
		gameState = 5;
	}

	public void loadMenu() {
		stopPlayers(); // 停止所有音乐播放
		battleRound = 0;
		anyKeyImage = null;
		imgGround = null;
		initYPositions();
		System.gc();
		menuImages = new Image[6];
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = loadImage(new StringBuffer().append("/menu").append(i).append(".png").toString());
		}
		if (titleImage == null)
			titleImage = loadImage("/title.png");
		if (focusImage == null)
			focusImage = loadImage("/focus.png");
		if (backButtonImage == null)
			backButtonImage = loadImage("/fback.png");
		if (arrowImage == null)
			arrowImage = loadImage("/arr.png");
		elapsedMs = 0;
		gameState = 2;
	}



	public final int findVariable(String paramString) {
		for (int i = 0; i < partyIndex; i++) {
			String str = panels[i].name.toLowerCase().toString();
			if (str.compareTo(paramString.toLowerCase()) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Operators are tried in array order and the first one present wins. "]" means >= and "["
	 * means <=, so "hp]10" tests hp >= 10. A missing left variable reads as -1.
	 */
	public final boolean evalCondition(String paramString) {
		String str1 = "";
		int i = 0;
		String[] arrayOfString = { "<", "=", ">", "!", "]", "[" };
		int j = 0;
		int k = -1;
		for (int l = 0; l < arrayOfString.length; l++) {
			str1 = arrayOfString[l];
			k = paramString.indexOf(str1);
			if (k >= 0) {
				j = l;
				break;
			}
		}
		if (k == -1)
			return false;
		int i1 = getVariableValue(paramString.substring(0, k));
		String str2 = paramString.substring(k + 1, paramString.length());
		int i2 = getVariableValue(str2);
		if (getVariableValue(str2) == -1)
			i2 = parseInt(str2);
		switch (j) {
		case 0:
			return i1 < i2;
		case 1:
			return i1 == i2;
		case 2:
			return i1 > i2;
		case 3:
			return i1 != i2;
		case 4:
			return i1 >= i2;
		case 5:
			return i1 <= i2;
		}
		return true;
	}

	/**
	 * Only one "&&" or "||" is honoured. The character just before it is dropped, so the form is
	 * "a>1 && b<2" with a space before the operator.
	 */
	public final boolean evalExpression(String paramString) {
		String[] arrayOfString1 = { "&&", "||" };
		int i = -1;
		int j = -1;
		for (int k = 0; k < arrayOfString1.length; k++) {
			j = paramString.indexOf(arrayOfString1[k]);
			if (j >= 0) {
				i = k;
				break;
			}
		}
		if (i >= 0) {
			String str1 = paramString.substring(0, j - 1).trim();
			String str2 = paramString.substring(j + 2, paramString.length()).trim();
			if (i == 0)
				return (evalCondition(str1)) && (evalCondition(str2));
			return (evalCondition(str1)) || (evalCondition(str2));
		}
		return evalCondition(paramString);
	}

	/**
	 * Unknown names fall back to 3, the same as "d_l".
	 */
	public int directionFromName(String paramString) {
		int i = 3;
		if (paramString.compareTo("u_l") == 0)
			i = 1;
		else if (paramString.compareTo("u_r") == 0)
			i = 4;
		else if (paramString.compareTo("d_l") == 0)
			i = 3;
		else if (paramString.compareTo("d_r") == 0)
			i = 2;
		return i;
	}

	public final int getVariableValue(String paramString) {
		for (int i = 0; i < partyIndex; i++) {
			String str = panels[i].name.toLowerCase();
			if (str.compareTo(paramString.toLowerCase()) == 0)
				return panels[i].value;
		}
		return -1;
	}

	public static int parseInt(String paramString) {
		return Integer.valueOf(paramString).intValue();
	}

	/**
	 * The first character is the command code. The rest is trimmed and given a trailing comma so
	 * the last field is terminated. For example "0stage1" field 1 gives "stage1".
	 */
	public final String getArgText(String paramString, int paramInt) {
		String str = new String(paramString.substring(1, paramString.length()).trim());
		if (str.length() <= 0)
			return null;
		return getToken(new StringBuffer().append(str).append(",").toString(), paramInt, ",");
	}

	public final int getArgInt(String paramString, int paramInt) {
		String str = getArgText(paramString, paramInt).trim();
		if (findVariable(str) >= 0)
			return getVariableValue(str);
		return parseInt(getArgText(paramString, paramInt));
	}

	public static String getToken(String paramString1, int paramInt, String paramString2) {
		int i = startOfField(paramString1, paramInt, paramString2);
		int j = endOfField(paramString1, paramInt, paramString2);
		return new String(paramString1.substring(i, j));
	}

	/**
	 * Fields are numbered from 1. Field n starts after the (n-1)th separator, and the result is -1
	 * if there are fewer separators.
	 */
	public static int startOfField(String paramString1, int paramInt, String paramString2) {
		int i = 0;
		if (paramInt == 1)
			return 0;
		int j = 1;
		int k = 0;
		do {
			i = paramString1.indexOf(paramString2, k);
			if (i == -1)
				return -1;
			j++;
			k = i + paramString2.length();
		} while (j != paramInt);
		return k;
	}

	/**
	 * Returns the index of the nth separator, or the string length when it runs out. For example,
	 * getToken("a,b,c,", 2, ",") spans 2..3 and gives "b".
	 */
	public static int endOfField(String paramString1, int paramInt, String paramString2) {
		int i = 0;
		int j = 0;
		int k = 0;
		do {
			j = paramString1.indexOf(paramString2, k);
			if (j == -1)
				return paramString1.length();
			if (++i == paramInt)
				return j;
			k = j + paramString2.length();
		} while (i != paramInt);
		return k;
	}

	// 状态为 3 时逐行执行脚本，执行完毕后置为 5
	public final void advanceScript() {
		if (lives == 3) {
			if (scriptPos < lineCount) {
				if (scriptLines[scriptPos].charAt(0) == '1') {
					executeCommand(scriptLines[scriptPos]);
				} else {
					executeCommand(scriptLines[scriptPos]);
					scriptPos += 1;
				}
			} else {
				clearScript();
				lives = 5;
			}
		}
	}

	// 首字符为命令类型，其余为逗号分隔的参数；以 ':' 结尾的行是标签
	public final void executeCommand(String paramString) {
		// Label lines such as "start:" are only targets for seekLabel and do nothing when reached.
		if (paramString.charAt(paramString.length() - 1) == ':')
			return;
		switch (paramString.charAt(0)) {
		case 48:
			loadStage(getArgText(paramString, 1));
			break;
		case 49:
			loadScriptText(mainPack, getArgText(paramString, 1));
			break;
		case 50:
			showMessage(getArgText(paramString, 1));
			break;
		case 51:
			enterMap(getArgText(paramString, 1), getArgText(paramString, 2));
			break;
		case 52:
			spawnActor(getArgInt(paramString, 1), getArgInt(paramString, 2), getArgInt(paramString, 3), getArgInt(paramString, 4), getArgInt(paramString, 5),
					getArgInt(paramString, 6), getArgInt(paramString, 7));
			break;
		case 53:
			hero.setActionState(directionFromName(getArgText(paramString, 1).toLowerCase()));
			break;
		case 54:
			findActorById(getArgInt(paramString, 1)).actionState = ((byte) directionFromName(getArgText(paramString, 2).toLowerCase()));
			break;
		case 55:
			loadStage();
			break;
		case 56:
			resetScroll(getArgInt(paramString, 1), getArgInt(paramString, 2));
			break;
		case 57:
			showMessage(getArgText(paramString, 1), getArgText(paramString, 2), getArgInt(paramString, 3));
			break;
		case 72:
			setTimer(getArgInt(paramString, 1));
			break;
		case 58:
			String[] arrayOfString = { "+", "-", "*", "/", "%" };
			int k2 = 0;
			int l2 = -1;
			// Strip the command character so the target name is the text before '='.
			paramString = paramString.substring(1, paramString.length());
			int m2 = findVariable(getToken(paramString, 1, "=").trim());
			int n2 = paramString.indexOf(61);
			// The first operator found in "+ - * / %" order is used, so only one binary operation
			// per assignment is supported.
			for (int k = 0; k < arrayOfString.length; k++) {
				k2 = paramString.indexOf(arrayOfString[k]);
				if (k2 >= 0) {
					l2 = k;
					break;
				}
			}
			if (l2 >= 0) {
				String str2 = paramString.substring(n2 + 1, k2).trim();
				String str3 = paramString.substring(k2 + 1, paramString.length()).trim();
				int k3 = 0;
				int l3 = 0;
				// Each operand is a variable if one matches by name, otherwise an integer literal.
				// For example "x=hp+5" takes hp's value plus 5.
				int i4 = getVariableValue(str2);
				if (i4 == -1)
					i4 = parseInt(str2);
				int j4 = getVariableValue(str3);
				if (j4 == -1)
					j4 = parseInt(str3);
				int i5 = 0;
				switch (l2) {
				case 0:
					i5 = i4 + j4;
					break;
				case 1:
					i5 = i4 - j4;
					break;
				case 2:
					i5 = i4 * j4;
					break;
				case 3:
					// Dividing by zero logs an error and stores 0 in the target.
					if (j4 != 0)
						i5 = i4 / j4;
					else
						System.out.println("cmd error!");
					break;
				case 4:
					if (j4 != 0)
						i5 = i4 % j4;
					else
						System.out.println("cmd error!");
				}
				panels[m2].value = i5;
			} else {
				String str1 = paramString.substring(n2 + 1, paramString.length()).trim();
				if (findVariable(str1) >= 0)
					panels[m2].value = getVariableValue(str1);
				else
					panels[m2].value = parseInt(str1);
			}
			break;
		case 63:
			addVariable(getArgText(paramString, 1), getArgInt(paramString, 2));
			break;
		case 61:
			seekLabel(getArgText(paramString, 1));
			break;
		case 59:
			if (evalExpression(getArgText(paramString, 1)) == false) {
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
			spawnBullet(getArgInt(paramString, 1), getArgInt(paramString, 2), getArgInt(paramString, 3));
			break;
		case 62:
			lives = 5;
			clearScript();
		}
	}

	/**
	 * panels has four slots, so only four variables fit. partyIndex bounds the name lookups and
	 * advances in step with nextVariableSlot.
	 */
	public void addVariable(String paramString, int paramInt) {
		Panel localPanel = new Panel();
		localPanel.name = paramString;
		localPanel.value = paramInt;
		panels[(nextVariableSlot++)] = localPanel;
		partyIndex += 1;
	}

	/**
	 * Only the script lines are cleared. Variables in panels stay across scripts.
	 */
	public void clearScript() {
		for (int i = 0; i < lineCount; i++)
			scriptLines[i] = null;
		scriptPos = 0;
		lineCount = 0;
	}

	/**
	 * If the named script is not in the given archive, it is read from cachedData instead.
	 */
	private boolean loadScriptText(Archive acrhive, String scriptName) {
		if ((scriptName == null) || (scriptName.trim().length() <= 0))
			return false;
		if (acrhive.findIndex(scriptName) < 0)
			acrhive = cachedData;
		// A trailing '\r' is added so the last line is also flushed.
		String str = new StringBuffer().append(acrhive.getText(scriptName)).append('\r').toString();
		int k = 0;
		int i = 0;
		clearScript();
		for (int j = 0; j < str.length(); j++) {
			if (str.charAt(j) == '\r') {
				String str2 = new String(str.substring(i, j).trim());
				// The next slice starts at the '\r' itself. trim removes it and any '\n', and
				// blank lines are dropped. At most 100 lines fit in scriptLines.
				i = j;
				if (str2.trim().length() > 0)
					scriptLines[(lineCount++)] = str2;
			}
		}
		// advanceScript runs lines only while lives is 3.
		lives = 3;
		return true;
	}

	/**
	 * Label match ignores case. If no label matches, scriptPos is left unchanged.
	 */
	public final void seekLabel(String paramString) {
		for (int i = 0; i < lineCount; i++) {
			String str = scriptLines[i].toLowerCase();
			if (str.compareTo(new StringBuffer().append(paramString.toLowerCase()).append(":").toString()) == 0) {
				scriptPos = i;
				break;
			}
		}
	}
}
