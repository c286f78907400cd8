/*
 * Stores one screen point with a millisecond time; the two-argument constructor stamps it with
 * System.currentTimeMillis() at creation, while the three-argument one takes the time from the
 * caller. toString labels t as createdAt.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

public final class Touch {
    public int x;
    public int y;
    public long t;

    public Touch(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.t = time;
    }

    public Touch(int x, int y) {
        this.x = x;
        this.y = y;
        this.t = System.currentTimeMillis();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getT() {
        return t;
    }

    @Override
    public String toString() {
        return "Touch{" +
                "x=" + x +
                ", y=" + y +
                ", createdAt=" + t +
                '}';
    }
}
