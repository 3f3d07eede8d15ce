/*
 * Drives the app through Robolectric against a KodiStandIn on a free port per test, and checks the
 * JSON-RPC command that each screen action or shared intent sends. pointAtKodi stores that port in
 * the default preferences before any activity starts. Each test then triggers an action and calls
 * sent, which waits through settle for the command and what it posts back, then takes the one body
 * that reached the server. params checks the JSON-RPC envelope and returns the params for field
 * checks.
 */
package com.cylalor.playitkodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import kodi.KodiStandIn;

/**
 * The jobs, each started as Android starts it, with the settings pointing at the Kodi stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KodiCommandTest {

	/**
	 * The file expected for both YouTube link forms used below: the id dQw4w9WgXcQ from the link
	 * lands in the video_id parameter.
	 */
	private static final String VIDEO = "plugin://plugin.video.youtube/play/?video_id=dQw4w9WgXcQ";
	private static final String CLIP = "http://example.org/clip.mp4";
	private static final String MAGNET = "magnet:?xt=urn:btih:c12fe1c06bba254a9dc9f519b335aa7c1367a88a&dn=clip";
	/**
	 * The file expected for MAGNET: the whole magnet link, percent-encoded, becomes the uri
	 * parameter, so ':' is %3A, '?' is %3F, '=' is %3D and '&' is %26.
	 */
	private static final String PULSAR = "plugin://plugin.video.pulsar/play?uri="
			+ "magnet%3A%3Fxt%3Durn%3Abtih%3Ac12fe1c06bba254a9dc9f519b335aa7c1367a88a%26dn%3Dclip";

	private KodiStandIn kodi;

	@Before
	public void pointAtKodi() throws Exception {
		// Port 0 binds any free port; getPort then reads the port actually chosen, which is stored
		// as a string like the host.
		kodi = new KodiStandIn(0);
		// commit writes synchronously, so the settings are in place before main() or buildActivity
		// starts an activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kodi_ip_preference", "127.0.0.1")
				.putString("kodi_port_preference", String.valueOf(kodi.getPort())).commit();
	}

	@After
	public void stopKodi() {
		kodi.stop();
	}

	/** Waits for the commands sent so far to be answered, then runs what they post back. */
	static void settle() throws Exception {
		// A no-op task on the serial executor runs only after every task queued there before it,
		// so get returns once those earlier commands are done, or throws TimeoutException after 20
		// seconds.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(20, TimeUnit.SECONDS);
		// Results come back through the main looper; idling it runs them, so toasts and field
		// changes are visible to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The command that reached Kodi, or null when none did. */
	private JSONObject sent() throws Exception {
		settle();
		// Zero timeout: settle has already waited, so this collects only a body already queued and
		// returns null at once otherwise. Each call removes one body.
		String body = kodi.take(0);
		return body == null ? null : new JSONObject(body);
	}

	private JSONObject params(String method, JSONObject command) throws Exception {
		// Fails unless the body is a JSON-RPC 2.0 call to the given method; a missing member
		// throws JSONException.
		assertEquals("2.0", command.getString("jsonrpc"));
		assertEquals(method, command.getString("method"));
		return command.getJSONObject("params");
	}

	private Activity main() {
		// setup runs create, start, resume and makes the activity visible, so its views can be
		// found and clicked.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private JSONObject type(Activity activity, String text, int button) throws Exception {
		((EditText) activity.findViewById(R.id.url)).setText(text);
		activity.findViewById(button).performClick();
		return sent();
	}

	@Test
	public void playSendsTheTypedUrlAndClearsTheField() throws Exception {
		Activity activity = main();
		// The spaces around CLIP must be trimmed, since the file is compared to CLIP alone.
		JSONObject params = params("Player.Open", type(activity, " " + CLIP + " ", R.id.send_button));
		assertEquals(CLIP, params.getJSONObject("item").getString("file"));
		assertEquals("", ((EditText) activity.findViewById(R.id.url)).getText().toString());

		params = params("Player.Open", type(activity, "https://youtu.be/dQw4w9WgXcQ", R.id.send_button));
		assertEquals(VIDEO, params.getJSONObject("item").getString("file"));

		// With the server stopped the request fails: nothing reaches Kodi, a toast reports it, and
		// the typed text stays in the field.
		kodi.stop();
		assertNull(type(activity, CLIP, R.id.send_button));
		assertEquals("Kodi did not get the command", ShadowToast.getTextOfLatestToast());
		assertEquals(CLIP, ((EditText) activity.findViewById(R.id.url)).getText().toString());
	}

	@Test
	public void queueAddsTheTypedUrlToPlaylistOne() throws Exception {
		Activity activity = main();
		JSONObject params = params("Playlist.Add", type(activity, CLIP, R.id.add_button));
		assertEquals(CLIP, params.getJSONObject("item").getString("file"));
		// Queued items go to playlist 1.
		assertEquals(1, params.getInt("playlistid"));

		params = params("Playlist.Add", type(activity, "https://www.youtube.com/watch?v=dQw4w9WgXcQ", R.id.add_button));
		assertEquals(VIDEO, params.getJSONObject("item").getString("file"));
	}

	@Test
	public void anEmptyFieldIsRequiredAndSendsNothing() throws Exception {
		Activity activity = main();
		for (int button : new int[] { R.id.send_button, R.id.add_button }) {
			// Whitespace alone counts as empty for both buttons: an error is set on the field and
			// no request is made.
			assertNull(type(activity, "  ", button));
			assertEquals("This field is required", ((EditText) activity.findViewById(R.id.url)).getError().toString());
		}
	}

	@Test
	public void playPauseStopAndNextCommandPlayerOne() throws Exception {
		Activity activity = main();
		activity.findViewById(R.id.pause_button).performClick();
		// Each of these commands targets player 1.
		assertEquals(1, params("Player.PlayPause", sent()).getInt("playerid"));
		activity.findViewById(R.id.stop_button).performClick();
		assertEquals(1, params("Player.Stop", sent()).getInt("playerid"));
		activity.findViewById(R.id.next_button).performClick();
		JSONObject params = params("Player.GoTo", sent());
		assertEquals("next", params.getString("to"));
		assertEquals(1, params.getInt("playerid"));
	}

	@Test
	public void theNextCommandGoesToTheHostAndPortFromTheSettings() throws Exception {
		KodiStandIn otherKodi = new KodiStandIn(0);
		try {
			Activity activity = main();
			// clickMenuItem goes through onOptionsItemSelected; the intent it starts is then used
			// to build a real SettingsActivity.
			assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// EditTextPreference.setText persists to the default preferences that pointAtKodi
			// wrote, so the stop command below should go to localhost on otherKodi's port.
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
			((EditTextPreference) settings.findPreference("kodi_ip_preference")).setText("localhost");
			((EditTextPreference) settings.findPreference("kodi_port_preference"))
					.setText(String.valueOf(otherKodi.getPort()));

			activity.findViewById(R.id.stop_button).performClick();
			settle();
			// The first server got nothing, so the port is taken from the settings at send time,
			// not fixed when MainActivity started.
			assertNull(kodi.take(0));
			assertTrue(otherKodi.take(0).contains("Player.Stop"));
		} finally {
			otherKodi.stop();
		}
	}

	@Test
	public void theMainScreenShowsEveryControlAndTheAdPlaceholder() {
		Activity activity = main();
		for (int id : new int[] { R.id.url, R.id.send_button, R.id.add_button, R.id.pause_button,
				R.id.stop_button, R.id.next_button, R.id.login_form }) {
			// isShown is true only when the view and all its ancestors are visible and attached.
			assertTrue(activity.findViewById(id).isShown());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
		AdView ad = (AdView) activity.findViewById(R.id.adView);
		assertTrue(ad.isShown());
		// A height above zero means the ad bar takes space in the layout even though loadAd loads
		// nothing.
		assertTrue(ad.getLayoutParams().height > 0);
	}

	private static Intent send(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	private void assertShared(Class<? extends Activity> activity, Intent intent, String method,
			String expectedFile) throws Exception {
		// No click happens here, so the command must come from the activity starting with this
		// intent.
		Robolectric.buildActivity(activity, intent).setup();
		JSONObject params = params(method, sent());
		assertEquals(expectedFile, params.getJSONObject("item").getString("file"));
		// Only Playlist.Add carries a playlistid.
		if (method.equals("Playlist.Add")) {
			assertEquals(1, params.getInt("playlistid"));
		}
	}

	@Test
	public void aSharedLinkIsPlayed() throws Exception {
		// The link is picked out of the surrounding words and becomes the VIDEO plugin path; a
		// VIEW of a plain URL is sent unchanged.
		assertShared(HandleShareActivity.class, send("Look at this https://youtu.be/dQw4w9WgXcQ"),
				"Player.Open", VIDEO);
		assertShared(HandleShareActivity.class, view(CLIP), "Player.Open", CLIP);
	}

	@Test
	public void aSharedLinkIsQueued() throws Exception {
		assertShared(HandleShareQueueActivity.class, send("Look at this https://youtu.be/dQw4w9WgXcQ"),
				"Playlist.Add", VIDEO);
		assertShared(HandleShareQueueActivity.class, view(CLIP), "Playlist.Add", CLIP);
	}

	@Test
	public void aTorrentIsPlayedThroughPulsar() throws Exception {
		// A VIEW of the magnet URI and shared text holding it must both give the same PULSAR path.
		assertShared(HandleTorrentShareActivity.class, view(MAGNET), "Player.Open", PULSAR);
		assertShared(HandleTorrentShareActivity.class, send(MAGNET), "Player.Open", PULSAR);
	}

	@Test
	public void aTorrentIsQueuedThroughPulsar() throws Exception {
		assertShared(HandleTorrentQueueActivity.class, view(MAGNET), "Playlist.Add", PULSAR);
	}

	@Test
	public void aShareIsSentOnce() throws Exception {
		ActivityController<HandleShareActivity> controller = Robolectric
				.buildActivity(HandleShareActivity.class, view(CLIP)).setup();
		assertNotNull(sent());
		// Going through pause, stop, restart, start and resume must not send the link again; sent
		// returning null shows no second request.
		controller.pause().stop().restart().start().resume();
		assertNull(sent());

		// A VIEW intent with no data has nothing to send, so no request reaches Kodi.
		Robolectric.buildActivity(HandleShareActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
		assertNull(sent());
	}
}
