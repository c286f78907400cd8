/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.calrilin.utils;

public final class Manifest { 
	public static final class permission {
		public static final String C2D_MESSAGE="com.calrilin.legends.permission.C2D_MESSAGE";
	}
}
