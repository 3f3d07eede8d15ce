package com.cylalor.playitkodi;

public class HandleTorrentShareActivity extends HandleShareActivity {

/**
 * The shared text is inserted as is, without URL encoding.
 */
final String TORRENT_FORMAT = "plugin://plugin.video.pulsar/play?uri=%s";
	@Override
	protected String getFilePath(String file) {
		return String.format(
				TORRENT_FORMAT,
				file);
	}
}
