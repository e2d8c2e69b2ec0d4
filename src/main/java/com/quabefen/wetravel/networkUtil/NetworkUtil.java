/*
 * Reduces the active network to one code by checking it first for connection and then for its
 * type.
 */
package com.quabefen.wetravel.networkUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection: 0 offline, 1 Wi-Fi, 2 mobile data.
 */
public class NetworkUtil {

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, skips both type checks and ends in
        // 0.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        // Any other connected type, such as Ethernet, falls through to this line as well.
        return 0;
    }
}
