// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// where the games popups would show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
	private View mViewForPopups;
	private int mGravityForPopups;

	GamesClient()
	{
	}

	public void setViewForPopups(View view)
	{
		mViewForPopups = view;
	}

	public void setGravityForPopups(int gravity)
	{
		mGravityForPopups = gravity;
	}
}
