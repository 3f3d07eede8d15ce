/*
 * Turns an incoming share or view intent into one command sent to Kodi. handleShareIntent takes
 * the EXTRA_TEXT for ACTION_SEND or the data URI for ACTION_VIEW. When a YouTube video id is
 * found, handleYoutubeVid wraps it in YOUTUBE_FORMAT; otherwise the text or URI string goes to
 * handle, which passes it through getFilePath. Subclasses choose between playing and queueing, and
 * how an item is wrapped, by overriding handle, handleYoutubeVid or getFilePath.
 */
package com.cylalor.playitkodi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class HandleShareActivity extends MainActivity {
	protected SharedPreferences sharedPref;

	protected void handleYoutubeVid(String videoId) {
		new URLPlayerFragment.PlaySharedCommand(this, sharedPref)
				.execute(String.format(YOUTUBE_FORMAT,
						videoId));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// sharedPref is assigned only here, so a subclass that reads it before this point gets
		// null. The justCreated flag keeps the same intent from being handled again on every later
		// onStart.
		if (justCreated) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			handleShareIntent(getIntent());
		}

	}

	public void handle(String file) {

		// Plays the item once getFilePath has had the chance to rewrite it, so a subclass that
		// overrides only getFilePath keeps this play behaviour.
		new URLPlayerFragment.PlaySharedCommand(this, sharedPref).execute(getFilePath(file));
	}

	/**
	 * Returns the input unchanged here; it is the hook where a subclass wraps the path in a plugin
	 * URL.
	 */
	protected String getFilePath(String file) {
		return file;
	}

	protected void handleShareIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null
				&& (action.equals(Intent.ACTION_SEND) || action
						.equals(Intent.ACTION_VIEW))) {
			Uri fileURI = null;

			String extra = intent
					.getStringExtra(Intent.EXTRA_TEXT);
			if (action.equals(Intent.ACTION_SEND)) {

				fileURI = URLResolver.getYouTubeUri(extra);

				if (fileURI == null) {
					// Not a YouTube link: send the shared text as is
					handle(extra);
					return;
				}
			} else if (action.equals(Intent.ACTION_VIEW)) {
				if (intent.getData() == null) {
					return;
				}
				fileURI = Uri.parse(intent.getData()
						.toString());
			}

			// For SEND this runs only when a YouTube URI was found; for VIEW any data URI gets
			// here, and a null id sends the whole URI string instead.
			final String videoId = URLResolver.getYouTubeVideoId(fileURI);

			if (videoId != null) {
				handleYoutubeVid(videoId);
			} else {
				handle(fileURI.toString());
			}

		}
	}

	public static final String YOUTUBE_FORMAT = "plugin://plugin.video.youtube/play/?video_id=%s";

	/**
	 * Applies the same action check as handleShareIntent but skips YouTube detection. SEND text
	 * goes to handle only when it is not null, and VIEW data goes in its string form.
	 */
	protected void handleShareIntentAsIs(Intent intent) {
		String action = intent.getAction();
		if (action != null
				&& (action.equals(Intent.ACTION_SEND) || action
						.equals(Intent.ACTION_VIEW))) {

			String extra = intent
					.getStringExtra(Intent.EXTRA_TEXT);
			if (action.equals(Intent.ACTION_SEND)) {
				if (extra != null) {
					handle(extra);
				}
			} else if (action.equals(Intent.ACTION_VIEW)) {
				if (intent.getData() == null) {
					return;
				}
				
				handle(Uri.parse(intent.getData()
						.toString()).toString());
			}

		}
	}

}
