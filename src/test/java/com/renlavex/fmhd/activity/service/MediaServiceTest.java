/*
 * Tests the MediaService of the activity.service package directly, without a screen. Each step is
 * a start intent built by TestHost.start with an action, a path list and a position. The tests
 * inspect the instance's player, its audio focus helper and its Wi-Fi lock. setUp creates the
 * service once per test, and it is destroyed only where a test does so.
 */
package com.renlavex.fmhd.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renlavex.fmhd.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The earlier playback service, which takes "Play", "Next", "Last" and "Pause". */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	ServiceController<MediaService> service;
	/**
	 * Three of book 56's four story URLs; index i plays story i + 1.
	 */
	ArrayList<String> paths = new ArrayList<String>(Arrays.asList(String.format(TestHost.MP3, 1),
			String.format(TestHost.MP3, 2), String.format(TestHost.MP3, 3)));

	@Before
	public void setUp() {
		TestHost.addStoryMedia();
		service = Robolectric.buildService(MediaService.class).create();
	}

	private void playFor(int seconds) {
		// Unlike the screen test's play(), no extra half second is added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void afterAPauseNextLastOrAnotherEntryPlayTheRequestedStoryFromItsStart() {
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 0);
		playFor(2);
		TestHost.start(service, MediaService.ACTION_PAUSE, null, 0);
		// NEXT at position 0 plays index 1, story 2, from its start, even though story 1 was
		// paused at 2 s.
		TestHost.start(service, MediaService.ACTION_NEXT, paths, 0);
		assertEquals(2, TestHost.playingStory(service.get().mMediaPlayer));
		assertTrue(service.get().mMediaPlayer.getCurrentPosition() < 500);
		playFor(2);
		TestHost.start(service, MediaService.ACTION_PAUSE, null, 0);
		// LAST at position 1 plays index 0, story 1.
		TestHost.start(service, MediaService.ACTION_LAST, paths, 1);
		assertEquals(1, TestHost.playingStory(service.get().mMediaPlayer));
		playFor(2);
		TestHost.start(service, MediaService.ACTION_PAUSE, null, 0);
		// PLAY at a position other than the paused one starts that story, here index 2, story 3.
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 2);
		assertEquals(3, TestHost.playingStory(service.get().mMediaPlayer));
		// play on the paused story resumes it
		playFor(2);
		TestHost.start(service, MediaService.ACTION_PAUSE, null, 0);
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 2);
		assertEquals(3, TestHost.playingStory(service.get().mMediaPlayer));
		// The story resumes at the paused position, at least the 2000 ms played before.
		assertTrue(service.get().mMediaPlayer.getCurrentPosition() >= 2000);
	}

	@Test
	public void aRestartWithNoIntentAPauseAloneOrOnlyAdvertsNeitherPlayNorCrash() {
		// A host restart delivers a null intent; the service must cope and still ask to be kept
		// sticky.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		// A pause with nothing playing must not throw.
		TestHost.start(service, MediaService.ACTION_PAUSE, null, 0);
		service.destroy();

		service = Robolectric.buildService(MediaService.class).create();
		// With only the entries null and "ad", no data source is ever set on the player.
		TestHost.start(service, MediaService.ACTION_PLAY,
				new ArrayList<String>(Arrays.asList(null, "ad")), 0);
		assertNull(shadowOf(service.get().mMediaPlayer).getDataSource());
	}

	@Test
	public void aPlaybackErrorMovesOnToTheNextStory() {
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 0);
		// the host's player fails on calls that are invalid in its state, as the platform's does
		ShadowMediaPlayer failing = shadowOf(service.get().mMediaPlayer);
		failing.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// Unlike in the screen test, the next story is checked without idling the looper.
		failing.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(2, TestHost.playingStory(service.get().mMediaPlayer));
	}

	@Test
	public void eachTrackTakesAudioFocusAndTheWifiLockFromTheLastAndStoppingGivesThemUp() {
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 0);
		AudioManager.OnAudioFocusChangeListener first = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		// The focus listener is the very helper object the service keeps.
		assertSame(service.get().mAudioFocusHelper, first);
		first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		first.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// Ducking and then gaining focus restores full volume.
		assertEquals(1.0f, shadowOf(service.get().mMediaPlayer).getLeftVolume(), 0f);
		WifiManager.WifiLock firstLock = service.get().mWifiLock;
		assertTrue(firstLock.isHeld());

		// Each track gets a new focus helper and Wi-Fi lock: the old helper is abandoned, the old
		// lock released, and the new ones taken.
		TestHost.start(service, MediaService.ACTION_NEXT, paths, 0);
		assertSame(first, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
		assertSame(service.get().mAudioFocusHelper, shadowOf(audioManager).getLastAudioFocusRequest().listener);
		assertFalse(firstLock.isHeld());
		WifiManager.WifiLock secondLock = service.get().mWifiLock;
		assertTrue(secondLock.isHeld());

		// Destroying the service releases the last lock and abandons the last requested focus
		// listener.
		service.destroy();
		assertFalse(secondLock.isHeld());
		assertSame(shadowOf(audioManager).getLastAudioFocusRequest().listener,
				shadowOf(audioManager).getLastAbandonedAudioFocusListener());
	}
}
