import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
   private static byte mode;
   public static int[] colorBuffer;
   public final int blockSize;
   // packed ARGB colour used for the translucent panels
   public static int argbColor = GameCanvas.alphaChannel * 16777216 + GameCanvas.redChannel * 65536 + GameCanvas.greenChannel * 256 + GameCanvas.blueChannel;
   public byte direction;
   private int[] mapData;
   private byte phase;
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
   private Image background;
   private byte dialogState;
   private int playerHp;
   private int cameraY2;
   private int cameraX;
   private int peakCombo;
   private int flashTimer;
   public final char[] charTable;
   private int[] scores;
   private int gold;
   private int heightValue;
   private boolean loaded;
   private boolean inGame;
   private boolean editing;
   public boolean canShoot;
   public int tileCache;
   private int[][] grid;
   private int cameraX2;
   private int cameraY;
   public static String maxLevelText = "已到最大等级";
   public static byte gameState;
   public boolean showMenu;
   public boolean okPressed;
   /**
    * Face 64 is proportional, style 0 is plain and size 8 is large, as in MIDP's Font constants.
    */
   public static final Font smallFont = Font.getFont(64, 0, 8);
   public static final Font largeFont = Font.getFont(64, 0, 8);
   public static int fontHeight = largeFont.getHeight();
   /**
    * Measured once when the class loads and used to place the numbers after the result labels.
    */
   private static int cjkCharWidth = largeFont.charWidth('中');
   public static int frameDelay;
   public static int viewWidth;
   public static int viewHeight;
   private static Image imgSelector;
   public static Image focusImage;
   public Image backButtonImage;
   public Image arrowImage;
   public static Image imgGround;
   public static Image titleImage;
   public static Image[] menuImages;
   public static Image[] barImages;
   public static Image[] imgWeapons;
   public static Image redImage;
   public static Image anyKeyImage;
   public static Image digitImage;
   public static Image digitSheet;
   public static int frameIndex;
   public static Actor hero;
   public static int actorCount;
   public static int effectCount;
   /**
    * Fixed capacities. actorCount, bulletSerial and effectCount must not exceed 30, 20 and 20, or
    * the draw loops index past the end.
    */
   public static Actor[] actors = new Actor[30];
   public static ScrollLayer[] bullets = new ScrollLayer[20];
   public static Enemy[] effects = new Enemy[20];
   private byte bulletSerial;
   public static int cameraX3;
   public static int cameraY3;
   public static int battleRound;
   public int elapsedMs;
   public static String[] messageLines;
   public int animTick;
   public int scrollOffset;
   public static int frameReady = 0;
   public static int messageRows;
   public static byte comboCount;
   public static byte bonusTimer;
   public static boolean gameOver;
   private boolean isPressed;


   /**
    * Draws the screen for the current gameState. Many branches also advance counters (cameraX2,
    * heightValue, playerHp, scrollOffset, slide positions, battleRound), so each repaint is one
    * animation step. Anchor 0 is treated as TOP|LEFT, 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40
    * is RIGHT|BOTTOM.
    */
   protected void paint(Graphics graphics) {
      graphics.setFont(largeFont);
      switch(gameState) {
      case 1:
         if(imgGround != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            this.drawTitleWipe(graphics, imgGround);
         }
         break;
      case 2: {
         if(titleImage == null) {
            titleImage = loadImage("/title.png");
         }

         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(titleImage, 0, 0, 0);
         int menuX = 80;
         int menuY = 230;
         int menuHeight = 60;
         int menuWidth = 184;
         int[] itemY = new int[]{143, 159, 175, 191, 207, 223};
         graphics.setClip(0, 0, viewWidth, viewHeight);
         AlphaPainter.fillRect(graphics, argbColor, menuX, menuY, menuWidth, menuHeight, false);
         graphics.setColor(5459527);
         graphics.drawLine(menuX, menuY - 1, viewWidth, menuY - 1);
         graphics.drawLine(menuX, menuY + menuHeight, viewWidth, menuY + menuHeight);
         if(this.direction == 0) {
            if(this.elapsedMs == 0) {
               this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            } else {
               graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
               this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            }

            // The back-button marker is drawn before the loop below adds 88 to every itemY entry,
            // so it adds the 88 itself to land on the same row.
            graphics.drawImage(this.backButtonImage, 85, itemY[this.cameraY] + 88, 0);
         } else if(this.direction == 1) {
            graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
            this.drawImageRot180(graphics, this.arrowImage, viewWidth - menuX - 40, menuY + menuHeight + 2, 0);
            graphics.drawImage(this.backButtonImage, 85, itemY[3] + 88, 0);
         } else if(this.direction == 2) {
            graphics.drawImage(this.arrowImage, viewWidth - menuX - 40, menuY - 9, 0);
            graphics.drawImage(this.backButtonImage, 85, itemY[3] + 88, 0);
         }

         frameDelay = 40;
         ++this.cameraX2;
         // The clip keeps the sliding entries inside the translucent panel while they move in from
         // the right.
         graphics.setClip(menuX, menuY, menuWidth, menuHeight);

         // menu entries slide in from the right
         for(int item = 0; item < this.mapData.length; ++item) {
            itemY[item] += 88;
            if(this.mapData[item] > 115) {
               this.mapData[item] -= 5;
            }

            if(this.direction == 0) {
               if(this.elapsedMs < 4) {
                  graphics.drawImage(menuImages[item], this.mapData[item], itemY[item], 0);
               }
            } else if(this.direction == 1) {
               if(item < 4) {
                  graphics.drawImage(menuImages[item + 1], this.mapData[item], itemY[item], 0);
               }
            } else if(this.direction == 2 && item < 4) {
               graphics.drawImage(menuImages[item + 2], this.mapData[item], itemY[item], 0);
            }
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         break;
      }
      case 3:
      case 44:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         if(this.okPressed) {
            this.scrollOffset -= 5;
         }
         break;
      case 4:
      case 6:
      case 8:
      case 11:
      case 13:
      case 30:
      case 47:
      case 104: {
         this.scrollView();
         this.paintMap(graphics);

         // Bullets and effects are drawn before actors, so actors cover them.
         for(int index = 0; index < this.bulletSerial; ++index) {
            if(this.isBulletVisible(bullets[index])) {
               bullets[index].draw(graphics, cameraX3, cameraY3);
            }
         }

         for(int index = 0; index < effectCount; ++index) {
            if(effects[index] != null) {
               effects[index].draw(graphics, cameraX3, cameraY3);
            }
         }

         // The flash fills the screen after the map, bullets and effects but before the actors and
         // HUD. This hides the scenery while actors stay visible. The colour alternates with the
         // parity of battleRound.
         if(gameOver) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            if(battleRound % 2 == 0) {
               graphics.setColor(16777215);
            } else {
               graphics.setColor(0);
            }

            graphics.fillRect(0, 0, viewWidth, viewHeight);
         }

         // Only alive actors are entered, so visibleCount can be smaller than actorCount. Entries
         // past visibleCount are left unused.
         int[] order = new int[actorCount];
         int[] depth = new int[actorCount];
         int visibleCount = 0;

         for(int index = 0; index < depth.length; ++index) {
            if(this.isAlive(actors[index])) {
               // The depth key is the bottom edge (posY + height). Actors standing lower on screen
               // sort later and are drawn over higher ones.
               depth[visibleCount] = actors[index].posY + actors[index].height;
               order[visibleCount] = index;
               ++visibleCount;
            }
         }

         // sort visible actors by their bottom edge so lower ones are drawn on top
         for(int first = 0; first < visibleCount; ++first) {
            for(int second = first + 1; second < visibleCount; ++second) {
               if(depth[first] > depth[second]) {
                  int swapDepth = depth[first];
                  depth[first] = depth[second];
                  depth[second] = swapDepth;
                  int swapIndex = order[first];
                  order[first] = order[second];
                  order[second] = swapIndex;
               }
            }
         }

         for(int index = 0; index < visibleCount; ++index) {
            actors[order[index]].draw(graphics, cameraX3, cameraY3);
         }

         this.drawHud(graphics);
         if(gameState == 11 || gameState == 104) {
            ++this.cameraX2;
            graphics.setColor(0);
            graphics.setClip(0, 0, viewWidth, viewHeight);

            // Black lines every second row between the bars dim the frozen scene. State 104 adds
            // vertical lines as well.
            for(int lineY = 40; lineY < viewHeight - 40; lineY += 2) {
               graphics.drawLine(0, lineY, viewWidth, lineY);
            }

            if(gameState == 104) {
               for(int lineX = 0; lineX < viewWidth; lineX += 2) {
                  graphics.drawLine(lineX, 0, lineX, viewHeight);
               }
            }

            graphics.fillRect(0, 0, viewWidth, 40);
            graphics.fillRect(0, viewHeight - 40, viewWidth, 40);
            if(gameState == 11) {
               int[] itemY = new int[]{43, 66, 89, 112, 135, 158};

               // With six mapData entries this shows four pause items. itemY has six slots, so
               // mapData may hold at most eight.
               for(int item = 0; item < this.mapData.length - 2; ++item) {
                  if(this.mapData[item] > 100) {
                     this.mapData[item] -= 10;
                  }

                  itemY[item] += 60;
                  graphics.setClip(0, 0, viewWidth, viewHeight);
                  // Here elapsedMs is the selected pause item. That entry is drawn 17 pixels
                  // further left, with the animated highlight over it.
                  if(this.elapsedMs != item) {
                     graphics.drawImage(menuImages[item], this.mapData[item], itemY[item], 0);
                  } else {
                     graphics.drawImage(menuImages[item], this.mapData[item] - 17, itemY[item], 0);
                     // The highlight is a strip of 54-pixel frames seen through a 54×9 clip.
                     // cameraX2 picks the frame: offset 0 below 3, -54 below 5, and -432 (8 × 54)
                     // below 8. From 8 on, no highlight is drawn. cameraX2 goes up by one on every
                     // paint in this state.
                     graphics.setClip(this.mapData[item] - 17 + 20, itemY[item] + 4, 54, 9);
                     if(this.cameraX2 < 3) {
                        graphics.drawImage(focusImage, this.mapData[item] - 17 + 20, itemY[item] + 4, 0);
                     } else if(this.cameraX2 < 5) {
                        graphics.drawImage(focusImage, this.mapData[item] - 17 + 20 - 54, itemY[item] + 4, 0);
                     } else if(this.cameraX2 < 8) {
                        graphics.drawImage(focusImage, this.mapData[item] - 17 + 20 - 432, itemY[item] + 4, 0);
                     }

                     graphics.setClip(0, 0, viewWidth, viewHeight);
                  }
               }

               if(this.iconImage == null) {
                  this.iconImage = loadImage("/sound.png");
               }

               if(this.hudIcon == null) {
                  this.hudIcon = loadImage("/close.png");
               }

               if(this.imgFrame == null) {
                  this.imgFrame = loadImage("/yes.png");
               }

               if(this.imgIcon == null) {
                  this.imgIcon = loadImage("/no.png");
               }

               graphics.setColor(16777215);
               if(this.elapsedMs == 0) {
                  // The shift binds looser than the minus, so this is (40 - fontHeight) >> 1,
                  // which centres the text in the 40-pixel top bar. With fontHeight 16 the text
                  // starts at y = 12.
                  graphics.drawString("继续游戏", viewWidth >> 1, 40 - fontHeight >> 1, 17);
               } else if(this.elapsedMs == 1) {
                  graphics.drawString("声音设置", viewWidth >> 1, 40 - fontHeight >> 1, 17);
                  graphics.drawImage(frameIndex == 1?this.iconImage:this.hudIcon, viewWidth >> 1, viewHeight - 20 - (40 - this.iconImage.getHeight() >> 1), 17);
               } else if(this.elapsedMs == 2) {
                  graphics.drawString("进入帮助", viewWidth >> 1, 40 - fontHeight >> 1, 17);
               } else if(this.elapsedMs == 3) {
                  graphics.drawString("返回主菜单", viewWidth >> 1, 40 - fontHeight >> 1, 17);
               }
            } else {
               // The help text is clipped to the band between the two 40-pixel bars. It rises 1
               // pixel per paint, with no stop here.
               graphics.setClip(0, 41, viewWidth, viewHeight - 80);
               graphics.setColor(16777215);
               --this.scrollOffset;

               for(int line = 0; line < messageLines.length; ++line) {
                  graphics.drawString(messageLines[line], 5, 41 + this.scrollOffset + line * fontHeight, 0);
               }
            }

            graphics.setClip(0, 0, viewWidth, viewHeight);
            if(gameState == 11) {
               graphics.drawImage(this.imgFrame, 0, viewHeight, 36);
            }

            graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         } else if(gameState == 30) {
            // This branch never advances battleRound. Below 20, every active, shown actor with
            // index > 0 is forced into animation 8. From 20 to 59 actors animate with a 70 ms
            // frameDelay. At 60 the state moves to the results screen (106) and the actors, cache
            // and combo are reset.
            if(battleRound < 20) {
               for(int index = 0; index < actorCount; ++index) {
                  if(actors[index].active && !actors[index].hidden && actors[index].index > 0 && actors[index].animId != 8) {
                     actors[index].animId = 8;
                  }

                  actors[index].updateAnimation();
               }
            } else if(battleRound < 60) {
               frameDelay = 70;

               for(int index = 0; index < actorCount; ++index) {
                  actors[index].updateAnimation();
               }
            } else {
               gameState = 106;
               clearActors();
               this.clearCache();
               comboCount = 0;
            }
         } else if(gameState == 13) {
            // battleRound is the bar height here: the top and bottom black bars grow by 1 pixel
            // per paint up to 49. From 50 to 89 fixed 50-pixel bars frame the failure text. From
            // 90 to 119 the state switches to 42.
            if(battleRound < 50) {
               ++battleRound;
               graphics.setClip(0, 0, viewWidth, viewHeight);
               int barHeight = battleRound;
               graphics.setColor(0);
               graphics.fillRect(0, 0, viewWidth, barHeight);
               graphics.fillRect(0, viewHeight - barHeight, viewWidth, barHeight);
            } else if(battleRound < 90) {
               graphics.setClip(0, 0, viewWidth, viewHeight);
               graphics.setColor(0);
               graphics.fillRect(0, 0, viewWidth, 50);
               graphics.fillRect(0, viewHeight - 50, viewWidth, 50);
               graphics.setClip(0, 0, viewWidth, viewHeight);
               graphics.setColor(16777215);
               graphics.drawString("任务失败", viewWidth >> 1, viewHeight >> 1, 17);
            } else if(battleRound < 120) {
               gameState = 42;
            }
         } else if(gameState == 8) {
            if(this.cursorImage == null) {
               this.cursorImage = loadImage("/continue.png");
            }

            if(this.imgIcon == null) {
               this.imgIcon = loadImage("/no.png");
            }

            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, viewWidth, 40);
            graphics.fillRect(0, viewHeight - 40, viewWidth, 40);
            int textWidth = 195;
            graphics.setColor(255, 255, 255);
            // messageRows counts the lines still to show, so the first line appears when it equals
            // messageLines.length. With 5 lines, messageRows 5 shows index 0 and messageRows 1
            // shows index 4. It must stay between 1 and the line count, or the index goes out of
            // bounds.
            graphics.drawString(messageLines[messageLines.length - messageRows], 20, viewHeight - 30, 0);
            // dialogState 0 or 2 picks the portrait from phase (1, 2 and 3 map to images 8, 7 and
            // 9). dialogState 1 shows image 0. Any other value shows no portrait. Every portrait
            // is placed using image 0's height, just above the cursor image.
            if(this.dialogState != 0 && this.dialogState != 2) {
               if(this.dialogState == 1) {
                  graphics.drawImage(this.frameImages[0], 0, viewHeight - this.frameImages[0].getHeight() - this.cursorImage.getHeight() - 5, 0);
               }
            } else if(this.phase == 1) {
               graphics.drawImage(this.frameImages[8], 0, viewHeight - this.frameImages[0].getHeight() - this.cursorImage.getHeight() - 5, 0);
            } else if(this.phase == 2) {
               graphics.drawImage(this.frameImages[7], 0, viewHeight - this.frameImages[0].getHeight() - this.cursorImage.getHeight() - 5, 0);
            } else if(this.phase == 3) {
               graphics.drawImage(this.frameImages[9], 0, viewHeight - this.frameImages[0].getHeight() - this.cursorImage.getHeight() - 5, 0);
            }

            // In this state playerHp is only used as a frame counter. On counts 2 and 4 the
            // portrait rectangle is filled with the white set above, which makes it blink twice.
            ++this.playerHp;
            if(this.playerHp < 5 && this.playerHp % 2 == 0) {
               graphics.fillRect(0, viewHeight - this.frameImages[0].getHeight() - this.cursorImage.getHeight() - 5, this.frameImages[0].getWidth(), this.frameImages[0].getHeight());
            }

            graphics.drawImage(this.cursorImage, 0, viewHeight, 36);
            graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         } else if(!gameOver) {
            // Actors animate only in states with no overlay branch above. While paused (11, 104),
            // losing (13) or in dialogue (8), and during gameOver, they are frozen.
            for(int index = 0; index < actorCount; ++index) {
               actors[index].updateAnimation();
            }
         }

         this.drawTransition(graphics, 1, 1);
         if(gameState == 6) {
            if(comboCount > 1) {
               // The combo counter's x position steps by 5 and jumps back to -20 once it passes
               // 10. Starting from -20 it runs -15, -10, …, 10, 15, then -20 again.
               this.cameraY2 += 5;
               this.cameraX += 5;
               if(this.cameraY2 > 10) {
                  this.cameraY2 = -20;
               }

               graphics.setColor(0);
               graphics.setClip(0, 0, viewWidth, viewHeight);
               if(this.cameraX < 0) {
                  graphics.drawImage(this.hitsIconAlt, 36, viewHeight - this.bulletImage.getHeight(), 0);
               } else {
                  graphics.drawImage(this.hitsIconAlt, 36, viewHeight - this.bulletImage.getHeight(), 0);
               }

               // Digit strips are ten equal-width glyphs, so one glyph is the strip width / 10. An
               // 80-pixel strip gives 8-pixel digits.
               this.drawDigits(graphics, "" + comboCount, digitImage, this.cameraY2, viewHeight - digitImage.getHeight(), digitImage.getWidth() / 10);
            } else if(bonusTimer > 1) {
               graphics.drawImage(this.hitsIconAlt, 36, viewHeight - this.bulletImage.getHeight(), 0);
               this.drawDigits(graphics, "" + bonusTimer, digitImage, 0, viewHeight - digitImage.getHeight(), digitImage.getWidth() / 10);
            }
         }

         // The fill is one-shot: the flag is cleared the same frame, so it covers at most one
         // paint.
         if(this.isPressed) {
            this.isPressed = false;
            graphics.fillRect(0, 0, viewWidth, viewHeight - 30);
         }
         break;
      }
      case 5:
         graphics.drawImage(titleImage, 0, 0, 0);
         // Parsed as (viewHeight - height) >> 1, so the prompt is vertically centred and flush
         // with the right edge.
         graphics.drawImage(anyKeyImage, viewWidth - anyKeyImage.getWidth(), viewHeight - anyKeyImage.getHeight() >> 1, 0);
         break;
      case 9:
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.setClip(viewWidth - imgWeapons[0].getWidth() >> 1, (viewHeight - imgWeapons[0].getHeight() >> 1) + imgWeapons[0].getHeight() / 10 * this.animTick + 4, imgWeapons[0].getWidth(), imgWeapons[0].getHeight());
         // A second clip replaces the first straight away. The strip grows by a tenth of the image
         // width per animTick and is 1 pixel tall. Integer division means a width of 95 reaches
         // only 90 at tick 10.
         graphics.setClip(viewWidth - imgWeapons[0].getWidth(), viewHeight - 30, imgWeapons[0].getWidth() / 10 * this.animTick, 1);
         graphics.drawImage(imgWeapons[0], viewWidth - imgWeapons[0].getWidth(), viewHeight - 30, 0);
         // This clip is anchored at the image's right end, so the copy drawn at x = 0 is revealed
         // from its right edge leftward, opposite to the strip above.
         graphics.setClip(imgWeapons[0].getWidth() - imgWeapons[0].getWidth() / 10 * this.animTick, viewHeight - 30, imgWeapons[0].getWidth() / 10 * this.animTick, 1);
         graphics.drawImage(imgWeapons[0], 0, viewHeight - 30, 0);
         break;
      case 40: {
         ++this.heightValue;
         if(digitSheet == null) {
            digitSheet = loadImage("/number1.png");
         }

         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         int nameX = 65;
         int charSpacing = 12;
         int rowY = 50;
         int rowHeight = 18;
         graphics.drawImage(redImage, 0, 0, 0);
         AlphaPainter.fillRect(graphics, argbColor, 0, 0, viewWidth, viewHeight, false);
         graphics.setColor(255, 255, 255);
         graphics.drawString("排行榜", viewWidth >> 1, 2, 17);
         // In name-entry mode, tileCache is the row being edited. loaded, inGame and editing mark
         // the first, second and third letters as entered. Letters already entered are shown, and
         // the next slot blinks the candidate charTable[gold]. Once editing is set, that row shows
         // no letters.
         if(this.canShoot) {
            for(int column = 0; column < 3; ++column) {
               for(int row = 0; row < 5; ++row) {
                  if(row != this.tileCache) {
                     graphics.drawString("" + this.charTable[this.grid[column][row]], nameX + column * charSpacing, rowY + row * rowHeight, 0);
                  } else if(!this.loaded) {
                     // heightValue goes up once per paint, so the candidate letter is shown on one
                     // frame in four.
                     if(this.heightValue % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.gold], nameX + 0 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     }
                  } else if(!this.inGame) {
                     graphics.drawString("" + this.charTable[this.grid[0][this.tileCache]], nameX + 0 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     if(this.heightValue % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.gold], nameX + 1 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     }
                  } else if(!this.editing) {
                     graphics.drawString("" + this.charTable[this.grid[0][this.tileCache]], nameX + 0 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     graphics.drawString("" + this.charTable[this.grid[1][this.tileCache]], nameX + 1 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     if(this.heightValue % 4 == 0) {
                        graphics.drawString("" + this.charTable[this.gold], nameX + 2 * charSpacing, rowY + this.tileCache * rowHeight, 0);
                     }
                  }

                  // Scores start at 65 + 3 × 12 + 10 = 111, just past the three name letters. They
                  // sit 6 pixels lower to line up with the text.
                  this.drawDigits(graphics, "" + this.scores[row], digitSheet, nameX + charSpacing * 3 + 10, rowY + 6 + row * rowHeight, digitSheet.getWidth() / 10);
                  // The clip is reset after every row so that any clip left by drawDigits cannot
                  // cut off the next letter.
                  graphics.setClip(0, 0, viewWidth, viewHeight);
               }
            }

            graphics.drawString("请按左右键输入名字", viewWidth / 2, viewHeight - 20, 17);
         } else {
            for(int column = 0; column < 3; ++column) {
               for(int row = 0; row < 5; ++row) {
                  graphics.drawString("" + this.charTable[this.grid[column][row]], nameX + column * charSpacing, rowY + row * rowHeight, 0);
                  this.drawDigits(graphics, "" + this.scores[row], digitSheet, nameX + charSpacing * 3 + 10, rowY + 6 + row * rowHeight, digitSheet.getWidth() / 10);
                  graphics.setClip(0, 0, viewWidth, viewHeight);
               }
            }
         }

         if(this.frameImages[0] == null) {
            this.frameImages[0] = loadImage("/h_0.png");
         }

         graphics.drawString("1.", 2, rowY + 0 * rowHeight, 0);
         graphics.drawImage(this.frameImages[0], 24, rowY + 0 * rowHeight - 5, 0);
         graphics.drawString("2.", 2, rowY + 1 * rowHeight, 0);
         graphics.drawImage(this.frameImages[0], 24, rowY + 1 * rowHeight - 5, 0);
         graphics.drawString("3.", 2, rowY + 2 * rowHeight, 0);
         graphics.drawImage(this.frameImages[0], 24, rowY + 2 * rowHeight - 5, 0);
         graphics.drawString("4.", 2, rowY + 3 * rowHeight, 0);
         graphics.drawImage(this.frameImages[0], 24, rowY + 3 * rowHeight - 5, 0);
         graphics.drawString("5.", 2, rowY + 4 * rowHeight, 0);
         graphics.drawImage(this.frameImages[0], 24, rowY + 4 * rowHeight - 5, 0);
         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         break;
      }
      case 42:
         this.drawTransition(graphics, 0, 2);
         break;
      case 43:
         this.drawTransition(graphics, 1, 2);
         break;
      case 46:
         if(imgSelector == null) {
            imgSelector = loadImage("/sp.png");
         }

         if(this.animTick <= 50) {
            graphics.setColor(16777215);
            // The splash is drawn only while animTick is 50 or less. After that this state draws
            // nothing.
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            graphics.drawImage(imgSelector, 0, 0, 0);
         }
         break;
      case 101:
         if(imgGround != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            this.drawTitleWipe(graphics, imgGround);
         }
         break;
      case 102:
         if(this.iconImage == null) {
            this.iconImage = loadImage("/sound.png");
         }

         if(this.imgFrame == null) {
            this.imgFrame = loadImage("/yes.png");
         }

         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.iconImage, viewWidth >> 1, viewHeight - this.iconImage.getHeight() >> 1, 17);
         graphics.setColor(16777215);
         graphics.drawString("需要开启声音？", viewWidth >> 1, (viewHeight - this.iconImage.getHeight() >> 1) + this.iconImage.getHeight() + 10, 17);
         graphics.drawImage(this.imgFrame, 0, viewHeight, 36);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         break;
      case 103:
         if(this.iconImage == null) {
            this.iconImage = loadImage("/sound.png");
         }

         if(this.hudIcon == null) {
            this.hudIcon = loadImage("/close.png");
         }

         if(this.imgFrame == null) {
            this.imgFrame = loadImage("/yes.png");
         }

         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         AlphaPainter.fillRect(graphics, argbColor, 0, 0, viewWidth, viewHeight, false);
         if(frameIndex == 1) {
            graphics.drawImage(this.iconImage, viewWidth >> 1, viewHeight - this.iconImage.getHeight() >> 1, 17);
         } else {
            graphics.drawImage(this.hudIcon, viewWidth >> 1, viewHeight - this.iconImage.getHeight() >> 1, 17);
         }

         graphics.drawImage(this.imgFrame, 0, viewHeight, 36);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         break;
      case 105: {
         if(this.background == null) {
            this.background = loadImage("/story.png");
         }

         if(this.cursorImage == null) {
            this.cursorImage = loadImage("/continue.png");
         }

         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.drawImage(this.background, 0, 0, 0);
         graphics.setClip(0, 0, viewWidth, viewHeight);
         AlphaPainter.fillRect(graphics, argbColor, 0, viewHeight - 40, viewWidth, 40, false);
         graphics.setColor(5459527);
         graphics.drawLine(0, viewHeight - 40 - 1, viewWidth, viewHeight - 40 - 1);
         int textWidth = 195;
         graphics.setColor(255, 255, 255);
         graphics.drawString(messageLines[messageLines.length - messageRows], 20, viewHeight - 30, 0);
         graphics.drawImage(this.cursorImage, 0, viewHeight, 36);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         break;
      }
      case 106: {
         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         int panelX = 6;
         int panelY = 12;
         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.frameImages[0], panelX, panelY, 0);
         graphics.drawImage(barImages[0], panelX + this.frameImages[0].getWidth(), panelY + 5, 0);
         // hero.stamina is used directly as an index into digitImages, so it must be within that
         // array.
         graphics.drawImage(this.digitImages[hero.stamina], panelX + 15, panelY + 5 + barImages[0].getHeight(), 0);
         graphics.drawImage(this.barImage, panelX + this.digitImages[0].getWidth() + 22, panelY + 7 + barImages[0].getHeight(), 0);
         this.drawDigits(graphics, "" + hero.maxStamina, digitSheet, panelX + this.digitImages[0].getWidth() + 32, panelY + 5 + barImages[0].getHeight(), digitSheet.getWidth() / 10);
         this.drawDigits(graphics, "" + hero.hitCount, digitSheet, 30, 1, digitSheet.getWidth() / 10);
         // The bar fill is spawnX / spawnY of 65 pixels; 30 of 60 gives 32 pixels. A zero spawnY
         // or jumpVelocity throws ArithmeticException.
         graphics.setClip(panelX + this.frameImages[0].getWidth(), panelY + 5, hero.spawnX * 65 / hero.spawnY, 7);
         graphics.drawImage(barImages[1], panelX + this.frameImages[0].getWidth(), panelY + 5, 0);
         // This clip exposes the 7-pixel band below the first one, from the same image drawn at
         // the same origin.
         graphics.setClip(panelX + this.frameImages[0].getWidth(), panelY + 5 + 7, hero.groundY * 65 / hero.jumpVelocity, 7);
         graphics.drawImage(barImages[1], panelX + this.frameImages[0].getWidth(), panelY + 5, 0);
         int labelX = 12;
         int charWidth = cjkCharWidth;
         int listY = 65;
         int lineHeight = smallFont.getHeight();
         int[] bonus = new int[5];
         // Scaled to 1000 before dividing, so 30 of 60 scores 500.
         bonus[0] = hero.spawnX * 1000 / hero.spawnY;
         bonus[1] = hero.attackRange * 300;
         bonus[2] = this.flashTimer * 100;
         // The division happens first, so only full groups of 5 count: 14 gives 1000 and 4 gives
         // 0.
         bonus[3] = this.peakCombo / 5 * 500;
         bonus[4] = bonus[0] + bonus[1] + bonus[2] + bonus[3];
         String[] labels = new String[]{"生命奖励", "钻石奖励", "连击奖励", "最高连击", "奖励总分"};
         graphics.setColor(16777215);

         for(int line = 0; line < labels.length; ++line) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.drawString(labels[line], labelX, listY + line * lineHeight, 0);
            // Each label is four CJK characters wide. Starting the digits 7 character widths from
            // labelX leaves a gap of about three characters. With 12-pixel characters the digits
            // start at x = 96.
            this.drawDigits(graphics, "" + bonus[line], digitSheet, labelX + 7 * charWidth, listY + line * lineHeight, digitSheet.getWidth() / 10);
         }
         break;
      }
      case 109:
         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         if(redImage == null) {
            redImage = loadImage("/red.png");
         }

         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         if(this.okPressed) {
            --this.scrollOffset;
         }
         break;
      case 111:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.imgFrame == null) {
            this.imgFrame = loadImage("/yes.png");
         }

         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.imgFrame, 0, viewHeight, 36);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         // Text moves up 3 pixels per paint while okPressed is set, or down 3 while showMenu is
         // set. okPressed takes precedence.
         if(this.okPressed) {
            this.scrollOffset -= 3;
         } else if(this.showMenu) {
            this.scrollOffset += 3;
         }
         break;
      case 112:
         graphics.setFont(largeFont);
         graphics.setColor(0);
         graphics.fillRect(0, 0, viewWidth, viewHeight);
         graphics.drawImage(redImage, 0, 0, 0);
         this.drawScrollingText(graphics, messageLines, 0, 0, viewWidth, viewHeight);
         if(this.imgFrame == null) {
            this.imgFrame = loadImage("/yes.png");
         }

         if(this.imgIcon == null) {
            this.imgIcon = loadImage("/no.png");
         }

         graphics.setClip(0, 0, viewWidth, viewHeight);
         graphics.drawImage(this.imgFrame, 0, viewHeight, 36);
         graphics.drawImage(this.imgIcon, viewWidth, viewHeight, 40);
         break;
      default:
         break;
      }

      // Set at the end of every paint, whatever the state, including states that draw nothing.
      frameReady = 1;
   }
}
