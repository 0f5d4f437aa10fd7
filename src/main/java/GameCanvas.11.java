import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public int tick;
	public String gameId = "638895";
	public final int canvasSize;
	public static boolean paused;
	private int[] mapData;
	private byte lookWay;
	public static boolean fireEnabled;
	public static Image backgroundImage;
	public static Image cursor;
	private Image logoImage;
	private Image titleImage;
	private Image[] enemyImages;
	private Image menuImage;
	private Image panelImage;
	private Image numberImage;
	private int menuIndex;
	private int pageIndex;
	private int score;
	private int timer;
	public final char[] nameChars;
	private int[] scores;
	private int scrollY;
	private int blinkCount;
	private boolean soundOn;
	public boolean editing;
	public int editSlot;
	private int[][] grid;
	private static boolean initialized;
	public static String noRecordText = "\u6ca1\u6709\u8bb0\u5f55";
	public static String itemBoostText = "\u7269\u54c1\u5c5e\u6027\u589e\u52a0";
	public static String maxLevelText = "\u5df2\u5230\u6700\u5927\u7b49\u7ea7";
	public static final String[] infoTabs = {"\u5c5e\u6027", "\u8bf4\u660e"};
	public static byte gameState;
	public boolean running;
	public static int viewWidth;
	public static int viewHeight;
	public static Random random = new Random();
	public static Image[] dialogFrames;
	public static Image[] frameImageBuffer;
	public static Actor hero;//英雄对象
	public static int actorCount;
	public static int effectCount;
	public static Actor[] actors = new Actor[30];//敌人数组
	public static Enemy[] effects = new Enemy[20];//物品数组
	public static int worldX;
	public static int worldY;
	public int tileWidth;
	public static int dialogIndex;
	public Item dialog;
	public static int lives;
	public static Panel[] panels = new Panel[4];
	public static byte comboCount2;
	public static byte comboCount;
	public static byte bonusTimer;
	private int comboCount5;

/**
 * Resolves attacks for one actor. Type 0 tests the hero's attack against every other live actor.
 * Types 1/3, 2/9, 7 and 8 test that actor's attack against the hero. A hit needs three things: the
 * feet rows are close, the attacker faces the target, and the attack box overlaps the target box.
 * spawnX counts down on every frame that overlaps.
 */
