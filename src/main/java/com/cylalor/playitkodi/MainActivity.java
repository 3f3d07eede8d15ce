package com.cylalor.playitkodi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts URLPlayerFragment and opens the settings from its menu. The share activities extend it.
 */
public class MainActivity extends Activity implements
		URLPlayerFragment.OnFragmentInteractionListener {

	/**
	 * True from onCreate until the first onStart has passed, so that HandleShareActivity sends a
	 * shared link once and not again when the user comes back to the screen.
	 */
	protected boolean justCreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On a recreation such as a rotation, the fragment manager restores the fragment from the
		// saved state. Adding it again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, URLPlayerFragment.newInstance(null, null))
					.commit();
		}
		justCreated = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is cleared on every resume, so it is true only during the first start and resume
		// after onCreate and never after a restart.
		justCreated = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * No analytics service is part of this build: the event goes to the log.
	 */
	public static void trackCommand(String category, String action, String label) {
		Log.i("trackCommand", category + " " + action + " " + label);
	}
}
