/*
 * Shared Robolectric plumbing for the screen and service tests. addStoryMedia registers the story
 * URLs with the shadow player, and playingStory maps a player's data source back to a story
 * number. The host queues intents passed to startService instead of delivering them, so runService
 * pumps them into a ServiceController. serve and stopServing set and clear process-wide proxy
 * properties, so they must be paired. Most helpers end by idling the main looper, so posted
 * callbacks have run before a test asserts.
 */
package com.renlavex.fmhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renlavex.fmhd.service.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the host for the tests: connectivity and its broadcast, the media player and the
 * service's start intents, an HTTP server, and waiting on the main looper.
 */
public class TestHost {

	/** The audio of book 56's stories 1 to 4. */
	public static final String MP3 = "http://media.picturebook.example/mp3/56_%d.mp3";

	/** Lets the host's MediaPlayer play book 56's stories, each 65 s long. */
	public static void addStoryMedia() {
		for (int i = 1; i <= 4; i++) {
			// The second MediaInfo argument is a preparation delay of 0, so prepare completes at
			// once; the 65000 ms duration is what the player screen shows as 01:05.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(MP3, i)),
					new ShadowMediaPlayer.MediaInfo(65000, 0));
		}
	}

	/** The number of book 56's story that the service's player plays, or 0. */
	public static int playingStory() {
		return playingStory(MediaService.mMediaPlayer);
	}

	public static int playingStory(MediaPlayer player) {
		DataSource source = shadowOf(player).getDataSource();
		for (int i = 1; i <= 4; i++) {
			if (source.equals(DataSource.toDataSource(String.format(MP3, i)))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Hands the intents that the app started MediaService with to the service, as the host does,
	 * creating it with the first. Returns the service's controller.
	 */
	public static ServiceController<MediaService> runService(ServiceController<MediaService> service) {
		Intent intent;
		// Pops the recorded intents in order until none is left, so one call delivers everything a
		// click queued.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				// A controller is built only when the caller passes null; later calls reuse the
				// returned one, so callers must keep it.
				service = Robolectric.buildService(MediaService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Hands the service a start intent of the form the player screen sends, and runs it. */
	public static void start(ServiceController<? extends Service> service, String action,
			ArrayList<String> list, int position) {
		// Unlike runService, this builds the intent itself and sends it straight to the given
		// controller, bypassing the app's queued intents.
		service.withIntent(new Intent(RuntimeEnvironment.getApplication(), service.get().getClass())
				.setAction(action).putExtra("mediaPathList", list).putExtra("mediaPosition", position))
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The request URIs that the server of serve() has answered. */
	public static final List<String> requests = new ArrayList<String>();

	/**
	 * Answers every request with this status and body from 127.0.0.1, and points the app's fixed
	 * hosts at it through the JVM's HTTP proxy setting. Stop it with stopServing.
	 */
	public static HttpServer serve(int status, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A proxied HTTP request carries the full URL in its request line, so each entry holds
			// host and path.
			requests.add(exchange.getRequestURI().toString());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// An empty body passes length 0, which this server treats as chunked; closing the
			// stream with nothing written ends it.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// The list is static and outlives a test, so each new server clears it.
		requests.clear();
		// HttpURLConnection's default proxy selection reads these properties, so URLHelper's
		// plain-http requests reach this server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void stopServing(HttpServer server) {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static void setConnected(boolean connected) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected installs a Wi-Fi network in the CONNECTED state; disconnected installs null,
		// which URLHelper.isConnected reads as offline.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Sets the connection and tells the app, as the system does when it changes. */
	public static void broadcastConnectivity(boolean connected) {
		setConnected(connected);
		// Changing the state alone notifies nobody; the broadcast is what makes a running screen
		// react.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void await(BooleanSupplier condition) {
		// At most 500 rounds with 10 ms sleeps, about 5 s of wall time plus looper work, give
		// background threads such as the image loader time to finish.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}
}