private void resolveHits(Actor actor)
{
	int k = 0;
	int i2 = 0;
	int i3 = 0;
	int i4 = 0;
	int i5 = 0;
	int i6 = 0;
	int i7 = 0;
	int k2 = 0;
	int k3 = 0;
	int k4 = 0;
	switch(actor.type){
	case 0:
	{
		int worldX1 = this.worldX + this.hero.posX + this.hero.knockback2;
		int worldY1 = this.worldY + this.hero.posY + this.hero.knockback3;
		// Starts at 1, so actors[0] is never tested as a target here.
		for (int i = 1; i < this.actorCount; i++)
			if (isAlive(this.actors[i]) && (this.actors[i].spawnX > 0) && this.actors[i].active)
			{
				// States 8 to 11 use the jump-attack branch below. All other hero states hit only
				// on frames 4 and 5 of states 4 and 5.
				if ((this.hero.state != 8) && (this.hero.state != 11) && (this.hero.state != 9) && (this.hero.state != 10))
				{
					// running attack frames
					if (((this.hero.state == 4) || (this.hero.state == 5)) && ((this.hero.frame == 4) || (this.hero.frame == 5)))
					{
						k2 = this.actors[i].posY + this.actors[i].footOffset;
						i2 = this.hero.posY + this.hero.footOffset;
						i3 = this.worldX + this.actors[i].posX + this.actors[i].knockback;
						i4 = this.worldY + this.actors[i].posY + this.actors[i].turnDelay;
						// Feet rows must differ by less than 7. For example, 100 and 106 pass but
						// 100 and 107 fail. The hero must also face the target: direction < 0
						// needs the hero to be to the right of it.
						if ((Math.abs(i2 - k2) < 7)
								&& (((this.hero.direction < 0) && (this.hero.screenX > this.actors[i].screenX)) || ((this.hero.direction > 0) && (this.hero.screenX < this.actors[i].screenX)))
								&& rectsIntersect(i3, i4, this.actors[i].blinkOffset, this.actors[i].offsetY, worldX1, worldY1, this.hero.attackWidth, this.hero.touchSpeedY))
						{
							if (actor.weight - this.actors[i].mass < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							// A ground attack takes 2 off spawnX; a jump attack takes only 1.
							this.actors[i].spawnX -= 2;
							if (this.hero.state == 4)
							{
								if (this.actors[i].spawnX > 0)
								{
									// Score and combo change only when the reaction animation
									// starts. A hit that overlaps for several frames scores once
									// but still lowers spawnX each frame.
									if (this.actors[i].state != 6)
									{
										this.actors[i].setAnimation(6);
										// comboCount2 and comboCount are bytes, so += wraps from
										// 127 to -128.
										this.comboCount2 += 1;
										this.comboCount += 1;
										// For example, comboCount 3 gives 54.
										this.comboCount5 = (18 * this.comboCount);
										this.hero.score += 100;
									}
								}
								else
								{
									if (this.actors[i].state != 8)
									{
										this.actors[i].setAnimation(8);
										this.comboCount2 += 1;
										this.comboCount += 1;
										this.comboCount5 = (18 * this.comboCount);
										this.hero.score += 100;
										this.actors[i].solid = false;
									}
									// Defeating a type 7, 8 or 9 actor calls resetState on
									// panels[2].slot.
									if ((this.actors[i].type == 7) || (this.actors[i].type == 8) || (this.actors[i].type == 9))
										resetState(this.panels[2].slot, this.actors[i].type);
								}
							}
							else if (this.actors[i].spawnX > 0)
							{
								if (this.actors[i].state != 7)
								{
									this.actors[i].setAnimation(7);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboCount5 = (18 * this.comboCount);
									this.hero.score += 150;
								}
							}
							else
							{
								if (this.actors[i].state != 8)
								{
									this.actors[i].setAnimation(8);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboCount5 = (18 * this.comboCount);
									this.hero.score += 150;
									this.actors[i].solid = false;
								}
								if ((this.actors[i].type == 7) || (this.actors[i].type == 8) || (this.actors[i].type == 9))
									resetState(this.panels[2].slot, this.actors[i].type);
							}
							this.actors[i].hit = true;
						}
					}
				}
				else
				{
					// 主角进行跳跃状态攻击时
					k2 = this.actors[i].posY + this.actors[i].footOffset;
					i2 = this.hero.posY + this.hero.footOffset;
					i3 = this.worldX + this.actors[i].posX + this.actors[i].knockback;
					i4 = this.worldY + this.actors[i].posY + this.actors[i].turnDelay;
					if ((Math.abs(i2 - k2) < 7)
							&& (((this.hero.direction < 0) && (this.hero.screenX > this.actors[i].screenX)) || ((this.hero.direction > 0) && (this.hero.screenX < this.actors[i].screenX)))
							&& rectsIntersect(i3, i4, this.actors[i].blinkOffset, this.actors[i].offsetY, worldX1, worldY1, this.hero.attackWidth, this.hero.touchSpeedY))
					{
						if (actor.weight - this.actors[i].mass < 0)
							k = ((this.random.nextInt() >>> 1) % 10 + 10);
						this.actors[i].spawnX -= 1;
						// State 11, or state 9/10 from frame 7, gives reaction 7, 150 points and
						// track 3. State 8, or state 9/10 before frame 7, gives reaction 6, 100
						// points and track 2.
						if ((this.hero.state != 8) && ((this.hero.state != 9) || (this.hero.frame >= 7)) && ((this.hero.state != 10) || (this.hero.frame >= 7)))
						{
							if (this.actors[i].spawnX > 0)
							{
								if (this.actors[i].state != 7)
								{
									this.actors[i].setAnimation(7);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboCount5 = (18 * this.comboCount);
									this.dialogIndex = this.actors[i].index;
									this.hero.score += 150;
									playTrack(3);
								}
							}
							else
							{
								if (this.actors[i].state != 8)
								{
									this.actors[i].setAnimation(8);
									this.comboCount2 += 1;
									this.comboCount += 1;
									this.comboCount5 = (18 * this.comboCount);
									this.dialogIndex = this.actors[i].index;
									this.hero.score += 150;
									this.actors[i].solid = false;
									playTrack(3);
								}
								if ((this.actors[i].type == 7) || (this.actors[i].type == 8) || (this.actors[i].type == 9))
									resetState(this.panels[2].slot, this.actors[i].type);
							}
						}
						else if (this.actors[i].spawnX > 0)
						{
							if (this.actors[i].state != 6)
							{
								this.actors[i].setAnimation(6);
								this.comboCount2 += 1;
								this.comboCount += 1;
								this.comboCount5 = (18 * this.comboCount);
								this.dialogIndex = this.actors[i].index;
								this.hero.score += 100;
								playTrack(2);
							}
						}
						else
						{
							if (this.actors[i].state != 8)
							{
								this.actors[i].setAnimation(8);
								this.comboCount2 += 1;
								this.comboCount += 1;
								this.comboCount5 = (18 * this.comboCount);
								this.dialogIndex = this.actors[i].index;
								this.hero.score += 100;
								playTrack(2);
								this.actors[i].solid = false;
							}
							if ((this.actors[i].type == 7) || (this.actors[i].type == 8) || (this.actors[i].type == 9))
								resetState(this.panels[2].slot, this.actors[i].type);
						}
						// fireEnabled is set only by jump-attack hits.
						this.fireEnabled = true;
						this.actors[i].hit = true;
					}
				}
			}
		break;
	}
		case 1:
		case 3:
			if (actor.active && isAlive(actor))
			{
				k4 = this.worldX + actor.posX + actor.knockback2;
				k3 = this.worldY + actor.posY + actor.knockback3;
				if (((actor.state == 3) && (actor.frame > 2)) || ((actor.state == 4) && (actor.frame > 2)))
				{
					i6 = actor.posY + actor.footOffset;
					i7 = this.hero.posY + this.hero.footOffset;
					i5 = this.worldX + this.hero.posX + this.hero.knockback;
					i4 = this.worldY + this.hero.posY + this.hero.turnDelay;
					// Types 1 and 3 use a quarter of the width as the reach margin. With width 40,
					// the hero must be more than 10 px in front of screenX. The other attacker
					// types use half the width.
					if ((Math.abs(i7 - i6) < 7) && ( ((actor.direction < 0) && (actor.screenX - (actor.width >> 2) > this.hero.screenX)) || ((actor.direction > 0) && (actor.screenX + (actor.width >> 2) < this.hero.screenX))))
						if (rectsIntersect(i5, i4, this.hero.blinkOffset, this.hero.offsetY, k4, k3, actor.attackWidth, actor.touchSpeedY))
						{
							// The reaction depends on spawnX before this hit, because the
							// decrement comes after: 13 while the hero has some left, 14
							// otherwise.
							if (this.hero.spawnX > 0)
							{
								if (this.hero.state != 13)
								{
									playTrack(4);
									this.hero.hit = true;
									this.hero.setAnimation(13);
								}}
							else if (this.hero.state != 14)
							{
								playTrack(4);
								this.hero.hit = true;
								this.hero.setAnimation(14);
							}
							if (actor.weight - this.hero.mass < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.spawnX -= 1;
						}
				}
			}
			break;
		case 2:
		case 9:
			k4 = this.worldX + actor.posX + actor.knockback2;
			k3 = this.worldY + actor.posY + actor.knockback3;
			if (actor.active && isAlive(actor))
			{
				// States 2 to 5 can hit. When the hero still has spawnX left, only states 2 and 3
				// start reaction 13, while states 4 and 5 just lower spawnX.
				if ((actor.state != 2) && (actor.state != 3) && (actor.state != 4) && (actor.state != 5))
					break;
				i6 = actor.posY + actor.footOffset;
				i7 = this.hero.posY + this.hero.footOffset;
				i5 = this.worldX + this.hero.posX + this.hero.knockback;
				i4 = this.worldY + this.hero.posY + this.hero.turnDelay;
				if ((Math.abs(i7 - i6) < 7) && ( ((actor.direction < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.direction > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
					if (rectsIntersect(i5, i4, this.hero.blinkOffset, this.hero.offsetY, k4, k3, actor.attackWidth, actor.touchSpeedY))
					{
						if (this.hero.spawnX > 0)
						{
							if (actor.state == 2)
							{
								if (this.hero.state != 13)
								{
									playTrack(4);
									this.hero.hit = true;
									this.hero.setAnimation(13);
								}
							}
							else if ((actor.state == 3) && (this.hero.state != 13))
							{
								playTrack(4);
								this.hero.hit = true;
								this.hero.setAnimation(13);
							}
						}
						else if (this.hero.state != 14)
						{
							playTrack(4);
							this.hero.hit = true;
							this.hero.setAnimation(14);
						}
						if (actor.weight - this.hero.mass < 0)
							k = ((this.random.nextInt() >>> 1) % 10 + 10);
						this.hero.spawnX -= 1;
					}
			}
			break;
		
		case 7:
			if (actor.active && isAlive(actor))
			{
				i3 = this.worldX + actor.posX + actor.knockback2;
				k3 = this.worldY + actor.posY + actor.knockback3;
				if ((actor.state == 5) || (actor.state == 10) || (actor.state == 4))
				{
					i6 = actor.posY + actor.footOffset;
					i7 = this.hero.posY + this.hero.footOffset;
					i5 = this.worldX + this.hero.posX + this.hero.knockback;
					i4 = this.worldY + this.hero.posY + this.hero.turnDelay;
					// Only type 7 uses <= here, so a 7 px gap in feet rows still counts.
					if ((Math.abs(i7 - i6) <= 7) && ( ((actor.direction < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.direction > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
						if (rectsIntersect(i5, i4, this.hero.blinkOffset, this.hero.offsetY, i3, k3,
								actor.attackWidth, actor.touchSpeedY)){
								if(this.hero.spawnX > 0){
							// State 5, or state 10 before frame 4, gives reaction 19. State 4, or
							// state 10 from frame 4, gives reaction 13.
							if ((actor.state != 5) && ((actor.state != 10) || (actor.frame >= 4)))
							{
								if (((actor.state == 4) || ((actor.state == 10) && (actor.frame >= 4))) && (this.hero.state != 13)){
									playTrack(4);
									this.hero.hit = true;
									this.hero.setAnimation(13);
								}
							}else if (this.hero.state != 19){
								playTrack(4);
								this.hero.hit = true;
								this.hero.setAnimation(19);
							}
					
						}else 
						
						if (this.hero.state != 14)
							{
								playTrack(4);
								this.hero.hit = true;
								this.hero.setAnimation(14);
							}
							if (actor.weight - this.hero.mass < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.spawnX -= 1;
						}
				}
			}
			break;
		case 8:
			if (actor.active && isAlive(actor))
			{
			
				i3 = this.worldX + actor.posX + actor.knockback2;
				k3 = this.worldY + actor.posY + actor.knockback3;
				if ((actor.state == 3) || (actor.state == 4) || (actor.state == 5))
				{
					i6 = actor.posY + actor.footOffset;
					i7 = this.hero.posY + this.hero.footOffset;
					i5 = this.worldX + this.hero.posX + this.hero.knockback;
					i4 = this.worldY + this.hero.posY + this.hero.turnDelay;
					if ((Math.abs(i7 - i6) < 7) && ( ((actor.direction < 0) && (actor.screenX - (actor.width >> 1) > this.hero.screenX)) || ((actor.direction > 0) && (actor.screenX + (actor.width >> 1) < this.hero.screenX))))
						if (rectsIntersect(i5, i4, this.hero.blinkOffset, this.hero.offsetY, i3, k3, actor.attackWidth, actor.touchSpeedY)){
						if (this.hero.spawnX > 0)
							{
								// The hit windows are state 3 on any frame, state 4 from frame 2,
								// and state 5 on frames 2 to 5.
								if (
										((actor.state == 3) && (this.hero.state != 13)) ||
	
									(((actor.state == 4) && (actor.frame > 1))&& (this.hero.state != 13)) ||
	
									(((actor.state == 5) && (actor.frame >= 2) && (actor.frame < 6) && (this.hero.state != 13))))
								{
									playTrack(4);
									this.hero.hit = true;
									this.hero.setAnimation(13);
								}}
							else if (this.hero.state != 14)
							{
								playTrack(4);
								this.hero.hit = true;
								this.hero.setAnimation(14);
							}
							if (actor.weight - this.hero.mass < 0)
								k = ((this.random.nextInt() >>> 1) % 10 + 10);
							this.hero.spawnX -= 1;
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
public void addEffect(Enemy paramEnemy)
{
  boolean bool = false;
  for (int i = 0; i < this.effectCount; i++)
  {
    if (this.effects[i] == null)
    {
      this.effects[i] = paramEnemy;
      bool = true;
      break;
    }
  }
  if (!bool)
  {
    this.effects[this.effectCount] = paramEnemy;
    this.effectCount++;
  }
}
/**
 * Every case replaces the shared frameImageBuffer with a new one-element array before adding the
 * effect. Cases 101 and 102 are the only ones that never read paramActor. An unknown type adds
 * nothing.
 */
public void spawnItem(int paramInt, Actor paramActor)
{
  int i = 0;
 
  String str = "";
  switch (paramInt)
  {
   case 0:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[0];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX, 10 + paramActor.posY, 10, paramInt,paramActor.index));
 
      break;
   case 1:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[1];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX, 10 + paramActor.posY, 10, paramInt,paramActor.index));
      break;
   case 2:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[2];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX, 10 + paramActor.posY, 10, paramInt,paramActor.index));
      break;
   case 3:
	   str = "/bird.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = LoadImage(str);
    //向后飞 when not facing right
    addEffect(new Enemy(this.frameImageBuffer[0], paramActor.direction == 1 ? paramActor.posX : paramActor.posX - 80, 10 + paramActor.posY, 0, paramInt,paramActor.index));
    	// Case 3 falls into case 4, so it adds two effects, and case 4 then sets groundY to 0.
    	this.hero.groundY-=this.hero.jumpVelocity>>1;
    // falls through to case 4
   
  case 4:
	 

	   str = "/bird.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = LoadImage(str);
    	// Placed one image width left of |worldX|, and one image height below viewHeight.
    	addEffect(new Enemy(this.frameImageBuffer[0], Math.abs(this.worldX)-this.frameImageBuffer[0].getWidth(), this.viewHeight + this.frameImageBuffer[0].getHeight(), 0, paramInt,paramActor.index));	
    	this.hero.groundY=0;
    	
    break;
  case 10:
	
	  
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[0];
      // Two tiles left of the actor, 10 px above its foot line. With tileWidth 16 that is 32 px
      // left.
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX-2 * this.tileWidth, paramActor.posY+(paramActor.footOffset-10), 10, paramInt,paramActor.index));
      
      
      break;
  case 11:
 
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[1];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX-2 * this.tileWidth, paramActor.posY+(paramActor.footOffset-10), 10, paramInt,paramActor.index));
      break;
  case 12:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[2];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX-2 * this.tileWidth, paramActor.posY+(paramActor.footOffset-10), 10, paramInt,paramActor.index));
      break;

  case 13:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.enemyImages[3];
	  i = 10;
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX-2 * this.tileWidth , paramActor.posY+(paramActor.footOffset-10), 0, paramInt,paramActor.index));
      break;
  case 14:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.enemyImages[4];
	  i = 10;
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX-2 * this.tileWidth , paramActor.posY+(paramActor.footOffset-10), 0, paramInt,paramActor.index));
      break;
  case 15:
      this.frameImageBuffer = new Image[1];
      this.frameImageBuffer[0] = this.enemyImages[5];
      addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX , paramActor.posY+(paramActor.footOffset-10), 10, paramInt,paramActor.index));
      break;
 
  case 101:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.enemyImages[6];
      // Fixed screen positions with owner index 0; paramActor is not used.
      addEffect(new Enemy(this.frameImageBuffer[0],  240, 176, 0, paramInt,0));
      i=0;
      break;
  case 102:
	  this.frameImageBuffer = new Image[1];
	  this.frameImageBuffer[0] = this.enemyImages[6];
      addEffect(new Enemy(this.frameImageBuffer[0], 272, 176, 0, paramInt,0));
      i=0;	
      break;
  case 200:
      str = "/lbmg.png";
      this.frameImageBuffer = new Image[1];
    this.frameImageBuffer[0] = LoadImage(str);
    addEffect(new Enemy(this.frameImageBuffer[0], paramActor.posX, paramActor.posY, 10, paramInt,paramActor.index));
    break;
  default:
    break;
  }
}
public void showMessage(String paramString1,String paramString, int paramInt)
{
  // The image path is built from the number, for example 5 gives "/5.png". A value of 0 loads no
  // image.
  String str = new StringBuffer().append("/").append(paramInt).append(".png").toString();
  // The text wraps at viewWidth - 45 (195 when viewWidth is 240). The box starts one view width
  // off the left edge.
  this.dialog = new Item(this.dialogFrames, splitText(paramString, this.viewWidth- 45), -this.viewWidth, this.viewHeight, 0, this.viewHeight, 0, 0, 20,(byte)0);
  if (paramInt != 0)
    this.dialog.image = LoadImage(str);
  this.dialog.frameIndex = 0;
  gameState = 8;
  // setMode stores its argument in lives.
  setMode(4);
}
public void setMode(int paramInt)
{
  this.lives = paramInt;
}
public void setTimer(int paramInt)
{
   // Narrows to a byte, so values outside -128..127 wrap.
   gameState = (byte)paramInt;
}
/**
 * Inserts score into the five-entry descending table. It finds the first entry that is strictly
 * lower, so a tie ranks below the existing score. Entries below that point, with their three grid
 * rows, move down one place and the last entry is dropped. If no entry is lower, nothing changes
 * and editing stays as it was.
 */
