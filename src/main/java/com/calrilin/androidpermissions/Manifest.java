/*
 * Holds the C2D_MESSAGE permission name as a string constant for this package.
 */
package com.calrilin.androidpermissions;

public final class Manifest {
	public static final class permission
	{
      public static final String C2D_MESSAGE = "com.calrilin.legends.permission.C2D_MESSAGE";
	}
}
