/*
 * Drives MediaService through its AIDL interface under Robolectric. setUp registers the story
 * media with TestHost, builds the service and keeps the binder it returns. Each action call only
 * starts the service with an intent: nextStart inspects that intent, and the state under test
 * changes only after TestHost.runService is called. The tests cover the in-process stub and a
 * cross-process proxy, opening the player activity, starts that play nothing, and the Wi-Fi lock
 * taken per track.
 */
package com.renlavex.fmhd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

import com.renlavex.fmhd.R;
import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.activity.FmMediaPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pl.polidea.coverflow.CoverFlow;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	Application app;
	ServiceController<MediaService> service;
	IBinder binder;
	/** Book 56's paths as the player sends them: the advert entry first, with no path. */
	ArrayList<String> paths;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestHost.addStoryMedia();
		// Because index 0 is the advert slot, a position passed to the service matches the story
		// number TestHost.playingStory reports: position 1 plays story 1.
		paths = new ArrayList<String>(Arrays.asList(null, String.format(TestHost.MP3, 1),
				String.format(TestHost.MP3, 2), String.format(TestHost.MP3, 3),
				String.format(TestHost.MP3, 4)));
		Intent bind = new Intent(app, MediaService.class);
		// resolveService gives null when no declared service matches, so this fails early if the
		// manifest lacks MediaService.
		assertNotNull(app.getPackageManager().resolveService(bind, 0));
		service = Robolectric.buildService(MediaService.class, bind).create();
		// onBind is called directly rather than binding through the application, so the tests hold
		// the service's own binder.
		binder = service.get().onBind(bind);
	}

	private Intent nextStart(String action) {
		// Peeking leaves the intent queued rather than removing it, and the action must match the
		// call just made.
		Intent intent = shadowOf(app).peekNextStartedService();
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void theInProcessStubDrivesPlaybackAndReportsProgress() throws RemoteException {
		IMediaService media = IMediaService.Stub.asInterface(binder);
		// asInterface returns the local Stub itself, so calls reach the service without parceling.
		assertSame(binder, media);
		media.actionPlay(paths, 1);
		// The position travels as the mediaPosition extra; nothing plays until runService.
		assertEquals(1, nextStart(MediaService.ACTION_PLAY).getIntExtra("mediaPosition", -1));
		TestHost.runService(service);
		assertEquals(1, TestHost.playingStory());
		// reports come every second: the one at 2 s is the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(media.getCurrentTime() >= 2000 && media.getCurrentTime() < 2500);
		// 65000 is the duration given to story 1's media in setUp.
		assertEquals(65000, media.getMediaDuration());
		assertEquals(1, media.getCurrentPosition());

		media.actionPause();
		nextStart(MediaService.ACTION_PAUSE);
		TestHost.runService(service);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MediaService.mMediaPlayer).getState());
		// The seek time is set while paused and applied on resume, so the player then sits at
		// 30000 ms or later.
		media.setSeekToTime(30000);
		media.actionResume(paths, 1);
		nextStart(MediaService.ACTION_RESUME);
		TestHost.runService(service);
		assertEquals(1, TestHost.playingStory());
		assertTrue(MediaService.mMediaPlayer.getCurrentPosition() >= 30000);
	}

	@Test
	public void aRemoteCallerIsServedThroughTheProxyAndOnTransact() throws RemoteException {
		// a binder from another process: no local interface, calls arrive as transactions
		final IBinder stub = binder;
		// A plain Binder that forwards transact has no local interface, so asInterface builds the
		// Proxy. The Proxy's calls are parceled and reach the Stub through onTransact.
		IMediaService media = IMediaService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
					throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
		assertFalse(media instanceof IMediaService.Stub);
		// Next from position 1 plays story 2; Last from position 2 goes back to story 1.
		media.actionNext(paths, 1);
		Intent next = nextStart(MediaService.ACTION_NEXT);
		// The path list, including its null advert entry, must come through the parcel unchanged
		// as the mediaPathList extra.
		assertEquals(paths, next.getSerializableExtra("mediaPathList"));
		TestHost.runService(service);
		assertEquals(2, TestHost.playingStory());
		assertEquals(2, media.getCurrentPosition());
		media.actionLast(paths, 2);
		nextStart(MediaService.ACTION_LAST);
		TestHost.runService(service);
		assertEquals(1, TestHost.playingStory());
	}

	@Test
	public void startFmMediaPlayerActivityOpensThePlayerAtTheStory() throws RemoteException {
		// Book 56 is opened at position 3, which the player is expected to select in its coverflow
		// and show as story 3.
		IMediaService.Stub.asInterface(binder).startFmMediaPlayerActivity(56,
				"assets://covers/56.png", "猜猜我有多爱你", "小兔子和大兔子比赛爱。", 3);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FmMediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		FmMediaPlayerActivity player = Robolectric.buildActivity(FmMediaPlayerActivity.class, intent)
				.setup().get();
		// The network is reported as connected first, and await then polls until the coverflow's
		// adapter has items.
		TestHost.broadcastConnectivity(true);
		CoverFlow coverflow = player.findViewById(R.id.coverflow);
		TestHost.await(() -> coverflow.getAdapter() != null && coverflow.getAdapter().getCount() > 0);
		assertEquals(3, coverflow.getSelectedItemPosition());
		assertEquals("猜猜我有多爱你（3）",
				((TextView) player.findViewById(R.id.tv_storyname)).getText().toString());
	}

	@Test
	public void aRestartWithNoIntentOrAListOfAdvertsAlonePlaysNothing() {
		// A null intent, as after a sticky restart, is accepted and START_STICKY is still
		// returned.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		// A list holding only the null advert slot and an advert gives nothing to play, so the
		// failure toast is expected.
		TestHost.start(service, MediaService.ACTION_PLAY,
				new ArrayList<String>(Arrays.asList(null, "ad")), 0);
		assertEquals("播放失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachTrackReleasesTheLastWifiLockAndStoppingReleasesItsOwn() {
		TestHost.start(service, MediaService.ACTION_PLAY, paths, 1);
		WifiManager.WifiLock first = service.get().mWifiLock;
		assertTrue(first.isHeld());
		// Each new track takes a fresh lock and releases the previous one, and destroy releases
		// the current lock.
		TestHost.start(service, MediaService.ACTION_NEXT, paths, 1);
		WifiManager.WifiLock second = service.get().mWifiLock;
		assertFalse(first.isHeld());
		assertTrue(second.isHeld());
		service.destroy();
		assertFalse(second.isHeld());
	}
}
