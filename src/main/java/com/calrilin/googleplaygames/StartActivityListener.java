/*
 * Listener for intent-producing tasks that starts the resulting activity with a fixed request
 * code, so its result returns with that code.
 */
package com.calrilin.googleplaygames;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class StartActivityListener implements OnCompleteListener<Intent>
{
	private int m_RequestCode;
	
	public StartActivityListener( int requestCode )
	{
		m_RequestCode = requestCode;
	}
	
	@Override
	public void onComplete( @NonNull Task<Intent> task )
	{
		if (task.isSuccessful())
		{
			Intent intent = task.getResult();
			
			Activity activity = UnityPlayer.currentActivity;
			
			// Starts nothing if no installed activity can handle the intent, which avoids
			// ActivityNotFoundException.
			if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null)
				activity.startActivityForResult(intent, m_RequestCode);
		}
	}
}
