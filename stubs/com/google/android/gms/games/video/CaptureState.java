// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// whether a capture is running and its overlay shows.
package com.google.android.gms.games.video;

public class CaptureState
{
	private final boolean mCapturing;
	private final boolean mOverlayVisible;

	public CaptureState(boolean capturing, boolean overlayVisible)
	{
		mCapturing = capturing;
		mOverlayVisible = overlayVisible;
	}

	public boolean isCapturing()
	{
		return mCapturing;
	}

	public boolean isOverlayVisible()
	{
		return mOverlayVisible;
	}
}
