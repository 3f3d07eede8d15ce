/*
 * Starts one activity under Robolectric as a user would, against the Kodi at the host:port in the
 * kodi property, optionally handing it shared text or a URI to view. It waits through
 * KodiCommandTest.settle for any command to finish, then prints the latest toast, the title, the
 * field hint and each button label.
 */
package com.cylalor.playitkodi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * The start: Android's stand-in, Robolectric, starts the app as a user would.
 *
 * mvn -q test -Dtest=StartApp -Dkodi=127.0.0.1:8080 [-Dactivity=HandleShareActivity]
 * [-Dshare="some text" | -Dview=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// split(":") gives host then port; a value without a colon leaves no kodi[1] and fails
		// with ArrayIndexOutOfBoundsException.
		String[] kodi = System.getProperty("kodi", "127.0.0.1:8080").split(":");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("kodi_ip_preference", kodi[0])
				.putString("kodi_port_preference", kodi[1]).commit();

		// The name is relative to this package; a class that is not an Activity fails in
		// asSubclass.
		Class<? extends Activity> start = Class.forName("com.cylalor.playitkodi."
				+ System.getProperty("activity", "MainActivity")).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), start);
		// share is checked first, so it wins when both share and view are set.
		if (System.getProperty("share") != null) {
			intent.setAction(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, System.getProperty("share"));
		} else if (System.getProperty("view") != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("view")));
		}
		Activity activity = Robolectric.buildActivity(start, intent).setup().get();

		KodiCommandTest.settle();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
		}

		System.out.println(activity.getTitle());
		System.out.println(((EditText) activity.findViewById(R.id.url)).getHint());
		for (int id : new int[] { R.id.send_button, R.id.add_button, R.id.pause_button,
				R.id.stop_button, R.id.next_button }) {
			System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
		}
	}
}
