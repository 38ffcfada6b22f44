/*
 * Plays a list of media paths in the background with one static MediaPlayer, rebuilt for every
 * track. Commands arrive as start intents: the action names the step, and the extras carry the
 * path list and an index. The stub returned by onBind reissues each command as such an intent, so
 * every command passes through onStartCommand. Starting a track releases the old player, takes a
 * Wi-Fi lock and audio focus, and prepares asynchronously. onPrepared applies any saved offset,
 * starts playback and begins a once-a-second poll that reports progress to FmMediaPlayerActivity;
 * onCompletion advances with wrap-around.
 */
package com.renlavex.fmhd.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlavex.fmhd.activity.FmMediaPlayerActivity;
import com.renlavex.fmhd.model.MediaState;
import com.renlavex.fmhd.service.helper.AudioFocusHelper;
import com.renlavex.fmhd.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Compared with equals against the intent action in onStartCommand; the binder methods below
     * send these same strings.
     */
    public static final String ACTION_PLAY = "Action_Play";
    public static final String ACTION_RESUME = "Action_Resume";
    public static final String ACTION_NEXT = "Action_Next";
    public static final String ACTION_LAST = "Action_Last";
    public static final String ACTION_PAUSE = "Action_Pause";
    public static final String ACTION_SEEKTO = "Action_Seekto";

    private static final int NOTIFICATION_ID = 6546852;

    /**
     * A new lock is taken for each track, after the previous one is released; onDestroy releases
     * the last one.
     */
    WifiManager.WifiLock mWifiLock = null;
    AudioFocusHelper mAudioFocusHelper;
