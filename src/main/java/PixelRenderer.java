/*
 * Paints a solid ARGB rectangle by blitting GameCanvas.colorBuffer, which holds one colour, with
 * drawRGB. drawBuffer refills the buffer through the unrolled fill100 and fill10 writers only when
 * the colour differs from GameCanvas.lastFillColor. It then draws the area in one call, or in four
 * horizontal strips plus a remainder when the area is tall and full-width or has more pixels than
 * the buffer. Each blit goes through drawClipped, which cuts it to the current clip and uses the
 * requested width as the scan length.
 */
import javax.microedition.lcdui.Graphics;

/** Fills the shared colour buffer and draws it with drawRGB. */
public final class PixelRenderer {
  /** Refills the buffer with the given ARGB colour when it changed, then draws it. */
  public static void drawBuffer(Graphics graphics,
      int fill, int offsetX, int offsetY, int bufWidth, int bufHeight,
      boolean stretch) {
    // Split when the area is taller than a quarter of the view and exactly view-wide, or when its
    // pixel count exceeds the buffer. With a 176 by 208 view, quarterHeight is 52, so a 176 by 100
    // area splits.
    int split = 0;
    int quarterHeight = GameCanvas.viewHeight >> 2;
    if (bufHeight > quarterHeight && bufWidth == GameCanvas.viewWidth
        || bufWidth * bufHeight > GameCanvas.colorBuffer.length) {
      split = 1;
    }
    // lastFillColor holds the last fill colour, so the refill is skipped while the colour is
    // unchanged.
    if (GameCanvas.lastFillColor != fill) {
      // The refill covers viewWidth * quarterHeight entries whatever the requested size, so the
      // buffer must be at least that long. For 176 * 52 = 9152 this gives thousandEnd 9000,
      // hundredEnd 9100, tenEnd 9150 and two single writes.
      int total = GameCanvas.viewWidth * quarterHeight;
      int thousandEnd = total / 1000 * 1000;
      int hundredIdx;
      // Each pass makes ten fill100 calls and advances idx by 900 inside the body plus 100 in the
      // header, 1000 in all, so it stops exactly at thousandEnd.
      for (int idx = 0; idx < thousandEnd; idx += 100) {
        fill100(idx, fill);  idx += 100; fill100(idx, fill);  idx += 100;
        fill100(idx, fill);  idx += 100; fill100(idx, fill);  idx += 100;
        fill100(idx, fill);  idx += 100; fill100(idx, fill);  idx += 100;
        fill100(idx, fill);  idx += 100; fill100(idx, fill);  idx += 100;
        fill100(idx, fill);  idx += 100; fill100(idx, fill);
      }
      // The loops run from the largest block size to the smallest, each starting where the last
      // stopped, so every index below total is written exactly once.
      int hundredEnd = thousandEnd + (total - thousandEnd) / 100 * 100;
      for (hundredIdx = thousandEnd; hundredIdx < hundredEnd; hundredIdx += 100) {
        fill100(hundredIdx, fill);
      }
      int tenEnd = hundredEnd + (total - hundredEnd) / 10 * 10;
      for (int tenIdx = hundredEnd; tenIdx < tenEnd; tenIdx += 10) {
        fill10(tenIdx, fill);
      }
      for (int restIdx = tenEnd; restIdx < total; restIdx++) {
        GameCanvas.colorBuffer[restIdx] = fill;
      }
      GameCanvas.lastFillColor = fill;
    }
    // Every strip reads from offset 0 and draws bufHeight/4 rows of the same colour; the up to
    // three rows that the division leaves over are drawn below the four strips.
    if (split != 0) {
      // Each strip is drawn from offset 0 with scan bufWidth; for bufHeight 102, strips of 25 rows
      // start at 0, 25, 50 and 75, and 102 & 3 = 2 rows follow at 100.
      for (int quarter = 0; quarter < 4; quarter++) {
        drawClipped(graphics, bufWidth, offsetX, offsetY + (bufHeight >> 2) * quarter, bufWidth,
            bufHeight >> 2);
      }
      drawClipped(graphics, bufWidth, offsetX, offsetY + (bufHeight >> 2) * 4, bufWidth, bufHeight & 3);
      return;
    }
    // A single call needs bufWidth * bufHeight entries, which the split test keeps within the
    // buffer length.
    drawClipped(graphics, bufWidth, offsetX, offsetY, bufWidth, bufHeight);
  }

  /**
   * MIDP clips drawRGB to the clip region, but MicroEmulator writes past the screen edge and
   * throws, so the area is cut to the clip here first. The buffer holds one colour, so offset 0
   * serves any part of it.
   */
  private static void drawClipped(Graphics graphics, int scan, int x, int y, int width, int height) {
    // The drawn area is the intersection of the request and the clip; with clip 0, 0, 176, 208 and
    // a request at x -10, width 50, it becomes x 0 to 40.
    int left = Math.max(x, graphics.getClipX());
    int top = Math.max(y, graphics.getClipY());
    int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
    int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
    // An empty intersection draws nothing.
    if (right > left && bottom > top) {
      // processAlpha is true, so the alpha byte of the fill colour is applied when drawing.
      graphics.drawRGB(GameCanvas.colorBuffer, 0, scan, left, top, right - left, bottom - top, true);
    }
  }

  /**
   * Writes ten entries from startIdx; drawBuffer calls it only where at least ten entries remain
   * below its total.
   */
  public static void fill10(int startIdx, int pixel) {
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
  }

  /**
   * Writes 100 entries from startIdx with only the array's own bounds check, so a start within 100
   * of the end throws ArrayIndexOutOfBoundsException.
   */
  public static void fill100(int startIdx, int pixel) {
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
    GameCanvas.colorBuffer[startIdx++] = pixel;
  }
}
