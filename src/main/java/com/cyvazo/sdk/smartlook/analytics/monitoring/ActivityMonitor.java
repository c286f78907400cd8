package com.cyvazo.sdk.smartlook.analytics.monitoring;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;
import com.cyvazo.sdk.smartlook.analytics.monitoring.capture.RecordingController;
import com.cyvazo.sdk.smartlook.analytics.monitoring.capture.SelectorResolver;
import com.cyvazo.sdk.smartlook.analytics.monitoring.capture.ViewUtils;
import com.cyvazo.sdk.smartlook.analytics.keyboard.KeyboardObserver;
import com.cyvazo.sdk.smartlook.analytics.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.model.PointerData;
import com.cyvazo.sdk.smartlook.analytics.model.SelectorEvent;
import com.cyvazo.sdk.smartlook.analytics.model.Touch;
import com.cyvazo.sdk.smartlook.analytics.model.TouchPoint;
import com.cyvazo.sdk.smartlook.analytics.monitoring.pointer.PointerHandler;
import com.cyvazo.sdk.smartlook.analytics.monitoring.pointer.PointerHandlerFactory;
import com.cyvazo.sdk.smartlook.analytics.monitoring.pointer.handlers.WindowPointerHandler;
import com.cyvazo.sdk.smartlook.analytics.tracking.Tracker;
import com.cyvazo.sdk.smartlook.settings.AppProvider;
import com.cyvazo.sdk.smartlook.settings.DisplayUtils;
import com.cyvazo.sdk.smartlook.settings.LogUtils;
import com.cyvazo.sdk.smartlook.settings.Logger;
import com.cyvazo.sdk.smartlook.settings.SessionController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Static holder for activity lifecycle tracking; all state is shared across activities.
 */
public abstract class ActivityMonitor {

    private static ScheduledThreadPoolExecutor updateExecutor = new ScheduledThreadPoolExecutor(2);
    private static ScheduledThreadPoolExecutor stopExecutor = null;

    private static int startedCount = 0;
    private static boolean sessionPaused = false;
    private static WeakReference<Activity> resumedActivity = null;

    private static int displayHeight = -1;
    private static int displayWidth = -1;

    private ActivityMonitor() {
        // prevents instantiation
    }

