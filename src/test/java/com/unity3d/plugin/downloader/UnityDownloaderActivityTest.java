/*
 * Tests the expansion-file download screen against UnityDownloaderService running in the same
 * process. setUp removes the main OBB file and registers the service's binder for bindService, and
 * openScreen delivers the start command that Robolectric only records. Without the file, the
 * screen ends in the unlicensed failure state, and its buttons pause, resume and allow cellular
 * data. With the file present, neither the screen nor the alarm receiver starts the service.
 */
package com.unity3d.plugin.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calrilin.tools.R;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityDownloaderActivityTest
{
    private Application app;
    private ServiceController<UnityDownloaderService> service;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // Each test starts without the expansion file, since an earlier test may have created it.
        mainExpansionFile().delete();
        service = Robolectric.buildService(UnityDownloaderService.class).create();
        // Binding to the service's component hands back the binder of this already-created
        // service, so the activity talks to it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
                service.get().onBind(null));
    }

    private File mainExpansionFile() throws Exception
    {
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The file name joins the version code and package name; for example, version 3 of package
        // p gives main.3.p.obb in the OBB directory.
        return new File(app.getObbDir(), "main." + versionCode + "." + app.getPackageName() + ".obb");
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen; Android starts the service that it asked for. */
    private UnityDownloaderActivity openScreen()
    {
        UnityDownloaderActivity activity = Robolectric.buildActivity(UnityDownloaderActivity.class).setup().get();
        assertEquals(UnityDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the startService call; this delivers it to the service with
        // flags 0 and start ID 1, and idling lets its results reach the screen.
        service.startCommand(0, 1);
        idle();
        shadowOf(app).clearStartedServices(); // binding the service is listed too
        return activity;
    }

    private static String text(UnityDownloaderActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenFinishesWithExpansionFileAndReportsUnlicensedWithout() throws Exception
    {
        UnityDownloaderActivity activity = openScreen();
        // With no expansion file in place, the service's run ends in the unlicensed failure state,
        // and the status text shows it.
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));

        assertTrue(mainExpansionFile().createNewFile());
        // Once the file exists, a new screen finishes during setup and starts no service.
        assertTrue(Robolectric.buildActivity(UnityDownloaderActivity.class).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pauseToggleAsksToPauseAndToContinue()
    {
        UnityDownloaderActivity activity = openScreen();
        activity.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.state_paused_by_request), text(activity, R.id.statusText));
        assertEquals(activity.getString(R.string.text_button_resume), text(activity, R.id.pauseButton));

        // The second click resumes: the status returns to the unlicensed failure and the button
        // reads pause again.
        activity.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));
        assertEquals(activity.getString(R.string.text_button_pause), text(activity, R.id.pauseButton));
    }

    @Test
    public void cellularPromptResumesWithFlagAndOpensWifiSettings() throws Exception
    {
        UnityDownloaderActivity activity = openScreen();
        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.VISIBLE, activity.cellMessage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());

        activity.findViewById(R.id.resumeOverCellular).performClick();
        idle();
        // mFlags is private to DownloaderService, so it is read by reflection; a value of 1 after
        // the click shows that the resume carried the cellular flag.
        Field flags = DownloaderService.class.getDeclaredField("mFlags");
        flags.setAccessible(true);
        assertEquals(1, flags.getInt(service.get()));
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(activity, R.id.statusText));
        assertEquals(View.GONE, activity.cellMessage.getVisibility());

        activity.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmStartsServiceOnlyWhenFileIsMissing() throws Exception
    {
        // The explicit intent goes straight to UnityAlarmReceiver, and idling delivers it.
        app.sendBroadcast(new Intent(app, UnityAlarmReceiver.class));
        idle();
        assertEquals(UnityDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertTrue(mainExpansionFile().createNewFile());
        app.sendBroadcast(new Intent(app, UnityAlarmReceiver.class));
        idle();
        // With the file present, the receiver starts nothing, so no started service is listed.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
