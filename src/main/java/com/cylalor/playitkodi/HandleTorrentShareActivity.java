package com.cylalor.playitkodi;

import android.net.Uri;

public class HandleTorrentShareActivity extends HandleShareActivity {

/**
 * The shared link is URL-encoded, so that its own parameters stay in the uri value.
 */
final String TORRENT_FORMAT = "plugin://plugin.video.pulsar/play?uri=%s";
	@Override
	protected String getFilePath(String file) {
		return String.format(
				TORRENT_FORMAT,
				Uri.encode(file));
	}
}
