/*
 * Reacts to audio focus changes for the single player it is given. A gain resumes playback at full
 * volume, a transient loss pauses, a duckable loss drops the volume to 10%, and a permanent loss
 * stops and releases the player. requestFocus asks for lasting focus on the music stream. Both
 * requestFocus and abandonFocus return true only when the system grants the call.
 */
package com.renlavex.fmhd.activity.service.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.renlavex.fmhd.activity.service.MediaService;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAudioManager;
	Context mContext;
	MediaPlayer mMediaPlayer = null;
	MediaService mMediaService = null;

	public AudioFocusHelper(Context ctx, MediaPlayer mediaplayer, MediaService mediaservice) {
		mContext = ctx;
		mMediaPlayer = mediaplayer;
		mMediaService = mediaservice;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_GAIN:
			if (mMediaPlayer != null) {
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
				mMediaPlayer.setVolume(1.0f, 1.0f);
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			mMediaPlayer.release();
			// Clearing the reference lets a later gain skip the released player.
			mMediaPlayer = null;
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.setVolume(0.1f, 0.1f);
			}
			break;
		}
	}
}
