// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// the player of the signed account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
	private final GoogleSignInAccount mAccount;

	PlayersClient(GoogleSignInAccount account)
	{
		mAccount = account;
	}

	public Task<Player> getCurrentPlayer()
	{
		return Tasks.forResult(new Player(mAccount));
	}
}
