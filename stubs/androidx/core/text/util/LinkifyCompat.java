// Stand-in for androidx.core's LinkifyCompat: the served class keeps its link-span comparator
// private, so this holds only the members that the project calls.
package androidx.core.text.util;

public final class LinkifyCompat {
    private LinkifyCompat() {
    }

    /** A link span: the text range that a link covers. */
    public static class LinkSpec {
        public int start;
        public int end;
    }

    /** Orders two spans as Linkify does: earlier start first, then the longer span first. */
    public static int compare(LinkSpec a, LinkSpec b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a.start != b.start) {
            return a.start < b.start ? -1 : 1;
        }
        return Integer.compare(b.end, a.end);
    }
}
