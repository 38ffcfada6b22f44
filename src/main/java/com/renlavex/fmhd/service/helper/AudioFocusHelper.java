/*
 * Ties a media player to the system's music-stream audio focus: requestFocus registers this object
 * as the focus listener, abandonFocus unregisters it, and the system then calls
 * onAudioFocusChange, which starts, pauses, ducks or releases the player. The constructor supplies
 * the player that all callbacks share; after a permanent loss it is released and set to null, so
 * every later callback leaves it alone.
 */
package com.renlavex.fmhd.service.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.renlavex.fmhd.service.MediaService;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{

	AudioManager mAudioManager;

	Context mContext;
	
	MediaPlayer mMediaPlayer = null;
	
	MediaService mMediaService = null;
	
	public AudioFocusHelper(Context ctx,MediaPlayer tMediaPlayer,MediaService tmMediaService){
		
		this.mContext = ctx ;
		
		this.mMediaPlayer = tMediaPlayer;
		
		this.mMediaService = tmMediaService;
		
		mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	
	
	public boolean requestFocus(){
		
		// AUDIOFOCUS_GAIN asks for focus with no set end; any result other than granted returns
		// false.
		int a_Ret = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		if(a_Ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			
			return true;
			
		}else{
			
			return false;
			
		}
		
	}
	
	public boolean abandonFocus(){
		
		// Returns true only when the system reports the abandon as granted.
		int a_Ret = mAudioManager.abandonAudioFocus(this);
		
		if (a_Ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			
			return true;	
			
		}else{
			
			return false;
			
		}
		
	}	
	
	
	@Override
	public void onAudioFocusChange(int focusChange) {		
		
		 switch (focusChange) {
		    case AudioManager.AUDIOFOCUS_GAIN:
		    	
		        // resume playback
		        if (mMediaPlayer == null ) 
		        	
		        	return;
		        
		        else if (!mMediaPlayer.isPlaying()){
		        	
		        	// A player paused on a transient loss resumes from where it stopped.
		        	mMediaPlayer.start();               
		        
		        }
		        // Full volume again, also when ducking kept the player playing.
		        mMediaPlayer.setVolume(1.0f, 1.0f);
		        
		        break;

		    case AudioManager.AUDIOFOCUS_LOSS:
		    	
		        // Lost focus for an unbounded amount of time: stop playback and release media player
		        if (mMediaPlayer == null)
		        	break;
		        if (mMediaPlayer.isPlaying()) {
		        	
		        	mMediaPlayer.stop();
		        	
		        }
		        mMediaPlayer.release();
		        // A released player can't be used again; nulling it makes a later gain return
		        // without playing.
		        mMediaPlayer = null;
		        
		        break;

		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		        // Lost focus for a short time: pause playback
		        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
		        	
		        	mMediaPlayer.pause();
		        	
		        }

		        break;

		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		        // Lost focus for a short time, but we could turn down and keep on
		        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
		        	
		        	// One tenth of full volume on both channels, until a gain sets it back to 1.0.
		        	mMediaPlayer.setVolume(0.1f, 0.1f);
		        	
		        }	
		        
		        break;
		    }
		
	}


	
	
	
	
}
