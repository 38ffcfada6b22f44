/*
 * Plays a list of media paths handed in by start intents, one entry at a time, and reports
 * progress to FmMediaPlayerActivity through its static methods. Play, Next and Last each replace
 * the list and the index. getMediaAndPlay then either resumes the paused player or builds a fresh
 * one with a wake lock, a Wi-Fi lock and audio focus, and prepares it asynchronously. Once the
 * player is prepared, updateRunnable pushes a MediaState every second. On completion the index
 * advances, wrapping to zero, and the next entry loads.
 */
package com.renlavex.fmhd.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.renlavex.fmhd.activity.FmMediaPlayerActivity;
import com.renlavex.fmhd.activity.service.helper.AudioFocusHelper;
import com.renlavex.fmhd.model.MediaState;
import com.renlavex.fmhd.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class MediaService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	public static final String ACTION_PLAY = "Play";
	public static final String ACTION_NEXT = "Next";
	public static final String ACTION_LAST = "Last";
	public static final String ACTION_PAUSE = "Pause";
	
	/**
	 * Playback position in milliseconds saved by pause(); a value above zero tells getMediaAndPlay
	 * to resume rather than reload.
	 */
	private int currentTimePosition;
	/**
	 * Looper of the background thread started in onCreate; onDestroy quits it.
	 */
	Looper mServiceLooper;
	WifiManager.WifiLock mWifiLock = null;
	MediaPlayer mMediaPlayer = null;
	ArrayList<String> mediaPathList;

	private int mediaPosition; // 媒体文件在列表中的位置
	
	private static final int NOTIFICATION_ID = 6546852;
	/**
	 * Created with no looper argument, so it runs callbacks on the thread that constructs the
	 * service, where updateRunnable and its player calls execute.
	 */
	Handler handler = new Handler();

	AudioFocusHelper mAudioFocusHelper;

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);

		thread.start();
		mServiceLooper = thread.getLooper();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate a killed service and call this with a null intent,
		// which is ignored here.
		if (intent == null || intent.getAction() == null)
			return START_STICKY;

		if (intent.getAction().equals(ACTION_PLAY)) {
			mediaPathList = (ArrayList) intent.getExtras().getSerializable(
					"mediaPathList");
			// Another entry than the paused one is loaded fresh.
			if (intent.getExtras().getInt("mediaPosition") != mediaPosition)
				currentTimePosition = 0;
			mediaPosition = intent.getExtras().getInt("mediaPosition");
			getMediaAndPlay(mediaPosition);
			FmMediaPlayerActivity.setCoverflowSelection(mediaPosition);
		} else if (intent.getAction().equals(ACTION_NEXT)) {
			mediaPathList = (ArrayList) intent.getExtras().getSerializable(
					"mediaPathList");
			mediaPosition = intent.getExtras().getInt("mediaPosition");
			// Steps forward from the index the caller sent, not the stored one; with four entries,
			// index 3 becomes 4 and wraps to 0.
			mediaPosition = mediaPosition + 1;
			if (mediaPosition >= mediaPathList.size())
				mediaPosition = 0;
			currentTimePosition = 0;
			getMediaAndPlay(mediaPosition);
			FmMediaPlayerActivity.setCoverflowSelection(mediaPosition);
		} else if (intent.getAction().equals(ACTION_LAST)) {
			mediaPathList = (ArrayList) intent.getExtras().getSerializable(
					"mediaPathList");
			mediaPosition = intent.getExtras().getInt("mediaPosition");
			// With four entries, index 0 becomes -1 and wraps to the last index, 3.
			mediaPosition = mediaPosition - 1;
			if (mediaPosition < 0)
				mediaPosition = mediaPathList.size() - 1;
			currentTimePosition = 0;
			getMediaAndPlay(mediaPosition);
			FmMediaPlayerActivity.setCoverflowSelection(mediaPosition);
		} else if (intent.getAction().equals(ACTION_PAUSE)) {
			pause();
		}
		return START_STICKY;
	}

	private void getMediaAndPlay(int mediaPosition) {
		Logger.d("getMediaAndPlay:" + mediaPosition);
		// Cancels the pending progress tick before switching, so the loop is not doubled when a
		// branch posts it again.
		handler.removeCallbacks(updateRunnable);
		// A paused track resumes instead of being reloaded
		if (currentTimePosition > 0) {
			// Resumes the paused entry, which Play keeps and Next and Last leave with the position
			// cleared; clearing it here makes the next request load fresh.
			currentTimePosition = 0;
			mMediaPlayer.start();
			handler.post(updateRunnable);
		} else {
			currentTimePosition = 0;
			initMediaPlayer();
			play(mediaPathList.get(mediaPosition));
		}
	}

	Runnable updateRunnable = new Runnable() {
			public void run() {
				updateMediaState(mediaPosition, mMediaPlayer
						.getCurrentPosition(), mMediaPlayer.getDuration());
				// Reschedules itself one second later and keeps running until removeCallbacks
				// cancels it.
				handler.postDelayed(updateRunnable, 1000);
			}
		};

	public void updateMediaState(int currentMediaNum, int currentPosition, int duration) {
		MediaState mediaState = new MediaState();
		mediaState.setCurrentMediaNum(currentMediaNum);
		mediaState.setCurrentTimePosition(currentPosition);
		mediaState.setMediaDuration(duration);
		
		FmMediaPlayerActivity.getMediaState(mediaState);
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Releases any previous player before creating a new one. Errors from the old player are only
	 * printed, so a new player is always built. Each call also creates and acquires a new Wi-Fi
	 * lock, releasing the previous one.
	 */
	private void initMediaPlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer = new MediaPlayer();
		// PARTIAL_WAKE_LOCK keeps the CPU running during playback while the screen is off.
		mMediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);

		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiLock != null)
			mWifiLock.release();

		// WIFI_MODE_FULL keeps the Wi-Fi radio on, so a network stream is not cut while the device
		// sleeps.
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"babyFmLock");

		mWifiLock.acquire();

		// The replaced helper's player is released, so it gives up focus first.
		if (mAudioFocusHelper != null)
			mAudioFocusHelper.abandonFocus();
		// Audio focus APIs exist from API level 8 (FROYO); older devices run without a helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(),
					mMediaPlayer, MediaService.this);
			mAudioFocusHelper.requestFocus();
		} else {
			mAudioFocusHelper = null;
		}
	}

	private void play(String url) {
		// Entries marked "ad" are skipped, while the list holds anything else to play
		if (url == null || url.equals("ad")) {
			// With the list ["ad", "a.mp3"] at index 0, one of two entries is skippable, so
			// onCompletion moves on to index 1. When every entry is null or "ad", the method
			// returns instead, which keeps the skip from recursing forever.
			if (Collections.frequency(mediaPathList, null)
					+ Collections.frequency(mediaPathList, "ad") < mediaPathList.size())
				onCompletion(mMediaPlayer);
			return;
		}
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.setDataSource(url);

			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called once prepareAsync finishes; starting earlier would fail because the player is not
		// yet prepared.
		mp.start();
		handler.post(updateRunnable);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		 // Uses the same wrap-around rule as Next: the last index is followed by 0.
		 mediaPosition = mediaPosition + 1;
		 if(mediaPosition >= mediaPathList.size())
			 mediaPosition=0;
		 FmMediaPlayerActivity.setCoverflowSelection(mediaPosition);
		 getMediaAndPlay(mediaPosition);
	}

	private void pause() {
		// Records the position only while playing, so pausing twice keeps the first saved
		// position.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			currentTimePosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();

		}
	}

	@Override
	public void onDestroy() {
		// A service that only paused or was restarted empty has no player.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		handler.removeCallbacks(updateRunnable);
		if (mWifiLock != null)
			mWifiLock.release();
		if (mAudioFocusHelper != null)
			mAudioFocusHelper.abandonFocus();
		// Ends the background thread that onCreate started.
		mServiceLooper.quit();
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// stop() is invalid in the error state; reset() is valid in every state.
		if (mp != null) {
			mp.reset();
			mp.release();
		}
		Logger.d("onError");
		return false;
	}

}
