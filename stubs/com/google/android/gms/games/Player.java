// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// a player's profile, made from the signed account; the stand-in gives players no title.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player
{
	private final GoogleSignInAccount mAccount;

	Player(GoogleSignInAccount account)
	{
		mAccount = account;
	}

	public String getPlayerId()
	{
		return mAccount.getId();
	}

	public String getDisplayName()
	{
		return mAccount.getDisplayName();
	}

	public String getName()
	{
		return mAccount.getDisplayName();
	}

	public String getTitle()
	{
		return "";
	}

	public Uri getIconImageUri()
	{
		return Uri.parse("content://com.google.android.gms.games/players/" + getPlayerId() + "/icon");
	}

	public Uri getHiResImageUri()
	{
		return Uri.parse("content://com.google.android.gms.games/players/" + getPlayerId() + "/hires");
	}
}
