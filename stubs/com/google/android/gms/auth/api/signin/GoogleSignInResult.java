// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// the outcome of the account picker.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	GoogleSignInResult(GoogleSignInAccount account, Status status)
	{
		mAccount = account;
		mStatus = status;
	}

	public Status getStatus()
	{
		return mStatus;
	}

	public boolean isSuccess()
	{
		return mStatus.isSuccess();
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return mAccount;
	}
}
