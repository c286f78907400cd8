// Stand-in for the expansion-file downloader library's download service (not served by any
// registry here). A download must be licensed first; the licence server can't be had here and
// its stand-in below refuses every request, so the service reports STATE_FAILED_UNLICENSED.
// It answers its clients through Messengers.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					startDownload();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					mFlags = msg.arg1;
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClient = msg.replyTo;
					setState(mState);
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startDownload();
		return START_NOT_STICKY;
	}

	/** Stand-in for the licence server: it refuses every request. */
	private static int requestLicense(String publicKey, byte[] salt)
	{
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void startDownload()
	{
		setState(requestLicense(getPublicKey(), getSALT()));
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}
