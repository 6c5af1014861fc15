package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The default network's type and the interfaces the extra channels run on. Network types: 0 none,
 * 1 mobile data, 2 Wi-Fi, 3 another transport.
 */
public class IfaceHolder {
    /** The extra channel's interface, announced by the vendor ("" when it went down). */
    private static volatile String iface = "";

    public static class IfaceInfo {
        public final Vpn vpn = new Vpn();
        public final Detail detail = new Detail();

        public static class Vpn {
            /** IPv4 address of the VPN interface, "" without one. */
            public String ip = "";
        }

        public static class Detail {
            /** IPv4 address of the extra channel's interface, "" without one. */
            public String localIp = "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getNetType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 1;
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
                default:
                    return 3;
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The radio type (TelephonyManager.PHONE_TYPE_*) while on mobile data, else PHONE_TYPE_NONE.
     */
    public static int getPhoneType(Context ctx, int netType) {
        if (netType != 1) {
            return TelephonyManager.PHONE_TYPE_NONE;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getPhoneType();
        } catch (Exception ex) {
            return TelephonyManager.PHONE_TYPE_NONE;
        }
    }

    public static String getNetTypeName(int netType) {
        switch (netType) {
            case 0:
                return "NONE";
            case 1:
                return "MOBILE";
            case 2:
                return "WIFI";
            case 3:
                return "OTHER";
            default:
                return "UNKNOWN(" + netType + ")";
        }
    }

    /**
     * An extra channel runs beside a mobile or Wi-Fi default network only.
     */
    public static boolean isSupported(int netType) {
        return netType == 1 || netType == 2;
    }

    public static void setIface(String name) {
        iface = name == null ? "" : name;
    }

    /**
     * The VPN's address and the extra channel's local address: the announced interface, else wlan2
     * (the third Wi-Fi).
     */
    public static IfaceInfo getIfaceInfo(Context ctx) {
        IfaceInfo info = new IfaceInfo();
        String name = iface;
        info.detail.localIp = getIpv4Address(ctx, name.isEmpty() ? "wlan2" : name);
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    String ip = firstIpv4(cm.getLinkProperties(network));
                    if (!ip.isEmpty()) {
                        info.vpn.ip = ip;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return info;
    }

    /**
     * IPv4 address of the named interface, from the networks Android knows, else from the
     * system's interfaces; "" when it has none.
     */
    static String getIpv4Address(Context ctx, String name) {
        try {
            if (ctx != null) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (Network network : cm.getAllNetworks()) {
                    LinkProperties lp = cm.getLinkProperties(network);
                    if (lp != null && name.equals(lp.getInterfaceName())) {
                        String ip = firstIpv4(lp);
                        if (!ip.isEmpty()) {
                            return ip;
                        }
                    }
                }
            }
            NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni != null) {
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    private static String firstIpv4(LinkProperties lp) {
        if (lp != null) {
            for (LinkAddress la : lp.getLinkAddresses()) {
                if (la.getAddress() instanceof Inet4Address) {
                    return la.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }
}
