// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// result codes of the games screens.
package com.google.android.gms.games;

public class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_SIGN_IN_FAILED = 10002;
}
