// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// keeps each account's best score per leaderboard in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
	private static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	/** By account ID and leaderboard ID. */
	private static final Map<String, Long> BEST_SCORES = new HashMap<String, Long>();

	private final GoogleSignInAccount mAccount;

	LeaderboardsClient(GoogleSignInAccount account)
	{
		mAccount = account;
	}

	public void submitScore(String leaderboardId, long score)
	{
		String key = mAccount.getId() + "/" + leaderboardId;
		if (!BEST_SCORES.containsKey(key) || BEST_SCORES.get(key) < score)
		{
			BEST_SCORES.put(key, score);
		}
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS).putExtra("leaderboardId", leaderboardId));
	}
}
