package com.cyvazo.sdk.smartlook.analytics.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.cyvazo.sdk.smartlook.analytics.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.model.PointerData;
import com.cyvazo.sdk.smartlook.analytics.capture.util.ViewUtils;

import java.lang.ref.WeakReference;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;

/**
 * Static helper that tracks one listener at a time. A second register call replaces the stored
 * reference, so unregister only removes the most recent listener.
 */
public abstract class KeyboardObserver {

    private static WeakReference<OnGlobalLayoutListener> listenerRef;
    private static PointerData keyboardFrame;

    private KeyboardObserver() {

    }

    /**
     * Returns 0 when registered. Returns 1 for a null activity, 2 when the soft input adjust mode
     * is not adjust-resize or unspecified, and 3 when there is no content view.
     */
    public static int register(final Activity activity, final KeyboardListener keyboardListener) {

        // Check activity
        if (activity == null) {
            return 1;
        }

        // Check for window's SoftInputMode == SOFT_INPUT_ADJUST_RESIZE or unspecified
        // Only the adjust bits are compared, so state flags set beside adjust-resize are ignored.
        int softInputMode = activity.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST;
        boolean isAdjustResize = (SOFT_INPUT_ADJUST_RESIZE == softInputMode) || (softInputMode == SOFT_INPUT_ADJUST_UNSPECIFIED);
        if (!isAdjustResize) {
            return 2;
        }

        // Get content view
        View appRoot = ViewUtils.getContentView(activity);
        if (appRoot == null) {
            return 3;
        }

        // Create layout listener that will be registered
        OnGlobalLayoutListener layoutListener = createLayoutListener(keyboardListener, appRoot);

        // Register the layout listener
        appRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Keep a weak reference so the listener can be unregistered later
        listenerRef = new WeakReference<>(layoutListener);

        return 0;
    }

    /**
     * Does nothing if no listener is registered. The reference is cleared even when the content
     * view is missing.
     */
    public static void unregister(final Activity activity) {

        // Listener has to be there
        if (listenerRef == null) {
            return;
        }
        OnGlobalLayoutListener layoutListener = listenerRef.get();

        // Content view has to be there as well
        View appRoot = ViewUtils.getContentView(activity);
        if (appRoot != null) {
            appRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        // Clear ref
        listenerRef.clear();
        listenerRef = null;
    }

    private static OnGlobalLayoutListener createLayoutListener(final KeyboardListener keyboardListener, final View appRoot) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect visibleFrame = new Rect();
            private boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout() {

                // Update visible frame
                appRoot.getWindowVisibleDisplayFrame(visibleFrame);

                // Calculate visible frame ratio
                int viewHeight = appRoot.getRootView().getHeight();
                // The keyboard counts as visible when the hidden part is more than 15% of the root
                // height. For example, with height 2000 and visible height 1500: 500 > 300 gives
                // visible.
                double frameRatio = 0.15;

                // Get state if visible
                boolean isVisible = (viewHeight - visibleFrame.height()) > (viewHeight * frameRatio);

                // Return if change of visibility is not registered
                if (isVisible == keyboardVisible) {
                    return;
                }
                // Only changes are reported. Because the state starts as hidden, a first layout
                // without the keyboard sends nothing.
                keyboardVisible = isVisible;

                // Pass keyboard change
                keyboardListener.onKeyboardChange(
                        toStateName(isVisible),
                        computeKeyboardFrame(viewHeight, visibleFrame, isVisible)
                );
            }
        };
    }

    /**
     * When shown, the frame runs from the visible bottom to the root bottom across the visible
     * width. The result is stored so a later hide reports the last shown frame, or an empty
     * PointerData if none was ever shown.
     */
    private static PointerData computeKeyboardFrame(final int viewHeight,
                                                    final Rect visibleFrame,
                                                    final boolean isVisible) {
        if (isVisible) {
            keyboardFrame = new PointerData(
                    visibleFrame.left,
                    visibleFrame.bottom,
                    visibleFrame.right - visibleFrame.left,
                    viewHeight - visibleFrame.bottom
            );
            return new PointerData(keyboardFrame);
        } else {
            return keyboardFrame == null ? new PointerData() : keyboardFrame;
        }
    }

    private static String toStateName(final boolean isVisible) {
        return isVisible ? KeyboardEvent.KEYBOARD_VISIBLE : KeyboardEvent.KEYBOARD_HIDDEN;
    }

    public interface KeyboardListener {
        void onKeyboardChange(String type, PointerData frame);
    }
}
