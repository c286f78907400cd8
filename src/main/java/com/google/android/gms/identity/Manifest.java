/*
 * Declares the C2D_MESSAGE permission name constant under this package as well.
 */
package com.google.android.gms.identity;

public final class Manifest {
	public static final class permission
	{
      public static final String C2D_MESSAGE = "com.calrilin.legends.permission.C2D_MESSAGE";
	}
}
