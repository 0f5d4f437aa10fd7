/*
 * Runs short-lived effects made of one shared image and an array of moving particles. setType lays
 * out the particles for a type number and counts the equal-width frames in the image. update moves
 * and ages the particles and marks the effect done once none is live. draw renders each live
 * particle according to its type range, and collide applies hits or pickups to one actor at a
 * time. In draw, types below 10 and from 200 are attacks, 10 to 19 are pickups and 20 to 199 are
 * plain sprites; in collide, every type from 20 up harms only actor index 0. tick advances once
 * per draw call and is shared by all particles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In update, a particle's dx and dy are its per-tick velocity, age counts up to its lifetime,
 * and finished is set once it has ended.
 */
public class Enemy {

  /**
   * Set by update once no particle is live, and by dispose. collide returns at once while it is
   * set.
   */
  public boolean done = false;
  public Image image;
  public int originX;
  public int originY;
  /**
   * Base hit strength before the actor's armor is subtracted. The type 3 branch of collide
   * overwrites it with 1.
   */
  public int damage;
  /**
   * Counts draw calls. tick % frameCount picks the frame, and the pickup overlay resets it after
   * 20.
   */
  public int tick;
  public int type;
  /**
   * Actor id that the attack checks in collide skip.
   */
  public int ownerId;
  /**
   * Number of frames laid side by side in image. frameWidth is the image width divided by it.
   */
  public int frameCount;
  public int frameWidth;
  public int frameHeight;
  /**
   * When false, types 20 to 199 draw only the first frame.
   */
  public boolean animated;
  public Rect[] particles;

  public Enemy(Image image, int x, int y, int damage, int type, int ownerId) {
    this.image = null;
    this.done = false;
    this.damage = damage;
    this.image = image;
    this.originX = x;
    this.originY = y;
    this.tick = 0;
    this.type = type;
    this.ownerId = ownerId;
    this.animated = true;
    // setType reads image, originX, originY and GameCanvas.hero, so it must run after those fields
    // are assigned.
    setType(this.type);
  }

