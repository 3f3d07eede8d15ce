package com.cylalor.playitkodi;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Kodi's host and port, in the default preferences that SendCommandTask reads.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * This only silences the warning that addPreferencesFromResource is deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
