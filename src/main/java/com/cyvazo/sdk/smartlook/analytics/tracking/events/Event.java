/*
 * Holds one analytics event: its wall-clock creation time, its offset from the session start, its
 * name, a generated id, a copy of the caller's properties and an internal background flag.
 * Subclasses call one of the constructors, then overwrite type, id, pageUrl, elements or value;
 * type starts as custom.
 */
package com.cyvazo.sdk.smartlook.analytics.tracking.events;

import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;
import com.cyvazo.sdk.smartlook.settings.IdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    static final String CUSTOM_EVENT_TYPE = "custom";
    static final String SCREEN_EVENT_TYPE = "url";
    static final String ERROR_EVENT_TYPE = "error";
    static final String INTERNAL_ERROR_EVENT_TYPE = "internal";
    static final String SELECTOR_EVENT_TYPE = "click";
    static final String MOBILE_SOURCE_TYPE = "mobile";

    /**
     * UNSET_DURATION marks a duration that was not set
     */
    private static final int UNSET_DURATION = -1;

    /**
     * Wall-clock milliseconds at construction; the duration constructor measures from this value.
     */
    public long createdAt;
    public long time;

    private String name;

    protected Map<String, Object> props;
    private Map<String, Object> internalProps;

    protected String type = CUSTOM_EVENT_TYPE;
    private long duration = UNSET_DURATION;
    private String sourceType = MOBILE_SOURCE_TYPE;

    protected String id;

    protected String pageUrl = null;
    protected ArrayList<String> elements = new ArrayList<>();
    protected String value = null;

    /**
     * Event constructor
     *
     * @param name       event name
     * @param properties event properties json (optional)
     */
    public Event(String name, JSONObject properties) {
        this.createdAt = System.currentTimeMillis();
        long sessionStartTimestamp = AnalyticsCore.getSessionStartTimestamp();

        // A session start of 0 is treated as no session, so time stays 0 instead of a full epoch
        // offset; otherwise, for example, start 1000 and now 1500 give time 500.
        if (sessionStartTimestamp == 0) {
            this.time = 0;
        } else {
            this.time = System.currentTimeMillis() - sessionStartTimestamp;
        }
        this.name = name;
        this.id = IdGenerator.generateId(10);
        Iterator<String> iterator;
        String key;
        // Copies the properties key by key into a new map, so keys added or removed on the
        // JSONObject later do not reach the event; a key whose get fails is skipped, and null
        // properties leave props null.
        if (properties != null) {
            iterator = properties.keys();
            Map<String, Object> propertiesCopy = new HashMap<>();
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    propertiesCopy.put(key, properties.get(key));
                } catch (JSONException ignored) {
                }
            }
            this.props = propertiesCopy;
        }

        Map<String, Object> internalProperties = new HashMap<>();
        // A session instance must exist when an event is built, since the background flag is read
        // from it directly.
        internalProperties.put("isBackground", AnalyticsCore.getInstance("").isInBackground());
        this.internalProps = internalProperties;
    }

    /**
     * Event constructor
     *
     * @param name           event name
     * @param properties     event properties json (optional)
     * @param durationOrigin event duration origin
     */
    public Event(String name, JSONObject properties, long durationOrigin) {
        this(name, properties);
        // Duration runs from durationOrigin to creation, for example origin 2000 and createdAt
        // 2750 give 750; the two-argument constructor leaves it at -1.
        this.duration = this.createdAt - durationOrigin;
    }

    /**
     * checks whether current event type is custom or not
     *
     * @return true if current event type is custom, false otherwise
     */
    public boolean isCustomEvent() {
        // Returns false once a subclass has assigned a different type in its constructor.
        return type.equals(Event.CUSTOM_EVENT_TYPE);
    }

    /**
     * @return event key/value props as a single line String
     */
    @Override
    public String toString() {
        // Leaves out id, pageUrl, elements, value and sourceType.
        return "Event{" +
                "createdAt=" + createdAt +
                ", time=" + time +
                ", name='" + name + '\'' +
                ", props=" + props +
                ", internalProps=" + internalProps +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                '}';
    }
}
