/**
 * A mutable axis-aligned rectangle with a top-left corner and a size. The right and bottom edges
 * are derived on demand, so move and setBounds never need to update them. Edges are half-open: x
 * and y are inside, right() and bottom() are not.
 */
public final class Rect {
   public int x;
   public int y;
   public int width;
   public int height = 0;

   public Rect() {
      this.width = this.y = this.x = 0;
   }

   public final void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public final void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public final int right() {
      return this.x + this.width;
   }

   public final int bottom() {
      return this.y + this.height;
   }

   /**
    * A 10-wide box at x=0 contains px=9 but not px=10, because right() is 10 and the test is
    * strict.
    */
   public final boolean contains(int px, int py) {
      return px >= this.x && px < this.right() && py >= this.y && py < this.bottom();
   }

   /**
    * Rectangles that only touch share no area. For a box spanning 0..10 and another starting at
    * x=10, right() is 10 <= other.x, so the result is false. Each early return is one axis on
    * which the two boxes are separated.
    */
   public final boolean intersects(Rect other) {
      if (this.bottom() <= other.y) {
         return false;
      } else if (this.y >= other.bottom()) {
         return false;
      } else if (this.right() <= other.x) {
         return false;
      } else {
         return this.x < other.right();
      }
   }
}
