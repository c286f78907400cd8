/*
 * Tests ControllerScreen, a screen shown on a second display. Each controller type shows its own
 * drawable, and a texture given as PNG bytes replaces the background and is still shown by a
 * screen created later. The back key sends the task to the background and dismisses the screen
 * once. Each screen is built on the activity and on a 320 by 180 dp display added in setUp.
 */
package com.calrilin.unityplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ControllerScreenTest
{
    private MFUnityPlayerActivity activity;
    private Display display;

    @Before
    public void setUp()
    {
        // Built, not created: creation stops at the signature check.
        activity = Robolectric.buildActivity(MFUnityPlayerActivity.class).get();
        // Robolectric adds a display with these size qualifiers, and its ID finds its Display
        // through DisplayManager.
        int displayId = ShadowDisplayManager.addDisplay("w320dp-h180dp");
        display = activity.getSystemService(DisplayManager.class).getDisplay(displayId);
    }

    private ControllerScreen showScreen()
    {
        ControllerScreen screen = new ControllerScreen(activity, display, 0);
        screen.show();
        return screen;
    }

    private static ImageView background(ControllerScreen screen)
    {
        // The background is the first child of the screen's content view; these helpers depend on
        // that order in the layout.
        return (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int shownResource(ControllerScreen screen)
    {
        // Robolectric's shadow records which resource ID the drawable was loaded from, so the test
        // compares IDs rather than bitmaps.
        return shadowOf(background(screen).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void controllerTypesShowTheirDrawables()
    {
        ControllerScreen screen = showScreen();
        screen.setControllerType(2);
        assertEquals(R.drawable.scr_hub_highres, shownResource(screen));
        screen.setControllerType(1);
        assertEquals(R.drawable.scr_other_fullres, shownResource(screen));
        screen.setControllerType(3);
        assertEquals(R.drawable.fake_gameplay, shownResource(screen));
    }

    @Test
    public void textureIsShownSavedAndRestoredByANewScreen()
    {
        Bitmap texture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        texture.compress(Bitmap.CompressFormat.PNG, 100, png);

        ControllerScreen screen = showScreen();
        screen.setTexture(png.toByteArray(), false);
        // The 4 by 4 image is all magenta, so any pixel proves the decoded texture is shown.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) background(screen).getDrawable()).getBitmap().getPixel(1, 1));

        ControllerScreen next = showScreen();
        // Type 3 alone shows fake_gameplay; reading magenta shows that the saved texture takes its
        // place in a new screen.
        next.setControllerType(3);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) background(next).getDrawable()).getBitmap().getPixel(2, 2));
    }

    @Test
    public void backMovesTaskBackAndDismissesOnce()
    {
        ControllerScreen screen = showScreen();
        final int[] dismissed = { 0 };
        screen.setOnDismissListener(dialog -> dismissed[0]++);
        screen.onBackPressed();
        screen.dismiss();
        // Running the main looper lets the posted dismiss work and the listener call finish; the
        // count of 1 shows that back plus an explicit dismiss notifies only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(screen.isShowing());
        assertEquals(1, dismissed[0]);
    }
}
