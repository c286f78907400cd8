/*
 * Reports whether the active network is a connected Wi‑Fi network. The uploaders use this to skip
 * work when mobile data is disabled.
 */
package com.cyvazo.sdk.smartlook.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvazo.sdk.smartlook.settings.AppProvider;

/* package */ final class NetworkChecker {

    /* package */ static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)
            AppProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Gives false when no network is active, when it is still connecting, or when it is not
        // Wi‑Fi.
        return networkInfo != null && networkInfo.isConnected() &&
            networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
