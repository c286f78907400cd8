/*
 * Drives Google Play Games sign-in for a Unity game and keeps the signed-in account in static
 * state that the other classes read through isConnected and getSignedAccount. connect first tries
 * a silent sign-in and falls back to the interactive sign-in activity when the service says
 * sign-in is required. It then fetches the current player before declaring the connection done.
 * Results arrive through task listeners or through onMainActivityResult, and each path ends in
 * onConnectionDone or onConnectionFailed, which reset the connecting flag, update the cached
 * Player and report to Unity.
 */
package com.calrilin.googleplaygames;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class API 
{
	static final String TAG = "GooglePlayGames";
	
	/**
	 * These request codes let onMainActivityResult tell the interactive sign-in result apart from
	 * the Play services error dialog result.
	 */
	private static final int REQUEST_CODE_LOGIN = 26874;
	private static final int REQUEST_RESOLVE_PLAY_SERVICES_AVAILABILITY = 26875;
    
	/**
	 * Stays true from connect until a done or failed outcome, including while the interactive
	 * sign-in activity is open, so repeated connect calls are ignored during that time.
	 */
	private static boolean m_IsConnecting = false;
	private static GoogleSignInAccount m_SignedAccount = null;
	private static GoogleSignInClient m_Client = null;
    
    private static void Log(String log)
    {
    	android.util.Log.d(TAG, "API: " + log);
    }
    
    private static void LogE(String errMsg, Throwable throwable)
    {
    	android.util.Log.w(TAG, "API: " + errMsg, throwable);
    }
    
    /**
     * Returns true only for an ApiException with SIGN_IN_REQUIRED. In that case it launches
     * interactive sign-in, the outcome comes back through onMainActivityResult, and callers must
     * not report failure. Any other error returns false.
     */
    static boolean ResolveSignInException(Exception ex)
    {
    	boolean handled = false;
    	Log("Sign-in error");
    	
		if (ex instanceof ApiException)
        {
            ApiException apiEx = (ApiException) ex;
            Log("Sign-in error api exception: " + apiEx.getMessage() + " " + apiEx.getStatusCode() );
            
            if (apiEx.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
            {
            	Log("Started sign-in activity");
 
				// Uses the client built by connect, so this runs only after connect has set
				// m_Client.
				Intent intent = m_Client.getSignInIntent();
	            UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	            
            	handled = true;
            }
        }
		
		return handled;
    }
    
    static void SetupViewPopups( GoogleSignInAccount account )
    {
    	Activity activity = UnityPlayer.currentActivity;
		// Game popups are anchored to the activity's content view and shown at the top center.
		View gameView = activity.findViewById(android.R.id.content);
		GamesClient gamesClient = Games.getGamesClient(activity, account);
		gamesClient.setViewForPopups(gameView);
		gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
    
    public static void connect()
	{
		if (isConnecting())
		{
			Log("Connecting in progress");
			return;
		}
		
		if (isConnected())
		{
			// When already signed in, success is reported again without a new sign-in.
			UnityCallbacks.onConnectionResult(true);
			return;
		}
		
		Log("Connect started");
		
		m_IsConnecting = true;
		
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		
		// Adds ID and ID-token requests when the app manifest supplies a server client id. This
		// must run before build() reads the builder.
		Google.create(builder);
		
		m_Client = GoogleSignIn.getClient(UnityPlayer.currentActivity, builder.build());
		
		Task<GoogleSignInAccount> task = m_Client.silentSignIn();
		
		// The task may already be finished with a cached account. In that case the result is used
		// at once instead of waiting for the listener.
		if (task.isSuccessful())
		{
			Log("Silent sign-in success");
			onPlayerSigned( task.getResult() );
		}
		else
		{
			task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
			{
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task)
				{
					Log("Silent sign-in completed: " + task.isSuccessful());
					
					if (task.isSuccessful())
						onPlayerSigned( task.getResult() );
					else
						if (!ResolveSignInException(task.getException()))
							onConnectionFailed();
				}
			});
		}
	}
	
	public static void disconnect()
	{
		// Does nothing when no account is signed in, so Unity gets no disconnect message then. The
		// sign-out task's result is not awaited.
		if (m_SignedAccount != null)
		{
			m_Client.signOut();
			
			m_SignedAccount = null;
			m_IsConnecting = false;
			
			Player.signOut();
			
			UnityCallbacks.onDisconnected();
		}
	}
	
	static GoogleSignInAccount getSignedAccount()
	{
		return m_SignedAccount;
	}
	
    static boolean isConnected()
	{
		return m_SignedAccount != null && !m_IsConnecting;
	}
	
	static boolean isConnecting()
	{
		return m_IsConnecting;
	}
	
	public static boolean isPlayServicesAvailable()
	{
		GoogleApiAvailability available = GoogleApiAvailability.getInstance();
        return available.isGooglePlayServicesAvailable(UnityPlayer.currentActivity) == ConnectionResult.SUCCESS;
	}
	
	static void onConnectionDone( GoogleSignInAccount signedAccount, com.google.android.gms.games.Player player )
	{
		// The account is stored and the flag cleared before reporting to Unity, so isConnected is
		// already true for anything triggered by the success message.
		API.m_SignedAccount = signedAccount;
		
		m_IsConnecting = false;
		
		SetupViewPopups(signedAccount);
		
		Player.signIn(player);
		
		UnityCallbacks.onConnectionResult(true);
	}
	
	static void onConnectionFailed()
	{
		m_IsConnecting = false;
		m_SignedAccount = null;
		
		Player.signOut();
		
		UnityCallbacks.onConnectionResult(false);
	}
	
	static void onMainActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On a successful sign-in activity result, the flow continues to the player fetch exactly
        // as after a silent sign-in. Any other status ends the attempt as failed.
        if (requestCode == REQUEST_CODE_LOGIN)
        {
    		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    		Status status = result.getStatus();
    		
    		Log( String.format( "On activity signIn result: %s %d", status.getStatusMessage(), status.getStatusCode() ) );
    		
            if (result.isSuccess())
            	onPlayerSigned(result.getSignInAccount());
            else
            	onConnectionFailed();
        }
        else
        if (requestCode == REQUEST_RESOLVE_PLAY_SERVICES_AVAILABILITY)
        {
        	// The dialog's result code is not used. Availability is checked again and that answer
        	// is reported.
        	UnityCallbacks.onResolvePlayServicesAvailability(isPlayServicesAvailable());
        }
    }
    
    /**
     * This is the second step of every successful sign-in: it loads the current player for the
     * account, and the connection is declared done only once that succeeds. A failure here goes
     * through the same sign-in error resolution as the silent sign-in.
     */
    static void onPlayerSigned(final GoogleSignInAccount signedAccount)
    {
    	PlayersClient client = Games.getPlayersClient(UnityPlayer.currentActivity, signedAccount );
		
		Task<com.google.android.gms.games.Player> currentPlayer = client.getCurrentPlayer();
		
		if (currentPlayer.isSuccessful())
		{	
			onConnectionDone( signedAccount, currentPlayer.getResult() );
		}
		else
		{	
			currentPlayer.addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>()
			{
				@Override
				public void onComplete(@NonNull Task<com.google.android.gms.games.Player> task)
				{	
					if (task.isSuccessful())
						onConnectionDone( signedAccount, task.getResult() );
					else
						if (!ResolveSignInException(task.getException()))
		            		onConnectionFailed();
				}
			});
		}
    }
    
    public static void resolvePlayServicesAvailabilityError()
    {
    	// Showing the error dialog needs the UI thread, so the work is posted there.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	GoogleApiAvailability available = GoogleApiAvailability.getInstance();
	        	int isAvailable = available.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
	        	// Errors the user cannot resolve are reported as failure at once. Otherwise the
	        	// dialog's outcome returns through onMainActivityResult with the availability
	        	// request code.
	        	if (!available.isUserResolvableError(isAvailable))
	        		UnityCallbacks.onResolvePlayServicesAvailability(false);
	        	else
		    		available.getErrorDialog(UnityPlayer.currentActivity, isAvailable, REQUEST_RESOLVE_PLAY_SERVICES_AVAILABILITY).show();
			}
		});
    }
}
