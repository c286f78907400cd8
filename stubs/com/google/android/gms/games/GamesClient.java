// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// where the games popups would show. The stand-in draws no popups, so it has nothing to place.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
	GamesClient()
	{
	}

	public void setViewForPopups(View view)
	{
	}

	public void setGravityForPopups(int gravity)
	{
	}
}
