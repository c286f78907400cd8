// Stand-in for the Unity engine's UnityPlayerActivity (the engine itself is not rebuilt): it
// makes itself the engine's current activity and shows a plain view where the game's renderer
// would be.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new View(this));
	}
}
