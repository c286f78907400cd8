package com.calrilin.legends.firebase;

public final class R
{
	public static final class string
	{
		public static final int default_web_client_id      = 0x7f05004a;
		public static final int firebase_database_url      = 0x7f05004b;
		public static final int gcm_defaultSenderId        = 0x7f05004c;
		public static final int google_api_key             = 0x7f05004d;
		public static final int google_app_id              = 0x7f05004e;
		public static final int google_crash_reporting_api_key = 0x7f05004f;
		public static final int google_storage_bucket      = 0x7f050050;
		public static final int project_id                 = 0x7f050055;
	}
	
	public static final class drawable
	{
		public static final int icon_notification          = 0x7f020087;
	}
}
