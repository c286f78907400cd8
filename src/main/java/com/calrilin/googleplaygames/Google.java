/*
 * Reads an optional server client id from the app's manifest meta-data to extend the sign-in
 * options. It also exposes identifiers of the signed-in account, each returning an empty string
 * when not connected.
 */
package com.calrilin.googleplaygames;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.unity3d.player.UnityPlayer;

public class Google
{
	static final String TAG = "Google";
	
	/**
	 * Resolves to com.calrilin.googleplaygames.SERVER_CLIENT_ID, the meta-data key looked up in
	 * create.
	 */
	static final String SERVER_CLIENT_ID_KEY = Google.class.getPackage().getName() + ".SERVER_CLIENT_ID";
	
	private static void Log(String log)
    {
    	android.util.Log.d(API.TAG, "GOOGLE: " + log);
    }
	
	static void create(GoogleSignInOptions.Builder builder)
	{
		Bundle metaData = null;
		
		try
		{
			Context context = UnityPlayer.currentActivity;
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			metaData = appInfo.metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		// If the package lookup fails or there is no meta-data, the builder is left unchanged and
		// sign-in uses the default games options.
		if (metaData != null)
		{
			String googleSignInServerClientId = metaData.getString(SERVER_CLIENT_ID_KEY);
			
			if (googleSignInServerClientId != null)
			{
				Log("Init with google sign-in options");
				// Requests the account id and an ID token for this server client id, which
				// getAccountId and getAccessToken later read.
				builder.requestId().requestIdToken(googleSignInServerClientId);
			}
		}
	}
	
	public static String getAccessToken()
	{
		if (API.isConnected() == false)
			return "";

		GoogleSignInAccount signedAccount = API.getSignedAccount();
		return signedAccount.getIdToken();
	}
	
	public static String getAccountId()
	{
		if (API.isConnected() == false)
			return "";

		GoogleSignInAccount signedAccount = API.getSignedAccount();
		return signedAccount.getId();
	}
	
	public static String getServerAuthCode()
	{
		if (API.isConnected() == false)
			return "";
		
		GoogleSignInAccount signedAccount = API.getSignedAccount();
		return signedAccount.getServerAuthCode();
	}
}
