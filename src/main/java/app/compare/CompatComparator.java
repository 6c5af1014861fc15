package app.compare;

import androidx.core.text.util.LinkifyCompat;

import java.util.Comparator;

// Comparator that checks both arguments and delegates the result to LinkifyCompat.
public final class CompatComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments pass through Casts.check, o1 first, before any result is returned.
        LinkifyCompat.LinkSpec a = android.support.v4.media.Casts.check(o1);
        LinkifyCompat.LinkSpec b = android.support.v4.media.Casts.check(o2);
        return LinkifyCompat.compare(a, b);
    }
}
