/*
 * Launches MFUnityPlayerActivity through its full lifecycle and prints the result. It prints
 * "Started." if nothing refuses the launch, and otherwise the title and two button labels of the
 * latest alert dialog and the refusal message.
 */
package com.calrilin.unityplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: launches the app as Android does and prints what the player sees. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class LaunchExample
{
    @Test
    public void launch()
    {
        try
        {
            Robolectric.buildActivity(MFUnityPlayerActivity.class).setup();
            System.out.println("Started.");
        }
        catch (SecurityException e)
        {
            // Relies on the banner dialog being shown before the SecurityException, as
            // LauncherTest asserts.
            AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Dialog: " + shadowOf(banner).getTitle()
                    + " [" + banner.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]"
                    + " [" + banner.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            System.out.println("Start refused: " + e.getMessage());
        }
    }
}
