// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// signs in silently with the remembered account, or through the account picker.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(GoogleSignInOptions options)
	{
		mOptions = options;
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		GoogleSignInAccount last = GoogleSignIn.sLastAccount;
		if (last == null)
		{
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
		}
		return Tasks.forResult(mOptions.account(last.getId(), last.getDisplayName()));
	}

	public Intent getSignInIntent()
	{
		GoogleSignIn.sPickerOptions = mOptions;
		return new Intent(GoogleSignInApi.ACTION_PICK_ACCOUNT);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.sLastAccount = null;
		return Tasks.forResult(null);
	}
}
