/*
 * Shows one picture book's stories in a CoverFlow and plays them through MediaService. The title,
 * description and cover come from the "book" bundle extra, and the story list is loaded by
 * getStoryListTask each time the NetState receiver sees a live network. The task fills the static
 * mStoryList and mediaPathList, and their indices match the CoverFlow positions. Buttons and cover
 * clicks start MediaService with an action name, the path list and playingPosition. The static
 * getMediaState takes a MediaState to update the track name, times and seek bar, and it closes the
 * loading dialogs kept in mProgressDialogList.
 */
package com.renlavex.fmhd.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.fmhd.R;
import com.renlavex.fmhd.model.MediaState;
import com.renlavex.fmhd.model.Story;
import com.renlavex.fmhd.model.biz.StoryBiz;
import com.renlavex.fmhd.service.MediaService;
import com.renlavex.fmhd.util.Logger;
import com.renlavex.fmhd.util.URLHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.coverflow.AbstractCoverFlowImageAdapter;
import pl.polidea.coverflow.CoverFlow;
import pl.polidea.coverflow.ReflectingImageAdapter;

public class FmMediaPlayerActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private ImageButton btn_back;// 返回按钮
	private ImageView btn_book;// 绘本封面
	private TextView tx_title;// 绘本标题
	private TextView tx_content;// 绘本简介

	private TextView tv_storyname;
	private ImageView bg_coverflow; // 封面流背景

	/**
	 * These are static so the static methods below can reach them without an activity reference,
	 * and each onCreate points them at the newest instance's views.
	 */
	private static TextView tx_medianame;// 当前曲目
	private static TextView tv_time_current;// 当前时间
	private static TextView tv_time_total;// 总时间
	private static SeekBar sb_progress;// 进度条

	private static CoverFlow coverflow;
	private static ImageButton btn_play;// 播放按钮
	private static ImageButton btn_pause;// 暂停按钮

	private ImageButton btn_last;// 上一首按钮
	private ImageButton btn_next;// 下一首按钮

	/**
	 * Picks the intent action in actionPlay: true gives Action_Play and false gives Action_Resume.
	 * A CoverFlow selection sets it, and each actionPlay call clears it.
	 */
	private boolean isPlay;

	static Context mContext;
	private ArrayList<String> mediaPathList;

	/**
	 * Index 0 holds the entry that doInBackground adds in front, and stories start at 1. The list
	 * stays null until the first load succeeds.
	 */
	static List<Story> mStoryList;

	/**
	 * The cover selected on resume and after a load; onResume sets it to the "position" extra when
	 * that is above 0, otherwise 1.
	 */
	static int initIndex = 1;
	static int playingPosition = initIndex;

	/**
	 * Holds the dialogs opened by initPlayStateView until dismissAllProgressDialog closes them;
	 * errorPause uses its size to tell whether a load is pending.
	 */
	static ArrayList<ProgressDialog> mProgressDialogList = new ArrayList<ProgressDialog>();

	AudioManager mAudioManager;
	NetState netStateReceiver;
	boolean mHasFocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_book);

		mContext = this;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_book = (ImageView) findViewById(R.id.iv_book);
		tx_title = (TextView) findViewById(R.id.tx_title);
		tx_content = (TextView) findViewById(R.id.tx_content);

		tv_storyname = (TextView) findViewById(R.id.tv_storyname);
		bg_coverflow = (ImageView) findViewById(R.id.bg_coverflow);
		tx_medianame = (TextView) findViewById(R.id.tx_medianame);
		tv_time_current = (TextView) findViewById(R.id.tv_time_current);
		tv_time_total = (TextView) findViewById(R.id.tv_time_total);
		sb_progress = (SeekBar) findViewById(R.id.bg_progress);
		coverflow = (CoverFlow) findViewById(R.id.coverflow);

		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		btn_last = (ImageButton) findViewById(R.id.btn_last);
		btn_next = (ImageButton) findViewById(R.id.btn_next);

		btn_back.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_pause.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		btn_back.setOnFocusChangeListener(this);
		btn_play.setOnFocusChangeListener(this);
		btn_pause.setOnFocusChangeListener(this);
		btn_last.setOnFocusChangeListener(this);
		btn_next.setOnFocusChangeListener(this);

		// getBundleExtra returns null when the "book" extra is absent, so this activity needs that
		// extra to start.
		Bundle bundle = getIntent().getBundleExtra("book");
		mImageLoader.displayImage(bundle.getString("picpath"), btn_book);
		tx_title.setText("《" + bundle.getString("title") + "》");
		tx_content.setText("    " + bundle.getString("desctext"));

		isPlay = false;

		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		netStateReceiver = new NetState();
		IntentFilter filterNetState = new IntentFilter();
		filterNetState.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The story list is loaded from this receiver's onReceive, not here in onCreate.
		registerReceiver(netStateReceiver, filterNetState);

		// Caching on disc is needed because WebImageAdapter.createBitmap reads covers back from
		// the disc cache.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example, position 3 selects cover 3, while a missing extra or 0 falls back to 1, so
		// the added front entry is never chosen here.
		int position = getIntent().getBundleExtra("book").getInt("position", 0);
		if (position > 0) {
			initIndex = position;
		} else {
			initIndex = 1;
		}

		// When offline, an adapter with a null list is set, so getCount returns 0 and no covers
		// show.
		boolean isConnected = new URLHelper().isConnected(mContext);
		if (!isConnected) {
			nonConnectShowToast(mContext);
			CoverFlow coverFlow = (CoverFlow) FmMediaPlayerActivity.this
					.findViewById(FmMediaPlayerActivity.this.getResources()
							.getIdentifier("coverflow", "id", "com.renlavex.fmhd"));
			coverFlow
					.setAdapter(new WebImageAdapter(null));
		}

		// Before the first load the adapter may be null or empty, and setting a selection then is
		// skipped.
		if (coverflow.getAdapter() != null
				&& coverflow.getAdapter().getCount() > 0) {
			setCoverflowSelection(initIndex);
		}
		Logger.d("initIndex:" + initIndex);
		// The playing index goes back to the start cover, and the labels, seek bar and buttons
		// return to their idle state.
		playingPosition = initIndex;
		initAllView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback does not run while the activity is paused, because errorPause always stops
		// MediaService.
		errorPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (netStateReceiver != null) {
				// unregisterReceiver throws if the receiver is not registered, and the catch
				// absorbs that.
				unregisterReceiver(netStateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any of the five buttons gaining focus hides the CoverFlow background, and losing focus
		// shows it again.
		mHasFocus = hasFocus;
		if (mHasFocus) {
			bg_coverflow.setVisibility(View.GONE);
		} else {
			bg_coverflow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Logger.d("onClick playingPosition:" + playingPosition);
		if (v == btn_back) {
			finish();
		} else if (v == btn_play) {
			actionPlay();
		} else if (v == btn_pause) {
			actionPause();
		} else if (v == btn_last) {
			actionLast();
		} else if (v == btn_next) {
			actionNext();
		}
	}

	private void actionPlay() {
		actionPlay(true);
	}

	/**
	 * Each state update first closes every pending loading dialog, then fills in the name, times
	 * and progress.
	 */
	public static void getMediaState(MediaState mediaState) {
		dismissAllProgressDialog();
		int index = mediaState.getCurrentMediaNum();
		Logger.d("getCurrentMediaNum():" + index);
		int currentPosition = mediaState.getCurrentTimePosition();
		int duration = mediaState.getMediaDuration();
		if (mStoryList == null) {
			return;
		}
		// An index past the end of the list leaves the track name as it was.
		if (index < mStoryList.size()) {
			tx_medianame.setText("正在播放：" + mStoryList.get(index).getName());
		}
		tv_time_current.setText("" + showTime(currentPosition));
		tv_time_total.setText("" + showTime(duration));
		// The max and progress use the same millisecond values that showTime formats, so the bar's
		// fraction is position/duration.
		sb_progress.setMax(duration);
		sb_progress.setProgress(currentPosition);
	}

	private static void dismissAllProgressDialog() {
		// walk backwards so removing an entry does not skip the next one
		for (int i = mProgressDialogList.size() - 1; i >= 0; i--) {
			ProgressDialog progressDialog = mProgressDialogList.get(i);
			try {
				progressDialog.dismiss();
				mProgressDialogList.remove(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCoverflowSelection(int index) {
		Logger.d("setCoverflowSelection:" + index);
		if (coverflow != null) {
			coverflow.setSelection(index);
		}
	}

	/**
	 * Turns milliseconds into "mm:ss". For example, 125500 becomes 125 s, which is 2 min 5 s and
	 * gives "02:05". Minutes are taken mod 60, so 3725000 ms (62 min 5 s) also shows "02:05".
	 */
	static String showTime(int time) {
		time /= 1000;
		int minutes = time / 60;
		int seconds = time % 60;
		int minutesOfHour = minutes % 60;
		return String.format("%02d:%02d", minutesOfHour, seconds);
	}

	/**
	 * A cover click passes false, so focus is not moved onto the pause button.
	 */
	private void actionPlay(boolean pauseFoucusRequest) {
		boolean isConnected = new URLHelper().isConnected(mContext);
		if (!isConnected || isNullShowErrorMessage(mContext, mediaPathList)) {
			nonConnectShowToast(mContext);
			return;
		}

		// This shows the loading dialog and switches the play button to pause before the service
		// is asked to start.
		initPlayStateView(playingPosition);

		if (pauseFoucusRequest) {
			btn_pause.requestFocus();
		}
		if (isPlay) {
			isPlay = false;
			mContext.startService((new Intent(mContext, MediaService.class))
					.setAction("Action_Play")
					.putExtra("mediaPathList", mediaPathList)
					.putExtra("mediaPosition", playingPosition));
		} else {
			isPlay = false;
			mContext.startService((new Intent(mContext, MediaService.class))
					.setAction("Action_Resume")
					.putExtra("mediaPathList", mediaPathList)
					.putExtra("mediaPosition", playingPosition));
		}
	}

	/**
	 * No dialog is opened here, and the play button comes back and takes focus at once.
	 */
	private void actionPause() {
		boolean isConnected = new URLHelper().isConnected(mContext);
		if (!isConnected || isNullShowErrorMessage(mContext, mediaPathList)) {
			nonConnectShowToast(mContext);
			return;
		}
		btn_pause.setVisibility(View.INVISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.requestFocus();
		mContext.startService((new Intent(mContext, MediaService.class))
				.setAction("Action_Pause"));
	}

	private void actionLast() {
		boolean isConnected = new URLHelper().isConnected(mContext);
		if (!isConnected || isNullShowErrorMessage(mContext, mediaPathList)) {
			nonConnectShowToast(mContext);
			return;
		}
		// Steps back one index and wraps from 0 to the last one. For example, with 5 entries and
		// playingPosition 0, lastPosition becomes 4.
		int lastPosition = playingPosition - 1;
		if (lastPosition < 0) {
			lastPosition = mStoryList.size() - 1;
		}
		initPlayStateView(lastPosition);
		// lastPosition only picks the name in the loading label; the intent carries the current
		// playingPosition together with Action_Last.
		mContext.startService((new Intent(mContext, MediaService.class))
				.setAction("Action_Last")
				.putExtra("mediaPathList", mediaPathList)
				.putExtra("mediaPosition", playingPosition));
	}

	private void actionNext() {
		boolean isConnected = new URLHelper().isConnected(mContext);
		if (!isConnected || isNullShowErrorMessage(mContext, mediaPathList)) {
			nonConnectShowToast(mContext);
			return;
		}

		int nextPosition = playingPosition + 1;
		if (nextPosition >= mStoryList.size()) {
			// Wrapping goes back to the first story at 1 rather than 0, so going forward never lands
			// on the front entry at index 0.
			nextPosition = 1;
		}
		initPlayStateView(nextPosition);
		mContext.startService((new Intent(mContext, MediaService.class))
				.setAction("Action_Next")
				.putExtra("mediaPathList", mediaPathList)
				.putExtra("mediaPosition", playingPosition));
	}

	/**
	 * The dialog is shown on the calling thread, and its cancel behaviour is set up from a new
	 * thread. Cancelling resets all views and releases MediaService.mMediaPlayer on another
	 * thread. Any exception here, such as a null list or an index out of range, ends in a "load
	 * failed" toast.
	 */
	public static void initPlayStateView(int playingPosition) {
		try {
			final ProgressDialog progressDialog = ProgressDialog.show(mContext,
					"请稍等...", "获取数据中...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									initAllView();
									try {
										new Thread(new Runnable() {
											@Override
											public void run() {
												MediaService.mMediaPlayer.release();
											}
										}).start();
									} catch (Exception e) {
										e.printStackTrace();
										Logger.d("onCancel error");
									}
								}
							});
				}
			}).start();
			// Listing the dialog lets getMediaState, initAllView and errorPause find and close it
			// later.
			mProgressDialogList.add(progressDialog);
			tx_medianame.setText("正在加载：" + mStoryList.get(playingPosition).getName());
			btn_play.setVisibility(View.INVISIBLE);
			btn_pause.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * The toast and view reset happen only when no loading dialog is pending, but the service is
	 * stopped in every case.
	 */
	private void errorPause() {
		if (mProgressDialogList.size() <= 0) {
			nonConnectShowToast(mContext);
			initAllView();
		}
		mContext.stopService((new Intent(mContext, MediaService.class)));
	}

	/**
	 * Returns to idle: blank track name, "00:00" times, play button visible and focused, and all
	 * loading dialogs closed.
	 */
	public static void initAllView() {
		initViewValue();
		btn_pause.setVisibility(View.INVISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_play.requestFocus();
		dismissAllProgressDialog();
	}

	private static void initViewValue() {
		tx_medianame.setText("");
		tv_time_current.setText("00:00");
		tv_time_total.setText("00:00");
		// A placeholder range of 0 to 100 stands until a real duration arrives in getMediaState.
		sb_progress.setMax(100);
		sb_progress.setProgress(0);
	}

	/**
	 * This list field hides the activity's static mStoryList, so the adapter only sees the list
	 * passed to its constructor.
	 */
	private class WebImageAdapter extends AbstractCoverFlowImageAdapter {
		List<Story> mStoryList;

		public WebImageAdapter(List<Story> result) {
			// A null result leaves the list null, which makes getCount return 0.
			if (result != null) {
				this.mStoryList = result;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mStoryList == null ? 0 : mStoryList.size();
		}

		@Override
		protected Bitmap createBitmap(int position) {
			// The cover is read only from the image loader's disc cache by its picture path, never
			// from the network; onPostExecute passes every cover through displayImage beforehand.
			String filepath = mStoryList.get(position).getPicPath();
			return BitmapFactory.decodeFile(mImageLoader
					.getDiscCache().get(filepath).getAbsolutePath());
		}

		/**
		 * A recycled view is reused, and the default drawable is set before each async load so an
		 * old cover does not show while the new one loads.
		 */
		public synchronized ImageView getView(int position, View convertView,
				ViewGroup viewGroup) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(viewGroup.getContext());
				imageView
						.setLayoutParams(new Gallery.LayoutParams((int) coverflow
								.getImageWidth(), (int) coverflow
								.getImageHeight()));
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(com.renlavex.fmhd.R.drawable.ic_def);
			mImageLoader.displayImage(mStoryList.get(position).getPicPath(), imageView,
					options);
			return imageView;
		}

		/**
		 * Draws a white rounded rectangle the size of the input and then the input over it. The
		 * input is recycled, so a caller must not use it afterwards, and null input returns null.
		 */
		public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
			if (bitmap == null) {
				return null;
			}
			Logger.d("bitmap.getWidth():" + bitmap.getWidth());
			Logger.d("bitmap.getHeight():" + bitmap.getHeight());
			Bitmap output = Bitmap
					.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Rect backgroudRect = new Rect(0, 0, bitmap.getWidth() + 40,
					bitmap.getHeight() + 40);
			Rect bitmapRect = new Rect(40, 40, bitmap.getWidth(),
					bitmap.getHeight());
			Paint roundPaint = new Paint();
			Rect roundRect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			RectF roundRectF = new RectF(roundRect);
			float roundPx = pixels;

			roundPaint.setAntiAlias(true);
			roundPaint.setColor(Color.WHITE);
			canvas.drawRoundRect(roundRectF, roundPx, roundPx, roundPaint);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, backgroudRect, bitmapRect, paint);
			bitmap.recycle();
			return output;
		}
	}

	/**
	 * A click makes that cover the playing index, resets the service's time position and plays
	 * without moving focus. A selection updates the story name and sets isPlay, so the next play
	 * sends Action_Play instead of Action_Resume.
	 */
	private void setupListeners(CoverFlow mCoverFlow) {
		mCoverFlow
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Logger.d("Item clicked! : " + position);
						playingPosition = position;
						MediaService.initCurrentTimePosition();
						actionPlay(false);
					}
				});
		mCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						playingPosition = position;
						tv_storyname.setText(mStoryList.get(
								playingPosition).getName());
						isPlay = true;
					}
				});
	}

	DisplayImageOptions options;

	// ==================================获取绘本===========================================
	class getStoryListTask extends AsyncTask<Object, Integer, List<Story>> {
		int onSuccessToPosition;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog belongs to the task, not to mProgressDialogList, and is closed only on
			// the failure path or by the handler.
			progressDialog = ProgressDialog.show(mContext, "请稍等...",
					"获取数据中...", true);
			progressDialog.setCancelable(true);
		}

		@Override
		protected void onPostExecute(List<Story> result) {
			// When isNullShowErrorMessage rejects the result, the dialog closes and the CoverFlow
			// keeps its previous adapter.
			if (isNullShowErrorMessage(mContext, result)) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			tv_storyname.setText(mStoryList.get(initIndex).getName());

			// The paths follow mStoryList's order, so a CoverFlow position is also an index into
			// this list, including the front entry at 0.
			mediaPathList = new ArrayList<String>();
			for (Story story : mStoryList) {
				mediaPathList.add(story.getMediaPath());
				// These ImageViews are never attached; they only push each cover through
				// displayImage into the caches that createBitmap reads.
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new Gallery.LayoutParams((int) coverflow
						.getImageWidth(), (int) coverflow.getImageHeight()));
				mImageLoader.displayImage(story.getPicPath(), imageView, options);
			}

			// The CoverFlow adapter is replaced in the handler, which runs after this method
			// returns.
			mHandler.sendMessage(mHandler.obtainMessage(LOAD_SUCCESS));
		}

		@Override
		protected List<Story> doInBackground(Object... params) {
			try {
				// Only params[0] is read, and it must be an Integer. The shared static list that the
				// rest of the activity indexes is replaced only once the front entry is in.
				List<Story> storyList = new StoryBiz().getStory(mContext,
						(Integer) params[0]);
				Logger.d("onSuccessToPosition:" + onSuccessToPosition);
				// The front entry gets a drawable picture and a name but no media path.
				Story moreStory = new Story();
				moreStory.setPicPath("drawable://" + R.drawable.ic_ad);
				moreStory.setName("最专业的宝宝关爱APP「宝贝全计划」 扫描二维码 立即免费下载");
				if (storyList != null) {
					storyList.add(0, moreStory);
				}
				// A null result from getStory sets the shared list to null, while an exception
				// leaves its previous value, which is then returned.
				mStoryList = storyList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mStoryList;
		}

		final int LOAD_SUCCESS = 0;
		/**
		 * The handler binds to the looper of the thread that builds the task; NetState builds it
		 * in onReceive, which runs on the main thread.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_SUCCESS:
					CoverFlow coverFlow = (CoverFlow) FmMediaPlayerActivity.this
							.findViewById(FmMediaPlayerActivity.this
									.getResources().getIdentifier("coverflow",
											"id", "com.renlavex.fmhd"));
					// ReflectingImageAdapter wraps WebImageAdapter, which gets the fresh
					// mStoryList.
					BaseAdapter coverImageAdapter = new ReflectingImageAdapter(new WebImageAdapter(
							mStoryList));
					coverFlow.setAdapter(coverImageAdapter);
					// The selection must be set after the new adapter; the listeners come after
					// it, and focus moves to the CoverFlow.
					setCoverflowSelection(initIndex);
					setupListeners(coverFlow);
					coverflow.requestFocus(View.FOCUS_BACKWARD);
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	// ==================================获取绘本===========================================

	class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				errorPause();
			} else if (info != null && info.isConnected()) {
				Bundle bundle = getIntent().getBundleExtra("book");
				new getStoryListTask().execute(bundle.getInt("id"),
						bundle.getInt("position", 0));
			}
		}
	}

}
