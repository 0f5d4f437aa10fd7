import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One fighter: stats come from the GameCanvas.spriteData table, and sprite sizes come from the
 * per-index switch in the constructor.
 */
public class Actor {
  public String name;
  public int index;
  public int startX;
  public boolean hidden = false;
  public boolean active = true;
  public Image image;
  public int frameIndex;
  public int frameTick;
  public int animId;
  public int prevAnimId;
  public Animation animData;
  public int lastFrame = -1;
  public int screenX;
  public int dataPos;
  public int maxHealth;
  public int spawnX;
  public int spawnY;
  public int groundY;
  public int jumpVelocity;
  public int maxStamina;
  public int stamina;
  public int attackRange;
  public int attackDelay;
  public int moveStep;
  public int weight;
  public int mass;
  public int hitCount;
  public int animSpeed;
  public int effectTimer;
  public int effectFrame;
  public String imagePath;
  public boolean idle;
  public int jumpHeight;
  public int hitWidth;
  public int spriteHeight;
  public int attackRadius;
  public int knockback;
  public int turnDelay;
  public int blinkOffset;
  public int bodyHeight;
  public byte state;
  public boolean grounded;
  public boolean attacking;
  public int rightEdgeX;
  public int facing;
  public int velocityY;
  public int velocityX;
  public int posX;
  public int posY;
  public byte actionState;
  public int width;
  public int height;
  public int hitBoxOffsetX;
  public int hitBoxOffsetY;
  public int hitBoxWidth;
  public int hitBoxHeight;
  public boolean animationFinished;
  public int bankIndex;

