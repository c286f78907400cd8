/*
 * Holds the state of one recording session: per-record lists of screens, selectors, key,
 * multitouch and orientation events, plus the server responses that authorise recording.
 * startSession bootstraps once, trackActivity and the add methods fill the lists, and saveSession
 * writes them as JSON under the current recordCounter before clearing them for the next record.
 * Each saved record needs its own InitRecordingResponse, keyed by the counter as a decimal string.
 * verifyRecordings requests these one at a time, and addRecordingResponse chains the next request
 * and uploads earlier records once their response arrives. setInitUserResponse sets the server
 * flags that isRecordingAllowed and isAnalyticsAllowed read.
 */
package com.cyvazo.sdk.smartlook.analytics;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.capture.controller.RecordingController;
import com.cyvazo.sdk.smartlook.analytics.model.ActiveActivity;
import com.cyvazo.sdk.smartlook.analytics.model.KeyboardEvent;
import com.cyvazo.sdk.smartlook.analytics.model.MultiTouchEvent;
import com.cyvazo.sdk.smartlook.analytics.model.OrientationEvent;
import com.cyvazo.sdk.smartlook.analytics.model.SelectorEvent;
import com.cyvazo.sdk.smartlook.analytics.model.Session;
import com.cyvazo.sdk.smartlook.analytics.capture.registry.RecordingRegistry;
import com.cyvazo.sdk.smartlook.analytics.tracking.Tracker;
import com.cyvazo.sdk.smartlook.api.SessionBootstrap;
import com.cyvazo.sdk.smartlook.api.SessionUploader;
import com.cyvazo.sdk.smartlook.api.model.InitRecordingResponse;
import com.cyvazo.sdk.smartlook.api.model.InitUserResponse;
import com.cyvazo.sdk.smartlook.settings.IdGenerator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class SessionInstance {

    /**
     * Per-record buffers; saveSession(false) swaps them for fresh lists, so they cover only events
     * since the last save.
     */
    private ArrayList<ActiveActivity> activeActivities = new ArrayList<>();
    private ArrayList<SelectorEvent> selectors = new ArrayList<>();
    private ArrayList<KeyboardEvent> keyboardEvents = new ArrayList<>();
    private ArrayList<MultiTouchEvent> multitouches = new ArrayList<>();
    private ArrayList<OrientationEvent> orientationEvents = new ArrayList<>();
    private WeakReference<Activity> weakActivity = null;
    /**
     * Weak references keep no view alive; saveSession never clears this list.
     */
    private ArrayList<WeakReference<View>> sensitiveViews = new ArrayList<>();
    private String sessionName;
    /**
     * Zero means the session has not started yet; startSession tests this sentinel.
     */
    private long start = 0;
    private long videoStart = 0;
    private InitUserResponse initUserResponse;
    /**
     * Keyed by record counter as a string ("0", "1", ...), one entry per record that the server
     * has initialised.
     */
    private HashMap<String, InitRecordingResponse> initRecordingResponses = new HashMap<>();
    private boolean isClosing = false;
    /**
     * Index of the record being collected; saveSession uses it in its file path and then
     * increments it.
     */
    private int recordCounter = 0;
    private boolean isBackgroundSession = false;

    public SessionInstance(boolean isBackgroundSession) {
        this.sessionName = IdGenerator.generateId(18);
        this.isBackgroundSession = isBackgroundSession;
    }

    public final void startSession() {
        long timeMillis = System.currentTimeMillis();
        // Only the first call bootstraps. start is set after initialize and onSessionStart, so
        // getStart still returns 0 while those run.
        if (start == 0) {
            SessionBootstrap.initialize(false);
            SessionStartHandler.onSessionStart();
            start = timeMillis;
        }
    }

    public final void trackActivity(Activity activity) {

        long timeNow = System.currentTimeMillis();

        ActiveActivity app_activity = new ActiveActivity(timeNow,
                activity.getClass().getSimpleName());
        activeActivities.add(app_activity);

        Tracker.trackScreen("Screen", app_activity.id, activity.getClass().getSimpleName());

        weakActivity = new WeakReference<>(activity);
        // getRotation yields Surface rotation constants 0 to 3 (0, 90, 180, 270 degrees).
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int orientation;
        switch (rotation) {
            case 1:
                orientation = 1;
                break;
            case 3:
                orientation = 3;
                break;
            default:
                // upside-down portrait is stored as portrait
                orientation = 0;
                break;
        }

        // Appends only on change. Two activities opened in rotation 1 record one event; a later
        // switch to rotation 3 adds a second.
        if (orientationEvents.size() == 0
                || orientationEvents.get(orientationEvents.size() - 1).orientation != orientation) {
            orientationEvents.add(new OrientationEvent(timeNow, orientation));
        }
    }

    public final void addSelector(SelectorEvent event) {
        selectors.add(event);
    }

    public final void addMultitouch(MultiTouchEvent event) {
        multitouches.add(event);
    }

    public final void addKeyboardEvent(KeyboardEvent event) {
        keyboardEvents.add(event);
    }

    public final void addSensitiveView(View view) {
        sensitiveViews.add(new WeakReference<>(view));
    }

    public final ArrayList<WeakReference<View>> getSensitiveViews() {
        return sensitiveViews;
    }

    public final int getRotationDegrees() {
        // Requires at least one orientation event (trackActivity called first), otherwise get(-1)
        // throws IndexOutOfBoundsException.
        switch (orientationEvents.get(orientationEvents.size() - 1).orientation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    public final long getStart() {
        return start;
    }

    public final String getSessionName() {
        return sessionName;
    }

    public final String getSid() {
        // With several responses, the sid comes from whichever entry the HashMap iterator yields
        // first.
        if (initRecordingResponses.isEmpty()) {
            return null;
        }
        return initRecordingResponses.entrySet().iterator().next().getValue().getSid();
    }


    public final View getRootView() {
        // Precondition: trackActivity has run and the activity is still reachable and has a decor
        // view, otherwise this throws NullPointerException.
        return weakActivity.get().getWindow().peekDecorView().getRootView();
    }

    public final Activity getActivity() {
        return weakActivity == null ? null : weakActivity.get();
    }

    public final void startVideo() {
        // Keeps the first video start of the record; saveSession resets it to 0 so the next record
        // can set it again.
        if (videoStart == 0) {
            videoStart = System.currentTimeMillis();
        }
    }

    public final void saveSession(boolean isClosing) {

        // Snapshot of the current record, with the current time as its end.
        Session session = new Session(multitouches, selectors,
                activeActivities, keyboardEvents,
                System.currentTimeMillis(),
                start, orientationEvents,
                sessionName, recordCounter, videoStart);


        // The record's file uses the counter before the increment, e.g. counter 2 writes
        // /session/2/session.txt and then becomes 3.
        final String mainPathSession = "/session/" + recordCounter + "/";

        IdGenerator.writeFile(new Gson().toJson(session), IdGenerator.buildPath(mainPathSession, sessionName) + "session.txt");

        recordCounter++;

        // When closing, the buffers are kept and only the flag is set, so no new record is
        // prepared.
        if (isClosing) {
            this.isClosing = true;
        } else {

            // verifyRecordings is skipped until the user response arrives; setInitUserResponse
            // starts the flow then.
            if (initUserResponse != null) {
                verifyRecordings();
            }

            start = System.currentTimeMillis();
            videoStart = 0;
            activeActivities = new ArrayList<>();
            selectors = new ArrayList<>();
            keyboardEvents = new ArrayList<>();
            multitouches = new ArrayList<>();

            // The new record starts with the current orientation, its time moved to the new start
            // so it falls within the record.
            if (orientationEvents.size() > 0) {
                OrientationEvent lastOrientationEvent = orientationEvents.get(orientationEvents.size() - 1);
                orientationEvents = new ArrayList<>();
                lastOrientationEvent.t = start;
                orientationEvents.add(lastOrientationEvent);
            }
        }
    }

    public final boolean isClosing() {
        return isClosing;
    }

    public final void onSessionNameChanged(String newSessionName) {
        // Without a user response the bootstrap is rerun; otherwise any record lacking a recording
        // response is requested.
        if (initUserResponse == null) {
            SessionBootstrap.initialize(false);
            return;
        }
        verifyRecordings();
    }

    private void verifyRecordings() {
        // Inclusive bound, so the current record is checked too. It stops after the first missing
        // one: with responses for "0" and "1" and counter 3, only "2" is requested.
        for (int i = 0; i <= recordCounter; i++) {
            if (initRecordingResponses.get(String.valueOf(i)) == null) {
                SessionBootstrap.loadSession(false, String.valueOf(i));
                break;
            }
        }
    }

    public final void setInitUserResponse(InitUserResponse initUserResponse) {
        this.initUserResponse = initUserResponse;

        // Persists the response before acting on it, then starts recording and clears analytics
        // files according to its flags.
        IdGenerator.writeFile(new Gson().toJson(initUserResponse),
                IdGenerator.buildPath("/session_setting/", sessionName)
                + "session_init_info.txt");
        initRecording();
        initAnalytics();
    }

    public final InitUserResponse getInitUserResponse() {
        return initUserResponse;
    }

    public final void addRecordingResponse(InitRecordingResponse response, String recordCounter) {
        initRecordingResponses.put(recordCounter, response);

        IdGenerator.writeFile(new Gson().toJson(response),
                IdGenerator.buildPath("/session_setting/" + recordCounter
                        + "/", sessionName) + "session_recording_info.txt");

        // Throws NumberFormatException for a non-numeric key. A key below the counter names an
        // already saved record, e.g. "1" while the counter is 3, which is uploaded only if its
        // config_duration.txt exists.
        if (Integer.valueOf(recordCounter) < this.recordCounter) {
            if (IdGenerator.readFile(IdGenerator.buildPath("/video_images/" + recordCounter
                    + "/", sessionName) + "config_duration.txt") != null) {
                SessionUploader.uploadRecording(sessionName, false, recordCounter);
            }
        }

        // Requests the next missing response, so responses arrive one after another until every
        // record up to the counter has one.
        verifyRecordings();
    }

    public final InitRecordingResponse getRecordingResponse(String key) {
        return initRecordingResponses.get(key);
    }

    private void initRecording() {
        // Recording is initialized only when isRecordingAllowed() returns true.
        if (isRecordingAllowed()) {
            RecordingController.initialize();
            RecordingController.startRecording(sessionName);
        }
    }

    private void initAnalytics() {
        if (!isAnalyticsAllowed()) {
            Tracker.clearEventFiles();
        }
    }

    public final boolean isRecordingAllowed() {
        // Before the user response the server flag counts as allowed. API 18 (JELLY_BEAN_MR2) or
        // later, IdGenerator.isAvailable and a registry entry for 1 are also required.
        return (initUserResponse == null || initUserResponse.isRecordingAllowed())
                && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                && IdGenerator.isAvailable()) && RecordingRegistry.getRecording(1) != null;
    }

    public final boolean isAnalyticsAllowed() {
        // Like isRecordingAllowed, the server flag is treated as allowed until the user response
        // exists.
        return (initUserResponse == null || initUserResponse.isAnalyticsAllowed())
                && IdGenerator.isAvailable();
    }

    public final boolean hasCurrentRecording() {
        return initUserResponse != null && initRecordingResponses.get(String.valueOf(recordCounter)) != null;
    }

    public final boolean hasRecording(int sessionCounter) {
        return (initUserResponse != null && initRecordingResponses.get(String.valueOf(sessionCounter)) != null);
    }

    public final boolean hasRecording(String recordId) {
        return (initUserResponse != null && initRecordingResponses.get(recordId) != null);
    }

    public final boolean isRecordingReady(int sessionCount) {
        // With hasRecording true, exactly one of isRecordingReady and isRecordingPending holds,
        // depending on isRecordingAllowed.
        return hasRecording(sessionCount) && isRecordingAllowed();
    }

    public final boolean isRecordingPending(int sessionCount) {
        return hasRecording(sessionCount) && !isRecordingAllowed();
    }

    public final int getRecordCounter() {
        return recordCounter;
    }

    public final boolean isBackgroundSession() {
        return isBackgroundSession;
    }

    @Override
    public final String toString() {
        return "SessionInstance{" +
                "activeActivities=" + activeActivities +
                ", selectors=" + selectors +
                ", keyboard_events" + keyboardEvents +
                ", multitouches=" + multitouches +
                ", orientation_events=" + orientationEvents +
                ", weakActivity=" + weakActivity +
                ", sensitiveViews=" + sensitiveViews +
                ", sessionName='" + sessionName + '\'' +
                ", start=" + start +
                ", videoStart=" + videoStart +
                ", initUserResponse=" + initUserResponse +
                ", initRecordingResponse=" + initRecordingResponses +
                ", isClosing=" + isClosing +
                ", recordCounter=" + recordCounter +
                ", isBackgroundSession=" + isBackgroundSession +
                '}';
    }
}
