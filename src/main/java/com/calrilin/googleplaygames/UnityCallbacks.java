/*
 * Sends plugin events to Unity as UnitySendMessage calls on one game object, whose name is set by
 * init. Each event maps to a fixed method name and passes its data as a string.
 */
package com.calrilin.googleplaygames;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class UnityCallbacks 
{
	private static final String UNITY_CALLBACK_METHOD_CONNECT = "_OnConnect";
	private static final String UNITY_CALLBACK_METHOD_DISCONNECT = "_OnDisconnected";
	private static final String UNITY_CALLBACK_METHOD_RESOLVE_PLAY_SERVICES_AVAILABILITY = "_OnResolvePlayServicesAvailability";
	private static final String UNITY_CALLBACK_METHOD_SIGNEDOUT = "_OnPlayerSignedOut";
	private static final String UNITY_CALLBACK_UPDATE_ACHIEVEMENT_SUCCESS = "_OnUpdateAchievementSuccess";
	private static final String UNITY_CALLBACK_UPDATE_ACHIEVEMENT_FAILED = "_OnUpdateAchievementFailed";
	private static final String UNITY_CALLBACK_LOAD_ACHIEVEMENTS = "_OnLoadAchievements";
	
    private static String m_CallbackGameObject = null;
    
    /**
     * Must run before any event is sent, since every message targets this name.
     */
    public static void init( String name )
    {
    	m_CallbackGameObject = name;
    }
    
    static void onConnectionResult(boolean success)
	{
		// The boolean arrives in Unity as the text true or false.
		UnityPlayer.UnitySendMessage(m_CallbackGameObject, UNITY_CALLBACK_METHOD_CONNECT, String.valueOf(success));
	}
    
    static void onDisconnected()
	{
		UnityPlayer.UnitySendMessage(m_CallbackGameObject, UNITY_CALLBACK_METHOD_DISCONNECT, "");
	}
    
    static void onLoadAchievements(JSONArray array)
    {
    	// A null array is sent as an empty string, which is how both load failures and the
    	// not-connected case appear.
    	UnityPlayer.UnitySendMessage(m_CallbackGameObject, UNITY_CALLBACK_LOAD_ACHIEVEMENTS,
    			array == null ? "" : array.toString() );
    }
    
    static void onResolvePlayServicesAvailability(boolean success)
	{
		UnityPlayer.UnitySendMessage(m_CallbackGameObject, UNITY_CALLBACK_METHOD_RESOLVE_PLAY_SERVICES_AVAILABILITY, String.valueOf(success));
	}
    
    static void onSignedOut()
    {
    	UnityPlayer.UnitySendMessage(m_CallbackGameObject, UNITY_CALLBACK_METHOD_SIGNEDOUT, "");
    }
    
    static void onUpdateAchievement(String achievementId, boolean success)
    {
    	// Success and failure go to separate Unity methods, and the message body is just the
    	// achievement id.
    	UnityPlayer.UnitySendMessage(m_CallbackGameObject, success ?
    			UNITY_CALLBACK_UPDATE_ACHIEVEMENT_SUCCESS : UNITY_CALLBACK_UPDATE_ACHIEVEMENT_FAILED, achievementId);
    }
}
