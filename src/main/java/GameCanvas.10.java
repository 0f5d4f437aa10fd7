import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  private int[] pixels;
  private Image[] frameImages;
  private static byte mode;
  public static int[] intTable;
  public static boolean globalFlag;
  public static String noRecordText = "没有记录";
  public static int fontHeight = largeFont.getHeight();
  public static Archive cachedData;
  public static int viewWidth;
  public static int viewHeight;
  public static Image[] imgWeapons;
  public static Image redImage;
  public static Actor hero;
  public int scrollTick;
  public int textY;
  public static Panel[] panels = new Panel[4];
  public static byte gameState;
  public boolean busy2;
  public boolean drawEnabled;
  public static int battleRound;
  public static String[] messageLines;
  // Packed ARGB colour built from the four channel values
  public static int argbColor = (alphaChannel << 24) + (redChannel << 16)
      + (greenChannel << 8) + blueChannel;
  public int offsetX;
  public int offsetY;
  public int cellWidth;
  public int cellHeight;
  private int charCount;
  private int slotIndex;
  private int displayed;
  public final int blockSize;

  public void loadStage() {
    drawEnabled = true;
    imgWeapons = null;
    cachedData = null;
    // The cached images are dropped before collecting, so their memory can be reclaimed before the
    // new frames load.
    System.gc();
    busy2 = false;
    scrollTick = 0;
    battleRound = 0;
    // Only the listed slots are loaded and the rest stay null. A state above 9 keeps the previous
    // array.
    if (panels[2].state == 0) {
      this.frameImages = new Image[4];
      for (int i = 0; i < this.frameImages.length; i++) {
        this.frameImages[i] = loadImage(new StringBuffer().append("/h_").append(i).append(".png").toString());
      }
      this.spawnItem(101, hero);
      this.spawnItem(102, hero);
    } else if (panels[2].state == 1) {
      this.frameImages = new Image[2];
      this.frameImages[0] = loadImage("/h_0.png");
      this.frameImages[1] = loadImage("/h_3.png");
    } else if (panels[2].state == 2) {
      this.frameImages = new Image[9];
      this.frameImages[8] = loadImage("/h_6.png");
      this.frameImages[0] = loadImage("/h_0.png");
      this.frameImages[1] = loadImage("/h_5.png");
    } else if (panels[2].state == 3) {
      this.frameImages = new Image[3];
      this.frameImages[2] = loadImage("/h_2.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 4) {
      this.frameImages = new Image[3];
      this.frameImages[2] = loadImage("/h_9.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 5) {
      this.frameImages = new Image[3];
      this.frameImages[2] = loadImage("/h_10.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 6) {
      this.frameImages = new Image[9];
      this.frameImages[7] = loadImage("/h_7.png");
      this.frameImages[2] = loadImage("/h_10.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 7) {
      this.frameImages = new Image[9];
      this.frameImages[1] = loadImage("/h_3.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 8) {
      this.frameImages = new Image[9];
      this.frameImages[2] = loadImage("/h_10.png");
      this.frameImages[0] = loadImage("/h_0.png");
    } else if (panels[2].state == 9) {
      this.frameImages = new Image[10];
      this.frameImages[9] = loadImage("/h_11.png");
      this.frameImages[1] = loadImage("/h_5.png");
      this.frameImages[0] = loadImage("/h_0.png");
    }
    // Modes above 4 always go straight to state 6 and skip the story text.
    if (mode > 4) {
      gameState = 6;
      return;
    }
    if ((mode == 0 && panels[2].state == 1)
        || (mode == 1 && panels[2].state == 3)
        || (mode == 2 && panels[2].state == 5)
        || (mode == 3 && panels[2].state == 7)
        || (mode == 4 && panels[2].state == 9)) {
      messageLines = splitText(new StringBuffer().append(storyTexts[mode + 3]).append(storyTexts[8]).toString(), viewWidth - 5);
      textY = 45;
      if (redImage == null) {
        redImage = loadImage("/red.png");
      }
      gameState = 111;
      return;
    }
    gameState = 6;
  }

  /**
   * Transform 2 is Sprite.TRANS_MIRROR, and transform 3 below is TRANS_ROT180.
   */
  public static void drawImageFlipH(Graphics g, Image sprite, int centerX, int centerY, int anchorHorizontal) { g.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 2, centerX, centerY, anchorHorizontal); }
  private void drawImageRot180(Graphics g, Image sprite, int centerX, int centerY, int anchorHorizontal) { g.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 3, centerX, centerY, anchorHorizontal); }

  private void drawTransition(Graphics g, int dx, int frame) {
    g.setColor(0);
    g.setClip(0, 0, viewWidth, viewHeight);
    // 15 columns stepped by offsetX and 20 rows stepped by offsetY, each 16 px apart, tile a
    // 240x320 area.
    for (int row = 0; row < 15; ++row) {
      for (int col = 0; col < 20; ++col) {
        g.fillRect(this.offsetX + row * 16,
            this.offsetY + col * 16, this.cellWidth,
            this.cellHeight);
      }
    }
    if (dx == 0) {
      // Three steps per frame. Offsets stop at -1 and cells stop at 16. Once cellHeight is full,
      // every further step reloads the text and sets state 112 again.
      for (int step = 0; step < 3; ++step) {
        if (this.offsetX >= 0) {
          --this.offsetX;
        }
        if (this.cellWidth < 16) {
          ++this.cellWidth;
        }
        if (this.offsetY >= 0) {
          --this.offsetY;
        }
        if (this.cellHeight < 16) {
          ++this.cellHeight;
        } else {
          if (redImage == null) {
            redImage = loadImage("/red.png");
          }
          messageLines = splitText(infoText, viewWidth - 10);
          this.textY = 45;
          gameState = 112;
        }
      }
    } else if (dx == 1) {
      for (int step = 0; step < 3; ++step) {
        if (this.offsetX < 8) {
          ++this.offsetX;
        }
        if (this.cellWidth > 0) {
          --this.cellWidth;
        }
        if (this.offsetY < 8) {
          ++this.offsetY;
        }
        if (this.cellHeight > 0) {
          --this.cellHeight;
        }
      }
    }
  }

  // Draws the image in horizontal strips of 6 pixels, each revealed to a height that varies over time
  private void drawTitleWipe(Graphics g, Image titleImg) {
    ++this.displayed;
    // Integer division means any rows below the last full 6-pixel strip are never drawn.
    this.charCount = titleImg.getHeight() / 6;
    g.setColor(16777215);
    g.fillRect(0, 0, viewWidth, viewHeight);
    for (int row = 0; row < this.charCount; ++row) {
      // Subtraction binds tighter than >>, so this is (viewWidth - width) / 2, which centres the
      // image. Each 6-pixel strip is clipped to slotIndex rows, so only that much of every strip
      // shows.
      g.setClip(viewWidth - titleImg.getWidth() >> 1,
          (viewHeight - titleImg.getHeight() >> 1)
              + 6 * row,
          viewWidth, this.slotIndex);
      g.drawImage(titleImg,
          viewWidth - titleImg.getWidth() >> 1,
          viewHeight - titleImg.getHeight() >> 1,
          0);
    }
    g.setClip(0, 0, viewWidth, viewHeight);
    // Highest thresholds are tested first, so the reveal grows 1, 2, 3 and then 6 (a full strip),
    // shrinks back to 0 after frame 140, and stays at 0. Up to frame 10, slotIndex keeps its
    // earlier value.
    if (this.displayed > 140) {
      this.slotIndex = 0;
    } else if (this.displayed > 130) {
      this.slotIndex = 1;
    } else if (this.displayed > 120) {
      this.slotIndex = 2;
    } else if (this.displayed > 110) {
      this.slotIndex = 3;
    } else if (this.displayed > 100) {
      this.slotIndex = 4;
    } else if (this.displayed > 90) {
      this.slotIndex = 5;
    } else if (this.displayed > 60) {
      this.slotIndex = 6;
    } else if (this.displayed > 50) {
      this.slotIndex = 6;
    } else if (this.displayed > 40) {
      this.slotIndex = 6;
    } else if (this.displayed > 30) {
      this.slotIndex = 3;
    } else if (this.displayed > 20) {
      this.slotIndex = 2;
    } else if (this.displayed > 10) {
      this.slotIndex = 1;
    }
  }

  public void paintOverlay(Graphics g, int x, int y, int width, int height) {
  }

  /**
   * Only b[0] is left unmasked, because shifting it by 24 drops its sign-extended bits; the other
   * bytes need & 255 to stop negative bytes smearing ones into the high bits. Example: {0, 0, 1,
   * (byte) 0xFF} gives 511. The array must hold at least 4 bytes.
   */
  public static int readBigEndianInt(byte[] b) { return b[0] << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255; }

  public void drawScrollingText(Graphics g, String[] lines, int x, int y, int width, int height) {
    this.paintOverlay(g, x, y, width, height);
    int saved = g.getColor();
    PixelRenderer.drawBuffer(g, argbColor, 0, 0, viewWidth, viewHeight, false);
    g.setColor(14211288);
    // Only state 109 scrolls textY. The other listed states draw the text where it is.
    if (gameState == 3 || gameState == 44 || gameState == 111 || gameState == 112) {
      g.setClip(x, y + 42, width, 237);
      // When the text has moved fully above the band, it restarts three quarters of the way down
      // the view.
      if (this.textY + fontHeight * lines.length < 30) {
        this.textY = viewHeight / 4 * 3;
      }
      for (int i = 0; i < lines.length; ++i) {
        // Anchor 17 is HCENTER | TOP, so the lines are centred on the view.
        g.drawString(lines[i], viewWidth >> 1, y + this.textY + i * fontHeight, 17);
      }
    } else if (gameState == 109) {
      g.setClip(x, y + 42, width, 237);
      --this.textY;
      if (this.textY + fontHeight * lines.length < 30) {
        this.textY = viewHeight / 4 * 3;
      }
      for (int i = 0; i < lines.length; ++i) {
        g.drawString(lines[i], viewWidth >> 1, y + this.textY + i * fontHeight, 17);
      }
    }
    // Only the colour is restored here. The clip set above stays in effect.
    g.setColor(saved);
  }

  /**
   * Comparisons are strict, so rectangles that only share an edge do not intersect. Example: x=0,
   * w=10 against rectX=10 gives false. A zero width or height never intersects.
   */
  public boolean rectsIntersect(int x, int y, int w, int h, int rectX, int rectY, int rectW, int rectH) { return x < rectX + rectW && x + w > rectX && y + h > rectY && y < rectY + rectH; }
}