  /**
   * Builds a fresh particles array at the origin each time, so calling it again restarts the
   * effect.
   */
  public void setType(int type) {
    switch (type) {
      case 0:
      case 1:
      case 2: {
        this.particles = new Rect[1];
        // The hero's facing chooses the sign of the third Rect argument. draw tests a particle's
        // dx sign to decide whether to flip it.
        this.particles[0] = new Rect(this.originX, this.originY, GameCanvas.hero.facing == 1 ? 13 : -13, 0, 30);
        this.frameCount = 1;
        break;
      }
      case 3: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 9);
        this.frameCount = 2;
        break;
      }
      case 4: {
        this.particles = new Rect[2];
        this.particles[0] = new Rect(this.originX, this.originY, 10, -20, 30);
        // The second particle starts one view width plus one image width to the right of the
        // origin.
        this.particles[1] = new Rect(this.originX + GameCanvas.viewWidth + this.image.getWidth(), this.originY, -15, -20, 30);
        this.frameCount = 1;
        break;
      }
      case 10: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 11: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 12: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 13: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 14: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 15: {
        this.particles = new Rect[1];
        this.particles[0] = new Rect(this.originX, this.originY, 0, 0, 300);
        this.frameCount = 1;
        break;
      }
      case 101: {
        this.particles = new Rect[3];
        this.particles[0] = new Rect(this.originX, this.originY, 4, -2, 30);
        this.particles[1] = new Rect(this.originX - 6, this.originY - 3, 4, -4, 30);
        this.particles[2] = new Rect(this.originX + 1, this.originY + 4, -5, -4, 30);
        this.frameCount = 3;
        this.animated = false;
        break;
      }
      case 102: {
        this.particles = new Rect[4];
        this.particles[0] = new Rect(this.originX, this.originY, 4, -2, 30);
        this.particles[1] = new Rect(this.originX - 6, this.originY - 3, 4, -4, 30);
        this.particles[2] = new Rect(this.originX + 1, this.originY + 4, -2, -4, 30);
        this.particles[3] = new Rect(this.originX + 2, this.originY + 7, 8, 5, 30);
        this.frameCount = 3;
        this.animated = false;
        break;
      }
      case 200: {
        this.particles = new Rect[4];
        this.particles[0] = new Rect(this.originX, this.originY, 4, -1, 30);
        this.particles[1] = new Rect(this.originX, this.originY, 4, -1, 30);
        this.particles[2] = new Rect(this.originX, this.originY, -4, 1, 30);
        this.particles[3] = new Rect(this.originX, this.originY, -4, 1, 30);
        this.frameCount = 1;
        break;
      }
    }
    // Frames sit side by side: an image 48 wide with frameCount 3 gives frameWidth 16, and
    // frameHeight is the full image height.
    this.frameWidth = this.image.getWidth() / this.frameCount;
    this.frameHeight = this.image.getHeight();
  }

  public void draw(Graphics g, int x, int y) {
    for (int i = 0; i < this.particles.length; ++i) {
      if (!this.particles[i].finished) {
        if (this.type < 10) {
          // The clip is one frame wide at the particle. Shifting the image left by frameWidth *
          // (tick % frameCount) shows that frame. Example: frameWidth 16, frameCount 3 and tick 7
          // give frame 1, so the image is drawn 16 to the left.
          g.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          if (this.particles[i].dx > 0) {
            g.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          } else {
            // A particle whose dx is zero or negative is drawn through GameCanvas.drawImageFlipH
            // instead.
            GameCanvas.drawImageFlipH(g, this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                             this.particles[i].y + y, 0);
          }
        } else if (this.type < 20) {
          g.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          // blink during the last ticks of the lifetime
          if (this.particles[i].age < 250 || (this.particles[i].age) % 2 == 0) {
            g.drawImage(this.image, this.particles[i].x + x, this.particles[i].y + y, 0);
          }
          // The starImage overlay shows its first 12x11 cell at ticks 0-3 and 8-11, the next cell
          // at 4-7, and nothing at 12-19. At 20 tick returns to 0, and the increment below makes
          // the next draw use 1.
          g.setClip(this.particles[i].x + x, this.particles[i].y + y, 12, 11);
          if (this.tick < 4) {
            g.drawImage(GameCanvas.starImage, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else if (this.tick >= 4 && this.tick < 8) {
            g.drawImage(GameCanvas.starImage, this.particles[i].x + x - 12, this.particles[i].y + y, 0);
          } else if (this.tick >= 8 && this.tick < 12) {
            g.drawImage(GameCanvas.starImage, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else if (this.tick >= 20) {
            this.tick = 0;
          }
        } else if (this.type < 200) {
          g.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          // Types 101 and 102 clear animated, so their particles always show the first frame,
          // which is a third of the image wide.
          if (!this.animated) {
            g.drawImage(this.image, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else {
            g.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          }
        } else {
          // Types from 200 up are drawn like the attack types, flipped by the sign of dx.
          g.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          if (this.particles[i].dx > 0) {
            g.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          } else {
            GameCanvas.drawImageFlipH(g, this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                             this.particles[i].y + y, 0);
          }
        }
      }
    }
    // Incremented once per call, not once per particle, so every particle shows the same frame.
    ++this.tick;
  }

  /**
   * A particle still counts as running in the update where it finishes, so done is set only on the
   * following call, after every particle has already ended.
   */
  public void update() {
    int running = 0;
    for (int i = 0; i < this.particles.length; ++i) {
      if (!this.particles[i].finished) {
        this.particles[i].x += this.particles[i].dx;
        this.particles[i].y += this.particles[i].dy;
        ++this.particles[i].age;
        if (this.particles[i].age > this.particles[i].lifetime) {
          this.particles[i].finished = true;
        }
        ++running;
        // Type 3 shakes the camera: odd ages add 2 to cameraY and even ages subtract 2, so each
        // pair of updates leaves it where it was.
        if (this.type == 3) {
          if (this.particles[i].age % 2 != 0) {
            GameCanvas.cameraY += 2;
          } else {
            GameCanvas.cameraY -= 2;
          }
        }
      }
    }
    if (running == 0) {
      this.done = true;
      dispose();
    }
  }

  /**
   * Drops the image and asks for a collection. update calls this only after every particle has
   * finished, so later draw calls skip all particles and never touch the null image.
   */
  public void dispose() {
    this.image = null;
    this.done = true;
    System.gc();
  }

  /**
   * Finished particles and actors whose id equals ownerId are skipped.
   */
  public void collide(Actor actor) {
    // A finished effect deals no hits and gives no pickups.
    if (this.done) {
      return;
    }
    for (int i = 0; i < this.particles.length; ++i) {
      if (this.particles[i].finished) {
        continue;
      }
      // These are the particle's own coordinates. The x and y offsets passed to draw are not
      // applied here.
      int x = this.particles[i].x;
      int y = this.particles[i].y;
      if (this.type < 10) {
        // Type 3 needs no overlap. Every active actor whose id differs from ownerId loses 1
        // from health on each call.
        if (this.type == 3) {
          if (this.ownerId != actor.id && actor.active) {
            GameCanvas.targetId = actor.id;
            this.damage = 1;
            --actor.health;
            if (actor.health > 0) {
              if (actor.animId != 7) {
                actor.setAnimation(7);
              }
            } else {
              // At zero health or below the actor plays animation 8. Actor indexes 7, 8 and 9 also
              // end the game through GameCanvas.gameWin with GameCanvas.variables[2].value.
              actor.setAnimation(8);
              if (actor.index == 7 || actor.index == 8 || actor.index == 9) {
                GameCanvas.gameWin(GameCanvas.variables[2].value, actor.index);
              }
            }
          }
        } else if ((this.ownerId != actor.id) && ((this.type != 4 && this.type != 3 && 
                                                   (actor.containsPoint(x + this.frameWidth / 2, y) || 
                                                    actor.containsPoint(x, y + this.frameHeight / 2) || 
                                                    actor.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                                    actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                                    actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
                                                   Math.abs(y - 10 - actor.posY) < 10 && actor.active) || (this.type == 4 || 
                                                                                                   this.type == 3) && 
                                                  (actor.containsPoint(x + this.frameWidth / 2, y) || 
                                                   actor.containsPoint(x, y + this.frameHeight / 2) || 
                                                   actor.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                                   actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                                   actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
                                                  actor.active)) {
          // This point needs a different owner, an active actor and one of five sample points
          // inside the actor: the top, left, right and bottom midpoints of the frame and its
          // centre. Types other than 4 also need |y - 10 - actor.posY| under 10; for example y 50
          // passes with posY 45 (5) but fails with posY 30 (10).
          int dealt = this.damage - actor.armor;
          if (dealt <= 0) {
            // When armor is at least damage, the hit becomes a random 11 to 20 instead: nextInt()
            // >>> 1 is never negative, so its remainder by 10 is 0 to 9. Example: damage 5 and
            // armor 8 give -3, which is replaced.
            dealt = (GameCanvas.random.nextInt() >>> 1) % 10 + 11;
          }
          actor.health -= dealt;
          // Types 3 and 4 cost a further 10 health on top of dealt.
          if (this.type == 3 || this.type == 4) {
            actor.health -= 10;
          }
          if (actor.health > 0) {
            switch (actor.index) {
              case 1:
              case 2:
              case 7: {
                // Actors 1, 2 and 7 ignore hits while playing animation 6, 7 or 8: the damage is
                // given back and the particle stays live. Other indexes lose health with no
                // animation change.
                if (actor.animId == 6 || actor.animId == 7 || actor.animId == 8) {
                  actor.health += dealt;
                  return;
                }
                actor.setAnimation(7);
              }
            }
          } else {
            // At zero health, indexes 1, 2, 7, 8 and 9 play animation 8 unless they are in
            // animation 6, 7 or 8, where the hit is given back. Any other index drops to zero or
            // below with no animation change.
            switch (actor.index) {
              case 1:
              case 2:
              case 7:
              case 8:
              case 9: {
                if (actor.animId == 6 || actor.animId == 7 || actor.animId == 8) {
                  actor.health += dealt;
                  return;
                }
                actor.setAnimation(8);
                if (actor.index == 7 || actor.index == 8 || actor.index == 9) {
                  GameCanvas.gameWin(GameCanvas.variables[2].value, actor.index);
                }
              }
            }
          }
          // Type 4 particles stay live after a hit and can strike again on later calls; all other
          // types end here.
          if (this.type != 4 && this.type != 3) {
            this.particles[i].finished = true;
          }
          GameCanvas.targetId = actor.id;
          // Only one hit is applied per call, because returning skips the remaining particles.
          return;
        }
      } else if (this.type < 20) {
        // Pickups react only to the actor with id 0, and only with GameCanvas.attackPressed set and the
        // hero in animation 0. The left midpoint is not tested here.
        if (actor.id == 0 && (actor.containsPoint(x + this.frameWidth / 2, y) || 
                              actor.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                              actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                              actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
            GameCanvas.attackPressed && GameCanvas.hero.animId == 0) {
          if (actor.health > 0) {
            // Animation 12 plays only while the hero's health is above zero, but the pickup is
            // applied either way.
            actor.setAnimation(12);
          }
          // Taking the item kind already held adds 3 to itemCount; another kind replaces it at
          // 3. Example: kind 1 at 6 becomes 9 with type 11, but kind 0 at 3 with type 10.
          if (this.type == 10) {
            if (GameCanvas.hero.itemKind == 0 && GameCanvas.hero.itemCount > 0) {
              GameCanvas.hero.itemCount += 3;
            } else {
              GameCanvas.hero.itemCount = 3;
              GameCanvas.hero.itemKind = 0;
            }
          } else if (this.type == 11) {
            if (GameCanvas.hero.itemKind == 1 && GameCanvas.hero.itemCount > 0) {
              GameCanvas.hero.itemCount += 3;
            } else {
              GameCanvas.hero.itemCount = 3;
              GameCanvas.hero.itemKind = 1;
            }
          } else if (this.type == 12) {
            if (GameCanvas.hero.itemKind == 2 && GameCanvas.hero.itemCount > 0) {
              GameCanvas.hero.itemCount += 3;
            } else {
              GameCanvas.hero.itemCount = 3;
              GameCanvas.hero.itemKind = 2;
            }
          } else if (this.type == 13) {
            // Types 13 to 15 give fixed rewards: 30 health, 50 energy, or 500 score plus one gem
            // with lastCombo set to -1.
            GameCanvas.addHealth(30);
          } else if (this.type == 14) {
            GameCanvas.addEnergy(50);
          } else if (this.type == 15) {
            GameCanvas.hero.score += 500;
            GameCanvas.lastCombo = -1;
            GameCanvas.hero.gemCount += 1;
          }
          // Ending the particle here makes each pickup collectable only once.
          this.particles[i].finished = true;
          return;
        }
      } else if (0 == actor.index && (actor.containsPoint(x + this.frameWidth / 2, y) || 
                                  actor.containsPoint(x, y + this.frameHeight / 2) || 
                                  actor.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                  actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                  actor.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2))) {
        // Any overlap with actor 0 costs the hero 1 health per call and ends the particle.
        // Animation 13 plays while health is above zero, 14 otherwise.
        if (GameCanvas.hero.health > 0) {
          if (GameCanvas.hero.animId != 13) {
            GameCanvas.hero.stunned = true;
            GameCanvas.hero.setAnimation(13);
          }
        } else if (actor.animId != 14) {
          GameCanvas.hero.stunned = true;
          GameCanvas.hero.setAnimation(14);
        }
        // Health is lowered after the animation is chosen. So the hit that takes it from 1 to 0
        // still plays 13, and 14 plays only on hits at zero or below.
        --GameCanvas.hero.health;
        this.particles[i].finished = true;
        return;
      }
    }
  }

}
