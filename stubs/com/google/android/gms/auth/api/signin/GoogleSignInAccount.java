// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	private final String mId;
	private final String mDisplayName;
	private final String mIdToken;

	GoogleSignInAccount(String id, String displayName, String idToken)
	{
		mId = id;
		mDisplayName = displayName;
		mIdToken = idToken;
	}

	public String getId()
	{
		return mId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	/** Null unless the sign-in options asked for an ID token. */
	public String getIdToken()
	{
		return mIdToken;
	}

	/** Null: the options here never ask for a server auth code. */
	public String getServerAuthCode()
	{
		return null;
	}
}
