/*
 * Bundles a list of touch points with a wall-clock stamp taken at construction; Session scales the
 * points.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

import java.util.List;

public final class MultiTouchEvent {
    public List<TouchPoint> touches;
    public long t;

    public MultiTouchEvent(List<TouchPoint> touches) {
        this.t = System.currentTimeMillis();
        this.touches = touches;
    }
}