    /**
     * Enables activity monitoring.
     */
    public static void startMonitoring() {
        // Assumes the provided context is the Application; another context type throws
        // ClassCastException.
        final Application application = (Application) AppProvider.getContext();
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            public final void onActivityStarted(final Activity activity) {
                handleActivityStarted(activity);
            }

            @Override
            public final void onActivityResumed(final Activity activity) {
                handleActivityResumed(activity);
            }

            @Override
            public final void onActivityStopped(final Activity activity) {
                Logger.log("Monitoring of " + LogUtils.describeActivity(activity) + " STOPPED");
                decrementStarted();
            }

            @Override
            public final void onActivityDestroyed(final Activity activity) {
                // Keyboard observers are removed per destroyed activity so they do not outlive it.
                super.onActivityDestroyed(activity);
                KeyboardObserver.unregister(activity);
            }
        });
    }

    /**
     * Activity start callback
     *
     * @param activity activity started
     */
    public static synchronized void handleActivityStarted(final Activity activity) {

        // Counts this start and cancels any pending stop, so a quick switch between activities
        // keeps the session foreground.
        cancelPendingStop();

        // Ignores a restart of the very activity instance already held; a new instance, such as
        // one recreated by a rotation, is monitored afresh.
        if (resumedActivity != null && resumedActivity.get() == activity) {
            return;
        }

        Logger.log("Monitoring of " + LogUtils.describeActivity(activity) + " STARTED");
        resumedActivity = new WeakReference<>(activity);

        // Each started activity replaces the previous view scan; only one activity is scanned at a
        // time.
        scheduleUpdates(createUpdateTask(activity));
        attachViewObserver(activity);

        // While paused no session is created or screen tracked; resumeSession does that later.
        if (!sessionPaused) {
            initSession(activity);

            RecordingController.trackScreen(activity.getClass().getSimpleName(), false);
        }
    }

    /**
     * Activity resume callback
     *
     * @param activity activity resumed
     */
    public static void handleActivityResumed(final Activity activity) {

        // Metrics are read once, on the first resume, and then kept for the rest of the process.
        if (displayHeight == -1 || displayWidth == -1) {
            updateDisplayMetrics(activity);
        }
    }

    /**
     * Traverses through provided activity for pointer event listeners
     *
     * @param activity activity to be scanned
     * @return task that scans the activity views
     */
    private static Runnable createUpdateTask(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                // Views are only touched on the UI thread. A failed scan is logged, and the next
                // periodic scan still runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scanActivityViews(activity);
                        } catch (Exception e) {
                            LogUtils.logException(e, ActivityMonitor.class);
                        }
                    }
                });
            }
        };
    }

    /**
     * Posted to the UI thread every 100 ms by the update executor, reattaching listeners to the
     * current touch views.
     */
    private static void scanActivityViews(Activity activity) {
        final List<View> touchViews = ViewUtils.findTouchViews(activity);
        final View decorView = activity.getWindow().peekDecorView();

        // The decor view is removed before handlers are built, so handler and view indexes match
        // after the window handler is inserted at 0.
        removeFromList(decorView, touchViews);

        List<PointerHandler> handlers = PointerHandlerFactory.createHandlers(touchViews);

        final View mainView = ViewUtils.getMainView(activity);
        // Index 0 pairs the main view with the window handler; both lists must stay aligned for
        // the loop below.
        touchViews.add(0, mainView);
        handlers.add(0, new WindowPointerHandler(activity.getWindow()));

        for (int i = 0; i < handlers.size(); i++) {
            // status logged when the handler or the view is missing
            int status = 3;
            if (handlers.get(i) != null && touchViews.get(i) != null) {
                View view = touchViews.get(i);
                status = handlers.get(i).attachListener(createPointerCallback(view));
            }

            LogUtils.logHandlerStatus(status, touchViews.get(i));
        }
    }

    private static void removeFromList(final View view, final List<View> list) {
        // remove decor view from touch views
        View remove = null;
        for (View item : list) {
            // The passed view must not be null, or equals throws.
            if (view.equals(item)) {
                remove = item;
                break;
            }
        }

        if (remove != null) {
            list.remove(remove);
        }
    }

    /**
     * Creates a listener for pointer events of the given view
     *
     * @param view current view
     * @return touch listener callback
     */
    private static PointerHandler.PointerListener createPointerCallback(final View view) {

        return new PointerHandler.PointerListener() {
            @Override
            public void onClick(final MultiTouchEvent pointerEvent) {
                LogUtils.logTouchEvent("Click", pointerEvent);
                // Only clicks attempt selector resolution; moves and pointer changes are recorded
                // as touches only.
                dispatchTouch(pointerEvent, view, true);
            }

            @Override
            public void onMove(final MultiTouchEvent pointerEvent) {
                LogUtils.logTouchEvent("Move", pointerEvent);
                dispatchTouch(pointerEvent, view, false);
            }

            @Override
            public void onNewPointer(final MultiTouchEvent pointerEvent) {
                LogUtils.logTouchEvent("NewPointer", pointerEvent);
                dispatchTouch(pointerEvent, view, false);
            }

            @Override
            public void onPointerRemoved(final MultiTouchEvent pointerEvent) {
                LogUtils.logTouchEvent("PointerRemoved", pointerEvent);
                dispatchTouch(pointerEvent, view, false);
            }
        };
    }

    /**
     * Attach custom app view observer in order to track layout changes (mainly keyboard)
     *
     * @param activity activity to be monitored
     */
    private static void attachViewObserver(final Activity activity) {
        LogUtils.logObserverStatus(KeyboardObserver.register(activity, createViewCallback()));
    }

    /**
     * Observing callback for keyboard layout changes
     *
     * @return keyboard listener
     */
    private static KeyboardObserver.KeyboardListener createViewCallback() {
        return new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardChange(String name, PointerData contentData) {
                dispatchPointerEvent(name, contentData);
            }
        };
    }

    /**
     * Updates current display metrics for given activity
     *
     * @param activity current activity
     */
    private static void updateDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(activity);

        // At 0 or 180 rotation, width and height are swapped from the reported metrics; at 90 or
        // 270 they are kept as reported.
        if (AnalyticsCore.getRotation() != 0 && AnalyticsCore.getRotation() != 180) {
            displayWidth = displayMetrics.widthPixels;
            displayHeight = displayMetrics.heightPixels;
        } else {
            displayWidth = displayMetrics.heightPixels;
            displayHeight = displayMetrics.widthPixels;
        }

        Logger.log("Display metrics of " + LogUtils.describeActivity(activity) + ": " + LogUtils.describeMetrics(displayMetrics));
    }


    private static void cancelPendingStop() {
        // count the started activity
        startedCount++;
        // a started activity cancels the pending stop
        if (startedCount > 0 && stopExecutor != null) {
            // shutdownNow drops the scheduled stop task before it runs.
            stopExecutor.shutdownNow();
            stopExecutor = null;
        }
    }

    private static synchronized void decrementStarted() {
        startedCount--;
        // Only the transition to zero schedules a stop; a negative count never does.
        if (startedCount == 0) {
            scheduleStop();
        }
    }

    /**
     * Schedule stop session callback
     */
    private static void scheduleStop() {
        // An existing pending stop is kept rather than rescheduled.
        if (stopExecutor != null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (ActivityMonitor.class) {
                    // An activity started meanwhile keeps the app in the foreground.
                    if (startedCount > 0) {
                        return;
                    }
                    cancelUpdates();

                    // Clearing the held activity makes the next start run fully, even for the same
                    // activity.
                    resumedActivity = null;

                    // While paused the foreground state is left untouched.
                    if (!sessionPaused) {
                        SessionController.setForeground(false);
                    }
                }
            }
        };

        stopExecutor = new ScheduledThreadPoolExecutor(2);
        // The 200 ms delay lets a following activity start cancel the stop before the app counts
        // as backgrounded.
        stopExecutor.schedule(task, 200L, TimeUnit.MILLISECONDS);
    }

    private static void initSession(final Activity activity) {
        AnalyticsCore.createSession();
        AnalyticsCore.setActivity(activity);
    }

    /**
     * Resumes session after pausing
     */
    public static void resumeSession() {
        sessionPaused = false;

        if (resumedActivity != null && resumedActivity.get() != null) {
            // Creates a session only when none is running, so a resume during an active session
            // does not start a second one.
            if (AnalyticsCore.getInstance("") == null) {
                AnalyticsCore.createSession();
                AnalyticsCore.setActivity(resumedActivity.get());

                RecordingController.trackScreen(resumedActivity.get().getClass().getSimpleName(), false);
            }
        }
    }

    /**
     * Extracts an event for the given touch data
     *
     * @param pointerEvent received pointer data
     * @param view         parent view
     * @param isClick      is the pointer event a confirmed click
     */
    private static void dispatchTouch(MultiTouchEvent pointerEvent, View view, boolean isClick) {
        // Skip event in case the session is not running
        if (AnalyticsCore.getInstance("") == null) {
            // Touches arriving without a running session are dropped.
            return;
        }

        AnalyticsCore.addTouchEvent(pointerEvent);

        if (isClick) {
            // The click position is taken from the first touch; an empty touch list would throw.
            final TouchPoint touchPoint = pointerEvent.touches.get(0);
            final SelectorEvent selectorEvent = SelectorResolver.resolve(view, new Touch(touchPoint.x, touchPoint.y, pointerEvent.t));
            // Attach the event only when resolved
            if (selectorEvent != null) {
                sendSelectorEvent(selectorEvent);
            }
        }
    }

    private static void sendSelectorEvent(SelectorEvent selectorEvent) {
        AnalyticsCore.addSelectorEvent(selectorEvent);
        // Tracking goes through a Gson-to-JSON round trip; any failure is logged and the selector
        // event stays added to the core.
        try {
            Tracker.trackEvent("Selector",
                    new JSONObject(new Gson().toJson(selectorEvent)));
        } catch (Exception e) {
            LogUtils.logException(e, ActivityMonitor.class);
        }
    }

    /**
     * Extracts an event for the given data
     *
     * @param pointerName a name of the pointerEvent
     * @param pointerData the pointer data
     */
    private static void dispatchPointerEvent(String pointerName, PointerData pointerData) {

        LogUtils.logPointerData(pointerName, pointerData);

        AnalyticsCore.addKeyboardEvent(new KeyboardEvent(pointerName, pointerData));
    }


    private static void scheduleUpdates(Runnable task) {
        cancelUpdates();

        // A new executor is needed because a shut-down executor cannot accept tasks.
        updateExecutor = new ScheduledThreadPoolExecutor(2);
        // Runs immediately, then every 100 ms until cancelUpdates.
        updateExecutor.scheduleAtFixedRate(task, 0, 100L, TimeUnit.MILLISECONDS);
    }

    private static void cancelUpdates() {
        // shutdown lets a scan already running finish but stops further periodic runs.
        if (!updateExecutor.isShutdown()) {
            updateExecutor.shutdown();
        }
    }

    /**
     * Returns -1 until the first activity resume has read the metrics.
     */
    public static int getDisplayHeight() {
        return displayHeight;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static void setSessionPaused(boolean sessionPaused) {
        ActivityMonitor.sessionPaused = sessionPaused;
    }
}
