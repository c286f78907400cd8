// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// reads the account that the account picker returned, and remembers it for later silent sign-ins.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
	/** The account picker's intent, and the extras of the account it returns. */
	public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.PICK_ACCOUNT";
	public static final String EXTRA_ACCOUNT_ID = "accountId";
	public static final String EXTRA_DISPLAY_NAME = "displayName";

	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
		if (id == null)
		{
			return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "No account chosen"));
		}
		GoogleSignIn.sLastAccount = GoogleSignIn.sPickerOptions.account(id, data.getStringExtra(EXTRA_DISPLAY_NAME));
		return new GoogleSignInResult(GoogleSignIn.sLastAccount, new Status(CommonStatusCodes.SUCCESS, "Signed in"));
	}
}
