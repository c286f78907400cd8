/*
 * Builds a click-typed event from selector properties: id becomes the event id, vc_class_name
 * becomes pageUrl, instance_class_name becomes value, and elements gets the selector's last path
 * segment, the value and the pageUrl.
 */
package com.cyvazo.sdk.smartlook.analytics.tracking.events;

import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;

import org.json.JSONObject;

public final class SelectorEvent extends Event {

    /**
     * SelectorEvent constructor
     *
     * @param name       event name
     * @param properties event properties
     */
    public SelectorEvent(String name, JSONObject properties) {
        // Null is passed to the base constructor, so props stays null and the selector data lives
        // only in the fields set here; properties itself must be non-null.
        super(name, null);
        this.type = SELECTOR_EVENT_TYPE;

        StringBuilder sb = new StringBuilder();
        sb.append("SelectorEvent : properties : ");
        sb.append(properties.toString());
        // A missing selector_name throws and ends the block early, keeping the fields already set
        // and leaving elements empty.
        try {
            if (properties.has("id")) {
                this.id = properties.getString("id");
            }
            if (properties.has("vc_class_name")) {
                this.pageUrl = properties.getString("vc_class_name");
            }
            if (properties.has("instance_class_name")) {
                this.value = properties.getString("instance_class_name");
            }
            String selectorName = properties.getString("selector_name");
            // Only the last segment is kept, so "root/list/button" yields "button"; a name with no
            // slash is kept whole.
            String[] parts = selectorName.split("/");
            this.elements.add(parts[parts.length - 1]);
            this.elements.add(this.value);
            this.elements.add(this.pageUrl);

            this.value = properties.getString("instance_class_name");
        } catch (Exception ignored) {
        }
        // Time is recomputed with the zero check done in the base constructor.
        this.time = AnalyticsCore.getSessionStartTimestamp() == 0 ? 0 : System.currentTimeMillis() - AnalyticsCore.getSessionStartTimestamp();
    }
}
