/*
 * Runs the expansion-file download screen. onCreate asks the downloader library whether a download
 * is needed and closes the screen at once when none is or the package lookup fails; otherwise it
 * builds a client stub and the layout. The stub is connected in onStart and disconnected in
 * onStop. Once connected, onServiceConnected gets a proxy to the download service and registers
 * the stub's messenger with it. From then on the service calls onDownloadStateChanged and
 * onDownloadProgress, which update the status text, the pause button, the cellular panel and the
 * progress bar, and a completed state closes the screen.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrilin.tools.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Download screen for the expansion files. Finishes at once, back to the game, when nothing has
 * to be downloaded.
 */
public class UnityDownloaderActivity extends Activity implements IDownloaderClient
{
	/**
	 * Status text for each download state, indexed by the state's number; 0 is unknown.
	 */
	private static final int[] STATE_TEXTS = {
		R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
		R.string.state_downloading, R.string.state_completed, R.string.state_paused_network_unavailable,
		R.string.state_paused_by_request, R.string.state_paused_wifi_disabled, R.string.state_paused_wifi_unavailable,
		R.string.state_paused_wifi_disabled, R.string.state_paused_wifi_unavailable, R.string.state_paused_roaming,
		R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
		R.string.state_failed_unlicensed, R.string.state_failed_fetching_url, R.string.state_failed_sdcard_full,
		R.string.state_failed_cancelled, R.string.state_failed };

	/**
	 * Proxy to the download service; null until onServiceConnected runs. It and the next two
	 * fields are package-private, so classes in this package that are handed the activity can
	 * reach them.
	 */
	IDownloaderService remoteService;
	View cellMessage;
	/**
	 * Mirrors the pause button's label: true while the button reads resume, as set by
	 * setButtonPausedState.
	 */
	boolean statePaused;

	/**
	 * Created only after a download is found necessary, so it stays null when onCreate returns
	 * early; onStart and onStop check it for that reason.
	 */
	private IStub downloaderClientStub;
	private TextView statusText;
	private View dashboard;
	private ProgressBar progressBar;
	private TextView progressFraction;
	private Button pauseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Nothing to download means the game can go on, so the screen closes before any stub
			// or layout is made.
			if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), UnityDownloaderService.class) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				finish();
				return;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Without the package info no download can be set up, so the screen closes just as in
			// the no-download case.
			e.printStackTrace();
			finish();
			return;
		}
		downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, UnityDownloaderService.class);

		setContentView(R.layout.main);
		statusText = findViewById(R.id.statusText);
		dashboard = findViewById(R.id.downloaderDashboard);
		progressBar = findViewById(R.id.progressBar);
		progressFraction = findViewById(R.id.progressAsFraction);
		pauseButton = findViewById(R.id.pauseButton);
		cellMessage = findViewById(R.id.approveCellular);

		// Each listener is handed the activity itself.
		pauseButton.setOnClickListener(new PauseToggleListener(this));
		findViewById(R.id.resumeOverCellular).setOnClickListener(new DismissClickListener(this));
		findViewById(R.id.wifiSettingsButton).setOnClickListener(new WifiSettingsClickListener(this));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (downloaderClientStub != null)
		{
			downloaderClientStub.connect(this);
		}
	}

	@Override
	protected void onStop()
	{
		if (downloaderClientStub != null)
		{
			downloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	void setButtonPausedState(boolean paused)
	{
		statePaused = paused;
		pauseButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Registers this client's messenger with the service so that state and progress updates
		// come back to this activity.
		remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		// States outside 1 to 19 show the unknown text. For example, 0 and 20 both pick
		// STATE_TEXTS[0], while 5 picks state_completed.
		statusText.setText(newState > 0 && newState < STATE_TEXTS.length ? STATE_TEXTS[newState] : STATE_TEXTS[0]);

		// In either need-cellular state the dashboard is swapped for the cellular-approval panel;
		// every other state shows the dashboard.
		boolean needCellular = newState == STATE_PAUSED_NEED_CELLULAR_PERMISSION
				|| newState == STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION;
		dashboard.setVisibility(needCellular ? View.GONE : View.VISIBLE);
		cellMessage.setVisibility(needCellular ? View.VISIBLE : View.GONE);
		// Every state from STATE_PAUSED_NETWORK_UNAVAILABLE to STATE_PAUSED_SDCARD_UNAVAILABLE,
		// both bounds included, counts as paused and turns the button into a resume button.
		setButtonPausedState(newState >= STATE_PAUSED_NETWORK_UNAVAILABLE && newState <= STATE_PAUSED_SDCARD_UNAVAILABLE);

		if (newState == STATE_COMPLETED)
		{
			finish();
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Byte counts are shifted right by 8, which divides them by 256, so they fit the int
		// ProgressBar. Max and progress are scaled alike, so the bar keeps their ratio:
		// 300,000,000 of 600,000,000 bytes gives 1,171,875 of 2,343,750, which is half.
		progressBar.setMax((int) (progress.mOverallTotal >> 8));
		progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		progressFraction.setText(Formatter.formatFileSize(this, progress.mOverallProgress) + "/"
				+ Formatter.formatFileSize(this, progress.mOverallTotal));
	}
}
