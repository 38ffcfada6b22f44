/*
 * Drives the player screen for book 56, whose four 65 s stories TestHost registers with the shadow
 * MediaPlayer before each test. Clicks only queue start intents, so click() hands them to
 * MediaService through runService and keeps the controller for later calls; assertions then read
 * the service's static player. Looper time stands in for playback time: idling for n seconds
 * advances the player's position and fires completion. The service reports progress back to the
 * screen, and the tests read it from its text views.
 */
package com.renlavex.fmhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavex.fmhd.R;
import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.model.MediaState;
import com.renlavex.fmhd.service.MediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.polidea.coverflow.CoverFlow;
import pl.polidea.coverflow.ReflectingImageAdapter;

@RunWith(RobolectricTestRunner.class)
public class FmMediaPlayerActivityTest {

	Application app;
	ActivityController<FmMediaPlayerActivity> controller;
	FmMediaPlayerActivity activity;
	CoverFlow coverflow;
	/**
	 * Null until the first click delivers an intent; runService creates it then, and it is reused
	 * for the rest of the test.
	 */
	ServiceController<MediaService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestHost.addStoryMedia();
	}

	/** Opens book 56 (four stories) with an intent of the form the shelf sends. */
	private void open() {
		Bundle book = new Bundle();
		book.putInt("id", 56);
		book.putString("picpath", "assets://covers/56.png");
		book.putString("title", "猜猜我有多爱你");
		book.putString("desctext", "小兔子和大兔子比赛爱。");
		// setup leaves the screen resumed; stories load only once openAndLoad broadcasts
		// connectivity.
		controller = Robolectric.buildActivity(FmMediaPlayerActivity.class,
				new Intent(app, FmMediaPlayerActivity.class).putExtra("book", book)).setup();
		activity = controller.get();
		coverflow = activity.findViewById(R.id.coverflow);
	}

	private void openAndLoad() {
		open();
		TestHost.broadcastConnectivity(true);
		// A non-empty cover flow adapter marks the end of the asynchronous story load.
		TestHost.await(() -> coverflow.getAdapter() != null && coverflow.getAdapter().getCount() > 0);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Without this, the service never sees the intent the click queued.
		service = TestHost.runService(service);
	}

	/** Selects a cover as the user does by scrolling the cover flow. */
	private void select(int position) {
		coverflow.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays on for the given seconds; half a second more lets the service's last report in. */
	private void play(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ShadowMediaPlayer player() {
		return shadowOf(MediaService.mMediaPlayer);
	}

	@Test
	public void openingABookShowsItsHeaderAndLoadsItsStories() {
		openAndLoad();
		assertEquals("《猜猜我有多爱你》", text(R.id.tx_title));
		assertEquals("    小兔子和大兔子比赛爱。", text(R.id.tx_content));
		// the advert entry first, then the four stories; the first story is selected
		assertEquals(5, coverflow.getAdapter().getCount());
		assertEquals("drawable://2130837567", FmMediaPlayerActivity.mStoryList.get(0).getPicPath());
		// Selection starts on position 1, the first story after the advert at 0.
		assertEquals(1, coverflow.getSelectedItemPosition());
		assertEquals("猜猜我有多爱你（1）", text(R.id.tv_storyname));
		// covers come with a reflection below: 160 px high and half of that again
		ReflectingImageAdapter covers = (ReflectingImageAdapter) coverflow.getAdapter();
		// Covers are decoded in the background, so getItem is null until each bitmap is ready.
		TestHost.await(() -> covers.getItem(0) != null && covers.getItem(1) != null);
		Bitmap story = covers.getItem(1);
		assertEquals(240, story.getHeight());
		assertEquals(Color.parseColor("#F06292"), story.getPixel(0, 0));
		assertEquals(Color.parseColor("#00897B"), covers.getItem(0).getPixel(0, 0));
	}

	@Test
	public void offlineTheCoverFlowStaysEmpty() {
		TestHost.setConnected(false);
		open();
		// No broadcast is sent, so after the toast nothing loads and the adapter stays empty.
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(0, coverflow.getAdapter().getCount());
	}

	@Test
	public void playPauseAndResumeFromThePausedPosition() {
		openAndLoad();
		click(R.id.btn_play);
		assertEquals(1, TestHost.playingStory());
		play(2);
		assertEquals("正在播放：猜猜我有多爱你（1）", text(R.id.tx_medianame));
		assertEquals("00:02", text(R.id.tv_time_current));
		assertEquals("01:05", text(R.id.tv_time_total));
		SeekBar seekBar = activity.findViewById(R.id.bg_progress);
		// Both the 01:05 total and the seek bar maximum come from the 65000 ms duration registered
		// in TestHost.
		assertEquals(65000, seekBar.getMax());
		// The extra 500 ms in play() puts progress between 2000 and 2500 ms instead of exactly
		// 2000.
		assertTrue(seekBar.getProgress() >= 2000 && seekBar.getProgress() < 2500);

		click(R.id.btn_pause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		int paused = MediaService.mMediaPlayer.getCurrentPosition();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
		click(R.id.btn_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		// resumed where it paused (plus the few ms the looper has run since), not from 0
		int position = MediaService.mMediaPlayer.getCurrentPosition();
		assertTrue(position >= paused && position < paused + 500);
	}

	@Test
	public void nextAndLastWrapAtBothEnds() {
		openAndLoad();
		// Position 4 is the last story, so next has to wrap round.
		select(4);
		click(R.id.btn_next);
		// past the last story comes the advert entry, which is skipped
		assertEquals(1, TestHost.playingStory());
		select(0);
		// From the advert at 0, last wraps backward to story 4; the following last and next then
		// step from 4 to 3 and from 3 to 4 without wrapping.
		click(R.id.btn_last);
		assertEquals(4, TestHost.playingStory());
		click(R.id.btn_last);
		assertEquals(3, TestHost.playingStory());
		click(R.id.btn_next);
		assertEquals(4, TestHost.playingStory());
	}

	@Test
	public void clickingACoverPlaysItFromTheStartAndSelectingShowsItsName() {
		openAndLoad();
		click(R.id.btn_play);
		play(3);
		click(R.id.btn_pause);
		// Story 1 is paused at about 3 s when item 3 is clicked; story 3 then starts under 500 ms,
		// so the paused position is not carried over.
		coverflow.performItemClick(coverflow.getSelectedView(), 3, 3);
		service = TestHost.runService(service);
		assertEquals(3, TestHost.playingStory());
		assertTrue(MediaService.mMediaPlayer.getCurrentPosition() < 500);
		select(2);
		assertEquals("猜猜我有多爱你（2）", text(R.id.tv_storyname));
	}

	@Test
	public void aFinishedTrackPlaysTheNextSkippingTheAdvert() {
		openAndLoad();
		select(3);
		click(R.id.btn_play);
		assertEquals(3, TestHost.playingStory());
		// 66 s passes the 65 s duration, so the player completes; runService then delivers the
		// intent that moves to story 4.
		play(66);
		service = TestHost.runService(service);
		assertEquals(4, TestHost.playingStory());
		play(66);
		service = TestHost.runService(service);
		// After story 4 the order wraps, skipping the advert, to story 1, and the player is
		// started, not just prepared.
		assertEquals(1, TestHost.playingStory());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void aPlaybackErrorMovesOnToTheNextStory() {
		openAndLoad();
		click(R.id.btn_play);
		// the host's player fails on calls that are invalid in its state, as the platform's does
		player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// With ASSERT set, any call invalid in the player's state would fail the test, so moving
		// on must first bring the player back to a usable state.
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Idled so that any posted follow-up has run before the story number is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TestHost.playingStory());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void leavingTheScreenOrLosingTheNetworkStopsPlaybackAndResetsTheViews() {
		openAndLoad();
		click(R.id.btn_play);
		play(2);
		// Pausing the activity alone must stop the service and reset the views.
		controller.pause();
		assertStoppedAndReset();

		controller.resume();
		click(R.id.btn_play);
		play(2);
		// Losing the network while playing must do the same through the connectivity broadcast.
		TestHost.broadcastConnectivity(false);
		assertStoppedAndReset();
	}

	private void assertStoppedAndReset() {
		// getNextStoppedService pops one entry per call, so the second use checks a fresh stop.
		assertEquals(MediaService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// An empty name and 00:00 times, with play shown and pause hidden, are the screen's reset
		// state.
		assertEquals("", text(R.id.tx_medianame));
		assertEquals("00:00", text(R.id.tv_time_current));
		assertEquals("00:00", text(R.id.tv_time_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
	}

	@Test
	public void backButtonFinishes() {
		open();
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheLoadingDialogResetsTheViewsAndReleasesThePlayer() {
		openAndLoad();
		click(R.id.btn_play);
		play(2);
		// performClick without runService, so the next intent stays queued while the loading
		// dialog is checked.
		activity.findViewById(R.id.btn_next).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The cancel listener may not be set yet when the dialog shows, so the test waits for it
		// before cancelling.
		TestHost.await(() -> shadowOf(loading).getOnCancelListener() != null);
		loading.cancel();
		// END is the shadow player's state after release, and it is reached asynchronously.
		TestHost.await(() -> player().getState() == ShadowMediaPlayer.State.END);
		assertEquals("", text(R.id.tx_medianame));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
	}

	@Test
	public void aButtonsFocusHidesTheCoverFlowBackground() {
		openAndLoad();
		View background = activity.findViewById(R.id.bg_coverflow);
		// requestFocus must succeed; the button's focus hides the background, and the cover flow's
		// focus brings it back.
		assertTrue(activity.findViewById(R.id.btn_next).requestFocus());
		assertEquals(View.GONE, background.getVisibility());
		assertTrue(coverflow.requestFocus());
		assertEquals(View.VISIBLE, background.getVisibility());
	}

	@Test
	public void audioFocusChangesPauseDuckResumeAndRelease() {
		openAndLoad();
		click(R.id.btn_play);
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener of the latest focus request is the helper the service made for the current
		// track.
		AudioManager.OnAudioFocusChangeListener helper = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.1f, player().getLeftVolume(), 0f);
		helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1.0f, player().getLeftVolume(), 0f);
		helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// A transient loss pauses, and the later gain restarts at full volume on both channels.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(1.0f, player().getRightVolume(), 0f);

		// the next track's player gets a helper of its own; the replaced one gives up focus
		click(R.id.btn_next);
		assertEquals(helper, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
		helper = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// A permanent loss releases the new player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, player().getState());
	}

	@Test
	public void showTimeGivesMinutesAndSecondsWithHoursDropped() {
		// 3725000 ms is 3725 s, that is 1 h 2 min 5 s; the hour is dropped, leaving 02:05.
		assertEquals("02:05", FmMediaPlayerActivity.showTime(3725000));
	}

	@Test
	public void aReportPastTheListKeepsTheTitleButUpdatesTheTimes() {
		openAndLoad();
		click(R.id.btn_play);
		play(1);
		MediaState state = new MediaState();
		// Media number 9 lies past the five list entries, so the name is kept, while the 3000 ms
		// position still shows as 00:03.
		state.setCurrentMediaNum(9);
		state.setCurrentTimePosition(3000);
		state.setMediaDuration(65000);
		FmMediaPlayerActivity.getMediaState(state);
		assertEquals("正在播放：猜猜我有多爱你（1）", text(R.id.tx_medianame));
		assertEquals("00:03", text(R.id.tv_time_current));
	}
}
