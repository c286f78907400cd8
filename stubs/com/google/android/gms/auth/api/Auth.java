// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// the entry point of the sign-in API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth
{
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
