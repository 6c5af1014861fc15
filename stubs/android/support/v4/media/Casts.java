// Stand-in for the support library's argument check: the cast that a link-span comparator's
// arguments pass through.
package android.support.v4.media;

import androidx.core.text.util.LinkifyCompat;

public final class Casts {
    private Casts() {
    }

    public static LinkifyCompat.LinkSpec check(Object o) {
        return (LinkifyCompat.LinkSpec) o;
    }
}
