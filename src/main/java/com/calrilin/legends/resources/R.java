package com.calrilin.legends.resources;

public final class R
{
	public static final class drawable
	{
		public static final int app_icon_round       = 0x7f020055;
		public static final int messenger_invite     = 0x7f020091;
	}
}
