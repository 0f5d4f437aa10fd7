import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {
    public int keyCode;
    private static byte mode;
    public final int blockSize;
    public byte direction;
    public static boolean paused;
    private int[] mapData;
    private byte currentStage;
    public static Image backgroundImage;
    public static Image cursor;
    private Image iconImage;
    private Image hudIcon;
    private Image[] frameImages;
    private Image bulletImage;
    private Image background;
    private byte dialogState;
    private int playerHp;
    private int cameraX;
    private int peakCombo;
    private int flashTimer;
    private int attackPower;
    private int actionCount;
    private RecordStore recordStore;
    private int score;
    private int gold;
    private boolean canShoot;
    private boolean loaded;
    private boolean inGame;
    public boolean editing;
    public int editSlot;
    private int[][] grid;
    private int cameraX2;
    private int cameraY;
    public static String noRecordText = "没有记录";
    public static final String[] actionLabels = { "使用", "取消" };
    public static final String[] attrLabels = { "属性", "说明" };
    public static final String[][] emptyRows = new String[0][];
    public static byte gameMode;
    public static byte gameState;
    public boolean showMenu;
    public boolean okPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean inputBlocked;
    public boolean showSave;
    public boolean showDialog;
    public boolean isAttacking;
    public static boolean debugMode;
    public boolean dirty;
    public boolean isJumping;
    public boolean canSave;
    public boolean isDead;
    public boolean downFlag;
    public boolean needRedraw;
    private byte flashPhase;
    private byte repeatCount;
    private final int[] enemyHp;
    private final int[] enemyAtk;
    private final int[] enemyDef;
    private final int[] enemyExp;
    public static int viewWidth;
    public static int viewHeight;
    public static Image focusImage;
    public Image backButtonImage;
    public Image arrowImage;
    public static Image titleImage;
    public static Image[] menuImages;
    public static Image redImage;
    public static int frameIndex;
    public Image backgroundImage3;
    public static Actor hero;
    public static int effectCount;
    public static int bulletCount;
    /**
     * Both pools have a fixed capacity of 20 entries.
     */
    public static ScrollLayer[] bullets = new ScrollLayer[20];
    public static Enemy[] effects = new Enemy[20];
    private byte bulletSerial;
    public static int dialogIndex;
    public static int battleRound;
    public int elapsedMs;
    public int lastMenuIndex;
    public static String[] messageLines;
    public boolean isWaiting;
    public boolean isLocked;
    public int lastKey;
    public int messageY;
    public static int messageRows;
    public static byte comboCount;
    public static boolean gameOver;

    public void clearCache() {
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
        // 释放背景图片3，并提示垃圾回收
        backgroundImage3 = null;
        System.gc();
    }

    public void setBackgroundImage3(final String path) {
        this.backgroundImage3 = loadImage(path);
    }

    /**
     * Folds the number pad onto the soft and arrow codes: '2' to -1, '8' to -2, '4' to -3, '6' to
     * -4, and '5' and -6 to -5. A code not listed here also returns -1, the same value as up.
     */
    public static int mapKeyCode2(final int keyCode) {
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
            case 50: {
                mappedKey = -1;
                break;
            }
            case 54: {
                mappedKey = -4;
                break;
            }
            case 52: {
                mappedKey = -3;
                break;
            }
            case 56: {
                mappedKey = -2;
                break;
            }
            case 53: {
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
        if (!this.inputBlocked && !gameOver && !showDialog) {
            // Marks a press as pending. processInput clears this after handling it, and
            // keyReleased clears it too.
            isLocked = true;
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
     * test its mapKeyCode2 form, so the number-pad aliases work only where the mapped form or both
     * codes are checked.
     */
    public void processInput() {
        // 如果没有被锁定，则直接返回
        if (!isLocked) {
            return;
        }
        // 根据游戏状态处理按键事件
        switch (gameState) {
            case 112: {
                if (mapKeyCode2(lastKey) == -5) {
                    // 确认成功则继续游戏
                    if (confirmPurchase("Enter", "ZJABI,30,10087,4")) {
                        hero.spawnX = hero.spawnY;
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
                        frameImages = new Image[1];
                        gameState = 40;
                        // Returning here skips the isLocked reset at the end of this method, so
                        // the press stays pending until keyReleased clears it.
                        return;
                    }
                    loadMenu();
                    break;
                } else if (lastKey == -7) {
                    // 取消键
                    shiftRank();
                    releaseAll(true);
                    if (editing) {
                        frameImages = new Image[1];
                        gameState = 40;
                        return;
                    }
                    loadMenu();
                    break;
                }
                break;
            }
            case 111: {
                // 确认键
                if (mapKeyCode2(lastKey) == -5) {
                    if (confirmPurchase("Enter", "ZJABI,30,10087,4")) {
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
                    clearCache();
                    loadMenu();
                    redImage = null;
                    break;
                } else if (lastKey == -7) {
                    clearActors();
                    clearCache();
                    loadMenu();
                    redImage = null;
                    break;
                } else if (lastKey == -2 || lastKey == 56) {
                    okPressed = true;
                    break;
                } else if (lastKey == -1 || lastKey == 50) {
                    showMenu = true;
                    break;
                }
                break;
            }
            case 8: {
                if (mapKeyCode2(lastKey) == -5) {
                    // Dialog paging: each confirm consumes one row until one is left. After that
                    // it moves on to the next text, wrapped at viewWidth - 35. Past the last text
                    // the index resets to 0 and play resumes.
                    if (messageRows > 1) {
                        --messageRows;
                        break;
                    }
                    messageRows = 1;
                    ++this.dialogState;
                    this.playerHp = 0;
                    if (this.dialogState < GameCanvas.dialogTexts.length) {
                        GameCanvas.messageLines = splitText(GameCanvas.dialogTexts[this.dialogState], viewWidth - 35);
                        GameCanvas.messageRows = GameCanvas.messageLines.length;
                        break;
                    }
                    this.dialogState = 0;
                    gameState = 6;
                    break;
                } else if (lastKey == -7) {
                    gameState = 6;
                    break;
                }
                break;
            }
            case 11: {
                switch (mapKeyCode2(lastKey)) {
                    case -2: {
                        // Selection index for a menu of four entries, 0 to 3, wrapping at both
                        // ends. Each move resets cameraX2 to 0.
                        if (++this.elapsedMs > 3) {
                            this.elapsedMs = 0;
                        }
                        cameraX2 = 0;
                        break;
                    }
                    case -1: {
                        if (--this.elapsedMs < 0) {
                            this.elapsedMs = 3;
                        }
                        cameraX2 = 0;
                        break;
                    }
                    case -5: {
                        switch (this.elapsedMs) {
                            case 0: {
                                this.elapsedMs = 0;
                                gameState = 6;
                                break;
                            }
                            case 1: {
                                // Toggles frameIndex between 0 and 1. A value of 0 stops the
                                // players and 1 starts track 0.
                                frameIndex = (byte) (1 - frameIndex);
                                if (frameIndex == 0) {
                                    stopPlayers();
                                    break;
                                }
                                if (frameIndex == 1) {
                                    playTrack(0);
                                }
                                break;
                            }
                            case 2: {
                                messageLines = splitText(storyTexts[0], viewWidth - 10);
                                messageY = 45;
                                gameState = 104;
                                break;
                            }
                            case 3: {
                                releaseAll(true);
                                initYPositions();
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
                        this.elapsedMs = 0;
                        gameState = 6;
                        break;
                    }
                }
                break;
            }
            case 109: {
                if (mapKeyCode2(lastKey) == -7) {
                    attackPower = hero.hitCount;
                    shiftRank();
                    if (editing) {
                        frameImages = new Image[1];
                        gameState = 40;
                        break;
                    }
                    redImage = null;
                    loadMenu();
                    break;
                } else if (lastKey == -2 || lastKey == 56) {
                    okPressed = true;
                    break;
                }
                break;
            }
            case 6: {
                switch (lastKey) {
                    case -1: {
                        showMenu = true;
                        break;
                    }
                    case -4:
                    case 54: {
                        rightPressed = true;
                        break;
                    }
                    case -3:
                    case 52: {
                        leftPressed = true;
                        break;
                    }
                    case -2:
                    case 56: {
                        okPressed = true;
                        break;
                    }
                    case -5:
                    case 53: {
                        debugMode = true;
                        break;
                    }
                    case -6: {
                        loadMenuImages();
                        break;
                    }
                    case 50: {
                        isDead = true;
                        break;
                    }
                    case 51: {
                        downFlag = true;
                        break;
                    }
                    case 49: {
                        canSave = true;
                        break;
                    }
                    case 42: {
                        showSave = true;
                        break;
                    }
                    case 48: {
                        needRedraw = true;
                        break;
                    }
                }
                break;
            }
            case 40: {
                if (mapKeyCode2(lastKey) == -5) {
                    if (editing) {
                        // While editing, three confirms in a row store gold into grid rows 0, 1
                        // and 2 at editSlot. The flags track which rows are done, and the third
                        // confirm ends editing. A confirm after all three flags are set only
                        // resets gold.
                        if (!canShoot) {
                            canShoot = true;
                            score = 1;
                            grid[0][editSlot] = gold;
                        } else if (!loaded) {
                            loaded = true;
                            score = 2;
                            grid[1][editSlot] = gold;
                        } else if (!inGame) {
                            inGame = true;
                            score = 0;
                            grid[2][editSlot] = gold;
                            editing = false;
                        }
                        gold = 0;
                        break;
                    }
                    break;
                } else if (lastKey == -7) {
                    // Lazily reloads any menu assets that other paths freed before returning to
                    // the main menu. State 2 reads six menu images, not the four loadMenuImages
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
                } else if (mapKeyCode2(lastKey) == -3) {
                    // gold cycles through 0 to 25 and wraps at both ends, so 26 values in all.
                    if (editing) {
                        if (gold == 0) {
                            gold = 25;
                            break;
                        }
                        --gold;
                        break;
                    }
                    break;
                } else {
                    if (mapKeyCode2(lastKey) == -4 && editing) {
                        if (gold == 25) {
                            gold = 0;
                            break;
                        }
                        ++gold;
                        break;
                    }
                    break;
                }
            }
            case 106: {
                if (mapKeyCode2(lastKey) == -5) {
                    hero.stamina = 0;
                    flashTimer = 0;
                    peakCombo = 0;
                    hero.spawnX = hero.spawnY;
                    hero.groundY = hero.jumpVelocity;
                    if (!paused) {
                        hero.hitCount += attackPower;
                        this.initGame(currentStage);
                        break;
                    }
                    messageLines = splitText(storyTexts[2], viewWidth - 10);
                    hero.hitCount += attackPower;
                    this.messageY = viewHeight;
                    gameState = 109;
                    break;
                }
                break;
            }
            case 105: {
                if (mapKeyCode2(lastKey) == -5) {
                    if (messageRows > 1) {
                        --messageRows;
                        break;
                    }
                    messageRows = 1;
                    ++dialogState;
                    playerHp = 0;
                    if (dialogState < battleTexts.length) {
                        messageLines = splitText(battleTexts[dialogState], viewWidth - 35);
                        messageRows = messageLines.length;
                        break;
                    }
                    dialogState = 0;
                    background = null;
                    this.initGame((byte) 0);
                    break;
                } else if (lastKey == -7) {
                    background = null;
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
                } else if (lastKey == -2 || lastKey == 56) {
                    okPressed = true;
                    break;
                }
                break;
            }
            case 102: {
                if (mapKeyCode2(lastKey) == -5) {
                    frameIndex = 1;
                    iconImage = null;
                    cursorImageReset();
                    break;
                } else if (lastKey == -7) {
                    frameIndex = 0;
                    iconImage = null;
                    cursorImageReset();
                    break;
                }
                break;
            }
            case 103: {
                if (mapKeyCode2(lastKey) == -5) {
                    frameIndex = 1 - frameIndex;
                    break;
                } else if (mapKeyCode2(lastKey) == -7) {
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
                if (lastKey == -2 || lastKey == 56) {
                    okPressed = true;
                    break;
                }
                break;
            }
            case 2: {
                switch (mapKeyCode2(this.lastKey)) {
                    case -2: {
                        // In the main menu a move counts only once cameraX2 has passed 7, and each
                        // accepted move resets it to 0. The selection runs from 0 to 5 without
                        // wrapping. lastMenuIndex keeps the entry that was selected before the
                        // move.
                        if (this.cameraX2 > 7) {
                            if (this.elapsedMs < 5) {
                                this.lastMenuIndex = this.elapsedMs;
                                ++this.elapsedMs;
                            }
                            // direction is 1 at entry 4 and 2 at entry 5, and it returns to 0 once
                            // the selection moves back below 4.
                            if (this.elapsedMs == 4) {
                                this.direction = 1;
                            }
                            if (this.elapsedMs == 5) {
                                this.direction = 2;
                            }
                            // cameraY follows the selection within 0 to 3 while direction is 0,
                            // and stays at 3 otherwise. Example: moving up from 4 to 3 leaves
                            // cameraY at 3, because direction is still 1 when it is tested.
                            if (this.direction == 0) {
                                if (this.cameraY < 3) {
                                    ++this.cameraY;
                                }
                            } else {
                                this.cameraY = 3;
                            }
                            playTrack(1);
                            this.cameraX2 = 0;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (this.cameraX2 <= 7) {
                            break;
                        }
                        if (this.elapsedMs > 0) {
                            this.lastMenuIndex = this.elapsedMs;
                            --this.elapsedMs;
                        }
                        if (this.direction == 0) {
                            if (this.cameraY > 0) {
                                --this.cameraY;
                            }
                        } else {
                            this.cameraY = 3;
                        }
                        if (this.elapsedMs == 4) {
                            this.direction = 1;
                        } else if (this.elapsedMs < 4) {
                            this.direction = 0;
                        }
                        playTrack(1);
                        this.cameraX2 = 0;
                        break;
                    }
                    case -5: {
                        switch (this.elapsedMs) {
                            case 0: {
                                // The menu images are dropped and collection is requested before
                                // the three frame images load, so both sets need not be held at
                                // once.
                                GameCanvas.menuImages = null;
                                GameCanvas.titleImage = null;
                                System.gc();
                                (this.frameImages = new Image[3])[0] = loadImage("/h_6.png");
                                this.frameImages[1] = loadImage("/h_7.png");
                                this.frameImages[2] = loadImage("/h_0.png");
                                this.dialogState = 0;
                                this.playerHp = 0;
                                GameCanvas.messageLines = splitText(GameCanvas.battleTexts[0], GameCanvas.viewWidth - 35);
                                GameCanvas.messageRows = GameCanvas.messageLines.length;
                                gameState = 105;
                                break;
                            }
                            case 1: {
                                titleImage = null;
                                if (redImage == null) {
                                    redImage = loadImage("/red.png");
                                }
                                messageLines = splitText(storyTexts[0] + storyTexts[1], viewWidth - 10);
                                messageY = 45;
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
                                this.frameImages = new Image[1];
                                gameState = 40;
                                break;
                            }
                            case 4: {
                                // Failure to open the request is ignored and the menu stays as it
                                // is.
                                try {
                                    ((MIDlet) ARPGMIDlet.instance).platformRequest("http://wap.games.example/gameIndex.asp");
                                } catch (final ConnectionNotFoundException ignored) {
                                }
                                break;
                            }
                            case 5: {
                                // Scores are saved before resources are released and the players
                                // stopped, and the midlet quits only after that.
                                saveScores();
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
        isLocked = false;
    }

    /**
     * Draws s one glyph at a time from a horizontal strip in image. Glyph n sits at n * digitWidth
     * in the strip: 0 to 9 are the digits, 10 is '/' and 11 is '%'. The clip is left on the last
     * cell when this returns, so callers must reset it before drawing anything else.
     */
    public void drawDigits(final Graphics graphics, final String s, final Image image, final int x, final int y, final int digitWidth) {
        int height = 0;
        height = image.getHeight();
        int textLength = s.length();
        for (int i = 0; i < textLength; ++i) {
            int digitIndex;
            if (s.charAt(i) == '/') {
                digitIndex = 10;
            } else if (s.charAt(i) == '%') {
                digitIndex = 11;
            } else {
                // Any other character gives an index outside 0 to 11 (a space gives -16), so the
                // clipped cell shows some other part of the strip or nothing.
                digitIndex = s.charAt(i) - '0';
            }
            graphics.setClip(x + i * digitWidth, y, digitWidth, height);
            // Shifts the strip left so glyph digitIndex lands in the clipped cell. Example: i = 2,
            // digit '7', width 8 gives a clip at x + 16 and the strip drawn at x - 40, so the
            // glyph at strip offset 56 appears at x + 16.
            graphics.drawImage(image, x + (i - digitIndex) * digitWidth, y, 0);
        }
    }

    /**
     * Builds the four images for the state-11 menu, matching its four entries, and opens it with
     * the first entry selected.
     */
    public void loadMenuImages() {
        GameCanvas.menuImages = new Image[4];
        GameCanvas.menuImages[0] = this.loadImage("/menu6.png");
        GameCanvas.menuImages[1] = this.loadImage("/menu2.png");
        GameCanvas.menuImages[2] = this.loadImage("/menu1.png");
        GameCanvas.menuImages[3] = this.loadImage("/menu7.png");
        this.elapsedMs = 0;
        GameCanvas.gameState = 11;
        cameraX2 = 0;
        GameCanvas.battleRound = 0;
    }

    /**
     * Held flags are cleared on release. isDead, canSave, downFlag and needRedraw are not cleared
     * here; handlePendingActions clears them as one-shot actions.
     */
    protected void keyReleased(final int keyCode) {
        this.isLocked = false;
        debugMode = false;
        this.isAttacking = false;
        this.showDialog = false;
        this.showSave = false;
        this.rightPressed = false;
        this.leftPressed = false;
        this.okPressed = false;
        this.showMenu = false;
        // Two-step release sequence. flashPhase only ever indexes 0 or 1 of these arrays, and each
        // step accepts either of two codes. The counter is shared, so a step matched by one pair
        // and the next by the other still completes. The pair that completes it decides whether
        // isJumping or dirty is set, and any other key restarts the sequence.
        if (this.enemyHp[this.flashPhase] == keyCode || this.enemyAtk[this.flashPhase] == keyCode) {
            ++this.flashPhase;
            if (this.flashPhase > 1) {
                this.isJumping = true;
                this.flashPhase = 0;
            }
        } else if (this.enemyDef[this.flashPhase] == keyCode || this.enemyExp[this.flashPhase] == keyCode) {
            ++this.flashPhase;
            if (this.flashPhase > 1) {
                this.dirty = true;
                this.flashPhase = 0;
            }
        } else {
            this.flashPhase = 0;
        }
        this.repeatCount = 0;
    }

    /**
     * Runs at most one action per call, in this order of priority. Held actions (menu, right,
     * left, ok) keep their flag while the hero stays in a walking animation. Other flags are
     * cleared as soon as they are handled.
     */
    public void handlePendingActions() {
        if (this.showMenu) {
            if (hero.animId == 2) {
                this.tapCell(1);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            }
            hero.actionState = 1;
            if (hero.animId != 2) {
                this.showMenu = false;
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
            // isJumping comes from the release sequence in keyReleased and is consumed on the next
            // right-move tick.
            if (this.isJumping) {
                this.isJumping = false;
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
            // dirty plays the same part for left moves that isJumping plays for right moves.
            if (this.dirty) {
                this.dirty = false;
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
        } else if (this.okPressed) {
            if (hero.animId == 2) {
                this.tapCell(2);
            } else if (hero.animId == 0) {
                hero.setAnimation(2);
            }
            if (hero.animId != 2) {
                this.okPressed = false;
                if (hero.animId != 13 && hero.animId != 14) {
                    hero.animationFinished = true;
                }
            }
            hero.actionState = 2;
        } else if (this.isDead) {
            this.isDead = false;
            if (hero.animId == 0) {
                hero.setAnimation(4);
            }
        } else if (this.canSave) {
            this.canSave = false;
            if (hero.facing > 0) {
                hero.flip(-1);
            }
            if (hero.animId == 0) {
                hero.setAnimation(5);
            }
        } else if (this.downFlag) {
            this.downFlag = false;
            if (hero.facing < 0) {
                hero.flip(1);
            }
            if (hero.animId == 0) {
                hero.setAnimation(5);
            }
        } else if (debugMode) {
            if (hero.animId == 6) {
                hero.setAnimation(7);
            } else if (hero.animId == 0) {
                hero.setAnimation(8);
            }
            debugMode = false;
        } else if (this.showSave) {
            // showSave stays set while the key is held. Each time the hero is back in animation 0
            // it can start animation 1 again and spend another maxStamina charge, and nothing
            // spawns at 0.
            if (hero.animId == 0) {
                hero.setAnimation(1);
                if (hero.maxStamina > 0) {
                    spawnItem(hero.itemType, hero);
                    --hero.maxStamina;
                }
            }
        } else if (this.needRedraw) {
            if (hero.animId == 0 && hero.groundY >= hero.jumpVelocity) {
                hero.setAnimation(16);
            }
            this.needRedraw = false;
        } else if (hero.animationFinished) {
            // comboCount above 7 ends the game, unless the hero is already in animation 10, and
            // resets the count. Between 3 and 7 it only turns animation 8 into 9.
            if (GameCanvas.comboCount > 7 && hero.animId != 10) {
                GameCanvas.gameOver = true;
                hero.setAnimation(10);
                GameCanvas.comboCount = 0;
            } else if (GameCanvas.comboCount > 2 && hero.animId == 8) {
                hero.setAnimation(9);
            } else if (hero.animId == 3) {
                hero.setAnimation(11);
            } else if (hero.animId == 16) {
                GameCanvas.gameOver = true;
                spawnItem(3, hero);
                hero.setAnimation(17);
            } else {
                hero.setAnimation(0);
                hero.idle = false;
            }
            // Facing 1 maps to actionState 4 (right) and any other facing to 3 (left), matching
            // the values the right and left branches set.
            hero.actionState = ((hero.facing == 1) ? (byte) 4 : (byte) 3);
            hero.animationFinished = false;
        }
    }
}
