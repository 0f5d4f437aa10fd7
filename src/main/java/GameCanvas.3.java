import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    public String code = "638895";
    private static byte savedState;
    public static int[] table;
    public final int baseValue;
    public byte subState;
    public static boolean finalBattleWon;
    private int[] buffer;
    private byte chapter;
    public static boolean hitFlag;
    public static Image imgSlash;
    public static Image imgSlash1;
    public static Image imgCross;
    public static Image imgStar;
    private Image imgPanel;
    private Image imgEquals;
    private Image[] imgDis;
    private Image imgHits;
    private Image imgHits1;
    private Image imgRightPad;
    private Image imgPanel2;
    private int hitTextX;
    private int hitTextY;
    private int timeCount;
    private int scoreCount;
    private int cursor;
    private RecordStore recordStore;
    public static int recordId = 0;
    public final char[] charTab;
    private int[] highScores;
    private int lineIndex;
    private boolean menuOpen;
    private boolean dialogOpen;
    private boolean battleOver;
    public int selection;
    private int[][] highScoreTable;
    private static boolean eventTriggered;
    public static Image mapBuffer;
    public static Image rowBuffer;
    public static Graphics mapGraphics;
    public static Graphics rowGraphics;
    public static String strNoRecord = "\u6ca1\u6709\u8bb0\u5f55";
    public static String strItemBoost = "\u7269\u54c1\u5c5e\u6027\u589e\u52a0";
    public static String strMaxLevel = "\u5df2\u5230\u6700\u5927\u7b49\u7ea7";
    public static final String[] equipNames = {"\u5934\u76d4", "\u6b66\u5668", "\u80f8\u7532", "\u9996\u9970", "\u88c5\u5907"};
    public static String[] pauseMenu = {"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\uff1a", "\u4fdd\u5b58\u6e38\u620f",
            "\u9000\u51fa\u6e38\u620f"};
    public static String[] menuItems;
    public static final String[][] emptyTable = new String[0][];
    public static byte gameState;
    public boolean started;
    public boolean visible;
    private byte flashState;
    private byte flashTimer;
    public static final Font font = Font.getFont(64, 0, 8);
    public static int frameDelay;
    public static Archive packFile;
    public static Archive packCommon;
    public static int screenWidth;
    public static int screenHeight;
    public static Image imgFocus;
    public static Image imgSplash;
    public static Image[] imgHp;
    public static Image[] imgLoad;
    public static Image imgNumber;
    public static Image imgNumber1;
    public static Image imgBackground;
    public static Image imgForeground;
    public static Image[] heroFrames;
    public static Image[] enemyFrames;
    public static Image[] bossFrames;
    public static Image[] effectFrames;
    public static Image[] bulletFrames;
    public static Image[] itemFrames;
    public static Image[] sceneFrames;
    public byte[][] mapLow;
    public byte[][] mapHigh;
    public Image imgTiles;
    public static Actor player;
    public static int actorCount;
    public static int effectCount;
    public static Actor[] actors = new Actor[30];
    public static Effect[] effects = new Effect[20];
    public static int cameraY;
    public static int cameraX;
    public int mapCols;
    public int mapRows;
    public int tileW;
    public int tileH;
    public int viewCols;
    public int viewRows;
    public static byte cacheCount;
    public static byte maxCacheCount = 20;
    public static String[] cacheNames = new String[maxCacheCount];
    public static Image[] cacheImages = new Image[maxCacheCount];
    public static int counter;
    public int readPos;
    public String mapName;
    public int loadStep;
    public static int frameCount;
    public static String[] dialogLines;
    public int endTimer;
    public boolean dialogActive;
    public boolean mapLoaded;
    public static Prompt currentPrompt;
    public static int paintDone = 0;
    public boolean running;
    public int tileCount;
    public static int lives;
    private static int preloadCount;
    public static Member[] members = new Member[4];
    private static int bonusCount;
    private static int comboCount;
    public String[] eventNames;
    public int[] eventPositions;
    public static byte hitStep;
    public static byte hitCount;
    public static byte lastHitCount;
    public static boolean paused;
    private int hitTimer;
    public static byte effectLevel;
    private int shakeTimer;
    private int splashTimer;

    /**
     * Main loop, one pass per frame: step, read input, update for the current gameState,
     * post-update, then repaint. Nothing advances while running is false.
     */
    public void run() {
        while (true) {
            if (running) {
                long startTime = System.currentTimeMillis();
                frameCount++;
                advanceFrame();
                handleInput();
                switch (gameState) {
                    case 1:
                        // Asset loading and the first splash image happen on separate frames, 4
                        // and 5, so each heavy load is followed by its own repaint.
                        if (frameCount == 4) {
                            loadAssets();
                            break;
                        }
                        if (frameCount == 5) {
                            imgSplash = loadImage("/net.png");
                            break;
                        }
                        // Leaving the first splash drops the image reference before System.gc() so
                        // its memory can be reclaimed.
                        if (splashTimer > 160) {
                            gameState = 101;
                            imgSplash = null;
                            splashTimer = 0;
                            System.gc();
                        }
                        break;
                    case 4:
                        // spawn the partner chosen in slot 2 after the intro frames
                        if (frameCount > 30) {
                            // Picks the spawn x for the partner in members slot 2 by its kind.
                            // Kinds 2 and 6, and any other value, spawn nothing. members is
                            // replaced by a fresh array in initGame, so slot 2 must be filled
                            // again before this state runs, or this line throws.
                            if (members[2].kind == 0) {
                                spawnActor(player, 48, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 1) {
                                spawnActor(player, 31, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 3) {
                                spawnActor(player, 42, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 4) {
                                spawnActor(player, 42, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 5) {
                                spawnActor(player, 42, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 7) {
                                spawnActor(player, 42, 15, 1, members[2].kind);
                                break;
                            }
                            if (members[2].kind == 8) {
                                spawnActor(player, 31, 15, 1, members[2].kind);
                            }
                        }
                        break;
                    case 6:
                    case 30:
                        if (!paused) {
                            // Regains 4 energy every 31 frames, about every 1.24 s at the 40 ms
                            // frame delay.
                            if (frameCount % 31 == 0) {
                                player.energy += 4;
                            }
                            // Effects are tested against actors before anything moves, so hits use
                            // the positions left by the previous frame.
                            for (int actorIndex = 0; actorIndex < actorCount; actorIndex++) {
                                if (!actors[actorIndex].removed) {
                                    for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
                                        if (effects[effectIndex] != null) {
                                            effects[effectIndex].hit(actors[actorIndex]);
                                        }
                                    }
                                }
                            }
                            updateCamera();
                            hitFlag = false;
                            for (int actorIndex = 0; actorIndex < actorCount; actorIndex++) {
                                if (!actors[actorIndex].removed) {
                                    moveActor(actors[actorIndex]);
                                    updateActor(actors[actorIndex]);
                                    // attacking and struck are cleared right after the actor's
                                    // update, so each flag lasts a single frame.
                                    actors[actorIndex].attacking = false;
                                    actors[actorIndex].struck = false;
                                    // Hurt handling runs only on even frames, at half the frame
                                    // rate.
                                    if (actors[actorIndex].hurtTimer > 0 && frameCount % 2 == 0) {
                                        updateHurt(actors[actorIndex]);
                                    }
                                }
                            }
                            for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
                                if (effects[effectIndex] != null) {
                                    // A finished effect's slot is set to null but effectCount is
                                    // not lowered. Every loop over effects must skip null entries.
                                    if (effects[effectIndex].finished) {
                                        effects[effectIndex] = null;
                                    } else {
                                        if (effects[effectIndex].active) {
                                            effects[effectIndex].update();
                                        }
                                        // effects of kind 100 and above wake up when the player comes near
                                        if (effects[effectIndex].kind >= 100
                                                && Math.abs(effects[effectIndex].y - player.posY - player.offsetY) < 30
                                                && Math.abs(effects[effectIndex].x - player.posX - player.offsetX) < 100) {
                                            effects[effectIndex].active = true;
                                        }
                                    }
                                }
                            }
                            checkCollisions();
                            hitTimer++;
                            // The combo window grows with the hit count: (hitCount + 1) * 18
                            // frames. That is 18 frames with no hits and 72 frames after 3. On
                            // timeout the count is kept in lastHitCount and the hit text moves
                            // off-screen at -20.
                            if (hitTimer > (hitCount + 1) * 18) {
                                lastHitCount = hitCount;
                                hitTimer = 0;
                                hitStep = 0;
                                hitCount = 0;
                                hitTextX = -20;
                                hitTextY = -20;
                            }
                            flashTimer++;
                            // flashState falls back to 0 every 8 frames.
                            if (flashTimer > 7) {
                                flashState = 0;
                                flashTimer = 0;
                            }
                        }
                        break;
                    case 9:
                        endTimer++;
                        break;
                    case 46:
                        endTimer++;
                        // Quits once endTimer reaches 50. The extra increment moves it past 50, so
                        // the quit is not repeated.
                        if (endTimer == 50) {
                            endTimer++;
                            ARPGMIDlet.quit();
                        }
                        break;
                    case 101:
                        // The second splash loads on the first frame of state 101 and stays until
                        // splashTimer passes 140. Unlike state 1, the timer is not reset here.
                        if (imgSplash == null) {
                            imgSplash = loadImage("/sp.png");
                            break;
                        }
                        if (splashTimer > 140) {
                            gameState = 102;
                            imgSplash = null;
                            System.gc();
                        }
                        break;
                    default:
                        break;
                }
                postUpdate();
                repaint();
                // wait until the frame has been painted
                while (paintDone == 0) {
                    Thread.yield();
                }
                paintDone = 0;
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
            lineWidth += font.charWidth(source.charAt(pos));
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
     * The record layout is 5 ints of highScores followed by a 3x5 highScoreTable, row by row: 20
     * ints, or 80 bytes. loadHighScores reads the same order.
     */
    public void saveHighScores() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int index = 0; index < 5; index++) {
                dataStream.writeInt(highScores[index]);
                System.out.println(highScores[index]);
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 5; col++) {
                    dataStream.writeInt(highScoreTable[row][col]);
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
                    highScores[index] = dataStream.readInt();
                }
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 5; col++) {
                        highScoreTable[row][col] = dataStream.readInt();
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
     * clearActors/loadMap or initGame, goes to state 8 unless it is already there. The second
     * argument equal to 9 marks the final battle as won.
     */
    public static void gameWin(int unusedValue, int stage) {
        gameState = 30;
        for (int index = 1; index < actorCount; index++) {
            if (actors[index] != null && actors[index].state != 8) {
                actors[index].setState(8);
            }
        }
        frameCount = 0;
        frameDelay = 300;
        if (stage == 9) {
            finalBattleWon = true;
        }
        System.out.println("gameWin");
    }

    /**
     * Order matters: prepareLevel runs before packFile.open(), and /var.s runs before the preload
     * frames and the level's start script. An existing player object is reused with its state and
     * appended to actors again.
     */
    public void initGame(byte level) {
        battleOver = false;
        dialogOpen = false;
        menuOpen = false;
        finalBattleWon = false;
        frameDelay = 40;
        hitTextX = -20;
        counter = 0;
        scoreCount = 0;
        timeCount = 0;
        imgEquals = loadImage("/=.png");
        imgDis = new Image[7];
        for (int index = 0; index < imgDis.length; index++) {
            imgDis[index] = loadImage("/dis" + index + ".png");
        }
        imgSlash = loadImage("/slash.png");
        imgSlash1 = loadImage("/slash1.png");
        imgRightPad = loadImage("/rightpad.png");
        imgCross = loadImage("/x.png");
        imgStar = loadImage("/star.png");
        shakeTimer = 0;
        if (imgNumber == null) {
            imgNumber = loadImage("/number.png");
        }
        if (imgNumber1 == null) {
            imgNumber1 = loadImage("/number1.png");
        }
        if (imgHits == null) {
            imgHits = loadImage("/hits.png");
        }
        if (imgHits1 == null) {
            imgHits1 = loadImage("/hits1.png");
        }
        eventTriggered = false;
        currentPrompt = null;
        resetHud();
        lives = 5;
        bonusCount = 0;
        comboCount = 0;
        members = new Member[4];
        effectLevel = 0;
        imgLoad = new Image[1];
        for (int index = 0; index < imgLoad.length; index++) {
            imgLoad[index] = loadImage("/load" + index + ".png");
        }
        showMessage("");
        dialogActive = false;
        dialogLines = null;
        packFile = new Archive("/m.pak");
        imgHp = new Image[4];
        for (int index = 0; index < imgHp.length; index++) {
            imgHp[index] = loadImage("/hp" + index + ".png");
        }
        if (imgFocus == null) {
            imgFocus = loadImage("/focus.png");
        }
        prepareLevel();
        packFile.open();
        packCommon = new Archive("/co");
        cameraX = 0;
        cameraY = 0;
        if (player == null) {
            player = new Actor(0, 0);
            player.team = 1;
            actors[actorCount++] = player;
            player.init();
            player.state = 0;
        } else {
            actors[actorCount++] = player;
        }
        runScript(packCommon, "/var.s");
        for (int index = 0; index < preloadCount; index++) {
            advanceFrame();
        }
        if (level == 0) {
            runScript(packCommon, "/start.s");
            introLines[0] = "\u5f20\u98de\uff1a\u4e09\u59d3\u5bb6\u5974\u4f11\u8d70\uff01\u71d5\u4eba\u5f20\u98de\u5728\u6b64\uff01\u62ff\u547d\u6765\uff01";
            introLines[1] = "\u5415\u5e03\uff1a\u6211\u4eec\u5404\u4e3a\u5176\u4e3b\uff0c\u4eca\u65e5\u543e\u613f\u4e0e\u4f60\u516c\u5e73\u4e00\u6218\u3002";
            introLines[2] = "\u5f20\u98de\uff1a\u771f\u82f1\u96c4\uff0c\u770b\u77db\u2026\u2026";
        } else if (level == 1) {
            runScript(packCommon, "/start1.s");
            introLines[0] = "\u5173\u7fbd\uff1a\u4f24\u6211\u4e09\u5f1f\u8005\uff0c\u4f60\u662f\u7b2c\u4e00\u4e2a\uff0c\u6b66\u529f\u679c\u771f\u4e86\u5f97\uff01\u4e91\u957f\u4f69\u670d";
            introLines[1] = "\u5415\u5e03\uff1a\u5f20\u98de\u731b\u5c06\u4e5f\uff01\u6211\u8d62\u5f97\u5e76\u4e0d\u8f7b\u677e\uff0c\u4eca\u65e5\u6218\u573a\u80fd\u4e0e\u4f17\u82f1\u96c4\u4ea4\u624b\uff0c\u5949\u5148\u8db3\u5df2";
            introLines[2] = "\u5173\u7fbd\uff1a\u201c\u4eba\u4e2d\u5415\u5e03\uff0c\u9a6c\u4e2d\u8d64\u5154\u201d\u679c\u7136\u540d\u4e0d\u987b\u4f20\u3002\u8bf7\u2026\u2026";
        } else if (level == 2) {
            runScript(packCommon, "/start2.s");
            introLines[0] = "\u5218\u5907\uff1a\u6211\u5144\u5f1f\u4e09\u4eba\uff0c\u4ee5\u5c11\u6709\u8d25\u7ee9\uff0c\u4eca\u65e5\u4e0e\u5949\u5148\u4e00\u6218\uff0c\u4e0d\u6c42\u6709\u653b\uff0c\u4f46\u6c42\u65e0\u8fc7\u3002";
            introLines[1] = "\u5415\u5e03\uff1a\u60a8\u5144\u5f1f\u4e09\u4eba\u4e5f\u662f\u5f53\u4e16\u82f1\u96c4\uff0c\u867d\u5404\u4e3a\u5176\u4e3b\uff0c\u5982\u4e0d\u5728\u4e71\u4e16\u6211\u4eec\u53ef\u80fd\u4ee5\u6210\u4e3a\u597d\u670b\u53cb\uff0c\u53ef\u60dc\u6211\u4eec\u73b0\u5728\u90fd\u8eab\u4e0d\u7531\u5df1\u554a\uff01";
            introLines[2] = "\u5218\u5907\uff1a\u4eba\u751f\u5728\u4e16\uff0c\u5f97\u4e00\u77e5\u5df1\u8db3\u77e3\u3002\u5949\u5148\u8bf7\u2026\u2026";
        }
        // chapter is 1-based: level 0 becomes chapter 1.
        chapter = (byte) (level + 1);
        enterState(0);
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
        if (imgBackground != null) {
            imgBackground = null;
        }
        if (imgForeground != null) {
            imgForeground = null;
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
        packFile = new Archive(packName);
    }

    /**
     * Clears actors, map and cache, then puts the player back at actors[0] before reading the map.
     */
    public boolean loadMap(String mapFile, String mapName) {
        cameraX = 0;
        cameraY = 0;
        mapLoaded = true;
        clearActors();
        clearMap();
        System.gc();
        loadStep = 0;
        counter = 0;
        if (player == null) {
            player = new Actor(0, 0);
            player.team = 1;
            actors[actorCount++] = player;
            player.init();
            player.state = 0;
        } else {
            actors[actorCount++] = player;
        }
        readPos = 0;
        loadTileset(mapName);
        byte[] data = packFile.readBytes(mapFile);
        // The header is 4 signed bytes: columns, rows, tile width and tile height, so each must be
        // at most 127.
        mapCols = data[readPos++];
        mapRows = data[readPos++];
        tileW = data[readPos++];
        tileH = data[readPos++];
        mapLow = new byte[mapCols][mapRows];
        mapHigh = new byte[mapCols][mapRows];
        // Cells are stored row by row, with a low byte then a high byte each, but indexed
        // [col][row]. A 20x15 map takes 600 bytes after the header.
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                mapLow[col][row] = data[readPos++];
                mapHigh[col][row] = data[readPos++];
            }
        }
        byte eventCount = data[readPos++];
        eventNames = new String[eventCount];
        eventPositions = new int[eventCount];
        for (int index = 0; index < eventCount; index++) {
            // Each event is a 16-bit big-endian position, a length byte, and the name bytes in the
            // platform default encoding. The high byte is signed, so positions from 0x8000 up read
            // as negative.
            int position = data[readPos++] << 8 | data[readPos++] & 0xff;
            byte nameLength = data[readPos++];
            eventPositions[index] = position;
            eventNames[index] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }
        Object placeholder = null;
        this.mapName = mapName;
        // Adds one column or row to cover a partly visible tile. For example, 176 / 16 = 11 gives
        // 12. When the screen is smaller than one tile the count stays 0.
        if (screenWidth / tileW == 0) {
            viewCols = screenWidth / tileW;
        } else {
            viewCols = screenWidth / tileW + 1;
        }
        if (screenHeight / tileH == 0) {
            viewRows = screenHeight / tileH;
        } else {
            viewRows = screenHeight / tileH + 1;
        }
        if (mapBuffer == null) {
            // + binds tighter than <<, so each side is (count + 1) * 16. For example, 12 columns
            // give 208 px. Both buffers are created only on the first load and reused for every
            // later map.
            mapBuffer = Image.createImage(viewCols + 1 << 4, viewRows + 1 << 4);
        }
        if (rowBuffer == null) {
            rowBuffer = Image.createImage(viewCols + 1 << 4, tileH);
        }
        mapGraphics = mapBuffer.getGraphics();
        rowGraphics = rowBuffer.getGraphics();
        // Tiles per sheet: for example, a 128x64 sheet of 16x16 tiles gives 8 * 4 = 32.
        tileCount = imgTiles.getWidth() / tileW * (imgTiles.getHeight() / tileH);
        return true;
    }
}
