/*
 * Builds an error-typed event whose value is the crash_report string from the given properties;
 * the value stays null when that key is missing or not a string.
 */
package com.cyvazo.sdk.smartlook.analytics.tracking.events;

import org.json.JSONObject;

public final class CrashEvent extends Event {

    /**
     * CrashEvent constructor
     *
     * @param name       event name
     * @param properties event properties
     */
    public CrashEvent(String name, JSONObject properties) {
        super(name, properties);
        type = ERROR_EVENT_TYPE;

        StringBuilder sb = new StringBuilder();
        sb.append("CrashEvent : properties : ");
        // Properties must be non-null here, because toString is called on them.
        sb.append(properties.toString());
        try {
            value = properties.getString("crash_report");
        } catch (Exception ignored) {
        }
    }
}
