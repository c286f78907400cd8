package com.unity3d.plugin.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion files. The engine's scripts set the public key and salt before a
 * download starts.
 */
public class UnityDownloaderService extends DownloaderService
{
	public static String BASE64_PUBLIC_KEY = null;
	public static byte[] SALT = null;

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return UnityAlarmReceiver.class.getName();
	}
}
