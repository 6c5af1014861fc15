package com.melvatia.sdk;

import android.text.TextUtils;

import java.net.InetAddress;

public class IpUtil {
    private static final String UNSET = "0.0.0.0";

    /**
     * An IPv4 dotted quad or an IPv6 literal. Null, empty and "0.0.0.0" (an unset address) are not
     * valid.
     */
    public static boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip) || UNSET.equals(ip.trim())) {
            return false;
        }
        return parseLiteral(ip.trim()) != null;
    }

    /**
     * The address in its plain form: brackets and a zone suffix ("%wlan0") are dropped and an IPv6
     * literal is compressed ("2001:db8:0:0:0:0:0:1" gives "2001:db8::1"). Text that is no address
     * is returned trimmed, null as "".
     */
    public static String normalizeIp(String ip) {
        if (ip == null) {
            return "";
        }
        String text = ip.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        int zone = text.indexOf('%');
        if (zone >= 0) {
            text = text.substring(0, zone);
        }
        InetAddress address = parseLiteral(text);
        if (address == null) {
            return text;
        }
        String plain = address.getHostAddress();
        int scope = plain.indexOf('%');
        plain = scope >= 0 ? plain.substring(0, scope) : plain;
        return text.contains(":") ? compressV6(plain) : plain;
    }

    // Parses only literals, so no name lookup ever runs.
    private static InetAddress parseLiteral(String text) {
        try {
            if (text.contains(":")) {
                return InetAddress.getByName(text);
            }
            String[] parts = text.split("\\.", -1);
            if (parts.length != 4) {
                return null;
            }
            byte[] bytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                if (!parts[i].matches("\\d{1,3}")) {
                    return null;
                }
                int value = Integer.parseInt(parts[i]);
                if (value > 255) {
                    return null;
                }
                bytes[i] = (byte) value;
            }
            return InetAddress.getByAddress(bytes);
        } catch (Exception ex) {
            return null;
        }
    }

    // Replaces the longest run of zero groups (two or more) with "::".
    private static String compressV6(String full) {
        String[] groups = full.split(":");
        if (groups.length != 8) {
            return full;
        }
        int bestStart = -1, bestLen = 0;
        for (int i = 0; i < 8; ) {
            if ("0".equals(groups[i])) {
                int j = i;
                while (j < 8 && "0".equals(groups[j])) j++;
                if (j - i > bestLen && j - i >= 2) {
                    bestStart = i;
                    bestLen = j - i;
                }
                i = j;
            } else {
                i++;
            }
        }
        if (bestStart < 0) {
            return full;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bestStart; i++) sb.append(i > 0 ? ":" : "").append(groups[i]);
        sb.append("::");
        for (int i = bestStart + bestLen; i < 8; i++) sb.append(i > bestStart + bestLen ? ":" : "").append(groups[i]);
        return sb.toString();
    }
}
