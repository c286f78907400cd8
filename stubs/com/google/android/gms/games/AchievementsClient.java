// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// each signed account's achievements, kept in memory. XP and total steps, which the game's
// console defines, are unknown here and read 0.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient
{
	/** By account ID, then by achievement ID: { state, type, current steps }. */
	private static final Map<String, Map<String, int[]>> ACHIEVEMENTS = new HashMap<String, Map<String, int[]>>();

	private final Map<String, int[]> mAchievements;

	AchievementsClient(GoogleSignInAccount account)
	{
		if (!ACHIEVEMENTS.containsKey(account.getId()))
		{
			ACHIEVEMENTS.put(account.getId(), new LinkedHashMap<String, int[]>());
		}
		mAchievements = ACHIEVEMENTS.get(account.getId());
	}

	/** The achievement, hidden and standard until something changes it. */
	private int[] achievement(String id)
	{
		if (!mAchievements.containsKey(id))
		{
			mAchievements.put(id, new int[] { Achievement.STATE_HIDDEN, Achievement.TYPE_STANDARD, 0 });
		}
		return mAchievements.get(id);
	}

	public Task<Void> unlockImmediate(String id)
	{
		achievement(id)[0] = Achievement.STATE_UNLOCKED;
		return Tasks.forResult(null);
	}

	public Task<Void> revealImmediate(String id)
	{
		int[] achievement = achievement(id);
		if (achievement[0] == Achievement.STATE_HIDDEN)
		{
			achievement[0] = Achievement.STATE_REVEALED;
		}
		return Tasks.forResult(null);
	}

	public Task<Boolean> incrementImmediate(String id, int steps)
	{
		return setStepsImmediate(id, achievement(id)[2] + steps);
	}

	/** Sets at least the given steps; with total steps unknown, no call unlocks, so the result is false. */
	public Task<Boolean> setStepsImmediate(String id, int steps)
	{
		revealImmediate(id);
		int[] achievement = achievement(id);
		achievement[1] = Achievement.TYPE_INCREMENTAL;
		achievement[2] = Math.max(achievement[2], steps);
		return Tasks.forResult(false);
	}

	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
	{
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (Map.Entry<String, int[]> entry : mAchievements.entrySet())
		{
			int[] achievement = entry.getValue();
			achievements.add(new Achievement(entry.getKey(), achievement[0], achievement[1], achievement[2]));
		}
		return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}
}
