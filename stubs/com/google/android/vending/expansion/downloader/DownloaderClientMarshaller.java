// Stand-in for the expansion-file downloader library (not served by any registry here): starts
// the download service when the main expansion file is missing, and carries the service's state
// changes to the client through a Messenger.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
				{
					client.onDownloadStateChanged(msg.arg1);
				}
			}
		});
		final ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				client.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		return new IStub()
		{
			public void connect(Context context)
			{
				context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context context)
			{
				context.unbindService(connection);
			}

			public Messenger getMessenger()
			{
				return messenger;
			}
		};
	}

	/**
	 * NO_DOWNLOAD_REQUIRED when main.<versionCode>.<package>.obb is in the app's OBB folder;
	 * otherwise starts the service and returns DOWNLOAD_REQUIRED. The intent is the caller's own
	 * and is not needed by this stand-in, which shows no notification to return to it.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb").exists())
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
