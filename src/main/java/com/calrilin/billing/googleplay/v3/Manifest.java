/*
 * Defines the same C2D_MESSAGE permission name constant for the billing package.
 */
package com.calrilin.billing.googleplay.v3;

public final class Manifest {
	public static final class permission
	{
      public static final String C2D_MESSAGE = "com.calrilin.legends.permission.C2D_MESSAGE";
	}
}
