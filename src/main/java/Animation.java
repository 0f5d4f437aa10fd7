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
  public byte[] sequenceLengths;
  public byte[][] sequences;
  public byte[] sequenceFlags;
  public short[] sequenceCoords;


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
        int partCount = data.readUnsignedByte();
        // Four bytes per part: cell index, flip flags, then signed x and y offsets.
        this.frames[i] = new byte[partCount << 2];
        data.read(this.frames[i], 0, partCount << 2);
        data.read(this.frameRects, i << 2, 4);
        data.read(this.frameBoxes, i << 2, 4);
      }
      dc = data.readUnsignedShort();
      this.sequenceLengths = new byte[dc];
      this.sequences = new byte[dc][];
      this.sequenceFlags = new byte[dc];
      this.sequenceCoords = new short[dc << 2];
      for (int i = 0; i < dc; ++i) {
        int recordSize = data.readUnsignedByte();
        n = data.readUnsignedByte();
        this.sequenceLengths[i] = (byte)n;
        this.sequences[i] = new byte[n << 1];
        data.read(this.sequences[i], 0, n << 1);
        this.sequenceFlags[i] = (byte)data.readUnsignedByte();
        // What is left of the part record after the count byte, the pairs and the flag byte. For
        // recordSize 12 and n 3 that is 12 - 1 - 6 - 1 = 4 bytes, read as two shorts. sequenceCoords keeps
        // four slots per part, so at most 8 remaining bytes stay inside this part's slots.
        recordSize = recordSize - 1 - (n << 1) - 1;
        for (int j = 0; j < recordSize / 2; ++j) {
          // only the high byte of each stored short is kept
          this.sequenceCoords[(i << 2) + j] = (short)(data.readShort() >> 8);
        }
      }
      data.close();
    } catch (Exception e) {
      System.out.println(e + "  " + "LOAD" + " " + "animation");
    }
  }

  public void draw(Graphics g, Image sheet, int x, int y, int frame, int facing) {
    byte[] parts = this.frames[frame];
    for (int i = 0; i < parts.length; i += 4) {
      int cellOffset = (parts[i] & 0xFF) << 2;
      int flags = parts[i + 1] & 0xFF;
      short cellX = this.cellRects[cellOffset];
      short cellY = this.cellRects[cellOffset + 1];
      short cellW = this.cellRects[cellOffset + 2];
      short cellH = this.cellRects[cellOffset + 3];
      boolean flipH = false;
      boolean flipV = false;
      flipH ^= (flags & 0x01) != 0;
      flipV ^= (flags & 0x02) != 0;
      int partX;
      // For facing == -1 the term (facing - 1) / 2 * cellW is -cellW and mirrors the cell; for facing == 1 it is 0. A
      // flipped part's offset marks its right edge, hence the minus cellW when drawing. Example: facing
      // -1, no flip, offset 5, width 10 puts the cell at x-15..x-5, the mirror of x+5..x+15.
      if (flags == 1) {
        partX = x + parts[i + 2] * facing - (facing - 1) / 2 * cellW;
      } else {
        partX = x + parts[i + 2] * facing + (facing - 1) / 2 * cellW;
      }
      int partY = y + parts[i + 3];
      // With both flips set, the else branch above took -cellW, yet the mirrored part must start at
      // x minus its offset. Adding 2 * cellW here and subtracting cellW in the call gives that.
      if (flipH && flipV && facing == -1) {
        partX += 2 * cellW;
      }
      drawCell(g, partX - (flipH ? cellW : 0), partY - (flipV ? cellH : 0), sheet, cellX, cellY, cellW, cellH, transformFor(flipH, flipV, facing));
    }
  }

  /**
   * The clip is left set to the cell, so later drawing must set its own.
   */
  private void drawCell(Graphics g, int x, int y, Image sheet, int cellX, int cellY, int cellW, int cellH, int trans) {
    if (trans == 0) {
      g.setClip(x, y, cellW, cellH);
      g.drawImage(sheet, x - cellX, y - cellY, 0);
      return;
    }
    // DirectGraphics transforms the whole sheet, so the cell's source corner moves. Under a
    // horizontal flip it sits at width - cellX - cellW, e.g. 100 - 20 - 10 = 70.
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    switch (trans) {
      case DirectGraphics.ROTATE_90: {
        trans = DirectGraphics.ROTATE_270;
        g.setClip(x, y, cellH, cellW);
        x -= sheet.getHeight() - cellY - cellH;
        y -= cellX; break;
      } case DirectGraphics.ROTATE_180: {
        g.setClip(x, y, cellW, cellH);
        x -= sheet.getWidth() - cellX - cellW;
        y -= sheet.getHeight() - cellY - cellH; break;
      } case DirectGraphics.ROTATE_270: {
        trans = DirectGraphics.ROTATE_90;
        g.setClip(x, y, cellH, cellW);
        x -= cellY;
        y -= sheet.getWidth() - cellX - cellW; break;
      } case DirectGraphics.FLIP_HORIZONTAL: {
        g.setClip(x, y, cellW, cellH);
        x -= sheet.getWidth() - cellX - cellW;
        y -= cellY; break;
      } case DirectGraphics.FLIP_VERTICAL: {
        g.setClip(x, y, cellW, cellH);
        x -= cellX;
        y -= sheet.getHeight() - cellY - cellH; break;
      }
    }
    dg.drawImage(sheet, x, y, 0, trans);
  }

  private int transformFor(boolean flipH, boolean flipV, int facing) {
    if (facing == 1) {
      if (!flipH && !flipV) {
        return 0;
      }
      if (flipH && !flipV) {
        return DirectGraphics.FLIP_HORIZONTAL;
      }
      if (!flipH && flipV) {
        return DirectGraphics.FLIP_VERTICAL;
      }
      return DirectGraphics.ROTATE_180;
    }
    if (!flipH && !flipV) {
      return DirectGraphics.FLIP_HORIZONTAL;
    }
    if (flipH && !flipV) {
      return 0;
    }
    if (!flipH && flipV) {
      return DirectGraphics.ROTATE_180;
    }
    return DirectGraphics.FLIP_VERTICAL;
  }

}
