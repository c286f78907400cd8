/*
 * Tests the launch of MFUnityPlayerActivity, which the signature check refuses with a
 * SecurityException. Before that refusal, a first launch shows a banner dialog. A click on the
 * banner stores a flag and opens a link, and later launches show only a toast. The helper launch()
 * expects the refusal in every test, so each test inspects what the refused launch left behind.
 */
package com.calrilin.unityplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class LauncherTest
{
    /** Launches the activity as Android does; the signature check refuses it. */
    static ActivityController<MFUnityPlayerActivity> launch()
    {
        ActivityController<MFUnityPlayerActivity> controller = Robolectric.buildActivity(MFUnityPlayerActivity.class);
        try
        {
            // setup() runs create, start and resume; the refusal must come as a SecurityException,
            // and a start that goes through fails the test.
            controller.setup();
            fail("the signature check let the start pass");
        }
        catch (SecurityException expected)
        {
        }
        // The controller is returned even though creation stopped, so callers can still reach the
        // activity instance and its preferences.
        return controller;
    }

    @Test
    public void firstLaunchShowsBannerThenSignatureCheckRefuses()
    {
        launch();
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click on the banner to remove it", shadowOf(banner).getTitle());
        assertEquals("Play now", banner.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Mod info", banner.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void otherCertificateIsRefused()
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Replaces the installed package's certificates with a three-byte signature; the launch
        // must still be refused.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        launch();
    }

    @Test
    public void bannerClickStoresFlagOpensLinkAndLaterShowsOnlyToast()
    {
        MFUnityPlayerActivity activity = launch().get();
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(banner).getView()).getChildAt(0).performClick();

        // The default is true, so reading false proves that the click wrote the flag.
        assertFalse(activity.getSharedPreferences("toast", 0).getBoolean("start", true));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://mods.example", link.getDataString());

        launch();
        // The same banner is still the latest dialog, so the second launch opened no new one and
        // shows the toast instead.
        assertSame(banner, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Modified for mods.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modInfoButtonOpensInfoDialog()
    {
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the button click before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(info);
        assertEquals("Info", shadowOf(info).getTitle());
        assertEquals("Mod made for the site mods.example", shadowOf(info).getMessage());
    }
}
