package com.calrilin.tools;

public final class R
{
	public static final class drawable
	{
		public static final int	notify_panel_notification_icon_bg	= 0x7f02009b;
	}
	
	public static final class id
	{
		public static final int	appIcon = 0x7f0a00bd;
		public static final int	approveCellular = 0x7f0a00a2;
		public static final int	buttonRow = 0x7f0a00a5;
		public static final int	cancelButton = 0x7f0a00a1;
		public static final int	description = 0x7f0a00bf;
		public static final int	downloaderDashboard = 0x7f0a009a;
		public static final int	notificationLayout = 0x7f0a00bc;
		public static final int	pauseButton = 0x7f0a00a0;
		public static final int	progressAsFraction = 0x7f0a009b;
		public static final int	progressAsPercentage = 0x7f0a009c;
		public static final int	progressAverageSpeed = 0x7f0a009e;
		public static final int	progressBar = 0x7f0a009d;
		public static final int	progressTimeRemaining = 0x7f0a009f;
		public static final int	progress_bar = 0x7f0a008d;
		public static final int	resumeOverCellular = 0x7f0a00a6;
		public static final int	splashImage = 0x7f0a0098;
		public static final int	statusText = 0x7f0a0099;
		public static final int	textPausedParagraph1 = 0x7f0a00a3;
		public static final int	textPausedParagraph2 = 0x7f0a00a4;
		public static final int	time_remaining = 0x7f0a00be;
		public static final int	title = 0x7f0a000d;
		public static final int	wifiSettingsButton = 0x7f0a00a7;
	}
	
	public static final class layout
	{
		public static final int	main = 0x7f030022;
		public static final int	status_bar_ongoing_event_progress_bar = 0x7f03003b;
	}
	
	public static final class string
	{
		public static final int	kilobytes_per_second = 0x7f050051;
		public static final int	notification_download_complete = 0x7f050053;
		public static final int	notification_download_failed = 0x7f050054;
		public static final int	state_completed = 0x7f050056;
		public static final int	state_connecting = 0x7f050057;
		public static final int	state_downloading = 0x7f050058;
		public static final int	state_failed = 0x7f050059;
		public static final int	state_failed_cancelled = 0x7f05005a;
		public static final int	state_failed_fetching_url = 0x7f05005b;
		public static final int	state_failed_no_signed_user = 0x7f05005c;
		public static final int	state_failed_sdcard_full = 0x7f05005d;
		public static final int	state_failed_unlicensed = 0x7f05005e;
		public static final int	state_fetching_url = 0x7f05005f;
		public static final int	state_idle = 0x7f050060;
		public static final int	state_paused_by_request = 0x7f050061;
		public static final int	state_paused_network_setup_failure = 0x7f050062;
		public static final int	state_paused_network_unavailable = 0x7f050063;
		public static final int	state_paused_roaming = 0x7f050064;
		public static final int	state_paused_sdcard_unavailable = 0x7f050065;
		public static final int	state_paused_wifi_disabled = 0x7f050066;
		public static final int	state_paused_wifi_unavailable = 0x7f050067;
		public static final int	state_unknown = 0x7f050068;
		public static final int	text_button_cancel = 0x7f050069;
		public static final int	text_button_cancel_verify = 0x7f05006a;
		public static final int	text_button_pause = 0x7f05006b;
		public static final int	text_button_resume = 0x7f05006c;
		public static final int	text_button_resume_cellular = 0x7f05006d;
		public static final int	text_button_wifi_settings = 0x7f05006e;
		public static final int	text_paused_cellular = 0x7f05006f;
		public static final int	text_paused_cellular_2 = 0x7f050070;
		public static final int	text_validation_complete = 0x7f050071;
		public static final int	text_validation_failed = 0x7f050072;
		public static final int	text_verifying_download = 0x7f050073;
		public static final int	time_remaining = 0x7f050074;
		public static final int	time_remaining_notification = 0x7f050075;
	}
	
	public static final class style
	{
		public static final int	ButtonBackground = 0x7f0700ce;
		public static final int	NotificationText = 0x7f070092;
		public static final int	NotificationTextSecondary = 0x7f07000b;
		public static final int	NotificationTextShadow = 0x7f0700df;
		public static final int	NotificationTitle = 0x7f070093;
		public static final int	Theme = 0x7f07000c;
	}
}
