/*
 * Plays a bundled swoosh sound through one MediaPlayer, created on first use from the application
 * context and reused by every later call.
 */
package com.pritaro.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.pritaro.R;

public abstract class SwooshSoundHelper {
	private static MediaPlayer sMediaPlayer;
	
	public static void play(Context _context) {
		if (sMediaPlayer == null) {
			sMediaPlayer = MediaPlayer.create(_context.getApplicationContext(),
					R.raw.swoosh);
		}
		
		sMediaPlayer.start();
	}
}
