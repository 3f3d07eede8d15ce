package com.cylalor.playitkodi;

import android.preference.PreferenceManager;

/**
 * Queues torrent or magnet links through the pulsar plugin path instead of playing them.
 */
public class HandleTorrentQueueActivity extends HandleTorrentShareActivity {

	@Override
	public void handle(String file) {
		// getFilePath is applied here, so queued items get the same torrent wrapping as played
		// ones.
		new URLPlayerFragment.QueueCommand(this, PreferenceManager
				.getDefaultSharedPreferences(this))
				.execute(getFilePath(file));

	}

}
