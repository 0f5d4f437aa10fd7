/*
 * Holds the setup of a floating item or message: its frames, text lines, start point, direction
 * and motion settings, and a state byte that starts idle. The static block sizes units from the
 * font height. The constructor turns the signs of bounce and spin into starting offsets and a move
 * sign, and gives type 3 a duration based on its row count.
 */
import javax.microedition.lcdui.Image;

public class Item {

  public byte type;
  public int duration;
  public int spawnX;
  public int spawnY;
  public int dirX;
  public int dirY;
  public int spinOffset;
  public int spin;
  public int bounceHeight;
  public int bounce;

  public Image image;
  public Image[] frames;
  public String[] lines;
  /**
   * unitSize is read from GameCanvas.fontHeight when Item is first initialized, so the font must be
   * measured by then.
   */
  public static final int unitSize;
  public static final int doubleUnitSize;
  public static byte STATE_IDLE;
  public static byte STATE_ACTIVE;
  public byte state;
  public byte moveSign;
  public byte lastMoveSign;
  public boolean collected;
  public boolean paused;
  public byte frameDelay;
  public int frameIndex;
  public boolean finished;

  static {
    unitSize = GameCanvas.fontHeight;
    doubleUnitSize = 2 * unitSize;
    Item.STATE_IDLE = 0;
    Item.STATE_ACTIVE = 1;
  }

  public Item(Image[] frames, String[] lines, int x, int y, int dx, int dy, int spin, int bounce, int duration, byte type) {
    this.type = 0;
    this.state = Item.STATE_IDLE;
    this.moveSign = -1;
    this.lastMoveSign = this.moveSign;
    this.collected = false;
    this.paused = false;
    this.frameDelay = 6;
    this.finished = false;
    this.frames = frames;
    this.lines = lines;
    if (this.lines != null) {
      // This sets the shared GameCanvas.messageRows. With null labels, the value left by an earlier item
      // stays and feeds the type 3 duration below.
      GameCanvas.messageRows = (byte) this.lines.length;
    }
    this.spawnX = x;
    this.spawnY = y;
    this.dirX = dx;
    this.dirY = dy;
    this.spin = spin;
    this.bounce = bounce;
    this.duration = duration;
    this.type = type;
    // Bounce is checked before spin, so a nonzero spin overrides the moveSign that bounce chose.
    // For example, bounce 1 with spin -1 leaves moveSign at -2.
    if (this.bounce < 0) {
      this.bounceHeight = -3;
    } else if (this.bounce > 0) {
      this.bounceHeight = 25;
      this.moveSign = 1;
      this.lastMoveSign = 1;
    }
    if (this.type == 3) {
      this.bounceHeight = 1;
      if (GameCanvas.messageRows > 1) {
        // Example: 3 message rows with unitSize 12 give 15 + 36 = 51. With one row or none, the
        // passed duration stays.
        this.duration = 15 + GameCanvas.messageRows * Item.unitSize;
      }
    }
    if (this.spin < 0) {
      this.spinOffset = -20;
      this.moveSign = -2;
      this.lastMoveSign = -2;
    } else if (this.spin > 0) {
      this.spinOffset = 20;
      this.moveSign = 2;
      this.lastMoveSign = 2;
    }
  }

}
