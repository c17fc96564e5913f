package com.pritaro.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.nio.ByteBuffer;

/**
 * Picasso transformation that rotates a decoded image according to its orientation.
 */
public class PicassoTransformator implements Transformation {
	private static final String KEY = "orientation_rotation";
	
	@Override
	public Bitmap transform(Bitmap source) {		
		int bytes = source.getByteCount();
		ByteBuffer buffer = ByteBuffer.allocate(bytes);
		// Passes raw pixel bytes, not JPEG bytes, to the EXIF reader.
		source.copyPixelsToBuffer(buffer);
		final byte[] array = buffer.array();
		Bitmap transformedBitmap = ImageRotaterHelper.rotateBitmap(source, 
				ImageRotaterHelper.getOrientation(array));
		
		buffer.clear();
		
		return transformedBitmap;
	}

	@Override
	public String key() {
		// Constant key, so Picasso treats every use of this transformation as the same one for
		// caching.
		return KEY;
	}

}