  /**
   * Only indexes 0, 1, 2, 3, 7, 8 and 9 have a case below. Any other index leaves animData null,
   * and updateAnimation and draw dereference it.
   */
  public Actor(int index, int startX) {
    this.startX = startX;
    this.index = index;
    this.name = GameCanvas.spriteNames[index];
    // Records sit GameCanvas.spriteRecordSize bytes apart after the first two bytes of spriteData, and
    // each read below advances dataPos by two bytes.
    this.dataPos = 2 + index * GameCanvas.spriteRecordSize;
    // The first value of the record is read only to move past it.
    readShort();
    this.maxHealth = readShort();
    this.spawnY = readShort();
    // The spawn X and Y values come from the same table entry.
    this.spawnX = this.spawnY;
    this.jumpVelocity = readShort();
    this.groundY = this.jumpVelocity;
    this.stamina = readShort();
    this.maxStamina = this.stamina;
    this.hitCount = 0;
    this.attackRange = readShort();
    this.attackDelay = readShort();
    this.moveStep = readShort();
    this.weight = readShort();
    this.mass = readShort();
    this.hitBoxOffsetX = readShort();
    this.hitBoxOffsetY = readShort();
    this.hitBoxWidth = readShort();
    this.hitBoxHeight = readShort();
    this.imagePath = new StringBuffer().append("/").append(GameCanvas.spriteImageNames[index]).toString();
    this.hidden = false;
    // Every case below sets moveStep to 2, so the value read from the table is never kept.
    switch (this.index) {
      case 0:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/role.dat")));
        // If the image fails to load, the exception is swallowed and image stays null.
        try {
          this.image = Image.createImage("/role.png");
        } catch (IOException e) {
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 25;
        this.height = 38;
        this.hitWidth = 10;
        this.jumpHeight = -42;
        this.spriteHeight = 84;
        this.attackRadius = 16;
        this.knockback = -13;
        this.turnDelay = 0;
        this.blinkOffset = 26;
        this.bodyHeight = 46;
        // For index 0 these replace the stamina and attackRange values just read from the table.
        this.maxStamina = 3;
        this.attackRange = 0;
        this.stamina = 0;
        break;
      case 1:
      case 3:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu0.dat")));
        // Index 3 loads the same animation data but never assigns image here.
        if (this.index == 1) {
          // cpu0Sheet is loaded once and shared. The stage decides the file only while it is still
          // null, and stages not listed here leave it null.
          if (GameCanvas.cpu0Sheet == null) {
            if (GameCanvas.variables[2].value == 0) {
              GameCanvas.cpu0Sheet = GameCanvas.loadImage("/cpu0.png");
            } else {
              if (GameCanvas.variables[2].value == 1) {
                GameCanvas.cpu0Sheet = GameCanvas.loadImage("/cpu0_0.png");
              } else {
                if (GameCanvas.variables[2].value == 2) {
                  GameCanvas.cpu0Sheet = GameCanvas.loadImage("/cpu0_1.png");
                } else {
                  if (GameCanvas.variables[2].value == 7) {
                    GameCanvas.cpu0Sheet = GameCanvas.loadImage("/cpu0_0.png");
                  } else {
                    if (GameCanvas.variables[2].value == 9) {
                      GameCanvas.cpu0Sheet = GameCanvas.loadImage("/cpu0_1.png");
                    }
                  }
                }
              }
            }
          }
          this.image = GameCanvas.cpu0Sheet;
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 10;
        this.height = 46;
        this.knockback = -13;
        this.turnDelay = 0;
        this.blinkOffset = 26;
        this.bodyHeight = 46;
        this.jumpHeight = -42;
        this.hitWidth = 3;
        this.spriteHeight = 84;
        this.attackRadius = 20;
        break;
      case 2:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu1.dat")));
        // cpu1Sheet is also shared with index 9, so whichever of the two loads it first decides the
        // image for both.
        if (GameCanvas.cpu1Sheet == null) {
          if (GameCanvas.variables[2].value == 3) {
            GameCanvas.cpu1Sheet = GameCanvas.loadImage("/cpu1.png");
          } else {
            if (GameCanvas.variables[2].value == 4) {
              GameCanvas.cpu1Sheet = GameCanvas.loadImage("/cpu1_0.png");
            } else {
              if (GameCanvas.variables[2].value == 5 || GameCanvas.variables[2].value == 6 || GameCanvas.variables[2].value == 8) {
                GameCanvas.cpu1Sheet = GameCanvas.loadImage("/cpu1_1.png");
              }
            }
          }
        }
        this.image = GameCanvas.cpu1Sheet;
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 20;
        this.height = 46;
        this.knockback = -13;
        this.turnDelay = 0;
        this.blinkOffset = 30;
        this.bodyHeight = 46;
        this.jumpHeight = -36;
        this.hitWidth = 3;
        this.spriteHeight = 72;
        this.attackRadius = 20;
        break;
      case 7:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu2.dat")));
        try {
          this.image = Image.createImage("/cpu2.png");
        } catch (IOException e2) {
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 40;
        this.height = 46;
        this.knockback = -23;
        this.turnDelay = 0;
        this.blinkOffset = 46;
        this.bodyHeight = 46;
        this.jumpHeight = -50;
        this.hitWidth = 1;
        this.spriteHeight = 100;
        this.attackRadius = 30;
        break;
      case 8:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu3.dat")));
        try {
          this.image = Image.createImage("/cpu3.png");
        } catch (IOException e3) {
          System.out.println("fail");
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 40;
        this.height = 46;
        this.knockback = -23;
        this.turnDelay = 0;
        this.blinkOffset = 46;
        this.bodyHeight = 46;
        this.jumpHeight = -65;
        this.hitWidth = 3;
        this.spriteHeight = 130;
        this.attackRadius = 30;
        break;
      case 9:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/lb.dat")));
        // If index 2 already filled cpu1Sheet, cpu4.png is not loaded and that image is reused.
        if (GameCanvas.cpu1Sheet == null) {
          GameCanvas.cpu1Sheet = GameCanvas.loadImage("/cpu4.png");
        }
        this.image = GameCanvas.cpu1Sheet;
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 20;
        this.height = 46;
        this.knockback = -13;
        this.turnDelay = 0;
        this.blinkOffset = 30;
        this.bodyHeight = 46;
        this.jumpHeight = -52;
        this.hitWidth = 3;
        this.spriteHeight = 104;
        this.attackRadius = 20;
        break;
    }
    // This runs after the switch and before the hit-box shift below, so index 0 uses width 28
    // there instead of 25.
    if (this.index == 0) {
      this.width = 28;
      this.height = 50;
    }
    // This centres the hit box on the actor; with width 28 the offset drops by 14.
    this.hitBoxOffsetX -= this.width >> 1;
    reset();
  }

  /**
   * Remembers the previous animation and restarts the new one from its first frame with the
   * finished flag cleared.
   */
  public void setAnimation(int animationId) {
    this.prevAnimId = this.animId;
    this.animId = animationId;
    this.frameTick = 0;
    this.frameIndex = 0;
    this.animationFinished = false;
  }

  /**
   * Reverses facing between 1 and -1.
   */
  public void flip(int dir) {
    this.facing = -this.facing;
  }

  /** Reads a big-endian unsigned 16-bit value from the sprite data table. */
  private int readShort() {
    int high = GameCanvas.spriteData[this.dataPos];
    this.dataPos++;
    int low = GameCanvas.spriteData[this.dataPos];
    this.dataPos++;
    // Masking each byte keeps the result in 0..65535; for example, bytes 0x01 and 0xF4 give 500.
    return ((high & 0xFF) << 8) | (low & 0xFF);
  }

  /**
   * This also runs at the end of the constructor, so every actor starts at 0,0 facing right with
   * action state 4.
   */
  public void reset() {
    this.velocityY = 0;
    this.velocityX = 0;
    this.posY = 0;
    this.posX = 0;
    this.facing = 1;
    setActionState(4);
    this.state = 0;
    this.idle = false;
    if (this.index == 0) {
      setAnimation(20);
    }
  }

  /**
   * Advances the current animation by one tick and does nothing while inactive.
   */
  public void updateAnimation() {
    if (!this.active) {
      return;
    }
    // Each animation stores pairs: the even entry is the frame passed to draw and the odd entry is
    // its hold count. A hold of 2 advances on the third call.
    if (this.frameTick < this.animData.partBytes[this.animId][(this.frameIndex * 2) + 1]) {
      this.frameTick++;
      return;
    }
    this.frameTick = 0;
    this.frameIndex++;
    // animationFinished stays true after the loop wraps, until setAnimation clears it.
    if (this.frameIndex >= this.animData.partCounts[this.animId]) {
      this.frameIndex = 0;
      this.animationFinished = true;
    }
  }

  /**
   * Draws the body, then any per-index effect strip, and leaves the Graphics clip as the last
   * effect set it.
   */
  public void draw(Graphics g, int offX, int offY) {
    if (this.hidden || !this.active) {
      return;
    }
    int drawX = offX + this.posX;
    int drawY = offY + this.posY;
    int screenHalfWidth = this.width >> 1;
    if (this.facing < 0) {
      screenHalfWidth = -screenHalfWidth;
    }
    // This shifts by half the width against facing; with width 28 and drawX 100, screenX is 86
    // facing right and 114 facing left.
    this.screenX = drawX - screenHalfWidth;
    this.animData.draw(g, this.image, this.screenX, drawY + this.height, this.animData.partBytes[this.animId][this.frameIndex * 2], this.facing);
    switch (this.index) {
      case 0:
        if (GameCanvas.screenFlash) {
          // effectFrame is incremented before the test, so calls 1, 2 and 3 show the three
          // 54-pixel cells of focusImage and call 4 ends the effect.
          this.effectFrame++;
          int tx = -20;
          int ty = 25;
          if (this.facing == 1) {
            // The clip window exposes one cell, and the image is shifted left by 54 per cell to
            // select it.
            g.setClip(this.screenX + tx, drawY + ty, 54, 9);
            if (this.effectFrame < 2) {
              g.drawImage(GameCanvas.focusImage, this.screenX + tx, drawY + ty, 0);
            } else if (this.effectFrame < 3) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + tx) - 54, drawY + ty, 0);
            } else if (this.effectFrame < 4) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + tx) - 108, drawY + ty, 0);
            } else {
              GameCanvas.screenFlash = false;
              this.effectFrame = 0;
            }
          } else {
            int tx2 = -30;
            g.setClip(this.screenX + tx2, drawY + ty, 54, 9);
            if (this.effectFrame < 2) {
              g.drawImage(GameCanvas.focusImage, this.screenX + tx2, drawY + ty, 0);
            } else if (this.effectFrame < 3) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + tx2) - 54, drawY + ty, 0);
            } else if (this.effectFrame < 4) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + tx2) - 108, drawY + ty, 0);
            } else {
              GameCanvas.screenFlash = false;
              this.effectFrame = 0;
            }
          }
        }
        // heroSlashImage holds two 32-pixel cells, and frameIndex parity picks between them.
        if (this.animId == 19 || (this.animId == 13 && this.frameIndex > 0 && this.frameIndex < 3)) {
          if (this.facing == 1) {
            g.setClip(this.screenX - 20, drawY - 5, 32, 40);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.heroSlashImage, this.screenX - 20, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.heroSlashImage, (this.screenX - 20) - 32, drawY - 5, 0);
            }
          } else {
            g.setClip(this.screenX - 30, drawY - 5, 32, 40);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.heroSlashImage, this.screenX - 30, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.heroSlashImage, (this.screenX - 30) - 32, drawY - 5, 0);
            }
          }
        }
        // Only here is the clip restored to the full 176x208 area; the other branches leave their
        // clip in place.
        if (this.animId == 17 || this.animId == 18) {
          g.setClip(0, 0, 176, 208);
          System.out.println("17");
          break;
        }
        break;
      case 1:
      case 3:
        if (this.animId == 6 || (this.animId == 7 && this.frameIndex > 0 && this.frameIndex < 3)) {
          if (this.facing == 1) {
            g.setClip(this.screenX - 20, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 20, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 20) - 39, drawY - 5, 0);
            }
          } else {
            g.setClip(this.screenX - 30, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 30, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 30) - 39, drawY - 5, 0);
            }
          }
        }
        break;
      case 2:
      case 9:
        if (this.animId == 6 || (this.animId == 7 && this.frameIndex > 0 && this.frameIndex < 3)) {
          if (this.facing == 1) {
            g.setClip(this.screenX - 20, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 20, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 20) - 39, drawY - 5, 0);
            }
          } else {
            g.setClip(this.screenX - 30, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 30, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 30) - 39, drawY - 5, 0);
            }
          }
        }
        break;
      case 7:
      case 8:
        if (this.animId == 6 || (this.animId == 7 && this.frameIndex > 0 && this.frameIndex < 3)) {
          if (this.facing == 1) {
            g.setClip(this.screenX - 20, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 20, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 20) - 39, drawY - 5, 0);
            }
          } else {
            g.setClip(this.screenX - 40, drawY - 5, 39, 41);
            if (this.frameIndex % 2 == 0) {
              g.drawImage(GameCanvas.enemySlashImage, this.screenX - 40, drawY - 5, 0);
            } else {
              g.drawImage(GameCanvas.enemySlashImage, (this.screenX - 40) - 39, drawY - 5, 0);
            }
          }
        }
        break;
    }
    // Adding back half the width makes rightEdgeX equal drawX in both directions.
    this.rightEdgeX = this.screenX + (this.facing == 1 ? this.width >> 1 : -(this.width >> 1));
  }

  /**
   * reserved5 is the step and the other reserved values are bounds. velocityX and velocityY track
   * the bounded position, while applyStep moves posX and posY by moveStep.
   */
  public void move(int moveType, int reserved1, int reserved2, int reserved3, int reserved4, int reserved5) {
    switch (moveType) {
      case 1:
        // Example: with reserved4 200, reserved5 2 and height 50, this steps only while velocityX
        // is below 146.
        if (this.velocityX < reserved4 - (2 * reserved5) - this.height) {
          this.velocityX += reserved5;
          applyStep(moveType);
          return;
        }
        return;
      case 2:
        if (this.velocityX > reserved2 + reserved5) {
          this.velocityX -= reserved5;
          applyStep(moveType);
          return;
        }
        return;
      case 3:
        if (this.velocityY < reserved3 - (3 * reserved5) - this.width) {
          this.velocityY += 2 * reserved5;
          applyStep(moveType);
          return;
        }
        return;
      case 4:
        if (this.velocityY > reserved1 + (2 * reserved5)) {
          this.velocityY -= 2 * reserved5;
          applyStep(moveType);
          return;
        }
        return;
      default:
        return;
    }
  }

  /**
   * Vertical types move by moveStep and horizontal types by twice moveStep; unknown types do
   * nothing.
   */
  public void applyStep(int moveType) {
    switch (moveType) {
      case 1:
        this.posY += this.moveStep;
        return;
      case 2:
        this.posY -= this.moveStep;
        return;
      case 3:
        this.posX += 2 * this.moveStep;
        return;
      case 4:
        this.posX -= 2 * this.moveStep;
        return;
      default:
        return;
    }
  }

  /**
   * Bounds are inclusive on all sides, and hitBoxOffsetX already includes the half-width shift
   * from the constructor.
   */
  public boolean isInAttackBox(int x, int y) {
    if (x < this.posX + this.hitBoxOffsetX || y < this.posY + this.hitBoxOffsetY || x > this.posX + this.hitBoxOffsetX + this.hitBoxWidth || y > this.posY + this.hitBoxOffsetY + this.hitBoxHeight) {
      return false;
    }
    return true;
  }

  /**
   * The test is inclusive, so the box spans width + 1 by height + 1 pixels starting at posX, posY.
   */
  public boolean containsPoint(int x, int y) {
    if (x < this.posX || y < this.posY || x > this.posX + this.width || y > this.posY + this.height) {
      return false;
    }
    return true;
  }

  /**
   * Values outside 1..4 are ignored and the previous state is kept.
   */
  public void setActionState(int actionState) {
    switch (actionState) {
      case 1:
        this.actionState = (byte) 1;
        return;
      case 2:
        this.actionState = (byte) 2;
        return;
      case 3:
        this.actionState = (byte) 3;
        return;
      case 4:
        this.actionState = (byte) 4;
        return;
      default:
        return;
    }
  }

  /**
   * Each direction selects its opposite state: 1 and 2 swap, as do 3 and 4.
   */
  public void turnTo(int direction) {
    switch (direction) {
      case 1:
        setActionState(2);
        return;
      case 2:
        setActionState(1);
        return;
      case 3:
        setActionState(4);
        return;
      case 4:
        setActionState(3);
        return;
      default:
        return;
    }
  }
}
