/*
 * Opens the Play Games leaderboard screens and submits scores for the signed-in account. Every
 * call does nothing when not connected.
 */
package com.calrilin.googleplaygames;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

public class Leaderboards 
{
	private static final int REQUEST_CODE_LEADERBOARDS = 35515;
	
    public static void showLeaderboardsIntent()
    {
    	if (API.isConnected())
    	{
    		// Once the task succeeds, StartActivityListener launches the returned intent with this
    		// class's request code.
    		Games.getLeaderboardsClient(UnityPlayer.currentActivity, API.getSignedAccount())
			    .getAllLeaderboardsIntent().addOnCompleteListener(new StartActivityListener(REQUEST_CODE_LEADERBOARDS));
    	}
    }
    
    public static void showLeaderboardsIntent( String leaderboardID )
    {
    	if (API.isConnected())
    	{
    		Games.getLeaderboardsClient(UnityPlayer.currentActivity, API.getSignedAccount())
			    .getLeaderboardIntent(leaderboardID).addOnCompleteListener(new StartActivityListener(REQUEST_CODE_LEADERBOARDS));
    	}
    }
    
    public static void submitScore(String leaderboard, long score)
    {
    	if (API.isConnected())
    	{
    		// The returned task is not observed, so Unity gets no message about the submission.
    		Games.getLeaderboardsClient(UnityPlayer.currentActivity, API.getSignedAccount()).submitScore(leaderboard, score);
    	}
    }
}
