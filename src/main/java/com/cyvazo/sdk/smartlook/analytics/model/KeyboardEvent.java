/*
 * Records a keyboard state change and its frame, stamped with the wall-clock time at construction;
 * Session later rebases t onto session_end.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

public final class KeyboardEvent {

    public static final String KEYBOARD_VISIBLE = "show";
    public static final String KEYBOARD_HIDDEN = "hide";
    public static final String KEYBOARD_CHANGED = "change";

    public String type;

    public long t;

    public PointerData frame;

    public KeyboardEvent(String type, PointerData frame) {
        this.type = type;
        this.frame = frame;
        this.t = System.currentTimeMillis();
    }
}
