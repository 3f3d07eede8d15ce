/*
 * Checks that both YouTube link forms yield their video id, that a link is picked out of longer
 * text, and that other hosts, paths and schemes yield null.
 */
package com.cylalor.playitkodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class URLResolverTest {

	@Test
	public void findsYouTubeLinksAndTheirVideoIdsOnly() {
		assertEquals("dQw4w9WgXcQ", URLResolver.parseYouTubeVideo("https://youtu.be/dQw4w9WgXcQ"));
		assertEquals("dQw4w9WgXcQ", URLResolver.parseYouTubeVideo("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=42"));
		// v is found even when it is not the first query parameter, and on the m. host.
		assertEquals("dQw4w9WgXcQ", URLResolver.parseYouTubeVideo("http://m.youtube.com/watch?feature=share&v=dQw4w9WgXcQ"));
		assertEquals(Uri.parse("https://youtu.be/dQw4w9WgXcQ"),
				URLResolver.getYouTubeUri("Never Gonna Give You Up\nhttps://youtu.be/dQw4w9WgXcQ via the app"));

		assertNull(URLResolver.getYouTubeUri(null));
		assertNull(URLResolver.parseYouTubeVideo("http://example.org/watch?v=dQw4w9WgXcQ"));
		assertNull(URLResolver.parseYouTubeVideo("https://www.youtube.com/channel/UC38IQsAvIsxxjztdMZQtwHA"));
		assertNull(URLResolver.getYouTubeVideoId(Uri.parse("http://example.org/clip.mp4")));
		// A magnet URI has no host, so getYouTubeVideoId returns null before any host check.
		assertNull(URLResolver.getYouTubeVideoId(Uri.parse("magnet:?xt=urn:btih:c12fe1c06bba254a9dc9f519b335aa7c1367a88a")));
	}
}
