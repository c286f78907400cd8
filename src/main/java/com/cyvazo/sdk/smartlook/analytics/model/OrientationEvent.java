package com.cyvazo.sdk.smartlook.analytics.model;

/**
 * Model class for storing information about an orientation change of an Activity
 */
public final class OrientationEvent {

    public long t;

    public int orientation;

    /**
     * createdAt is later made relative to the session start by Session.normalize, which changes t
     * in place.
     */
    public OrientationEvent(long createdAt, int orientation) {
        this.t = createdAt;
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "OrientationEvent{" +
                "createdAt=" + t +
                ", orientation=" + orientation +
                '}';
    }
}
