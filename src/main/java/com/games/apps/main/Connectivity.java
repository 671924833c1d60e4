/*
 * Answers two questions about the active network: whether it counts as fast and what its type is
 * called; both treat a missing or unconnected network as the worst case.
 */
package com.games.apps.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedFast(Context ctx) {
        NetworkInfo info = getNetworkInfo(ctx);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi counts as fast whatever its subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Any other type is judged by subtype alone: EVDO, eHRPD, UMTS, the HSPA family, LTE and
        // NR count as fast, while GPRS, EDGE, CDMA, 1xRTT or the unknown subtype 0 fall to false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    public static String ConnectedType(Context ctx) {
        NetworkInfo info = getNetworkInfo(ctx);
        // Returns the framework's type name, such as "WIFI" for the network Game.onWifi installs,
        // or "NA" when none is connected.
        return (info != null && info.isConnected()) ? info.getTypeName() : "NA";
    }
}
