import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

  public int frameCount;

  public short[] cellRects;
  public byte[] frameBoxes;
  public byte[] frameRects;
  public byte[][] frames;
  public byte[] partCounts;
  public byte[][] partBytes;
  public byte[] partFlags;
  public short[] partCoords;


  /**
   * The stream is read to its end here and closed. A read error is only printed and leaves the
   * arrays partly filled.
   */
  public void load(DataInputStream data) {
    try {
      data.readUnsignedShort();
      this.frameCount = data.readUnsignedShort();
      int n = data.readUnsignedShort();
      this.cellRects = new short[n * 4];
      for (int i = 0; i < n; ++i) {
        // Each cell is four unsigned bytes: sheet x, y, width and height, used by draw in that
        // order.
        this.cellRects[i << 2] = (short)(data.readByte() & 0xFF);
        this.cellRects[(i << 2) + 1] = (short)(data.readByte() & 0xFF);
        this.cellRects[(i << 2) + 2] = (short)(data.readByte() & 0xFF);
        this.cellRects[(i << 2) + 3] = (short)(data.readByte() & 0xFF);
      }
      int dc = data.readUnsignedShort();
      this.frameRects = new byte[dc << 2];
      this.frameBoxes = new byte[dc << 2];
      this.frames = new byte[dc][];
      for (int i = 0; i < dc; ++i) {
        data.readUnsignedByte();
        int hn = data.readUnsignedByte();
        // Four bytes per part: cell index, flip flags, then signed x and y offsets.
        this.frames[i] = new byte[hn << 2];
        data.read(this.frames[i], 0, hn << 2);
        data.read(this.frameRects, i << 2, 4);
        data.read(this.frameBoxes, i << 2, 4);
      }
      dc = data.readUnsignedShort();
      this.partCounts = new byte[dc];
      this.partBytes = new byte[dc][];
      this.partFlags = new byte[dc];
      this.partCoords = new short[dc << 2];
      for (int i = 0; i < dc; ++i) {
        int corp = data.readUnsignedByte();
        n = data.readUnsignedByte();
        this.partCounts[i] = (byte)n;
        this.partBytes[i] = new byte[n << 1];
        data.read(this.partBytes[i], 0, n << 1);
        this.partFlags[i] = (byte)data.readUnsignedByte();
        // What is left of the part record after the count byte, the pairs and the flag byte. For
        // corp 12 and n 3 that is 12 - 1 - 6 - 1 = 4 bytes, read as two shorts. partCoords keeps
        // four slots per part, so at most 8 remaining bytes stay inside this part's slots.
        corp = corp - 1 - (n << 1) - 1;
        for (int j = 0; j < corp / 2; ++j) {
          // only the high byte of each stored short is kept
          this.partCoords[(i << 2) + j] = (short)(data.readShort() >> 8);
        }
      }
      data.close();
      data = null;
    } catch (Exception e) {
      System.out.println(e + "  " + "LOAD" + " " + "animation");
    }
  }

  public void draw(Graphics pish, Image sheet, int x, int y, int frame, int u) {
    byte[] fpish = this.frames[frame];
    int si = 0;
    for (int i = 0; i < fpish.length; i += 4) {
      si = (fpish[i] & 0xFF) << 2;
      int s = fpish[i + 1] & 0xFF;
      short clx = this.cellRects[si];
      short cly = this.cellRects[si + 1];
      short blx = this.cellRects[si + 2];
      short bly = this.cellRects[si + 3];
      boolean hu = false;
      boolean hv = false;
      hu ^= (s & 0x01) != 0;
      hv ^= (s & 0x02) != 0;
      int x2;
      // For u == -1 the term (u - 1) / 2 * blx is -blx and mirrors the cell; for u == 1 it is 0. A
      // flipped part's offset marks its right edge, hence the minus blx when drawing. Example: u
      // -1, no flip, offset 5, width 10 puts the cell at x-15..x-5, the mirror of x+5..x+15.
      if (s == 1) {
        x2 = x + fpish[i + 2] * u - (u - 1) / 2 * blx;
      } else {
        x2 = x + fpish[i + 2] * u + (u - 1) / 2 * blx;
      }
      int y2 = y + fpish[i + 3];
      // With both flips set, the else branch above took -blx, yet the mirrored part must start at
      // x minus its offset. Adding 2 * blx here and subtracting blx in the call gives that.
      if (hu && hv && u == -1) {
        x2 += 2 * blx;
      }
      drawCell(pish, x2 - (hu ? blx : 0), y2 - (hv ? bly : 0), sheet, clx, cly, blx, bly, transformFor(hu, hv, u));
    }
  }

  /**
   * The clip is left set to the cell, so later drawing must set its own.
   */
  private void drawCell(Graphics pish, int x, int y, Image sheet, int clx, int cly, int blx, int bly, int trans) {
    if (trans == 0) {
      pish.setClip(x, y, blx, bly);
      pish.drawImage(sheet, x - clx, y - cly, 0);
      return;
    }
    // DirectGraphics transforms the whole sheet, so the cell's source corner moves. Under a
    // horizontal flip it sits at width - clx - blx, e.g. 100 - 20 - 10 = 70.
    DirectGraphics dg = DirectUtils.getDirectGraphics(pish);
    switch (trans) {
      case 90: {
        trans = 270;
        pish.setClip(x, y, bly, blx);
        x -= sheet.getHeight() - cly - bly;
        y -= clx; break;
      } case 180: {
        pish.setClip(x, y, blx, bly);
        x -= sheet.getWidth() - clx - blx;
        y -= sheet.getHeight() - cly - bly; break;
      } case 270: {
        trans = 90;
        pish.setClip(x, y, bly, blx);
        x -= cly;
        y -= sheet.getWidth() - clx - blx; break;
      } case 8192: {
        pish.setClip(x, y, blx, bly);
        x -= sheet.getWidth() - clx - blx;
        y -= cly; break;
      } case 16384: {
        pish.setClip(x, y, blx, bly);
        x -= clx;
        y -= sheet.getHeight() - cly - bly; break;
      }
    }
    dg.drawImage(sheet, x, y, 0, trans);
  }

  // 8192, 16384 and 180 are DirectGraphics FLIP_HORIZONTAL, FLIP_VERTICAL and ROTATE_180
  private int transformFor(boolean h, boolean v, int u) {
    if (u == 1) {
      if (!h && !v) {
        return 0;
      }
      if (h && !v) {
        return 8192;
      }
      if (!h && v) {
        return 16384;
      }
      return 180;
    }
    if (!h && !v) {
      return 8192;
    }
    if (h && !v) {
      return 0;
    }
    if (!h && v) {
      return 180;
    }
    return 16384;
  }

}
