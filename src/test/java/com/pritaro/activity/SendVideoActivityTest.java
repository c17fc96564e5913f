/*
 * Builds the sending screen, checks that its video view plays the raw resource message_sending,
 * and reads the resource's first 8 bytes to check that they form an MP4 header.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.net.Uri;
import android.widget.VideoView;

import com.pritaro.BackendTest;
import com.pritaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;

public class SendVideoActivityTest extends BackendTest {

	/** The screen plays the sending video, the raw resource message_sending. */
	@Test
	public void playsTheSendingVideo() throws Exception {
		SendVideoActivity screen = Robolectric.buildActivity(SendVideoActivity.class).setup().get();
		VideoView video = (VideoView) screen.findViewById(R.id.vwMessageSending);
		Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
		// The video URI ends in the resource id; parseInt throws NumberFormatException if that
		// segment is not a number.
		int id = Integer.parseInt(uri.getLastPathSegment());

		Resources resources = screen.getResources();
		assertEquals("raw", resources.getResourceTypeName(id));
		assertEquals(R.raw.message_sending, id);
		InputStream in = resources.openRawResource(id);
		byte[] head = new byte[8];
		// The read may return fewer than 8 bytes, and then the test fails rather than checking a
		// partial header.
		assertEquals(8, in.read(head));
		in.close();
		// An MP4 file starts with its "ftyp" box.
		assertTrue(new String(head, 4, 4, "US-ASCII").equals("ftyp"));
	}
}
