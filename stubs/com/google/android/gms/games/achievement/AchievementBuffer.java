// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// the achievements a load returns.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements)
	{
		mAchievements = achievements;
	}

	public Iterator<Achievement> iterator()
	{
		return mAchievements.iterator();
	}

	/** Frees the loaded data; the buffer is empty afterwards. */
	public void release()
	{
		mAchievements.clear();
	}
}
