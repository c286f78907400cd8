/*
 * Queries and opens the Play Games video capture overlay for the signed-in account. The query
 * methods turn each task into a blocking call through GetResultSync and return false when not
 * connected or when no result is obtained.
 */
package com.calrilin.googleplaygames;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

public class Recording 
{
	private static final int REQUEST_CODE_RECORDING = 35512;
	
    public static boolean isCaptureSupported()
    {
    	boolean res = false;
    	
    	if (API.isConnected())
    	{
	    	Boolean b = GetResultSync( Games.getVideosClient(UnityPlayer.currentActivity, API.getSignedAccount()).isCaptureSupported() );
	    	// A null from GetResultSync means the query gave no answer, so false is kept.
	    	if (b != null)
	    		res = b;
    	}
    	
    	return res;
    }
    
    public static boolean isCapturing()
    {
    	boolean res = false;
    	
    	if (API.isConnected())
    	{
	    	CaptureState state = GetResultSync( Games.getVideosClient(UnityPlayer.currentActivity, API.getSignedAccount()).getCaptureState() );
	    	if (state != null)
	    		res = state.isCapturing();
    	}
    	
    	return res;
    }
    
    public static boolean isOverlayVisible()
    {
    	boolean res = false;
    	
    	if (API.isConnected())
    	{
	    	CaptureState state = GetResultSync( Games.getVideosClient(UnityPlayer.currentActivity, API.getSignedAccount()).getCaptureState() );
	    	if (state != null)
	    		res = state.isOverlayVisible();
    	}
    	
    	return res;
    }
    
    public static void showRecordingIntent()
    {
    	if (API.isConnected())
    	{
    		Task<Intent> task = Games.getVideosClient(UnityPlayer.currentActivity, API.getSignedAccount()).getCaptureOverlayIntent();
    		
    		task.addOnCompleteListener(new StartActivityListener(REQUEST_CODE_RECORDING));
    	}
    }
    
    /**
     * Uses the result directly when the task has already succeeded. Otherwise Tasks.await blocks
     * the calling thread until the task finishes, and any exception, from a failed task or an
     * interruption, leaves the result null.
     */
    private static <T> T GetResultSync( Task<T> task )
    {
    	T result = null;
    	
    	if (task.isSuccessful())
    	{
    		result = task.getResult();
    	}
    	else
    	{
	    	try
	    	{
	    		result = Tasks.await(task);
	    	}
	    	catch (Exception ex)
	    	{
	    	}
    	}
    	
    	return result;
    }
}
