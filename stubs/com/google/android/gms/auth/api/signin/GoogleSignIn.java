// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// makes sign-in clients, and keeps in memory the account last signed in on this device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn
{
	static GoogleSignInAccount sLastAccount;
	/** The options of the client that last opened the account picker. */
	static GoogleSignInOptions sPickerOptions;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(options);
	}
}
