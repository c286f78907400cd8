package com.unity3d.plugin.downloader;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
    final UnityDownloaderActivity activity;

    DismissClickListener(UnityDownloaderActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // Set download flag 1, resume the download and hide the prompt
        activity.remoteService.setDownloadFlags(1);
        // The flags are sent before the continue request, so the resumed download runs with them.
        activity.remoteService.requestContinueDownload();
        // 8 is View.GONE, so the prompt also gives up its layout space.
        activity.cellMessage.setVisibility(8);
    }
}
