/*
 * Records a click on a view: its frame, selector and class names, a caller-given time and a fresh
 * id. Session scales view_frame to recording size and rebases t onto session_end.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

import com.cyvazo.sdk.smartlook.settings.IdGenerator;

public final class SelectorEvent {
    /**
     * Every instance starts as "click"; no constructor argument sets it.
     */
    public String type = "click";
    public PointerData view_frame;
    public String selector_name;
    public String vc_class_name;
    public String instance_class_name;
    public long t;

    public String id;

    public SelectorEvent(PointerData view_frame, String selector_name, String vc_class_name, String instance_class_name, long createdAt) {
        this.view_frame = view_frame;
        this.selector_name = selector_name;
        this.vc_class_name = vc_class_name;
        this.instance_class_name = instance_class_name;
        this.t = createdAt;

        // Each event gets a fresh id from IdGenerator.generateId(10).
        id = IdGenerator.generateId(10);
    }

    @Override
    public String toString() {
        // Leaves out type and id, and prints t as createdAt.
        return "Selector{" +
                "view_frame=" + view_frame +
                ", selector_name='" + selector_name + '\'' +
                ", vc_class_name='" + vc_class_name + '\'' +
                ", instance_class_name='" + instance_class_name + '\'' +
                ", createdAt=" + t +
                '}';
    }
}
