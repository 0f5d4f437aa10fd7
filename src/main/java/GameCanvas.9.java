import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable {
   public String productCode = "638895";
   private static byte pendingMode;
   public static int[] intTable;
   public final int blockSize;
   private int[] mapTileIds;
   public static Image cursor = null;
   private Image[] frameImages;
   private Image separatorImage;
   private Image[] digitImages;
   private Image comboBarImage;
   private Image backImage;
   private Image panelImage;
   private int maxCombo;
   private int bonusTicks;
   private int tickCount;
   private int hitCount;
   private RecordStore recordStore;
   private int[] slotData;
   private static boolean isBusy;
   public static Image bufferImage;
   public static Image spareBufferImage;
   public static Graphics bufferGraphics;
   public static String maxLevelText = "\u5df2\u5230\u6700\u5927\u7b49\u7ea7";
   public static String[] pauseMenuItems;
   public static final String[] onOffLabels;
   public static final int[][] itemTable = {
      {
         0,
         30,
         0,
         0,
         0,
         10
      },
      {
         0,
         60,
         0,
         0,
         0,
         20
      },
      {
         0,
         100,
         0,
         0,
         0,
         30
      },
      {
         3,
         0,
         0,
         0,
         0,
         20
      },
      {
         1,
         0,
         0,
         0,
         20,
         15
      },
      {
         1,
         0,
         0,
         0,
         30,
         20
      },
      {
         1,
         0,
         0,
         0,
         60,
         30
      }
   };
   public static byte state = 0;
   public boolean busy2;
   public boolean dirty;
   public static final Font runtimeFont = Font.getFont(64, 0, 8);
   private Thread gameThread;
   public static Archive resourceArchive;
   public static Archive mapArchive;
   public static int viewWidth;
   public static int viewHeight;
   public static Image imgCoin;
   public static Image[] enemyImages;
   public static Image[] barImages;
   public static Image[] loadingImages;
   public static Image[] effectImages;
   public static Image bannerImage;
   public static Image bonusDigitSheet;
   public static Image digitSheet;
   public byte[][] upperTiles;
   public byte[][] lowerTiles;
   public Image backgroundImage3;
   public static Actor hero;
   public static int actorCount;
   public static int effectCount;
   public static int bulletCount;
   public static Actor[] actors = new Actor[30];
   public static ScrollLayer[] scrollLayers = new ScrollLayer[20];
   public static Enemy[] enemies = new Enemy[20];
   private byte bulletSerial;
   public static int cameraX3;
   public static int cameraY3;
   public int mapCols;
   public int mapRows;
   public int tileWidth;
   public int tileHeight;
   public int hoverCell;
   public static int dialogIndex;
   public int bagCount;
   private boolean blocked;
   private boolean collided;
   public int cursorY;
   public String mapName;
   public int actorSerial;
   public boolean drawEnabled;
   public static int battleRound;
   public int animTick;
   public int stepCount;
   public static int lives;
   public static Panel[] panels = new Panel[4];
   public String[] labels;
   public int[] levelIds;
   public static String message;
   public static byte bonusTimer;
   public static byte comboCount;
   private int comboBase;

   static {
      String[] menuItems = new String[]{"返回游戏", "声音：", "保存游戏", "退出游戏"};
      pauseMenuItems = menuItems;
      String[] switchLabels = new String[]{"关", "开"};
      onOffLabels = switchLabels;
      message = "";
      bonusTimer = 0;
      comboCount = 0;
   }

   public void tick() {
      switch(state) {
      default:
         return;
      }
   }

   private void drawHud(Graphics g) {
      int left = 6;
      int top = 12;
      g.setClip(0, 0, viewWidth, viewHeight);
      g.drawImage(this.backImage, 0, viewHeight - 3, 0);
      g.drawImage(this.frameImages[0], left, top, 0);
      g.drawImage(barImages[0], left + this.frameImages[0].getWidth(), top + 5, 0);
      g.drawImage(this.digitImages[hero.stamina], left + 15, top + 5 + barImages[0].getHeight(), 0);
      g.drawImage(this.separatorImage, left + this.digitImages[0].getWidth() + 22, top + 7 + barImages[0].getHeight(), 0);
      drawDigits(g, "" + hero.maxStamina, digitSheet, left + this.digitImages[0].getWidth() + 32, top + 5 + barImages[0].getHeight(), digitSheet.getWidth() / 10);
      if (dialogIndex > 0 && !actors[dialogIndex].hidden) {
         g.setClip(0, 0, viewWidth, viewHeight);
         g.drawImage(this.frameImages[actors[dialogIndex].index], left, top + 30, 0);
         g.drawImage(barImages[2], left + this.frameImages[0].getWidth(), top + 42, 0);
         if (actors[dialogIndex].spawnX <= 0 && battleRound % 2 == 0) {
            g.drawImage(cursor, left + 1, top + 31, 0);
         }

         g.setClip(left + this.frameImages[0].getWidth(), top + 42, actors[dialogIndex].spawnX * 40 / actors[dialogIndex].spawnY, 7);
         g.drawImage(barImages[3], left + this.frameImages[0].getWidth(), top + 42, 0);
      }

      String hitText = "" + hero.hitCount;
      drawDigits(g, hitText, digitSheet, 30, 1, digitSheet.getWidth() / 10);
      if (bonusTimer <= 9 && bonusTimer != -1) {
         this.hitCount = 0;
      } else {
         // slide the bonus score in from the right edge
         if (this.hitCount < viewWidth >> 1) {
            this.hitCount += 10;
            drawDigits(g, "" + (bonusTimer == -1 ? 500 : bonusTimer / 5 * 500), bonusDigitSheet, viewWidth - this.hitCount, 1, bonusDigitSheet.getWidth() / 10);
         }

         if (bonusTimer > 9) {
            ++this.bonusTicks;
         }
      }

      g.setClip(left + this.frameImages[0].getWidth(), top + 5, hero.spawnX * 53 / hero.spawnY, 7);
      g.drawImage(barImages[1], left + this.frameImages[0].getWidth(), top + 5, 0);
      g.setClip(left + this.frameImages[0].getWidth(), top + 5 + 7, hero.groundY * 53 / hero.jumpVelocity, 7);
      g.drawImage(barImages[1], left + this.frameImages[0].getWidth(), top + 5, 0);
      if (comboCount > 1) {
         g.setClip(53, viewHeight - 4, ((comboCount + 1) * 18 - this.comboBase) * 39 / 18, 4);
         g.drawImage(this.comboBarImage, left + this.frameImages[0].getWidth(), viewHeight - 23, 0);
         if (this.maxCombo < comboCount) {
            this.maxCombo = comboCount;
         }
      }

   }

   private void loadLevel(int levelIndex) {
      state = 42;
      loadingImages = new Image[1];

      for (int i = 0; i < loadingImages.length; ++i) {
         if (loadingImages[i] == null) {
            loadingImages[i] = loadImage("/load" + i + ".png");
         }
      }

      this.animTick = 0;
      this.loadImageCached(resourceArchive, "/" + this.labels[levelIndex]);
      lives = 3;
   }

   public int indexOfLevel(int cell) {
      for (int i = 0; i < this.levelIds.length; ++i) {
         if (cell == this.levelIds[i] && this.labels[i] != null) {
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
      if (levelIndex != -1 && this.cursorY != cell && lives == 5 && !isBusy) {
         if (levelIndex == 0) {
            playTrack(0);
         } else if (levelIndex > 2) {
            stopPlayers();
         }

         if (panels[2].state != 3 && panels[2].state != 5 && panels[2].state != 12) {
            this.loadLevel(levelIndex);
            return;
         }

         if (panels[2].state == 3 || panels[2].state == 5 || panels[2].state == 12) {
         }
      }

      this.cursorY = cell;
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
                                       if (this.isAlive(actors[i]) && actors[i].index < 10) {
                                          int dx = Math.abs(actors[i].posX - actor.posX) / this.tileWidth;
                                          int dy = Math.abs(actors[i].posY - actor.posY) / this.tileHeight;
                                          if (actors[i].startX != actor.startX) {
                                             if (actors[i].isInAttackBox(px, py)) {
                                                clear = false;
                                             } else if (actors[i].isInAttackBox(px + actor.hitBoxWidth, py)) {
                                                clear = false;
                                             } else if (actors[i].isInAttackBox(px, py + actor.hitBoxHeight)) {
                                                clear = false;
                                             } else if (actors[i].isInAttackBox(px + actor.hitBoxWidth, py + actor.hitBoxHeight)) {
                                                clear = false;
                                             } else if (actors[i].isInAttackBox(px + actor.hitBoxWidth / 2, py + actor.hitBoxHeight / 2)) {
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
         if (actor.startX == 0) {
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

   private void moveLeft(Actor actor) {
      actor.actionState = 1;
      this.advance(actor);
   }

   private void moveRight(Actor actor) {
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
               actor.velocityX -= actor.moveStep;
               actor.posY -= actor.moveStep;
               break;
            case 2:
               actor.velocityX += actor.moveStep;
               actor.posY += actor.moveStep;
               break;
            case 3:
               actor.velocityY -= 2 * actor.moveStep;
               actor.posX -= 2 * actor.moveStep;
               break;
            case 4:
               actor.velocityY += 2 * actor.moveStep;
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
      return x >= 0 && x < this.mapCols && y >= 0 && y < this.mapRows && this.upperTiles[x][y] > 0 && this.lowerTiles[x][y] >= 0;
   }

   public boolean isAlive(Actor actor) {
      if (actor != null && !actor.hidden) {
         if (actor.posX + 2 * actor.width > Math.abs(cameraX3) && actor.posY + actor.height > Math.abs(cameraY3) && actor.posX - actor.width < Math.abs(cameraX3) + viewWidth && actor.posY < Math.abs(cameraY3) + viewHeight) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean isBulletVisible(ScrollLayer scrollLayer) {
      return scrollLayer == null ? false : (scrollLayer.offsetX + scrollLayer.cellWidth > Math.abs(cameraX3) && scrollLayer.offsetY + scrollLayer.cellHeight > Math.abs(cameraY3) && scrollLayer.offsetX < Math.abs(cameraX3) + viewWidth && scrollLayer.offsetY < Math.abs(cameraY3) + viewHeight ? true : false);
   }

   public boolean isInView(int dir) {
      int centerX = hero.velocityY + hero.width / 2;
      int centerY = hero.velocityX + hero.height / 2;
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
            if (actors[i].startX == id) {
               return actors[i];
            }
         }

         return null;
      }
   }

   public boolean scrollView(int dir, int step) {
      switch(dir) {
      case 1:
         if (cameraY3 > viewHeight - this.mapRows * this.tileHeight) {
            cameraY3 -= step;
            return true;
         }

         return false;
      case 2:
         if (cameraY3 < 0) {
            cameraY3 += step;
            return true;
         }

         return false;
      case 3:
         if (cameraX3 > viewWidth - this.mapCols * this.tileWidth) {
            cameraX3 -= 2 * step;
            return true;
         }

         return false;
      case 4:
         if (cameraX3 < 0) {
            cameraX3 += 2 * step;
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
      cameraY3 = 0;
      cameraX3 = 0;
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
            if (actor.startX == 0) {
               if (hero.animId != 2) {
                  hero.setAnimation(2);
               }

               this.tapCell(1);
            }
         } else if (actor.posY / this.tileHeight < targetRow) {
            if (actor.startX == 0) {
               if (hero.animId != 2) {
                  hero.setAnimation(2);
               }

               this.tapCell(2);
            }
         } else if (actor.posY / this.tileHeight == targetRow) {
            if (actor.posX / this.tileWidth < targetCol) {
               if (actor.startX == 0) {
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
         enemies[i] = null;
      }

      for (int i = 0; i < scrollLayers.length; ++i) {
         scrollLayers[i] = null;
      }

      bulletCount = 0;
      actorCount = 0;
      effectCount = 0;
      this.mapName = null;
      bannerImage = null;
      this.backgroundImage3 = null;
      barImages = null;
      bufferImage = null;
      spareBufferImage = null;
      imgCoin = null;
      enemyImages = null;
      effectImages = null;
      clearActors();
      runGc();
      this.lowerTiles = (byte[][])null;
      this.upperTiles = (byte[][])null;
      mapArchive = null;
      System.gc();
      this.animTick = 0;
   }

   public Actor spawnActor(int type, int facing, int posX, int posY, int active, int animId, int lastFrame) {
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

      actor.lastFrame = lastFrame;
      actors[actorCount] = actor;
      ++actorCount;
      return actor;
   }

   public ScrollLayer spawnBullet(int type, int tileX, int tileY) {
      ++this.bulletSerial;
      ScrollLayer layer = new ScrollLayer(type, this.bulletSerial);
      layer.offsetX = tileX * this.tileWidth;
      layer.offsetY = 7 * this.tileHeight + tileY * this.tileHeight;
      scrollLayers[bulletCount] = layer;
      ++bulletCount;
      return layer;
   }

   public void showMessage(String text) {
      this.busy2 = true;
      battleRound = 0;
      message = text;
      this.drawEnabled = false;
      state = 9;
   }
}
