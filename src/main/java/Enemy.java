import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In update, a particle's width and height act as its per-tick velocity, tag counts its age, layer
 * is its lifetime, and visible set to true means it has finished.
 */
public class Enemy {

  public boolean done = false;
  public Image image;
  public int originX;
  public int originY;
  public int damage;
  public int tick;
  public int type;
  public int ownerId;
  public int frameCount;
  public int frameWidth;
  public int frameHeight;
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
    setType(this.type);
  }

  /**
   * Types not listed leave particles null and frameCount 0, so the division at the end throws.
   * Only 0 to 4, 10 to 15, 101, 102 and 200 are valid.
   */
  public void setType(int type) {
    switch (type) {
      case 0:
      case 1:
      case 2: {
        this.particles = new Rect[1];
        // Horizontal speed follows the hero's facing at creation; later turns do not change it.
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
        // The second particle starts past the right edge of the view and moves left.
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
    // The image holds frameCount frames side by side.
    this.frameWidth = this.image.getWidth() / this.frameCount;
    this.frameHeight = this.image.getHeight();
  }

  /**
   * tick advances once per draw call, so frame cycling follows the draw rate, not update.
   */
  public void draw(Graphics pish, int x, int y) {
    for (int i = 0; i < this.particles.length; ++i) {
      if (!this.particles[i].visible) {
        if (this.type < 10) {
          pish.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          // A non-positive horizontal speed draws the frame mirrored. Shifting by frameWidth *
          // (tick % frameCount) brings that frame under the clip.
          if (this.particles[i].width > 0) {
            pish.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          } else {
            GameCanvas.drawImageFlipH(pish, this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                             this.particles[i].y + y, 0);
          }
        } else if (this.type < 20) {
          pish.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          // blink during the last ticks of the lifetime
          if (this.particles[i].tag < 250 || (this.particles[i].tag) % 2 == 0) {
            pish.drawImage(this.image, this.particles[i].x + x, this.particles[i].y + y, 0);
          }
          // The starImage overlay shows its first 12x11 cell at ticks 0-3 and 8-11, the next cell
          // at 4-7, and nothing at 12-19. At 20 tick returns to 0, and the increment below makes
          // the next draw use 1.
          pish.setClip(this.particles[i].x + x, this.particles[i].y + y, 12, 11);
          if (this.tick < 4) {
            pish.drawImage(GameCanvas.starImage, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else if (this.tick >= 4 && this.tick < 8) {
            pish.drawImage(GameCanvas.starImage, this.particles[i].x + x - 12, this.particles[i].y + y, 0);
          } else if (this.tick >= 8 && this.tick < 12) {
            pish.drawImage(GameCanvas.starImage, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else if (this.tick >= 20) {
            this.tick = 0;
          }
        } else if (this.type < 200) {
          pish.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          if (!this.animated) {
            pish.drawImage(this.image, this.particles[i].x + x, this.particles[i].y + y, 0);
          } else {
            pish.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          }
        } else {
          pish.setClip(this.particles[i].x + x, this.particles[i].y + y, this.frameWidth, this.frameHeight);
          if (this.particles[i].width > 0) {
            pish.drawImage(this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                           this.particles[i].y + y, 0);
          } else {
            GameCanvas.drawImageFlipH(pish, this.image, this.particles[i].x + x - this.frameWidth * (this.tick % this.frameCount), 
                             this.particles[i].y + y, 0);
          }
        }
      }
    }
    ++this.tick;
  }

  public void update() {
    // Counts particles still running, including one that finishes on this tick. When none remain,
    // the enemy disposes itself.
    int done = 0;
    for (int i = 0; i < this.particles.length; ++i) {
      if (!this.particles[i].visible) {
        this.particles[i].x += this.particles[i].width;
        this.particles[i].y += this.particles[i].height;
        ++this.particles[i].tag;
        if (this.particles[i].tag > this.particles[i].layer) {
          this.particles[i].visible = true;
        }
        ++done;
        // Type 3 shakes the camera, alternating +2 and -2 so each pair of ticks cancels.
        if (this.type == 3) {
          if (this.particles[i].tag % 2 != 0) {
            GameCanvas.cameraY += 2;
          } else {
            GameCanvas.cameraY -= 2;
          }
        }
      }
    }
    if (done == 0) {
      this.done = true;
      dispose();
    }
  }

  public void dispose() {
    this.image = null;
    this.done = true;
    System.gc();
  }

  /**
   * Finished particles and actors whose startX equals ownerId are skipped, and spawnX serves as the
   * hit actor's health.
   */
  public void collide(Actor p) {
    if (this.done) {
      return;
    }
    int fx = 0;
    int fy = 0;
    for (int i = 0; i < this.particles.length; ++i) {
      if (this.particles[i].visible) {
        continue;
      }
      int x = this.particles[i].x;
      int y = this.particles[i].y;
      if (this.type < 10) {
        // Type 3 needs no overlap. Every active actor whose startX differs from ownerId loses 1
        // from spawnX on each call.
        if (this.type == 3) {
          if (this.ownerId != p.startX && p.active) {
            GameCanvas.targetId = p.startX;
            this.damage = 1;
            --p.spawnX;
            if (p.spawnX > 0) {
              if (p.animId != 7) {
                p.setAnimation(7);
              }
            } else {
              p.setAnimation(8);
              if (p.index == 7 || p.index == 8 || p.index == 9) {
                GameCanvas.gameWin(GameCanvas.variables[2].value, p.index);
              }
            }
          }
        } else if ((this.ownerId != p.startX) && ((this.type != 4 && this.type != 3 && 
                                                   (p.containsPoint(x + this.frameWidth / 2, y) || 
                                                    p.containsPoint(x, y + this.frameHeight / 2) || 
                                                    p.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                                    p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                                    p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
                                                   Math.abs(y - 10 - p.posY) < 10 && p.active) || (this.type == 4 || 
                                                                                                   this.type == 3) && 
                                                  (p.containsPoint(x + this.frameWidth / 2, y) || 
                                                   p.containsPoint(x, y + this.frameHeight / 2) || 
                                                   p.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                                   p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                                   p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
                                                  p.active)) {
          // Reached when one of five sample points (top, left, right and bottom midpoints, and the
          // centre) lies in the actor. Types other than 3 and 4 also need y - 10 within 10 of
          // posY. Mass reduces the hit; when nothing is left, a random 11 to 20 applies, since
          // (nextInt() >>> 1) is non-negative and % 10 gives 0 to 9.
          int damage = this.damage - p.mass;
          if (damage <= 0) {
            damage = (GameCanvas.random.nextInt() >>> 1) % 10 + 11;
          }
          p.spawnX -= damage;
          if (this.type == 3 || this.type == 4) {
            p.spawnX -= 10;
          }
          if (p.spawnX > 0) {
            switch (p.index) {
              case 1:
              case 2:
              case 7: {
                // Actors 1, 2 and 7 ignore hits while playing animation 6, 7 or 8: the damage is
                // given back and the particle stays live. Other indexes lose spawnX with no
                // animation change.
                if (p.animId == 6 || p.animId == 7 || p.animId == 8) {
                  p.spawnX += damage;
                  return;
                }
                p.setAnimation(7);
              }
            }
          } else {
            switch (p.index) {
              case 1:
              case 2:
              case 7:
              case 8:
              case 9: {
                if (p.animId == 6 || p.animId == 7 || p.animId == 8) {
                  p.spawnX += damage;
                  return;
                }
                p.setAnimation(8);
                if (p.index == 7 || p.index == 8 || p.index == 9) {
                  GameCanvas.gameWin(GameCanvas.variables[2].value, p.index);
                }
              }
            }
          }
          // Types 3 and 4 keep their particle after a hit and can hit again; all other types end
          // it.
          if (this.type != 4 && this.type != 3) {
            this.particles[i].visible = true;
          }
          GameCanvas.targetId = p.startX;
          return;
        }
      } else if (this.type < 20) {
        // Pickups react only to the actor with startX 0, and only with GameCanvas.attackPressed set and the
        // hero in animation 0. The left midpoint is not tested here.
        if (p.startX == 0 && (p.containsPoint(x + this.frameWidth / 2, y) || 
                              p.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                              p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                              p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2)) && 
            GameCanvas.attackPressed && GameCanvas.hero.animId == 0) {
          if (p.spawnX > 0) {
            p.setAnimation(12);
          }
          // Taking the stamina kind already held adds 3 to maxStamina; another kind replaces it at
          // 3. Example: kind 1 at 6 becomes 9 with type 11, but kind 0 at 3 with type 10.
          if (this.type == 10) {
            if (GameCanvas.hero.stamina == 0 && GameCanvas.hero.maxStamina > 0) {
              GameCanvas.hero.maxStamina += 3;
            } else {
              GameCanvas.hero.maxStamina = 3;
              GameCanvas.hero.stamina = 0;
            }
          } else if (this.type == 11) {
            if (GameCanvas.hero.stamina == 1 && GameCanvas.hero.maxStamina > 0) {
              GameCanvas.hero.maxStamina += 3;
            } else {
              GameCanvas.hero.maxStamina = 3;
              GameCanvas.hero.stamina = 1;
            }
          } else if (this.type == 12) {
            if (GameCanvas.hero.stamina == 2 && GameCanvas.hero.maxStamina > 0) {
              GameCanvas.hero.maxStamina += 3;
            } else {
              GameCanvas.hero.maxStamina = 3;
              GameCanvas.hero.stamina = 2;
            }
          } else if (this.type == 13) {
            GameCanvas.addHealth(30);
          } else if (this.type == 14) {
            GameCanvas.addAmmo(50);
          } else if (this.type == 15) {
            GameCanvas.hero.hitCount += 500;
            GameCanvas.lastCombo = -1;
            GameCanvas.hero.attackRange += 1;
          }
          this.particles[i].visible = true;
          return;
        }
      } else if (0 == p.index && (p.containsPoint(x + this.frameWidth / 2, y) || 
                                  p.containsPoint(x, y + this.frameHeight / 2) || 
                                  p.containsPoint(x + this.frameWidth, y + this.frameHeight / 2) || 
                                  p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight) || 
                                  p.containsPoint(x + this.frameWidth / 2, y + this.frameHeight / 2))) {
        // Any overlap with actor 0 costs the hero 1 spawnX per call and ends the particle.
        // Animation 13 plays while spawnX is above zero, 14 otherwise.
        if (GameCanvas.hero.spawnX > 0) {
          if (GameCanvas.hero.animId != 13) {
            GameCanvas.hero.idle = true;
            GameCanvas.hero.setAnimation(13);
          }
        } else if (p.animId != 14) {
          GameCanvas.hero.idle = true;
          GameCanvas.hero.setAnimation(14);
        }
        --GameCanvas.hero.spawnX;
        this.particles[i].visible = true;
        return;
      }
    }
  }

}