//媒体播放对象
    public static MediaPlayer mMediaPlayer = null;

    /**
     * Created during construction, so it posts to the main thread that builds the service; the
     * poll is posted and removed only through this handler.
     */
    Handler handler = new Handler();
    /**
     * 获取播放进度
     */
    Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                updateMediaState(mMediaPosition, mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                handler.postDelayed(updateRunnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    Looper mServiceLooper;
    // 音乐路径地址
    ArrayList<String> mMediaPathList;

    /*
     * timePosition play/pause 从上次停止的位置开始，位置复原 seek 播放位置复原 next/last
     * 播放位置复原
     */
    private static int currentTimePosition;
    /**
     * Time and duration in milliseconds from the last poll; the binder getters return these cached
     * values, which can lag the player by up to a second.
     */
    private long timeCurrentPosition;
    private long mediaDuration;
    /**
     * Index of the current track in mMediaPathList; it is set from the extras and moved by next,
     * last and onCompletion.
     */
    private int mMediaPosition;

    /**
     * currentTimePosition is static, so this offset is shared by every instance; play, next, last
     * and onPrepared clear it so that a new track starts at zero.
     */
    public static void initCurrentTimePosition() {
        currentTimePosition = 0;
    }

    @Override
    public void onCreate() {
        // Starts a background-priority thread; its looper is kept for onDestroy to quit.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent; the service then returns without
        // acting.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
//媒体位置
        if(intent.getExtras() != null){
        	//媒体路径列表
        	mMediaPathList = (ArrayList<String>)intent.getExtras().getSerializable("mediaPathList");
        	//mp3列表位置
        	mMediaPosition = intent.getExtras().getInt("mediaPosition");
        	
        	Logger.d("onStartCommand mediaPosition:" + mMediaPosition);
        }
        // Extras are applied for any action that carries them; play, resume, next and last read
        // them again and require them, while pause uses the stored list and index.
        if (intent.getAction().equals(ACTION_PLAY)) {
        	mMediaPathList = (ArrayList<String>)intent.getExtras().getSerializable("mediaPathList");
        	mMediaPosition = intent.getExtras().getInt("mediaPosition");
            actionPlay();
        } else if (intent.getAction().equals(ACTION_RESUME)) {
        	mMediaPathList = (ArrayList<String>)intent.getExtras().getSerializable("mediaPathList");
        	mMediaPosition = intent.getExtras().getInt("mediaPosition");
            actionResume();
        } else if (intent.getAction().equals(ACTION_NEXT)) {
        	mMediaPathList = (ArrayList<String>)intent.getExtras().getSerializable("mediaPathList");
        	mMediaPosition = intent.getExtras().getInt("mediaPosition");
            actionNext();
        } else if (intent.getAction().equals(ACTION_LAST)) {
        	mMediaPathList = (ArrayList<String>)intent.getExtras().getSerializable("mediaPathList");
        	mMediaPosition = intent.getExtras().getInt("mediaPosition");
            actionLast();
        } else if (intent.getAction().equals(ACTION_PAUSE)) {
            // Pause carries no extras, so the list and index from the previous command stay in
            // place.
            actionPause();
        } else if (intent.getAction().equals(ACTION_SEEKTO)) {

        }

        return START_STICKY;
    }

    /*
     * 播放 播放位置归零
     */
    public void actionPlay() {
        // Play starts the chosen track from zero and drops any offset left by pause or
        // setSeekToTime.
        initCurrentTimePosition();

        getMediaAndPlay();
    }

    /*
     * 重启 播放记录保留
     */
    private void actionResume() {

        // Resume keeps currentTimePosition, so onPrepared seeks back to the saved point.
        getMediaAndPlay();
    }

    /*
     * 下一首 播放位置归零
     */
    private void actionNext() {
        // The incoming index is the current track, and moving past the end wraps to 0: with 3
        // paths, index 2 becomes 0.
        mMediaPosition++;
        if (mMediaPosition >= mMediaPathList.size()) {
            mMediaPosition = 0;
        }
        initCurrentTimePosition();
        getMediaAndPlay();

    }

    /*
     * 上一首 播放位置归零
     */
    private void actionLast() {
        // Stepping back from index 0 wraps to the last entry: with 3 paths it becomes 2.
        mMediaPosition--;
        if (mMediaPosition < 0) {
            mMediaPosition = mMediaPathList.size() - 1;
        }
        initCurrentTimePosition();
        getMediaAndPlay();

    }

    /*
     * pause 播放记录暂停
     */
    private void actionPause() {
        // The offset saved by pause survives for a later resume; removing the poll stops progress
        // updates for the paused track.
        pause();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * setCoverflowSelection:播放后设置封面的视图布局
     */
    private void setCoverflowSelection() {

        FmMediaPlayerActivity.setCoverflowSelection(mMediaPosition);

    }

    /**
     * Shared by every play path and by onCompletion: it refuses a list with nothing playable,
     * otherwise stops the poll, installs a fresh player and prepares the entry at mMediaPosition.
     */
    private void getMediaAndPlay() {

        // A list holding only null or "ad" entries has nothing to play; skipping them would never
        // end.
        if (mMediaPathList.size() == Collections.frequency(mMediaPathList, null)
                + Collections.frequency(mMediaPathList, "ad")) {
            // An empty list also lands here, since 0 equals 0 plus 0, so get is never called on
            // it.
            Toast.makeText(this.getApplicationContext(), "播放失败，请重试",
                    Toast.LENGTH_LONG).show();
        } else {
            Logger.d("getMediaAndPlay:" + mMediaPosition
                    + " currentTimePosition:" + currentTimePosition);
            // The old poll must stop before initMediaPlayer releases the player it reads;
            // onPrepared posts a new one.
            handler.removeCallbacks(updateRunnable);
            initMediaPlayer();
            // mMediaPosition must lie within the list; a null or "ad" entry is skipped through
            // onCompletion, which advances and calls this method again.
            play(mMediaPathList.get(mMediaPosition));
            setCoverflowSelection();
        }
    }

    /*
     * 更新播放信息 播放位置记录
     */
    public void updateMediaState(int mMediaNum, int currentTimePosition,
            int mediaDuration) {
        // Packs the index, time and duration for the activity, and caches the time and duration
        // for the binder getters.
        MediaState mediaState = new MediaState();
        mediaState.setCurrentMediaNum(mMediaNum);
        mediaState.setCurrentTimePosition(currentTimePosition);
        mediaState.setMediaDuration(mediaDuration);
        this.timeCurrentPosition = currentTimePosition;
        this.mediaDuration = mediaDuration;
        FmMediaPlayerActivity.getMediaState(mediaState);
    }

    /**
     * Each track gets a new player, so setDataSource always runs on a player in its idle state.
     */
    private void initMediaPlayer() {
        // 清除媒体播放器
        try {
            if (mMediaPlayer!=null){
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // setWakeMode requires the WAKE_LOCK permission.
        mMediaPlayer = new MediaPlayer();
        // CPU保持唤醒状态，通常在后台运行的情况下需要这样实现，正常启动播放是不需要的
        mMediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);// 保持cpu一直运行 不受手机休眠的影响
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        try {
            // Any exception in this block is only printed, so a failure on the Wi-Fi lock also
            // skips the focus request, while play still runs afterwards.
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            // The replaced player's lock is released, so only one is held at a time.
            if (mWifiLock != null) {
                mWifiLock.release();
            }
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "babyFmLock");
            mWifiLock.acquire();
            // The replaced helper's player is released, so it gives up focus first.
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonFocus();
            }
            // Audio focus is requested only on Froyo and later; on older releases there is no
            // helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // The helper is bound to the new player, so it is rebuilt with each track.
                mAudioFocusHelper = new AudioFocusHelper(
                        getApplicationContext(), mMediaPlayer, this);
                mAudioFocusHelper.requestFocus();
            } else {
                mAudioFocusHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * play:指定路径，让其播放 prepare异步回调播放 这个方法的目的就是调用prepare
     * 之后会回调onPrepared方法，在这个方法中调用start()方法，开始播放。
     * 路径为空或为"ad"时直接当作播放完成处理。
     * 
     * @param mediaPath 路径地址
     */
    private void play(String mediaPath) {

        // A null or "ad" entry is treated as finished at once; the check in getMediaAndPlay
        // guarantees that a playable entry exists, which ends this chain of skips.
        if (null == mediaPath || mediaPath.equals("ad")) {
            onCompletion(mMediaPlayer);
        } else {
            try {
                // On a fresh player, the stream type and the data source must be set before
                // prepareAsync. An exception is only printed, which leaves nothing playing until
                // the next command.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(mediaPath);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 异步prepare之后会回调onPrepared方法，在这个方法中调用start()方法，开始播放。
     */
    @Override
    public void onPrepared(MediaPlayer mp) {  
        Logger.d("onPrepared bcurrentTimePosition:"+currentTimePosition);
        // A positive offset comes from pause or setSeekToTime and is applied before start.
        if (currentTimePosition > 0) {  
            mp.seekTo(currentTimePosition);  
        }  
        mp.start();  
        // Clearing the offset makes later tracks, including those reached by onCompletion, start
        // at zero.
        initCurrentTimePosition();  
        handler.post(updateRunnable);  
      
    }

    /**
     * 播放完成时
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
//播放的媒体下标
        mMediaPosition++;
//        如果大于集合的大小，则从第一开始
        if (mMediaPosition >= mMediaPathList.size()) {
            // The list repeats: with 4 paths, index 3 steps to 4 and wraps to 0.
            mMediaPosition = 0;
        }
        Logger.d("onCompletion mediaPosition:" + mMediaPosition);
        setCoverflowSelection();
        getMediaAndPlay();
        FmMediaPlayerActivity.initPlayStateView(mMediaPosition);
    }

    /**
     * 暂停 音乐播放位置记录
     */
    private void pause() {
        if (mMediaPlayer != null ) {
            Logger.d("pause time:" + currentTimePosition);
            // The time is captured before pausing, so a later resume seeks back to it.
            currentTimePosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        // All cleanup shares one try block, so an exception in an earlier step skips the later
        // releases and the looper quit.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();// 释放 等待下次跳转开启service
            }
            if (handler != null) {
                handler.removeCallbacks(updateRunnable);
            }
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonFocus();
            }
            if (mWifiLock != null) {
                mWifiLock.release();
            }
            mServiceLooper.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放错误
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // stop() is invalid in the error state; reset() is valid in every state.
        if (mp != null) {
            mp.reset();
        }
        // Stopping the poll keeps it from reading the reset player every second.
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
        Logger.d("onError");
        // Returning false tells MediaPlayer that the error was not handled here.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bind;
    }

    /**
     * Commands are turned back into start intents for this service, so they run in onStartCommand
     * on the main thread rather than on the calling Binder thread; the getters read the fields
     * directly.
     */
    private IMediaService.Stub bind = new IMediaService.Stub() {

        public long getCurrentTime() throws RemoteException {
            return timeCurrentPosition;
        }

        public long getMediaDuration() throws RemoteException {
            return mediaDuration;
        }

        public int getCurrentPosition() throws RemoteException {
            // Returns the track index, not a playback time.
            return mMediaPosition;
        }

        public void setSeekToTime(int currentTime) throws RemoteException {

            Logger.d("setCurrentTime currentTime:" + currentTime);
            // Only stores the offset; it takes effect when a resume next prepares a track, because
            // play, next and last clear it first.
            currentTimePosition = currentTime;
        }

        public void startFmMediaPlayerActivity(int id, String picpath,
                String title, String desctext, int position)
                throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putString("picpath", picpath);
            bundle.putString("title", title);
            bundle.putString("desctext", desctext);
            bundle.putInt("position", position);
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the five values
            // travel in one Bundle under "book".
            startActivity(new Intent(getApplicationContext(),
                    FmMediaPlayerActivity.class).putExtra("book", bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }

        public void actionPlay(List<String> mediaPathList, int mediaPosition)
                throws RemoteException {

            // Through onTransact the list is always an ArrayList, but a caller in the same process
            // passes its own list, which must be an ArrayList for this cast.
            ArrayList<String> mMediaPathList = (ArrayList<String>) mediaPathList;
            // The ArrayList is put as a Serializable extra, which onStartCommand reads back with
            // getSerializable.
            startService(new Intent(getApplicationContext(), MediaService.class)
                    .setAction(ACTION_PLAY)
                    .putExtra("mediaPathList", mMediaPathList)
                    .putExtra("mediaPosition", mediaPosition));

        }

        public void actionResume(List<String> mediaPathList, int mediaPosition)
                throws RemoteException {
            ArrayList<String> mMediaPathList = (ArrayList<String>) mediaPathList;
            startService(new Intent(getApplicationContext(), MediaService.class)
                    .setAction(ACTION_RESUME)
                    .putExtra("mediaPathList", mMediaPathList)
                    .putExtra("mediaPosition", mediaPosition));
        }

        // Pass the current index; onStartCommand's actionNext adds one to it.
        public void actionNext(List<String> mediaPathList, int mediaPosition)
                throws RemoteException {

            ArrayList<String> mMediaPathList = (ArrayList<String>) mediaPathList;
            startService(new Intent(getApplicationContext(), MediaService.class)
                    .setAction(ACTION_NEXT)
                    .putExtra("mediaPathList", mMediaPathList)
                    .putExtra("mediaPosition", mediaPosition));

        }

        public void actionLast(List<String> mediaPathList, int mediaPosition)
                throws RemoteException {
            ArrayList<String> mMediaPathList = (ArrayList<String>) mediaPathList;
            startService(new Intent(getApplicationContext(), MediaService.class)
                    .setAction(ACTION_LAST)
                    .putExtra("mediaPathList", mMediaPathList)
                    .putExtra("mediaPosition", mediaPosition));
        }

        public void actionPause() throws RemoteException {

            startService(new Intent(getApplicationContext(), MediaService.class)
                    .setAction(ACTION_PAUSE));
        }

    };
}
