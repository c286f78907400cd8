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
        // Unlike the base constructor there is no zero check; with no session start, time becomes
        // the raw current epoch millis.
        this.time = System.currentTimeMillis() - AnalyticsCore.getSessionStartTimestamp();
    }
}
