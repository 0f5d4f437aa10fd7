/*
 * Builds one game character from a row of the shared sprite table, then animates, draws, moves and
 * hit-tests it. The constructor reads the row as big-endian 16-bit values, then picks animation
 * data, sprite sheet and collision boxes by the row index, and ends with reset. Each frame,
 * updateAnimation steps frame timing from the Animation sequences, and draw renders the current
 * frame plus an optional slash or focus overlay, recording screenX and anchorX. move checks a
 * bound against viewX/viewY before applyStep shifts posX/posY. Some sheets are static GameCanvas
 * fields shared by all instances, so the order in which actors are built decides which image they
 * show.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
  public String name;
  public int index;
  public int id;
  public boolean hidden = false;
  public boolean active = true;
  public Image image;
  /**
   * Position within the current sequence; it counts frames, and each frame takes two entries in
   * animData.sequences.
   */
  public int frameIndex;
  /**
   * Ticks already spent on the current frame, compared against that frame's hold value in
   * updateAnimation.
   */
  public int frameTick;
  public int animId;
  public int prevAnimId;
  public Animation animData;
  public int dropType = -1;
  /**
   * Left edge of the sprite in screen space, written by draw and then used to place overlays and
   * anchorX.
   */
  public int screenX;
  /**
   * Read cursor into GameCanvas.spriteData, set by the constructor and advanced only by
   * readUnsignedShort.
   */
  public int dataPos;
  public int unusedStat;
  public int health;
  public int maxHealth;
  public int energy;
  public int maxEnergy;
  public int itemCount;
  public int itemKind;
  public int gemCount;
  public int attackDelay;
  public int moveStep;
  public int power;
  public int armor;
  public int score;
  public int animSpeed;
  public int stateTimer;
  public int effectFrame;
  public String imagePath;
  public boolean stunned;
  public int attackBoxX;
  public int attackBoxY;
  public int attackBoxWidth;
  public int attackBoxHeight;
  public int bodyBoxX;
  public int bodyBoxY;
  public int bodyBoxWidth;
  public int bodyBoxHeight;
  public byte state;
  public boolean engaged;
  public boolean attacking;
  public int anchorX;
  /**
   * Either 1 or -1: reset sets 1 and flip negates it. draw mirrors the frame and picks overlay
   * offsets by it.
   */
  public int facing;
  public int viewX;
  public int viewY;
  public int posX;
  public int posY;
  public byte actionState;
  public int width;
  public int height;
  public int hitBoxOffsetX;
  public int hitBoxOffsetY;
  public int hitBoxWidth;
  public int hitBoxHeight;
  /**
   * Set true when a sequence wraps back to frame 0 and cleared only by setAnimation, so it stays
   * true through later loops of the same sequence.
   */
  public boolean animationFinished;
  public int aiState;

  public Actor(int index, int id) {
    this.id = id;
    this.index = index;
    this.name = GameCanvas.spriteNames[index];
    // Records sit GameCanvas.spriteRecordSize bytes apart after the first two bytes of spriteData, and
    // each read below advances dataPos by two bytes.
    this.dataPos = 2 + index * GameCanvas.spriteRecordSize;
    // The first value of the record is read and discarded; the call only moves dataPos two bytes
    // forward so the later fields line up.
    readUnsignedShort();
    this.unusedStat = readUnsignedShort();
    this.maxHealth = readUnsignedShort();
    // Health starts full: both come from the same table entry.
    this.health = this.maxHealth;
    this.maxEnergy = readUnsignedShort();
    this.energy = this.maxEnergy;
    this.itemKind = readUnsignedShort();
    this.itemCount = this.itemKind;
    this.score = 0;
    this.gemCount = readUnsignedShort();
    this.attackDelay = readUnsignedShort();
    this.moveStep = readUnsignedShort();
    this.power = readUnsignedShort();
    this.armor = readUnsignedShort();
    this.hitBoxOffsetX = readUnsignedShort();
    this.hitBoxOffsetY = readUnsignedShort();
    this.hitBoxWidth = readUnsignedShort();
    this.hitBoxHeight = readUnsignedShort();
    this.imagePath = "/" + GameCanvas.spriteImageNames[index];
    this.hidden = false;
    // Indices without a case here keep animData and image null and width and height 0.
    switch (this.index) {
      case 0:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/role.dat")));
        try {
          // On IOException the image stays null and construction carries on.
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
        this.attackBoxY = 10;
        this.attackBoxX = -42;
        this.attackBoxWidth = 84;
        this.attackBoxHeight = 16;
        this.bodyBoxX = -13;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 26;
        this.bodyBoxHeight = 46;
        // For index 0 these replace the itemKind and gemCount values just read from the table.
        this.itemCount = 3;
        this.gemCount = 0;
        this.itemKind = 0;
        break;
      case 1:
      case 3:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu0.dat")));
        // Index 3 shares this branch's animation data and boxes, but no image is assigned to it
        // here.
        if (this.index == 1) {
          // cpu0Sheet is loaded once and shared. The stage decides the file only while it is still
          // null, and stages not listed here leave it null.
          if (GameCanvas.cpu0Sheet == null) {
            // Stage 0 uses cpu0.png, stages 1 and 7 use cpu0_0.png, and stages 2 and 9 use
            // cpu0_1.png.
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
        this.bodyBoxX = -13;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 26;
        this.bodyBoxHeight = 46;
        this.attackBoxX = -42;
        this.attackBoxY = 3;
        this.attackBoxWidth = 84;
        this.attackBoxHeight = 20;
        break;
      case 2:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu1.dat")));
        // cpu1Sheet is also shared with index 9, so whichever of the two loads it first decides the
        // image for both.
        if (GameCanvas.cpu1Sheet == null) {
          // Stage 3 uses cpu1.png, stage 4 uses cpu1_0.png, and stages 5, 6 and 8 use cpu1_1.png.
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
        this.bodyBoxX = -13;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 30;
        this.bodyBoxHeight = 46;
        this.attackBoxX = -36;
        this.attackBoxY = 3;
        this.attackBoxWidth = 72;
        this.attackBoxHeight = 20;
        break;
      case 7:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu2.dat")));
        try {
          this.image = Image.createImage("/cpu2.png");
        } catch (IOException e) {
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 40;
        this.height = 46;
        this.bodyBoxX = -23;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 46;
        this.bodyBoxHeight = 46;
        this.attackBoxX = -50;
        this.attackBoxY = 1;
        this.attackBoxWidth = 100;
        this.attackBoxHeight = 30;
        break;
      case 8:
        this.animData = new Animation();
        this.animData.load(new DataInputStream(getClass().getResourceAsStream("/cpu3.dat")));
        try {
          this.image = Image.createImage("/cpu3.png");
        } catch (IOException e) {
          System.out.println("fail");
        }
        this.animSpeed = 1;
        this.moveStep = 2;
        this.animId = 0;
        this.frameTick = 0;
        this.frameIndex = 0;
        this.width = 40;
        this.height = 46;
        this.bodyBoxX = -23;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 46;
        this.bodyBoxHeight = 46;
        this.attackBoxX = -65;
        this.attackBoxY = 3;
        this.attackBoxWidth = 130;
        this.attackBoxHeight = 30;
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
        this.bodyBoxX = -13;
        this.bodyBoxY = 0;
        this.bodyBoxWidth = 30;
        this.bodyBoxHeight = 46;
        this.attackBoxX = -52;
        this.attackBoxY = 3;
        this.attackBoxWidth = 104;
        this.attackBoxHeight = 20;
        break;
    }
    // This runs after the switch, so index 0 ends at 28 by 50 and the 25 by 38 set in its case
    // does not last.
    if (this.index == 0) {
      this.width = 28;
      this.height = 50;
    }
    // The hit box is shifted left by half the width so it is measured from the sprite's centre;
    // for example, a table offset of 10 with width 28 becomes 10 - 14 = -4. This runs once, in the
    // constructor, so reset does not undo or repeat it.
    this.hitBoxOffsetX -= this.width >> 1;
    reset();
  }

  /**
   * Saves the old id in prevAnimId and restarts at frame 0 with tick 0. Passing the current id
   * again restarts the same sequence from its start.
   */
  public void setAnimation(int animationId) {
    this.prevAnimId = this.animId;
    this.animId = animationId;
    this.frameTick = 0;
    this.frameIndex = 0;
    this.animationFinished = false;
  }

  /**
   * Negates facing, so two calls restore the original direction.
   */
  public void flip(int dir) {
    this.facing = -this.facing;
  }

  /** Reads a big-endian unsigned 16-bit value from the sprite data table. */
  private int readUnsignedShort() {
    int high = GameCanvas.spriteData[this.dataPos];
    this.dataPos++;
    int low = GameCanvas.spriteData[this.dataPos];
    this.dataPos++;
    // Masking each half with 0xFF keeps a negative byte such as -12 as 244, so bytes 0x01 and 0xF4
    // give 256 + 244 = 500.
    return ((high & 0xFF) << 8) | (low & 0xFF);
  }

  /**
   * Returns the actor to the origin facing right with actionState 4 and state 0; for index 0 it
   * also starts animation 20.
   */
  public void reset() {
    this.viewX = 0;
    this.viewY = 0;
    this.posY = 0;
    this.posX = 0;
    this.facing = 1;
    setActionState(4);
    this.state = 0;
    this.stunned = false;
    if (this.index == 0) {
      setAnimation(20);
    }
  }

  public void updateAnimation() {
    if (!this.active) {
      return;
    }
    // Each frame is a pair of entries: the even one is the frame number and the odd one the hold
    // value. With a hold of 2, calls see frameTick 0 and 1 and increment it, and the third call
    // advances, so a frame lasts hold + 1 calls.
    if (this.frameTick < this.animData.sequences[this.animId][(this.frameIndex * 2) + 1]) {
      this.frameTick++;
      return;
    }
    this.frameTick = 0;
    this.frameIndex++;
    // Past the last frame, the sequence loops to frame 0 and marks animationFinished.
    if (this.frameIndex >= this.animData.sequenceLengths[this.animId]) {
      this.frameIndex = 0;
      this.animationFinished = true;
    }
  }

  /**
   * posX and posY are taken relative to offX and offY. Hidden or inactive actors draw nothing, so
   * screenX and anchorX keep their old values.
   */
  public void draw(Graphics g, int offX, int offY) {
    if (this.hidden || !this.active) {
      return;
    }
    int drawX = offX + this.posX;
    int drawY = offY + this.posY;
    int signedHalfWidth = this.width >> 1;
    if (this.facing < 0) {
      signedHalfWidth = -signedHalfWidth;
    }
    // For width 28, facing right gives screenX = drawX - 14 and facing left gives drawX + 14,
    // since Animation.draw is given the facing and mirrors from that edge.
    this.screenX = drawX - signedHalfWidth;
    // The y passed is drawY + height, and the frame number comes from the even entry of the
    // current pair.
    this.animData.draw(g, this.image, this.screenX, drawY + this.height, this.animData.sequences[this.animId][this.frameIndex * 2], this.facing);
    switch (this.index) {
      case 0:
        // effectFrame is incremented before the checks, so successive calls see 1, 2 and 3 and
        // show the 54-pixel cells at offsets 0, -54 and -108 of focusImage through a 54 by 9 clip.
        // On the fourth call the flag is cleared and the counter reset, and nothing is drawn.
        if (GameCanvas.screenFlash) {
          this.effectFrame++;
          int focusDxRight = -20;
          int focusDy = 25;
          if (this.facing == 1) {
            g.setClip(this.screenX + focusDxRight, drawY + focusDy, 54, 9);
            if (this.effectFrame < 2) {
              g.drawImage(GameCanvas.focusImage, this.screenX + focusDxRight, drawY + focusDy, 0);
            } else if (this.effectFrame < 3) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + focusDxRight) - 54, drawY + focusDy, 0);
            } else if (this.effectFrame < 4) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + focusDxRight) - 108, drawY + focusDy, 0);
            } else {
              GameCanvas.screenFlash = false;
              this.effectFrame = 0;
            }
          } else {
            // Facing left, the focus strip sits 30 pixels left of screenX instead of 20.
            int focusDxLeft = -30;
            g.setClip(this.screenX + focusDxLeft, drawY + focusDy, 54, 9);
            if (this.effectFrame < 2) {
              g.drawImage(GameCanvas.focusImage, this.screenX + focusDxLeft, drawY + focusDy, 0);
            } else if (this.effectFrame < 3) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + focusDxLeft) - 54, drawY + focusDy, 0);
            } else if (this.effectFrame < 4) {
              g.drawImage(GameCanvas.focusImage, (this.screenX + focusDxLeft) - 108, drawY + focusDy, 0);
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
        // The clips set above stay on g after draw returns; only this branch resets the clip, to
        // the full 176 by 208 area.
        if (this.animId == 17 || this.animId == 18) {
          g.setClip(0, 0, 176, 208);
          System.out.println("17");
          break;
        }
        break;
      case 1:
      case 3:
        // Enemies show enemySlashImage, with 39-pixel cells in a 39 by 41 clip, for all of
        // animation 6 and frames 1 and 2 of animation 7.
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
            // Indices 7 and 8 place the left-facing overlay 40 pixels left of screenX, further out
            // than the other enemies.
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
    // Adding back half the width makes anchorX equal drawX in both directions.
    this.anchorX = this.screenX + (this.facing == 1 ? this.width >> 1 : -(this.width >> 1));
  }

  /**
   * step is the step and the other values are bounds. viewX and viewY track
   * the bounded position, while applyStep moves posX and posY by moveStep.
   */
  public void move(int moveType, int minX, int minY, int maxX, int maxY, int step) {
    // Types 1 and 2 move posY by plus and minus moveStep, while types 3 and 4 move posX by twice
    // that. viewX and viewY move by step, or 2 * step across, so they drift from posX and posY
    // when step differs from moveStep.
    switch (moveType) {
      case 1:
        // Example: with maxY 200, step 2 and height 50, this steps only while viewY
        // is below 146.
        if (this.viewY < maxY - (2 * step) - this.height) {
          this.viewY += step;
          applyStep(moveType);
          return;
        }
        return;
      case 2:
        // With minY 0 and step 2, the actor steps only while viewY is above 2.
        if (this.viewY > minY + step) {
          this.viewY -= step;
          applyStep(moveType);
          return;
        }
        return;
      case 3:
        // With maxX 176, step 2 and width 28, the limit is 176 - 6 - 28 = 142, and each allowed
        // call adds 4 to viewX.
        if (this.viewX < maxX - (3 * step) - this.width) {
          this.viewX += 2 * step;
          applyStep(moveType);
          return;
        }
        return;
      case 4:
        // With minX 0 and step 2, the actor steps only while viewX is above 4, taking 4 off viewX
        // each time.
        if (this.viewX > minX + (2 * step)) {
          this.viewX -= 2 * step;
          applyStep(moveType);
          return;
        }
        return;
      default:
        return;
    }
  }

  /**
   * Moves posX or posY without any bound check, so callers that skip move can go past the edges.
   * With moveStep 2, as every listed index sets it, a step is 2 pixels up or down and 4 pixels
   * sideways.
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
   * All edges are inclusive, and the box starts at posX + hitBoxOffsetX; with posX 100, offset -4
   * and width 20, x from 96 to 116 hits.
   */
  public boolean isInHitBox(int x, int y) {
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
   * Only values 1 to 4 are stored; any other value leaves the previous actionState unchanged.
   */
  public void setActionState(int actionState) {
    switch (actionState) {
      case 1:
        this.actionState = 1;
        return;
      case 2:
        this.actionState = 2;
        return;
      case 3:
        this.actionState = 3;
        return;
      case 4:
        this.actionState = 4;
        return;
      default:
        return;
    }
  }

  /**
   * Maps each direction to its partner state: 1 gives 2, 2 gives 1, 3 gives 4 and 4 gives 3. Other
   * directions change nothing.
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
