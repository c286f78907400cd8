/*
 * Toggles the download: when the activity's statePaused flag is set it asks the remote service to
 * continue, otherwise to pause, then passes the inverted flag to setButtonPausedState.
 */
package com.unity3d.plugin.downloader;

import android.view.View;

class PauseToggleListener implements View.OnClickListener
{
    final UnityDownloaderActivity activity;

    PauseToggleListener(final UnityDownloaderActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if (activity.statePaused) {
            activity.remoteService.requestContinueDownload();
        } else {
            activity.remoteService.requestPauseDownload();
        }
        activity.setButtonPausedState(!activity.statePaused);
    }
}
