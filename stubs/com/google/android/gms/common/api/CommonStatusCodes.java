// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// status codes of its calls.
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int CANCELED = 16;
}
