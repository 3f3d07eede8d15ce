package com.cylalor.playitkodi;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.net.Uri;

/**
 * Finds YouTube links (https://youtu.be/ID and https://www.youtube.com/watch?v=ID) and their
 * video ids.
 */
public class URLResolver {

	/**
	 * \S+ runs to the next whitespace, so punctuation right after a link stays part of it. The
	 * host check below accepts more hosts than this pattern does.
	 */
	private static final Pattern YOUTUBE_LINK = Pattern.compile(
			"https?://(?:(?:www\\.|m\\.)?youtube\\.com/watch\\?|youtu\\.be/)\\S+",
			Pattern.CASE_INSENSITIVE);

	/**
	 * @return the first YouTube link in the text, which may carry words around it, or null
	 */
	public static Uri getYouTubeUri(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = YOUTUBE_LINK.matcher(text);
		return matcher.find() ? Uri.parse(matcher.group()) : null;
	}

	/**
	 * @return the video id of a YouTube link, or null for any other URI
	 */
	public static String getYouTubeVideoId(Uri uri) {
		// Opaque URIs such as magnet: links have no host.
		if (uri == null || uri.getHost() == null) {
			return null;
		}
		// The pattern ignores case, so the host may arrive in upper case.
		String host = uri.getHost().toLowerCase();
		if (host.equals("youtu.be")) {
			List<String> segments = uri.getPathSegments();
			return segments.isEmpty() ? null : segments.get(0);
		}
		if ((host.equals("youtube.com") || host.endsWith(".youtube.com"))
				&& "/watch".equals(uri.getPath())) {
			return uri.getQueryParameter("v");
		}
		return null;
	}

	/**
	 * @return the video id of the YouTube link in typed text, or null
	 */
	public static String parseYouTubeVideo(String text) {
		return getYouTubeVideoId(getYouTubeUri(text));
	}
}
