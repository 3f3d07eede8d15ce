/*
 * Accepts the same share and view intents as its parent but adds each item to the playlist with
 * QueueCommand instead of playing it.
 */
package com.cylalor.playitkodi;

import android.preference.PreferenceManager;

public class HandleShareQueueActivity extends HandleShareActivity {

	@Override
	public void handle(String file) {
		// Reads the default preferences itself and passes the file without getFilePath, so the
		// text is queued exactly as received.
		new URLPlayerFragment.QueueCommand(this, PreferenceManager
				.getDefaultSharedPreferences(this))
				.execute(file);

	}
	@Override
	protected void handleYoutubeVid(String videoId) {
		new URLPlayerFragment.QueueCommand(this, sharedPref)
				.execute(String.format(
						YOUTUBE_FORMAT,
						videoId));
	}
}
