/*
 * Null-tolerant emptiness checks: a null string or map counts as empty, and isNonEmpty is the
 * negation.
 */
package com.fenvitix.foundation;

import java.util.Map;

public class EmptyUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
