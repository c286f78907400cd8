package com.calrilin.googleplaygames;

import android.content.Intent;

/**
 * Listed in the manifest as an MFUnityPlayerActivity proxy, so the main activity hands its
 * results to this package.
 */
public class ActivityResultProxy
{
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		API.onMainActivityResult(requestCode, resultCode, data);
		Achievements.onMainActivityResult(requestCode, resultCode, data);
	}
}
