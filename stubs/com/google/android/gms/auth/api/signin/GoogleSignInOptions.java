// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// what a sign-in asks for: here, whether an ID token for a server client is wanted.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

	private final String mServerClientId;

	private GoogleSignInOptions(String serverClientId)
	{
		mServerClientId = serverClientId;
	}

	/** The signed account; its ID token is made from the account ID and the server client ID. */
	GoogleSignInAccount account(String id, String displayName)
	{
		return new GoogleSignInAccount(id, displayName, mServerClientId == null ? null : id + "@" + mServerClientId);
	}

	public static class Builder
	{
		private String mServerClientId;

		public Builder(GoogleSignInOptions options)
		{
			mServerClientId = options.mServerClientId;
		}

		/** The account ID is always given. */
		public Builder requestId()
		{
			return this;
		}

		public Builder requestIdToken(String serverClientId)
		{
			mServerClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(mServerClientId);
		}
	}
}
