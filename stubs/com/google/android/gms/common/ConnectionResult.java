// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// availability codes.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
