/*
 * Robolectric tests for three small helpers. The crash reporter writes a report file and still
 * hands the error to the handler installed before it. Deep links read back what was set, and an
 * empty string after null. The engine bridge returns the current activity and logs each message it
 * sends.
 */
package com.calrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrilin.crashreporter.CrashReporter;
import com.calrilin.plugins.DeepLinks;
import com.calrilin.unity3d.UnityInterfaceGooglePlay;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PluginsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void crashReportIsWrittenAndEarlierHandlerStillRuns() throws Exception
    {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] reached = { null };
        // Installs a recording handler before Init so the test can see that the reporter passes
        // the error on.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reached[0] = error);
        try
        {
            File report = new File(folder.getRoot(), "crash.txt");
            CrashReporter.Init(report.getPath());
            RuntimeException crash = new RuntimeException("boom");
            // Calls whatever handler Init installed, as the runtime would on an uncaught error.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertTrue(new String(Files.readAllBytes(report.toPath())).startsWith("java.lang.RuntimeException: boom"));
            assertSame(crash, reached[0]);
        }
        finally
        {
            // Restores the process-wide handler so later tests don't run with the reporter.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void deepLinkReadsBackAndNoneReadsEmpty()
    {
        DeepLinks.SetDeepLink("legends://invite/42");
        assertEquals("legends://invite/42", DeepLinks.GetDeepLink());
        DeepLinks.SetDeepLink(null);
        assertEquals("", DeepLinks.GetDeepLink());
    }

    @Test
    public void unityInterfaceReachesTheEngine()
    {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        assertSame(UnityPlayer.currentActivity, UnityInterfaceGooglePlay.activity());
        assertTrue(UnityInterfaceGooglePlay.unitySendMessage("Manager", "OnEvent", "{}"));
        // The sent message is read back from the log under the Unity tag, formatted as
        // object.method(argument).
        assertEquals("Manager.OnEvent({})", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
