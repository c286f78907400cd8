/*
 * Robolectric tests for the Play Games plug-in: API, Player, Google, Achievements, Leaderboards
 * and Recording. Engine callbacks are read from the Unity log tag, filtered to the object name
 * PlayGames. setUp resets static state and builds MFUnityPlayerActivity without creating it, then
 * runs its proxy registration so that results passed to onActivityResult reach this package.
 * signIn answers the account picker with an account id and display name. restartGame clears the
 * plug-in's statics but keeps the device's last signed account, so a later connect skips the
 * picker.
 */
package com.calrilin.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.calrilin.unityplayer.MFUnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PlayGamesTest
{
    private MFUnityPlayerActivity activity;

    private static Field staticField(Class<?> cls, String name) throws Exception
    {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A new game process: the plug-in starts afresh, the device keeps its signed account. */
    private static void restartGame() throws Exception
    {
        staticField(API.class, "m_IsConnecting").set(null, false);
        staticField(API.class, "m_SignedAccount").set(null, null);
        staticField(API.class, "m_Client").set(null, null);
        // Clears the cached player so getters must rebuild it after the next connect.
        staticField(Player.class, "m_CurrentPlayer").set(null, null);
    }

    @Before
    public void setUp() throws Exception
    {
        restartGame();
        // Also forgets the device's last signed account, so each test's first connect needs the
        // picker.
        staticField(GoogleSignIn.class, "sLastAccount").set(null, null);
        // Built, not created: creation stops at the signature check. Its own registration fills the proxies.
        activity = Robolectric.buildActivity(MFUnityPlayerActivity.class).get();
        // The registration method is private, so it is invoked by reflection.
        Method register = MFUnityPlayerActivity.class.getDeclaredMethod("RegisterAllProxyActivities");
        register.setAccessible(true);
        register.invoke(activity);
        UnityPlayer.currentActivity = activity;
        // Names the engine object; engineMessages filters on this PlayGames prefix.
        UnityCallbacks.init("PlayGames");
    }

    private static List<String> engineMessages()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            if (item.msg.startsWith("PlayGames."))
            {
                messages.add(item.msg.substring("PlayGames.".length()));
            }
        }
        return messages;
    }

    private void signIn()
    {
        API.connect();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for result with request code 26874, and the answer is sent back
        // with the same code.
        assertEquals(26874, picker.requestCode);
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("accountId", "player-1").putExtra("displayName", "Ann"));
    }

    private void addActivityFor(String action)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.play.games";
        info.activityInfo.name = "GamesScreen";
        // Makes the given action resolve to an activity, so screens that check resolvability first
        // can start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void connectSignsInThroughPickerThenSilentlyAndDisconnects() throws Exception
    {
        API.connect();
        // A cancelled picker with no data reports _OnConnect(false).
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        signIn();
        // After restartGame the last account is still there, so connect succeeds and no picker is
        // started.
        restartGame();
        API.connect();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        API.disconnect();

        assertEquals(Arrays.asList("_OnConnect(false)", "_OnConnect(true)", "_OnConnect(true)", "_OnDisconnected()"), engineMessages());
    }

    @Test
    public void gettersGiveSignedPlayerAndEmptyWhenNotConnected() throws Exception
    {
        // Before sign-in every getter returns an empty string, so their concatenation is empty.
        assertEquals("", Player.getPlayerId() + Player.getDisplayName() + Player.getIconUri() + Google.getAccountId()
                + Google.getAccessToken() + Google.getServerAuthCode());

        // Puts the server client id into the app's metadata; the access token below joins the
        // account id and it as player-1@server-client.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                .putString(Google.SERVER_CLIENT_ID_KEY, "server-client");
        signIn();
        assertEquals("player-1", Player.getPlayerId());
        assertEquals("Ann", Player.getDisplayName());
        assertEquals("Ann", Player.getName());
        assertEquals("", Player.getTitle());
        assertEquals("content://com.google.android.gms.games/players/player-1/icon", Player.getIconUri());
        assertEquals("content://com.google.android.gms.games/players/player-1/hires", Player.getHiResImgUri());
        assertEquals("player-1", Google.getAccountId());
        assertEquals("player-1@server-client", Google.getAccessToken());
    }

    @Test
    public void achievementsUpdateLoadAndSignOutFromTheirScreen() throws Exception
    {
        // An unlock before sign-in fails and reports the achievement id.
        Achievements.unlock("first_win");
        signIn();
        Achievements.unlock("first_win");
        Achievements.increment("collector", 3);
        Achievements.set("collector", 5);
        Achievements.reveal("secret");
        // Incrementing by 0 is reported as a failure.
        Achievements.increment("collector", 0);
        Achievements.load();

        List<String> messages = engineMessages();
        assertEquals(Arrays.asList("_OnUpdateAchievementFailed(first_win)", "_OnConnect(true)",
                "_OnUpdateAchievementSuccess(first_win)", "_OnUpdateAchievementSuccess(collector)",
                "_OnUpdateAchievementSuccess(collector)", "_OnUpdateAchievementSuccess(secret)",
                "_OnUpdateAchievementFailed(collector)"), messages.subList(0, 7));
        // The eighth message carries the loaded list. collector was incremented by 3 and then set
        // to 5, and it shows CurrentSteps 5, so set replaces rather than adds.
        String json = messages.get(7);
        assertTrue(json.startsWith("_OnLoadAchievements("));
        JSONArray loaded = new JSONArray(json.substring("_OnLoadAchievements(".length(), json.length() - 1));
        assertEquals("{\"ID\":\"first_win\",\"State\":0,\"XP\":0,\"Type\":0}", loaded.getJSONObject(0).toString());
        assertEquals("{\"ID\":\"collector\",\"State\":1,\"XP\":0,\"Type\":1,\"CurrentSteps\":5,\"TotalSteps\":0}", loaded.getJSONObject(1).toString());
        assertEquals("{\"ID\":\"secret\",\"State\":1,\"XP\":0,\"Type\":0}", loaded.getJSONObject(2).toString());

        Achievements.showUI();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_RECONNECT_REQUIRED from the achievements screen signs the player out and then
        // disconnects.
        activity.onActivityResult(screen.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(Arrays.asList("_OnPlayerSignedOut()", "_OnDisconnected()"), engineMessages().subList(8, engineMessages().size()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leaderboardsKeepBestScoreAndShowOnlyWhenResolvable() throws Exception
    {
        signIn();
        Leaderboards.submitScore("weekly", 120);
        // A lower second score does not replace the first. The best score is keyed by account id
        // and leaderboard id, and for player-1/weekly it stays 120.
        Leaderboards.submitScore("weekly", 80);
        Map<String, Long> best = (Map<String, Long>) staticField(LeaderboardsClient.class, "BEST_SCORES").get(null);
        assertEquals(Long.valueOf(120), best.get("player-1/weekly"));

        Leaderboards.showLeaderboardsIntent("weekly");
        // With no activity resolving the leaderboard action, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        addActivityFor("com.google.android.gms.games.VIEW_LEADERBOARDS");
        Leaderboards.showLeaderboardsIntent("weekly");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Started with request code 35515, carrying the leaderboard id as an extra.
        assertEquals(35515, screen.requestCode);
        assertEquals("weekly", screen.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void recordingAnswersFalseAndShowsOverlayOnlyWhenResolvable()
    {
        signIn();
        // Every recording query answers false even when signed in.
        assertFalse(Recording.isCaptureSupported() || Recording.isCapturing() || Recording.isOverlayVisible());
        Recording.showRecordingIntent();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        addActivityFor("com.google.android.gms.games.VIEW_CAPTURE_OVERLAY");
        Recording.showRecordingIntent();
        assertEquals(35512, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void availabilityFollowsThePlayServicesPackageAndItsResolution()
    {
        // No Play Services package is installed, so availability starts false.
        assertFalse(API.isPlayServicesAvailable());
        API.resolvePlayServicesAvailabilityError();
        // Confirming the dialog starts the store page for the Play Services package, for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.google.android.gms", store.intent.getDataString());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // Once the package is installed, the store screen's result makes availability true and
        // reports it to the engine once.
        activity.onActivityResult(store.requestCode, Activity.RESULT_OK, null);
        assertTrue(API.isPlayServicesAvailable());
        assertEquals(Arrays.asList("_OnResolvePlayServicesAvailability(true)"), engineMessages());
    }
}
