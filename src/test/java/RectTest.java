/*
 * Checks that Rect's contains and intersects treat points and rectangles on the edges the way the
 * asserts expect.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {
    @Test
    public void containsAndIntersectsAtTheEdges() {
        Rect rect = new Rect();
        rect.setBounds(10, 10, 20, 20);
        assertTrue(rect.contains(10, 20));
        assertTrue(rect.contains(20, 10));
        assertFalse(rect.contains(30, 30));
        // With x 10 and width 20, the test expects x 31 to be outside.
        assertFalse(rect.contains(31, 20));

        Rect other = new Rect();
        other.setBounds(30, 10, 5, 5);
        // The other rectangle starts at x 30, the first one's x plus its width, so the test
        // expects no overlap. Moved one pixel left, it overlaps.
        assertFalse(rect.intersects(other));
        other.move(-1, 0);
        assertTrue(rect.intersects(other));
        other.setBounds(10, 30, 5, 5);
        assertFalse(rect.intersects(other));
        other.setBounds(5, 5, 5, 5);
        // The rectangle (5, 5, 5, 5) ends where the first one starts, at 10, so the test expects
        // no overlap.
        assertFalse(rect.intersects(other));
    }
}