private void shiftRank(){
    
	byte b=0;
	for(b = 0;b<5;b++){
		if(this.scores[b]<this.score){
		
			this.editing=true;
		// Each branch shifts from the bottom up, so no entry is overwritten before it has been
		// copied. Slot 4 needs no shift.
		if(b== 0){
			 //如果新得分排在第1名
			        this.scores[4] = this.scores[3];
			      
			        for (int j = 0; j < 3; j++)
			          this.grid[j][4] = this.grid[j][3];
			        this.scores[3] = this.scores[2];
			     
			        for (int k = 0; k < 3; k++)
			          this.grid[k][3] = this.grid[k][2];
			        this.scores[2] = this.scores[1];
			      
			        for (int m = 0; m < 3; m++)
			          this.grid[m][2] = this.grid[m][1];
			        this.scores[1] = this.scores[0];
			     
			        for (int n = 0; n < 3; n++)
			          this.grid[n][1] = this.grid[n][0];
			      }else{
			        if (b == 1)
			        {
			          this.scores[4] = this.scores[3];
			          
			          for (int i1 = 0; i1 < 3; i1++)
			            this.grid[i1][4] = this.grid[i1][3];
			          this.scores[3] = this.scores[2];
			         
			          for (int i2 = 0; i2 < 3; i2++)
			            this.grid[i2][3] = this.grid[i2][2];
			          this.scores[2] = this.scores[1];
			        
			          for (int i3 = 0; i3 < 3; i3++)
			            this.grid[i3][2] = this.grid[i3][1];
			        }else{
			          if (b == 2)
			          {
			            this.scores[4] = this.scores[3];
			            
			            for (int i4 = 0; i4 < 3; i4++)
			              this.grid[i4][4] = this.grid[i4][3];
			            this.scores[3] = this.scores[2];
			        
			                for (int i5 = 0; i5 < 3; i5++)
			                  this.grid[i5][3] = this.grid[i5][2];
			              }
			              else if (b == 3)
			              {
			                this.scores[4] = this.scores[3];
			              
			                for (int i6 = 0; i6 < 3; i6++)
			                  this.grid[i6][4] = this.grid[i6][3];
			              }
			            }
			          }
			          this.scores[b] = this.score;
			          // Marks the slot that the name entry will fill.
			          this.editSlot = b;  break;
		}
	}
	}

	/**
	 * Adds to spawnX, capped at spawnY.
	 */
	public static void addHealth(int index){
		// This check runs before the add, so bonusTimer becomes -1 only if groundY was already at
		// jumpVelocity or above.
		if(hero.groundY>=hero.jumpVelocity){
			bonusTimer=-1;
		}
		hero.spawnX += index;
		 if (hero.spawnX >= hero.spawnY)
	        	hero.spawnX = hero.spawnY;
		
	}
	/**
	 * Adds to groundY, capped at jumpVelocity. For example, with cap 10, groundY 8 plus 5 gives 10
	 * and bonusTimer is unchanged.
	 */
	public static void addAmmo(int index){
		if(hero.groundY>=hero.jumpVelocity){
			bonusTimer=-1;
		}
		hero.groundY+=index;
		if(hero.groundY>hero.jumpVelocity){
			hero.groundY=hero.jumpVelocity;
		}
	}
}
