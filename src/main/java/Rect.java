/**
 * Neither constructor sets tag or visible, so they start as 0 and false.
 */
public class Rect {
  public int x;
  public int y;
  public int width;
  public int height;
  public int layer;
  public int tag;
  public boolean visible;

  public Rect() {
  }

  public Rect(int x, int y, int width, int height, int layer) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.layer = layer;
  }
}
