package com.unity3d.plugin.downloader;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

class DismissClickListener implements View.OnClickListener
{
    final UnityDownloaderActivity activity;

    DismissClickListener(UnityDownloaderActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // Allow the download over cellular, resume the download and hide the prompt
        activity.remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        // The flags are sent before the continue request, so the resumed download runs with them.
        activity.remoteService.requestContinueDownload();
        // GONE rather than INVISIBLE, so the prompt also gives up its layout space.
        activity.cellMessage.setVisibility(View.GONE);
    }
}
