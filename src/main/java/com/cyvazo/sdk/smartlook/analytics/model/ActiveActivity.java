/*
 * Records an activity class appearing at a caller-given time, with its own id; Session later
 * rebases t onto session_start.
 */
package com.cyvazo.sdk.smartlook.analytics.model;

import com.cyvazo.sdk.smartlook.settings.IdGenerator;

public final class ActiveActivity {
    public long t;

    public String id;

    /**
     * Read only by toString, which labels t as createdAt.
     */
    private String vc_class_name;

    public ActiveActivity(long createdAt, String vc_class_name) {
        this.t = createdAt;
        this.vc_class_name = vc_class_name;
        // Each instance gets a fresh id from IdGenerator.generateId(10).
        this.id = IdGenerator.generateId(10);
    }

    @Override
    public String toString() {
        return "ActiveActivity{" +
                "createdAt=" + t +
                ", vc_class_name='" + vc_class_name + '\'' +
                '}';
    }
}
