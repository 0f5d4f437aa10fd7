/**
 * Neither constructor sets age or finished, so they start as 0 and false.
 */
public class Rect {
  public int x;
  public int y;
  public int dx;
  public int dy;
  public int lifetime;
  public int age;
  public boolean finished;

  public Rect() {
  }

  public Rect(int x, int y, int dx, int dy, int lifetime) {
    this.x = x;
    this.y = y;
    this.dx = dx;
    this.dy = dy;
    this.lifetime = lifetime;
  }
}
