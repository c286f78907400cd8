// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// one achievement as a load returns it. XP and total steps are defined in the game's console,
// unknown here, and read 0.
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mId;
	private final int mState;
	private final int mType;
	private final int mCurrentSteps;

	public Achievement(String id, int state, int type, int currentSteps)
	{
		mId = id;
		mState = state;
		mType = type;
		mCurrentSteps = currentSteps;
	}

	public String getAchievementId()
	{
		return mId;
	}

	public int getState()
	{
		return mState;
	}

	public int getType()
	{
		return mType;
	}

	public long getXpValue()
	{
		return 0;
	}

	public int getCurrentSteps()
	{
		return mCurrentSteps;
	}

	public int getTotalSteps()
	{
		return 0;
	}
}
