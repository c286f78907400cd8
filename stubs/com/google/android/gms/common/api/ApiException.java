// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// a failed call, with its status.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
	private final Status mStatus;

	public ApiException(Status status)
	{
		super(status.getStatusCode() + ": " + status.getStatusMessage());
		mStatus = status;
	}

	public int getStatusCode()
	{
		return mStatus.getStatusCode();
	}
}
