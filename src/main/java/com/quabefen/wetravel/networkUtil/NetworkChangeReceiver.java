/*
 * Turns each connectivity broadcast into exactly one listener call, picked from NetworkUtil's
 * status code.
 */
package com.quabefen.wetravel.networkUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener whether the device went offline or is online on each connectivity broadcast.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface networkchangeListnerInterface {
        void networkOff();

        void networkOn();
    }

    /**
     * Fixed at construction and called on every broadcast, so it must not be null.
     */
    private final networkchangeListnerInterface listener;

    public NetworkChangeReceiver(networkchangeListnerInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A connected network that is neither Wi-Fi nor mobile also gets 0 from NetworkUtil, so it
        // is reported through networkOff.
        if (NetworkUtil.getConnectivityStatus(context) == 0) {
            listener.networkOff();
        } else {
            listener.networkOn();
        }
    }
}
