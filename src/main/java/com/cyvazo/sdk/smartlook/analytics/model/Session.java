/*
 * Holds one recording's event lists and, on construction, rescales their coordinates from display
 * pixels to recording size and turns their timestamps into offsets. The lists are stored as
 * passed, so normalize changes the caller's event objects in place; an event put into two sessions
 * would be shifted and scaled twice.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

import com.cyvazo.sdk.smartlook.analytics.monitoring.ActivityMonitor;
import com.cyvazo.sdk.smartlook.analytics.capture.util.RecordingController;
import com.cyvazo.sdk.smartlook.analytics.tracking.Tracker;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.Event;
import com.cyvazo.sdk.smartlook.settings.LogUtils;
import com.cyvazo.sdk.smartlook.settings.Logger;
import com.cyvazo.sdk.smartlook.settings.SdkPreferences;

import java.util.ArrayList;

public class Session {

    private ArrayList<MultiTouchEvent> multi_touches;

    private ArrayList<SelectorEvent> selector_events;

    private ArrayList<ActiveActivity> vc_appear_events;

    private ArrayList<KeyboardEvent> keyboard_events;

    private ArrayList<OrientationEvent> orientation_events;

    private long session_duration;

    private long session_start;

    private String sessionName;

    private ArrayList<Event> custom_events;

    private int videoHeight;

    private int videoWidth;

    /**
     * All five lists must be non-null, since normalize iterates each one; session_end is the base
     * for touch, selector and keyboard times, and session_start for activity and orientation
     * times.
     */
    public Session(ArrayList<MultiTouchEvent> multi_touches,
                   ArrayList<SelectorEvent> selector_events,
                   ArrayList<ActiveActivity> vc_appear_events,
                   ArrayList<KeyboardEvent> keyboard_events,
                   long session_duration,
                   long session_start,
                   ArrayList<OrientationEvent> orientation_events,
                   String sessionName,
                   int maxEventStreamCount,
                   long session_end) {

        this.multi_touches = multi_touches;
        this.selector_events = selector_events;
        this.vc_appear_events = vc_appear_events;
        this.keyboard_events = keyboard_events;

        this.session_duration = session_duration;
        this.session_start = session_start;

        this.orientation_events = orientation_events;

        this.sessionName = sessionName;
        this.custom_events = Tracker.collectEventsForSession(sessionName, maxEventStreamCount);

        // set recording size
        this.videoHeight = SdkPreferences.getHeight();
        this.videoWidth = SdkPreferences.getWidth();

        // normalize all event positions and frames, according to the recording size
        normalize(session_end);
    }

    private void normalize(long session_end) {

        // The ratios map display pixels to recording pixels: with a 1920-high display and a
        // 640-high recording, heightRatio is 640/1920 ≈ 0.333, so a y of 960 becomes 320.
        float heightRatio = (float) RecordingController.height / (float) ActivityMonitor.getDisplayHeight();
        float widthRatio = (float) RecordingController.width / (float) ActivityMonitor.getDisplayWidth();

        final String NORMALIZE_SELECTOR = "NormalizeSelector";
        final String NORMALIZE_TOUCH = "NormalizeTouch";

        // active activities (vc_appear_events)
        for (ActiveActivity activeActivity : vc_appear_events) {
            // Activity and orientation times are rebased on session_start: an activity shown at
            // start + 4000 ms gets t = 4000.
            activeActivity.t -= session_start;
        }

        // selector_events
        for (SelectorEvent selectorEvent : selector_events) {
            // Selector, touch and keyboard times are rebased on session_end instead, so an event
            // logged 3000 ms before session_end ends with t = -3000.
            selectorEvent.t -= session_end;

            Logger.log(NORMALIZE_SELECTOR, "Before: " + LogUtils.toLogString(selectorEvent.view_frame), new Object[0]);

            // Compound assignment casts the scaled float back to the field's type; heights use
            // heightRatio and widths use widthRatio, so x follows width and y follows height.
            selectorEvent.view_frame.h *= heightRatio;
            selectorEvent.view_frame.w *= widthRatio;
            selectorEvent.view_frame.x *= widthRatio;
            selectorEvent.view_frame.y *= heightRatio;

            Logger.log(NORMALIZE_SELECTOR, "After: " + LogUtils.toLogString(selectorEvent.view_frame), new Object[0]);
        }

        // multi_touches
        for (MultiTouchEvent multiTouchEvent : multi_touches) {
            // normalize time
            multiTouchEvent.t -= session_end;

            for (TouchPoint touch : multiTouchEvent.touches) {
                // normalize touch positions
                Logger.log(NORMALIZE_TOUCH, "Before: " + LogUtils.toLogString(touch), new Object[0]);

                // Only x and y of each point are scaled here.
                touch.x *= widthRatio;
                touch.y *= heightRatio;

                Logger.log(NORMALIZE_TOUCH, "After: " + LogUtils.toLogString(touch), new Object[0]);
            }
        }

        // orientation_events
        for (OrientationEvent orientationEvent : orientation_events) {
            orientationEvent.t -= session_start;
        }

        // keyboard_events
        for (KeyboardEvent keyboardEvent : keyboard_events) {
            keyboardEvent.t -= session_end;

            Logger.log("NormalizeKeyboardEvent", "Before: " + LogUtils.toLogString(keyboardEvent.frame), new Object[0]);

            keyboardEvent.frame.h *= heightRatio;
            keyboardEvent.frame.w *= widthRatio;
            keyboardEvent.frame.x *= widthRatio;
            keyboardEvent.frame.y *= heightRatio;

            Logger.log("NormalizeKeyboardEvent", "After: " + LogUtils.toLogString(keyboardEvent.frame), new Object[0]);
        }

        // getSession_duration then returns the constructor's value minus session_start, e.g. 65000
        // passed with a start of 5000 gives 60000.
        session_duration -= session_start;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public long getSession_duration() {
        return session_duration;
    }

    public long getSession_start() {
        return session_start;
    }
}
