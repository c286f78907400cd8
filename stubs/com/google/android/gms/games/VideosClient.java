// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// capture is not supported on this device and nothing is being captured.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class VideosClient
{
	VideosClient()
	{
	}

	public Task<Boolean> isCaptureSupported()
	{
		return Tasks.forResult(false);
	}

	public Task<CaptureState> getCaptureState()
	{
		return Tasks.forResult(new CaptureState(false, false));
	}

	public Task<Intent> getCaptureOverlayIntent()
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_CAPTURE_OVERLAY"));
	}
}
