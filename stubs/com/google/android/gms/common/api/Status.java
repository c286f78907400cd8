// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// the outcome of a call.
package com.google.android.gms.common.api;

public class Status
{
	private final int mStatusCode;
	private final String mStatusMessage;

	public Status(int statusCode, String statusMessage)
	{
		mStatusCode = statusCode;
		mStatusMessage = statusMessage;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public String getStatusMessage()
	{
		return mStatusMessage;
	}

	public boolean isSuccess()
	{
		return mStatusCode == CommonStatusCodes.SUCCESS;
	}
}
