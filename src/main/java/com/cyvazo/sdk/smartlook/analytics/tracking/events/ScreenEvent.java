package com.cyvazo.sdk.smartlook.analytics.tracking.events;

import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;

public final class ScreenEvent extends Event {

    /**
     * ScreenEvent constructor
     *
     * @param name             event name
     * @param screenHash       screen hash
     * @param screenClassJsons screen classes and its properties json
     */
    public ScreenEvent(String name, String screenHash, String screenClassJsons) {
        super(name, null);
        // The random id from the base constructor is replaced by the screen hash.
        this.type = "url";
        this.id = screenHash;
        this.pageUrl = screenClassJsons;
        // As in the base constructor, a zero session start means no session yet, so time is 0.
        this.time = AnalyticsCore.getSessionStartTimestamp() == 0 ? 0 : System.currentTimeMillis() - AnalyticsCore.getSessionStartTimestamp();
    }
}
