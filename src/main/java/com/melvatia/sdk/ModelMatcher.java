package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.PackageUtils;

public class ModelMatcher {

    /**
     * Whether a device name (brand, manufacturer or model) is the given one: equal ignoring case
     * and surrounding blanks. Null or empty on either side never matches.
     */
    public static boolean matches(String name, String target) {
        if (name == null || target == null) {
            return false;
        }
        String a = name.trim();
        String b = target.trim();
        return !a.isEmpty() && a.equalsIgnoreCase(b);
    }

    /**
     * The int read as unsigned, so -1 gives 4294967295.
     */
    public static long toLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * TOS marking beyond the extra channels' own types is allowed on vivo devices, whose local
     * socket service takes the marked traffic.
     */
    public static boolean isTosAllowed() {
        return matches(PackageUtils.getBrand(), "vivo");
    }
}
