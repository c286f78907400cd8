/*
 * Buffers analytics events in memory, merges stored user and session properties into them, and
 * persists them as numbered JSON files before uploading them in batches. Each track method appends
 * to the shared events list under eventsLock. trackEvent also starts a 20-second periodic flusher
 * and flushes at once past 100 events. flushEvents, collectEventsForSession and
 * closeAndUploadCachedEvents each swap the list for an empty one before writing to disk. User
 * properties persist through SdkPreferences and are merged into every trackEvent. Session
 * properties are merged the same way, except that an existing key is never overwritten.
 * closeAndUploadCachedEvents with closeWriting stops the flusher and rejects new events until
 * resetWriteClosed.
 */
package com.cyvazo.sdk.smartlook.analytics.tracking;

import android.os.Bundle;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.CrashEvent;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.ErrorEvent;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.Event;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.OtherEvent;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.ScreenEvent;
import com.cyvazo.sdk.smartlook.api.SessionUploader;
import com.cyvazo.sdk.smartlook.api.model.ErrorPayload;
import com.cyvazo.sdk.smartlook.api.model.EventBatch;
import com.cyvazo.sdk.smartlook.settings.IdGenerator;
import com.cyvazo.sdk.smartlook.settings.SdkPreferences;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Tracker {

    private static final long FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private static ArrayList<Event> events = new ArrayList<>();
    /** Guards events, which is replaced on each flush, so it cannot be its own lock. */
    private static final Object eventsLock = new Object();
    /**
     * Event name to start time in millis, set by markEventStart and consumed by the next
     * trackEvent with that name; a repeated mark overwrites the earlier time.
     */
    private static HashMap<String, Long> startedEvents = new HashMap<>();
    /**
     * Null until the first trackEvent; closeAndUploadCachedEvents(true, ...) shuts it down and
     * nulls it, so a later trackEvent can create a new one.
     */
    private static ScheduledThreadPoolExecutor flusherThreadPool = null;
    /**
     * While true, every track method returns without recording anything.
     */
    private static boolean isWriteClosed = false;
    /**
     * User properties, loaded lazily from SdkPreferences and merged into every trackEvent.
     */
    private static JSONObject persistentGlobalProps;
    /**
     * Session properties; set with keepFirst true, so the first value stored for a key is kept.
     */
    private static JSONObject immutableGlobalProps;

    public static void markEventStart(String eventName) {
        startedEvents.put(eventName, System.currentTimeMillis());
    }

    public static void trackEvent(String eventName) {
        trackEvent(eventName, (JSONObject) null);
    }

    public static void trackEvent(String eventName, Bundle bundle) {
        trackEvent(eventName, bundleToJson(bundle));
    }

    public static void trackEvent(String eventName, JSONObject props) {
        if (!AnalyticsCore.isEventTrackingEnabled() || isWriteClosed) {
            return;
        }

        loadUserProperties();
        loadSessionProperties();

        // keepFirst false lets the later object win: event props {a:1} merged with user props
        // {a:2} give a:2, and session props then override both.
        props = mergeJson(props, persistentGlobalProps, false);
        props = mergeJson(props, immutableGlobalProps, false);
        if (props != null) {
            // Nested objects and arrays are dropped, so only flat values reach the event.
            props = stripNestedObjects(props);
        }

        // If markEventStart was called earlier for this name, the event carries that start time.
        // The entry is removed, so a later event with the same name needs a new start.
        Long startTime = startedEvents.remove(eventName);
        synchronized (eventsLock) {
            if (startTime == null) {
                events.add(new Event(eventName, props));
            } else {
                events.add(new Event(eventName, props, startTime));
            }
        }

        // The executor is created once and later calls return at once; flushIfFull may write and
        // upload on the calling thread.
        scheduleFlush();
        flushIfFull();
    }

    public static void setUserProperties(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        setUserProperties(bundleToJson(bundle));
    }

    public static void setUserProperties(JSONObject props) {
        if (props == null) {
            return;
        }

        // Flattened before the merge, so stored user properties never contain nested values.
        props = stripNestedObjects(props);

        loadUserProperties();
        // New values override stored ones, e.g. stored {plan:"free"} plus {plan:"pro"} stores
        // plan:"pro".
        persistentGlobalProps = mergeJson(persistentGlobalProps, props, false);
        saveUserProperties();
    }

    public static void setSessionProperties(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        setSessionProperties(bundleToJson(bundle));
    }

    public static void setSessionProperties(JSONObject props) {
        if (props == null) {
            return;
        }

        props = stripNestedObjects(props);

        loadSessionProperties();
        // keepFirst true keeps the stored value: stored {ab:"A"} plus {ab:"B"} stays ab:"A"; only
        // new keys are added.
        immutableGlobalProps = mergeJson(immutableGlobalProps, props, true);
        saveSessionProperties();
    }

    /**
     * Both sets are loaded first so the key is removed from the persisted copies, not just from
     * in-memory ones that may still be null.
     */
    public static void removeProperty(String key) {
        loadUserProperties();
        loadSessionProperties();

        if (persistentGlobalProps != null) {
            persistentGlobalProps.remove(key);
            saveUserProperties();
        }

        if (immutableGlobalProps != null) {
            immutableGlobalProps.remove(key);

            saveSessionProperties();
        }
    }

    public static void clearProperties() {
        persistentGlobalProps = null;
        immutableGlobalProps = null;

        // Nulling the fields together with the stored values keeps the lazy loaders from bringing
        // the old values back.
        SdkPreferences.clearAnalyticsGlobalProps();
    }

    private static void loadUserProperties() {
        if (persistentGlobalProps == null) {
            try {
                // On a parse failure or missing value the field stays null and the load is retried
                // on the next call.
                persistentGlobalProps = new JSONObject(SdkPreferences.getAnalyticsGlobalProps());
            } catch (Exception e) {
            }
        }
    }


    private static void loadSessionProperties() {
        if (immutableGlobalProps == null) {
            try {
                immutableGlobalProps = new JSONObject(
                        SdkPreferences.getAnalyticsGlobalImmutableProps());
            } catch (Exception e) {
            }
        }
    }

    public static void trackCustomEvent(String eventName, JSONObject props) {
        if (!AnalyticsCore.isEventTrackingEnabled() || isWriteClosed) {
            return;
        }

        // Stored as a CrashEvent. Unlike trackEvent, it adds no global properties or start time
        // and neither schedules nor triggers a flush.
        JSONObject trackingProps;
        if (props != null) {
            trackingProps = stripNestedObjects(props);
        } else {
            trackingProps = props;
        }
        synchronized (eventsLock) {
            events.add(new CrashEvent(eventName, trackingProps));
        }
    }

    public static void trackError(String eventName, String errorMessage) {
        if (!AnalyticsCore.isEventTrackingEnabled() || isWriteClosed) {
            return;
        }

        ErrorPayload errorPayload = new ErrorPayload();

        JSONObject objErrorPayload = null;
        try {
            // A default ErrorPayload serialised by Gson is the base object; if that or the put
            // fails, the event is stored with null properties.
            objErrorPayload = new JSONObject(new Gson().toJson(errorPayload));
            objErrorPayload.put("ErrorMessage", errorMessage);
        } catch (Exception e) {
            /*no-op*/
        }

        JSONObject eventProperties;
        if (objErrorPayload != null) {
            eventProperties = stripNestedObjects(objErrorPayload);
        } else {
            eventProperties = objErrorPayload;
        }

        synchronized (eventsLock) {
            events.add(new ErrorEvent(eventName, eventProperties));
        }
    }

    public static void trackOtherEvent(String eventName, JSONObject props) {
        if (!AnalyticsCore.isEventTrackingEnabled() || isWriteClosed) {
            return;
        }
        synchronized (eventsLock) {
            // Props are stored as given, without flattening or global properties.
            events.add(new OtherEvent(eventName, props));
        }
    }

    public static void trackScreen(String eventName, String id, String screenName) {
        if (!AnalyticsCore.isEventTrackingEnabled() || isWriteClosed) {
            return;
        }
        synchronized (eventsLock) {
            events.add(new ScreenEvent(eventName, id, screenName));
        }
    }


    /**
     * @param sessionName    -> Name of the session
     * @param sessionCounter -> actual recording id index
     * @return - arraylist of custom events
     */
    public static ArrayList<Event> collectEventsForSession(final String sessionName,
                                                           int sessionCounter) {
        // Per-record directory of the session copy written by flushEvents when session analytics
        // are enabled.
        final String pathForSession = "/session/analytics/" + sessionCounter + "/";


        final ArrayList<Event> localEvents = new ArrayList<>();

        synchronized (eventsLock) {
            // The whole drain, save, load and delete sequence holds eventsLock, so no track call
            // adds events in between and none are lost.
            final ArrayList<Event> freshEvents = new ArrayList<>(events);
            events = new ArrayList<>();
            final String mainPathAnalytics = "/analytics/";

            // Fresh events are written only to the upload directory /analytics/; the session copy
            // is read and then deleted below.
            saveEvents(mainPathAnalytics, freshEvents, sessionName);

            final ArrayList<Event> storedEvents =
                    IdGenerator.loadEvents(sessionName, pathForSession);

            // Remove all events for current recording
            IdGenerator.deleteFile(
                    new File(IdGenerator.buildPath(pathForSession, sessionName)));

            // Stored events come first, then the fresh ones, keeping time order.
            storedEvents.addAll(freshEvents);

            // Only events whose isCustomEvent is true are returned; all others are dropped from
            // the result.
            for (Event eventCounter : storedEvents) {
                if (eventCounter.isCustomEvent()) {
                    localEvents.add(eventCounter);
                }
            }
        }
        return localEvents;
    }

    public static void flushEvents() {
        if (events.isEmpty()) {
            return;
        }

        ArrayList<Event> localEvents;

        synchronized (eventsLock) {
            // Copy and swap under the lock; disk writes and the upload run outside it, so tracking
            // is not blocked meanwhile.
            localEvents = new ArrayList<>(events);
            events = new ArrayList<>();
        }

        if (AnalyticsCore.isSessionAnalyticsEnabled()) {
            final String mainPathSession = "/session/analytics/";
            saveEvents(mainPathSession, localEvents,
                    AnalyticsCore.getSession("").getSessionName());
        }

        final String mainPathAnalytics = "/analytics/";

        // The returned file path is passed to the upload together with the current record counter.
        final String fileName = saveEvents(mainPathAnalytics, localEvents,
                AnalyticsCore.getSession("").getSessionName());

        if (AnalyticsCore.isUploadEnabled() && AnalyticsCore.isEventTrackingEnabled()) {
            EventBatch eventBatch = new EventBatch(localEvents);

            SessionUploader.uploadEventsBatch(fileName, null, eventBatch, false,
                    String.valueOf(AnalyticsCore.getRecordCounter()));
        }
    }

    public static void resetWriteClosed() {
        isWriteClosed = false;
    }

    public static void closeAndUploadCachedEvents(boolean closeWriting, boolean skipCachedUpload,
                                                  String sessionName) {
        if (closeWriting) {
            // Blocks further tracking until resetWriteClosed and stops the periodic flusher; the
            // remaining events are still saved below.
            isWriteClosed = true;
            if (flusherThreadPool != null) {
                flusherThreadPool.shutdown();
                flusherThreadPool = null;
            }
        }

        ArrayList<Event> localEvents;

        synchronized (eventsLock) {
            localEvents = new ArrayList<>(events);
            events = new ArrayList<>();
        }

        if (!localEvents.isEmpty()) {
            if (AnalyticsCore.isSessionAnalyticsEnabled()) {
                saveEvents("/session/analytics/", localEvents, sessionName);
            }
            saveEvents("/analytics/", localEvents, sessionName);
        }

        // Each subdirectory of the session's /analytics/ folder is named by a record counter, as
        // saveEvents creates it.
        File[] recordDirectories = new File(IdGenerator.buildPath("/analytics/",
                AnalyticsCore.getCurrentSessionId())).listFiles();
        int directoryCount = recordDirectories == null ? 0 : recordDirectories.length;
        for (int i = 0; i < directoryCount; i++) {
            String recordPath = "/analytics/" + recordDirectories[i].getName() + "/";
            ArrayList<Event> cachedEvents = IdGenerator.loadEvents(AnalyticsCore.getCurrentSessionId(),
                    recordPath);
            ArrayList<File> cachedEventsFiles = new ArrayList<>();
            Collections.addAll(cachedEventsFiles, recordDirectories[i].listFiles());

            // Uploads only records whose recording is initialised. Without closeWriting the folder
            // path is passed as null, and only the file list goes with the batch.
            if (!skipCachedUpload && !cachedEvents.isEmpty()) {
                String folderPath = IdGenerator.buildPath(recordPath, AnalyticsCore.getCurrentSessionId());
                if (AnalyticsCore.isRecordingInitialized(recordDirectories[i].getName())
                        && AnalyticsCore.isEventTrackingEnabled()) {
                    if (!closeWriting) {
                        folderPath = null;
                    }
                    SessionUploader.uploadEventsBatch(folderPath,
                            cachedEventsFiles.toArray(new File[cachedEventsFiles.size()]),
                            new EventBatch(cachedEvents), false, recordDirectories[i].getName());
                }
            }
        }
    }

    public static void clearEventFiles() {
        // Deletes both on-disk copies and drops the buffered events.
        IdGenerator.deleteFolder(IdGenerator.buildPath("/analytics/", AnalyticsCore
                .getCurrentSessionId()));
        IdGenerator.deleteFolder(IdGenerator.buildPath("/session/analytics/", AnalyticsCore
                .getCurrentSessionId()));

        events = new ArrayList<>();
    }

    // ************************ PRIVATE METHODS ************************ //


    private static void scheduleFlush() {
        if (flusherThreadPool != null) {
            return;
        }

        final Runnable flushTask = new Runnable() {
            @Override
            public final void run() {
                Tracker.flushEvents();
            }
        };

        // First flush runs 20 s after the first trackEvent and then every 20 s.
        flusherThreadPool = new ScheduledThreadPoolExecutor(2);
        flusherThreadPool.scheduleAtFixedRate(flushTask, FLUSH_INTERVAL_MILLIS,
                FLUSH_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    private static void flushIfFull() {
        // Strictly more than 100, so the 101st buffered event triggers the flush.
        if (events.size() > 100) {
            flushEvents();
        }
    }

    private static String saveEvents(String mainPath, ArrayList<Event> events, String sessionName) {
        // Files go under the session's current record counter, e.g. /analytics/2/ for record 2.
        String path = mainPath + AnalyticsCore.getSession(sessionName).getRecordCounter() + "/";
        File file = new File(IdGenerator.buildPath(path,
                AnalyticsCore.getSession(sessionName).getSessionName()));

        File[] files = file.listFiles();
        // The file count gives the next index: with 3 files already present the new one is
        // "3_analytics_data", so earlier batches are never overwritten.
        int fileCount = files == null ? 0 : files.length;

        String filepath = IdGenerator.buildPath(path,
                AnalyticsCore.getSession(sessionName).getSessionName()) + fileCount
                + "_analytics_data";
        IdGenerator.writeFile(new Gson().toJson(events), filepath);
        return filepath;
    }

    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject obj = null;
        if (bundle != null) {
            obj = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // A null from toJsonValue makes JSONObject.put remove the key, so values of
                    // unsupported types are left out.
                    obj.put(key, toJsonValue(bundle.get(key)));
                } catch (JSONException e) {
                }
            }
        }
        return obj;
    }

    private static JSONObject mergeJson(JSONObject o1, JSONObject o2, boolean keepFirst) {
        // Either argument may be null, and the other is returned as is; with both null the result
        // is null.
        if (o1 == null) {
            return o2;
        } else if (o2 == null) {
            return o1;
        }
        JSONObject mergeObject = new JSONObject();
        JSONObject[] objs = new JSONObject[]{o1, o2};
        for (JSONObject o : objs) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                // Keys are taken from o1 first, so with keepFirst true, o1 wins on duplicates.
                if (keepFirst && mergeObject.has(key)) {
                    continue;
                }
                try {
                    mergeObject.put(key, o.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return mergeObject;
    }

    private static JSONObject stripNestedObjects(JSONObject jsonObject) {
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // Compares exact class names, so subclasses of JSONObject or JSONArray are kept.
                // Removal goes through the iterator and changes the passed object itself.
                if (jsonObject.get(key).getClass().getName().equals(
                        JSONObject.class.getName()) ||
                        jsonObject.get(key).getClass().getName().equals(
                                JSONArray.class.getName())) {
                    it.remove();
                }
            } catch (JSONException e) {
                //no-op
            }
        }
        return jsonObject;
    }

    private static void saveUserProperties() {
        // Called only after a merge with a non-null argument, so the field is non-null here.
        SdkPreferences.setAnalyticsGlobalProps(persistentGlobalProps.toString());
    }

    private static void saveSessionProperties() {
        SdkPreferences.setAnalyticsGlobalImmutableProps(immutableGlobalProps.toString());
    }

    /**
     * Converts a Bundle value into something JSONObject accepts: collections, maps and arrays
     * become JSON containers, boxed primitives and strings pass through, other java.* types become
     * their toString. Anything else, or a conversion that throws, yields null.
     */
    private static Object toJsonValue(Object value) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            } else if (value instanceof JSONArray || value instanceof JSONObject) {
                return value;
            } else if (value.equals(JSONObject.NULL)) {
                return value;
            } else if (value instanceof Collection) {
                return new JSONArray((Collection) value);
            } else if (value.getClass().isArray()) {
                return arrayToJson(value);
            } else if (value instanceof Map) {
                return new JSONObject((Map) value);
            } else if (value instanceof Boolean || value instanceof Byte ||
                    value instanceof Character || value instanceof Double ||
                    value instanceof Float || value instanceof Integer || value instanceof Long
                    || value instanceof Short || value instanceof String) {
                return value;
            } else if (value.getClass().getPackage().getName().startsWith("java.")) {
                return value.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static JSONArray arrayToJson(Object array) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            // Each element goes through toJsonValue, so nested arrays are converted recursively,
            // e.g. int[][]{{1,2}} becomes [[1,2]].
            jsonArray.put(toJsonValue(Array.get(array, i)));
        }
        return jsonArray;
    }


}
