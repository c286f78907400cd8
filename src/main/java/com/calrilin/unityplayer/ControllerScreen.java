/*
 * Shows a full-screen background image on a secondary display and forwards key-up and touch events
 * to the owning activity. setControllerType picks the image: fixed drawables for types 1 and 2, or
 * a texture for type 3. setTexture decodes image bytes, shows them and writes them as texture.png
 * in the app's files directory, so type 3 can reload them later. Image changes are posted to the
 * UI thread and use the view built in onCreate, so they must come after onCreate. dismiss and
 * onStart toggle isActive so that repeated dismiss calls reach the superclass only once per start.
 */
package com.calrilin.unityplayer;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(26)
public class ControllerScreen extends Presentation
{
    /**
     * Full-display image view built in onCreate; every background change targets it.
     */
    private ImageView mBackground;
    private MFUnityPlayerActivity mMainActivity;
    private Display mCurrentDisplay;
    private View mDecorView;
    /**
     * Taken from the display in the constructor; isTextureActive reports whether it is
     * non-negative.
     */
    private int displayId;
    /**
     * Last type passed to setControllerType, reapplied by clearTexture.
     */
    private int actualId;
    private boolean isTextureActive;
    /**
     * Makes dismiss call the superclass only once until onStart sets it again.
     */
    private boolean isActive; 
    /**
     * Cached decoded texture; once set, type 3 reuses it instead of reading the file.
     */
    private Bitmap actualTexture;

    public ControllerScreen(MFUnityPlayerActivity mainActivity, Display display, int theme) 
    {
        super(mainActivity, display, theme);

        mBackground     = null;
        mDecorView      = null;
        isTextureActive = false;
        isActive        = true;
        actualTexture   = null;
        displayId       = -1;

        mMainActivity = mainActivity;
        mCurrentDisplay = display;

        displayId = mCurrentDisplay.getDisplayId();
    }

    /**
     * Returns null when texture.png cannot be opened or read, or when decodeStream cannot decode
     * it.
     */
    private Bitmap loadTexture()
    {
        try (FileInputStream fis = new FileInputStream(new File(mMainActivity.getFilesDir(), "texture.png")))
        {
            return BitmapFactory.decodeStream(fis);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the same file that loadTexture reads; PNG is lossless, so the quality value of
     * 100 has no effect, and I/O errors are only printed.
     */
    private void saveTexture(Bitmap texture)
    {
        try (FileOutputStream fos = new FileOutputStream(new File(mMainActivity.getFilesDir(), "texture.png")))
        {
            texture.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The view may only be touched on the UI thread, and callers such as setTexture may run
     * elsewhere.
     */
    private void setBackgroundBitmap(final Bitmap bitmap)
    {
        mMainActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                mBackground.setImageBitmap(bitmap);
            }
        });
    }

    private void setBackgroundById(final int id)
    {
        mMainActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                mBackground.setImageResource(id);
            }
        });
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and lays content out beneath
     * them.
     */
    public static void setFullScreen(View view)
    {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the image for the last controller type again; for type 3 a cached texture is still
     * shown, because actualTexture is not reset.
     */
    public void clearTexture()
    {
        mMainActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                setControllerType(actualId);
            }
        });
    }

    @Override
    public void dismiss()
    {
        if (isActive)
        {
            isActive = false;

            super.dismiss();
        }
    }

    public Display getDisplay()
    {
        return mCurrentDisplay;
    }

    public boolean isTextureActive()
    {
        return displayId >= 0;
    }

    /**
     * Moves the whole task to the background, then closes this presentation.
     */
    @Override
    public void onBackPressed()
    {
        mMainActivity.moveTaskToBack(true);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Real metrics include areas used by system decorations, so the window and the image cover
        // the whole physical display.
        DisplayMetrics metrics = new DisplayMetrics();
        mCurrentDisplay.getRealMetrics(metrics);

        Window window = getWindow();

        window.setLayout(metrics.widthPixels, metrics.heightPixels);

        mBackground = new ImageView(getContext());
        mBackground.setImageResource(R.drawable.scr_other_fullres);

        mBackground.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        setContentView(mBackground);

        mDecorView = window.getDecorView();
        ControllerScreen.setFullScreen(mDecorView);

        // The system shows the bars again after a user gesture, so the flags are reapplied on
        // every visibility change.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                ControllerScreen.setFullScreen(mDecorView);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        return mMainActivity.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mMainActivity.onWindowFocusChanged(true);
        isActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mMainActivity.onTouchEvent(event);
    }

    /**
     * Any type other than 1, 2 or 3 only records the id. With type 3, no cached texture and no
     * readable file, fake_gameplay is shown and actualTexture stays null, so the next type-3 call
     * tries the file again.
     */
    public void setControllerType(int type)
    {
        actualId = type;

        switch (type)
        {
            case 1:
            {
                setBackgroundById(R.drawable.scr_other_fullres);
                break;
            }

            case 2:
            {
                setBackgroundById(R.drawable.scr_hub_highres);
                break;
            }
            case 3: // stored texture, or the placeholder image if none can be loaded
            {
                if (actualTexture == null)
                {
                    actualTexture = loadTexture();

                    if (actualTexture == null)
                    {
                        setBackgroundById(R.drawable.fake_gameplay);
                        break;
                    }
                }
                setBackgroundBitmap(actualTexture);
                break;
            }
        }
    }

    /**
     * Decoding and saving run on the calling thread; only the view update is posted to the UI
     * thread.
     */
    public void setTexture(byte[] texture, boolean resetDefault)
    {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        actualTexture = BitmapFactory.decodeByteArray(texture, 0, texture.length, bitmapOptions);

        mMainActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                setBackgroundBitmap(actualTexture);
            }
        });

        saveTexture(actualTexture);
    }
}
