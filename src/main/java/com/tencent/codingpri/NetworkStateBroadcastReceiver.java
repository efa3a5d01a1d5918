/*
 * Reports the connection type to Cocos on every broadcast it receives, and returns that type to
 * direct callers.
 */
package com.tencent.codingpri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sends the current network type ("wifi", "mobile" or "none") to Cocos on each change.
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The returned type is unused here; sending the netType message is the effect.
        getCurrentNetType(context);
    }

    public String getCurrentNetType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String type = "none";
        if (networkInfo != null && networkInfo.isConnected()) {
            // Every connected type other than Wi-Fi, ethernet for example, is reported as mobile.
            type = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        CodingInterface.getInstance().sendMessage("netType", type);
        return type;
    }
}
