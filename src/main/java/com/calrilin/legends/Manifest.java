/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.calrilin.legends;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calrilin.legends.permission.C2D_MESSAGE";
    }
}
