import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that also runs as the game thread. Much of the game state and all text tables are static,
 * so they are shared across instances.
 */
public class GameCanvas extends Canvas implements Runnable{
    public int offsetY;
    public int counter;
    public  String code="638895";
    private static byte mode;
    private String jt="战斗意外,吕布不幸.不过没有关系,亲爱的用户,您可以发送消息原地复活(2元/条),再接再励.继续游戏.";
    public static int[]colorBuffer;
    public final int baseValue;
    public static int J_Gc=117;   //透明度(0-255)
    public static int colorR=24;    //RGB分量
    public static int colorG=24;
    public static int colorB=24;
    /**
     * Packs the four components as ARGB: alpha times 2^24, red times 2^16, green times 2^8, plus
     * blue. 117, 24, 24, 24 give 1964513304. An alpha of 128 or more overflows int into a negative
     * value, but the bit pattern stays correct. The value is computed once at class init, so later
     * changes to J_Gc or the colour fields do not update it. It relies on those fields being
     * declared above it.
     */
    public static int J_GC_rgb
            =(((GameCanvas)null).J_Gc*16777216)+(((GameCanvas)null).colorR*65536)+(((GameCanvas)null).colorG*256)+(((GameCanvas)null).colorB);
    public static int globalCount = 0;
    public byte direction;
    public static boolean paused;      
    private int[]tempValues;
    private byte phase;

    public static boolean fireEnabled;
    public static Image backgroundImage2;
    public static Image backgroundImage;
    public static Image cursor;    
    public static Image imgPanel;

    private Image iconImage;
    private Image hudIcon;
    private Image imgFrame;
    private Image imgIcon;
    private Image[] frameImages;
    private Image barImage;
    private Image[] digitImages;
    private Image bulletImage;
    private Image hitsIconAlt;
    private Image cursorImage;
    private Image backImage;
    private Image background;
    private byte dialogState;

    private int cameraY2;
    private int cameraX;
    private int stepCount;
    private int flashTimer;
    private int waitCount;
    private int holdCount;
    private int delayCount;
    private int tickCount;
    private RecordStore recordStore;
    public static int menuSelection = 0;

    public final char[] charBuffer;
    private int[]scores;
    private int hitCount;
    private int lastIndex;
    private int tempIndex;

    private boolean loaded;
    private boolean initialized;
    private boolean active;
    public boolean editing;
    public int selectIndex;
    private int[][]mapID;
    public static Player[] players;
    private static boolean busy;

    private int coord;
    private int actionFlags;

    public static Image backBuffer,backImage2;
    public static Graphics screenGraphics,bufferGraphics;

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
public static String menuItems[]={"返回游戏","声音：","保存游戏", "退出游戏" };
/**
 * Index 0 is off and index 1 is on.
 */
public static final String[]onOffLabels={"关","开"};
public static final String attrLabels[]={"属性","说明"};
public static final String statNames[]= {"生命","攻击","防御","幸运","等级"};
public static final String resourceNames[]={"血","内力"};
public static String[]dialogLines,labelsB;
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
    public boolean showMenu,okPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean busy2,showSave,showDialog,
            isAttacking;
    public static boolean debugMode;
    public boolean dirty,
            rightFlag,gameFinished,isJumping;
    public boolean canSave;
    public boolean isDead;
    private byte flashPhase,
            blinkTimer;
    private final int[]enemyHp,enemyAtk,enemyDef,enemyExp;

    /**
     * The arguments are the MIDP constants FACE_PROPORTIONAL (64), STYLE_PLAIN (0) and SIZE_SMALL
     * (8). smallFont and largeFont therefore request the same font.
     */
    public static final Font smallFont=Font.getFont(64,0,8);
    public  static final Font largeFont=Font.getFont(64,0,8);
    public static int fontHeight=largeFont.getHeight();

    /**
     * Width of one full-width CJK glyph in the large font. Latin characters are narrower, so this
     * is not a general character width.
     */
    private static int cjkCharWidth=largeFont.charWidth('中');
    private Thread gameThread;
    public static int frameDelay;
    public static Archive mainPack;
    public static Archive cachedData;
    public static int viewWidth,viewHeight;
    public static Random random=new Random();

    //片图区///////////////////////////////////////
    private static Image imgSelector;
    public static Image focusImage;
    public Image backButtonImage,arrowImage;
    public static Image imgCoin;
    public static Image[] enemyImages;
    public static Image imgGround;
    public static Image titleImage;
    public static Image[] menuImages;
    public static Image[] barImages;
    public static Image[] imgWeapons;
    public static Image[] iconImages;
    public static Image redImage;
    public static Image[]frameImageBuffer;
    public static Image anyKeyImage,digitImage,digitSheet,imgGate,imgTower;
    public static Image[] bgTiles;
    public static Image[] imgScrolls;
    public static Image[] effectFrames;
    public static Image[] imgHorses;
    public static Image[] imgFlags;
    public static Image[] buttonIcons;
    public static Image[] cursorIcons;
    public static int frameIndex;//帧索引

    //数据区////////////////////////////////////////
    public byte[][] lowerTiles,mapLayerB;
    /**
     * All of these are bytes, so each limit must stay within -128..127.
     */
    public static  byte maxSlots=28,
            spriteData[],
            maxPlayerLevel=18,maxStage=2,maxItemStack=10,maxPartySize=6;

    public Image backgroundImage3;
    public static Actor hero;
    public static int maxMenuItems=31,actorCount,effectCount,bulletCount;
    /**
     * Fixed capacities of 30 actors, 20 bullets and 20 effects. Anything beyond that needs the
     * arrays enlarged.
     */
    public static Actor[]actors=new Actor[30];
    public static ScrollLayer[]bullets=new ScrollLayer[20];
    public static Enemy[]effects=new Enemy[20];
    private byte bulletSerial;
    public static int cameraX3,cameraY3;

    public int mapCols,mapRows,tileWidth,tileHeight,
           defense,
            dataPos;
    public static byte cachePos;
    public static byte cacheSize =20;

    /**
     * cacheKeys and cacheImages are parallel arrays, both sized from cacheSize at class init.
     * Changing cacheSize afterwards does not resize them, and cachePos is a byte, so the capacity
     * must stay below 128.
     */
    public static String[]cacheKeys=new String[cacheSize];//cacheKey序列
    public static Image[]cacheImages=new Image[cacheSize];//cacheImg序列
    public int hoverCell;
    public static int dialogIndex;
    public int bagCount;
    private boolean blocked,collided;
    public int cursorX,cursorY;
    public String mapName;
    public int actorSerial;
    public int moveSpeed;
    public boolean drawEnabled;
    public static int battleRound;
    public int elapsedMs;
    public int lastMenuIndex;
    public static String[] messageLines;
    /**
     * The static field is read through a null cast, which does not throw. The value depends on
     * largeFont and fontHeight being initialised earlier in declaration order. A 16-pixel font
     * gives 16*5+26 = 106, fixed for the class lifetime.
     */
    public static final int lineHeight = ((GameCanvas)null).fontHeight*5+26;
    public int animTick;
    public boolean isWaiting;
    public boolean isLocked;
    public int lastKey;
    public int lastTileX,lastTileY;
    public boolean fromLoad;
    public static int pendingCount;

    public static final byte[]actionIds={1,6,2,5,20,22,21};

    public static final byte[]directionCodes={-1,-2,-3,-4,-5,-6,-7};
    public Item dialog;
    public static Item audioController;
}
