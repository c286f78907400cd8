// Stand-in for the expansion-file downloader library (not served by any registry here): the
// client's connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	void connect(Context context);

	void disconnect(Context context);

	Messenger getMessenger();
}
