/*
 * Checks that the comparator casts both arguments to LinkSpec, then orders spans that share a
 * start by length.
 */
package app.compare;

import static org.junit.Assert.*;

import androidx.core.text.util.LinkifyCompat;
import org.junit.Test;

public class CompatComparatorTest {
    @Test
    public void checksBothArgumentsThenCompares() {
        CompatComparator c = new CompatComparator();
        LinkifyCompat.LinkSpec a = new LinkifyCompat.LinkSpec(), b = new LinkifyCompat.LinkSpec();
        // a keeps its default end and b ends at 4, so compare(a, b) is 1 and b sorts first.
        b.end = 4;
        // same start: the longer span comes first
        assertEquals(1, c.compare(a, b));
        assertEquals(-1, c.compare(b, a));
        assertThrows(ClassCastException.class, () -> c.compare("a", b));
        assertThrows(ClassCastException.class, () -> c.compare(a, "b"));
    }
}
