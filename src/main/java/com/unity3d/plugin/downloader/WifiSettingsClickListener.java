/*
 * Opens the system Wi-Fi settings screen when its view is clicked, using the held activity to
 * start the settings intent.
 */
package com.unity3d.plugin.downloader;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener
{
    final UnityDownloaderActivity activity;

    WifiSettingsClickListener(UnityDownloaderActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
