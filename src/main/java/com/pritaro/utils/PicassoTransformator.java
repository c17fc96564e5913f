package com.pritaro.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Picasso transformation that rotates a decoded image according to its orientation.
 */
public class PicassoTransformator implements Transformation {
	private static final String KEY = "orientation_rotation";
	private final String mUrl;

	/** The image's address: the orientation is in the image file, not in the decoded pixels. */
	public PicassoTransformator(String _url) {
		mUrl = _url;
	}
	
	@Override
	public Bitmap transform(Bitmap source) {		
		int orientation = -1;
		try {
			// The EXIF reader stops at the image data, so only the file's head is read.
			InputStream in = new URL(mUrl).openStream();
			try {
				orientation = ImageRotaterHelper.getOrientation(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap transformedBitmap = ImageRotaterHelper.rotateBitmap(source, orientation);
		
		return transformedBitmap;
	}

	@Override
	public String key() {
		// Constant key, so Picasso treats every use of this transformation as the same one for
		// caching.
		return KEY;
	}

}
