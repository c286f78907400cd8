/*
 * Wraps the Play Games achievements client for the signed-in account and reports outcomes to Unity
 * through UnityCallbacks. Updates use the Immediate calls and pass their task to
 * onUpdateAchievement, which sends one success or failure message carrying the achievement id.
 * load turns the achievement list into a JSON array string. If the achievements UI closes with a
 * reconnect-required or sign-in-failed code, the player is signed out.
 */
package com.calrilin.googleplaygames;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Achievements 
{
	private static final int REQUEST_CODE_UI = 26876;
	
    private static void Log(String log)
    {
    	android.util.Log.d(API.TAG, "Achievements: " + log);
    }
    
    private static void LogE(String errMsg, Throwable throwable)
    {
    	android.util.Log.w(API.TAG, "Achievements: " + errMsg, throwable);
    }
    
    public static void increment(final String achievementID, int steps)
    {
    	// Zero or negative steps fail without calling the service. For example, increment(id, 0)
    	// sends the failure message with that id.
    	if (!API.isConnected() || steps <= 0)
    	{
    		UnityCallbacks.onUpdateAchievement(achievementID, false);
		}
		else
		{
			// Exceptions thrown while getting the client or starting the call become a failure
			// message instead of reaching the caller.
			try
			{	
				onUpdateAchievement( achievementID,
					Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).incrementImmediate(achievementID, steps) );
			}
			catch (Exception ex)
			{
				LogE( "increment achievement ex", ex );
				UnityCallbacks.onUpdateAchievement(achievementID, false);
			}
		}		
    }
    
    public static void load()
    {
		if (!API.isConnected())
    	{
    		UnityCallbacks.onLoadAchievements(null);
		}
		else
		{
			try
			{	
				Task<AnnotatedData<AchievementBuffer>> task = 
					Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).load(false);
				
				task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
				{
					@Override
					public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task)
					{
						if (task.isSuccessful())
						{	
							AnnotatedData<AchievementBuffer> data = task.getResult();
							AchievementBuffer buffer = data.get();
							
							JSONArray array = new JSONArray();
							
							for (Achievement achievement : buffer)
							{
								try
								{
									JSONObject jsonObject = new JSONObject();
									// Each entry carries ID, State, XP and Type. Incremental
									// achievements also get CurrentSteps and TotalSteps, and
									// standard ones get nothing more.
									jsonObject.put("ID", achievement.getAchievementId())
										.put("State", achievement.getState())
										.put("XP", achievement.getXpValue())
										.put("Type", achievement.getType());
									
									switch (achievement.getType())
									{
									case Achievement.TYPE_INCREMENTAL:
										jsonObject.put("CurrentSteps", achievement.getCurrentSteps())
										          .put("TotalSteps", achievement.getTotalSteps());
										break;
									case Achievement.TYPE_STANDARD:
										break;
									}
									
									array.put(jsonObject);
								}
								catch (Exception ex)
								{
									// A serialization error drops only this achievement; the rest
									// are still sent.
									LogE( "Achievements serialization exception", ex );
								}
							}
							// The buffer is released only after every entry has been copied into
							// JSON, because the achievement objects are read from it.
							buffer.release();
							
							UnityCallbacks.onLoadAchievements(array);
						}
						else
						{
							// A failed load reaches Unity as an empty string, the same as when not
							// connected.
							UnityCallbacks.onLoadAchievements(null);
						}
					}
				});
			}
			catch (Exception ex)
			{
				LogE( "load achievement ex", ex );
				UnityCallbacks.onLoadAchievements(null);
			}
		}
    }
    
    static void onMainActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((requestCode == REQUEST_CODE_UI) && (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ||
			                                     resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED))
		{
			// Unity is told the player signed out before disconnect clears the state and sends its
			// own disconnect message.
			UnityCallbacks.onSignedOut();
			API.disconnect();
		}
	}
	
    private static void onUpdateAchievement(final String achievementID, Task task)
    {
    	// A task that has already finished is reported at once; otherwise the listener reports
    	// when it completes. Either way, each call produces exactly one message.
    	if (task.isComplete())
    	{
    		UnityCallbacks.onUpdateAchievement( achievementID, task.isSuccessful() );
    	}
    	else
    	{
    		task.addOnCompleteListener(new OnCompleteListener()
    		{
    			@Override
    			public void onComplete(@NonNull Task task)
    			{
    				UnityCallbacks.onUpdateAchievement( achievementID, task.isSuccessful() );
    			}
    		});
    	}
    }
    
    public static void reveal(final String achievementID)
    {
    	// Sends no message at all when not connected, unlike the other update methods.
    	if (API.isConnected())
    	{
    		onUpdateAchievement( achievementID,
    			Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).revealImmediate(achievementID) );
    	}
    }
    
    public static void set(final String achievementID, int steps)
    {
    	// As in increment, steps must be positive, so set(id, 0) reports failure.
    	if (!API.isConnected() || steps <= 0)
    	{
    		UnityCallbacks.onUpdateAchievement( achievementID, false );
		}
		else
		{
			onUpdateAchievement( achievementID, 
				Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).setStepsImmediate(achievementID, steps) );
		}
    }
    
    public static void showUI()
    {
    	if (API.isConnected())
    	{
    		Task<Intent> task = Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).getAchievementsIntent();
    		
    		task.addOnCompleteListener(new OnCompleteListener<Intent>()
			{
    			@Override
    			public void onComplete(@NonNull Task<Intent> task)
    			{
    				if (task.isSuccessful())
    				{
    					Intent intent = task.getResult();
			            // The result comes back through onMainActivityResult with REQUEST_CODE_UI.
			            UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_UI);
    				}
    			}
			});
    	}
    }
    
    public static void unlock(final String achievementID)
    {
    	if (!API.isConnected())
    	{
    		UnityCallbacks.onUpdateAchievement( achievementID, false );
		}
		else
		{
			onUpdateAchievement( achievementID, 
				Games.getAchievementsClient(UnityPlayer.currentActivity, API.getSignedAccount()).unlockImmediate(achievementID) );
		}
    }
}
