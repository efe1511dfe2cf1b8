/*
 * All three public checks read the active network from ConnectivityManager; a null context or a
 * null service counts as no network, so they return false or "none" instead of throwing.
 */
package com.do_.do_.do_.do_.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isActiveNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Available means connectivity is possible, which can hold while the network is not yet
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * "wifi", "mobile", "other" or "none", the values the H5 page's rows carry too.
     */
    public static String getNetworkType(Context context) {
        if (!isActiveNetworkConnected(context)) {
            return "none";
        }
        int type = getActiveNetwork(context).getType();
        // Any connected type besides Wi-Fi and mobile, Ethernet for instance, gives "other".
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
