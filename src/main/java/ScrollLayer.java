/*
 * Builds an animated image strip from a fixed-size record in the shared GameCanvas sprite data.
 * The constructor reads the record's shorts in order through readUnsignedShort and keeps initial
 * copies of several fields. For types 10 to 14 it also loads the strip and derives the cell size.
 * draw clips one cell and shifts the strip to select it. Types 10, 11 and 14 take the cell from
 * scrollX, while 12 and 13 advance their own frame counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollLayer {

  public int type;
  public int id;
  public String name;
  public int startDelay;
  public int currentX;
  public int initialX;
  public int initialDelay;
  public int delay;
  public int initialState;
  public int state;
  public int interval;
  public int cols;
  public int ticks;
  public int gap;
  public int variant;
  public int capacity;
  public int frameOffset;
  public int subFrame;
  public int animTimer;
  public int frameIndex;
  public int offsetX;
  public int offsetY;
  public int cellWidth;
  public int cellHeight;
  public int shiftX;
  public int shiftY;
  public int sway;
  public int extra;
  public int scrollX;
  public int dataPos;
  public boolean visible = true;

  public Image[] images;
  public String imagePath;
  public boolean needsReset;

  public ScrollLayer(int type, int id) {
    this.id = id;
    this.type = type;
    this.name = GameCanvas.spriteNames[type];
    // Each record starts at 2 + type * GameCanvas.spriteRecordSize and holds 14 big-endian shorts (28 bytes), so
    // a spriteRecordSize under 28 lets records overlap. Type 3 with 28 starts at 86. The fields are
    // positional, so the read order must match the data.
    dataPos = 2 + type * GameCanvas.spriteRecordSize;
    // The first short is read only to move dataPos past it.
    readUnsignedShort();
    startDelay = readUnsignedShort();
    currentX = readUnsignedShort();
    // initialX, initialDelay and initialState keep the loaded values next to the working copies.
    initialX = currentX;
    delay = readUnsignedShort();
    initialDelay = delay;
    state = readUnsignedShort();
    initialState = state;
    capacity = 100;
    interval = readUnsignedShort();
    cols = readUnsignedShort();
    ticks = readUnsignedShort();
    gap = readUnsignedShort();
    variant = readUnsignedShort();
    shiftX = readUnsignedShort();
    shiftY = readUnsignedShort();
    sway = readUnsignedShort();
    extra = readUnsignedShort();
    imagePath = "/" + GameCanvas.spriteImageNames[type];
    switch (this.type) {
      case 10:
      case 11:
      case 12:
      case 13:
      case 14: {
        (this.images = new Image[1])[0] = GameCanvas.loadCachedImage(null, imagePath + ".png");
        // The strip holds cols cells side by side; for example, an image 120 wide with cols 4
        // gives cells 30 wide.
        this.cellWidth = this.images[0].getWidth() / this.cols;
        this.cellHeight = this.images[0].getHeight();
        if (this.type == 11) {
          // Type 11 keeps cellHeight 20, but draw clips it at a fixed height of 163.
          this.cellHeight = 20;
          break;
        }
        break;
      }
    }
    // Construction ends with reset, which clears frameIndex, animTimer and the offsets and raises
    // needsReset.
    reset();
  }

  // reads a big-endian unsigned short from the sprite data
  private int readUnsignedShort() {
    byte hi = GameCanvas.spriteData[dataPos];
    ++dataPos;
    byte lo = GameCanvas.spriteData[dataPos];
    ++dataPos;
    return (hi & 0xFF) << 8 | (lo & 0xFF);
  }

  public void reset() {
    this.frameIndex = 0;
    this.animTimer = 0;
    this.offsetY = 0;
    offsetX = 0;
    this.needsReset = true;
  }

  public void draw(Graphics g, int x, int y) {
    x += offsetX;
    y += offsetY;
    switch (this.type) {
      case 10: {
        g.setClip(x, y, this.cellWidth, this.cellHeight);
        // Shows cell scrollX % cols. Example: scrollX 6 with cols 4 shows cell 2, so the strip is
        // drawn two cell widths to the left.
        g.drawImage(this.images[0], x - scrollX % cols * this.cellWidth, y, 0);
        break;
      }
      case 11: {
        g.setClip(x, y, this.cellWidth, 163);
        g.drawImage(this.images[0], x - scrollX % cols * this.cellWidth, y, 0);
        break;
      }
      case 12: {
        // Type 12 is drawn 11 pixels below y.
        g.setClip(x, y + 11, this.cellWidth, this.cellHeight);
        g.drawImage(this.images[0], x - frameOffset % cols * this.cellWidth, y + 11, 0);
        // subFrame cycles 0, 1, 2, so frameOffset advances on every third draw and each cell stays
        // on screen for three draws.
        ++subFrame;
        if (subFrame > 2) {
          subFrame = 0;
          ++frameOffset;
        }
        break;
      }
      case 13: {
        g.setClip(x, y, this.cellWidth, this.cellHeight);
        g.drawImage(this.images[0], x - frameOffset % cols * this.cellWidth, y, 0);
        ++subFrame;
        if (subFrame > 2) {
          subFrame = 0;
          ++frameOffset;
        }
        break;
      }
      case 14: {
        g.setClip(x, y, this.cellWidth, this.cellHeight);
        g.drawImage(this.images[0], x - scrollX % cols * this.cellWidth, y, 0);
        break;
      }
    }
  }

}
