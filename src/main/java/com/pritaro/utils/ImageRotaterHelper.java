/*
 * Reads an image's EXIF orientation and redraws a bitmap so that it displays upright. The
 * orientation comes either from a file path, through the platform ExifInterface, or from a stream,
 * through the bundled EXIF reader. The integer found is passed to rotateBitmap, which applies the
 * matching rotation or mirror with a Matrix. The transforming methods recycle the bitmap they are
 * given once the new one exists, so the caller must switch to the returned bitmap.
 */
package com.pritaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.Toast;

import com.pritaro.exif.imaging.jpeg.JpegProcessingException;
import com.pritaro.exif.metadata.Directory;
import com.pritaro.exif.metadata.Metadata;
import com.pritaro.exif.metadata.MetadataException;
import com.pritaro.exif.metadata.exif.ExifDirectory;
import com.pritaro.exif.metadata.exif.ExifReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageRotaterHelper {
	
	private static final String TAG = "ImageRotatorHelper";

	/**
	 * Returns 0 when the file has no orientation tag, because 0 is the default passed to
	 * getAttributeInt, and returns -1 only when the file cannot be read. The failure path shows a
	 * Toast, so call this on a thread with a Looper, such as the main thread.
	 */
	public static int getOrientation(File _photo, Context _context) {
		int orientation = -1;
		try {
			ExifInterface exifReader = new ExifInterface(
					_photo.getAbsolutePath());
			orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Log.v(TAG, "tag_orientation exists: " + orientation);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(_context, "Cannot load your image! Try again!",
					Toast.LENGTH_SHORT).show();
			orientation = -1;
		}
		return orientation;
	}
	
	/**
	 * Reads orientation from the image file's bytes with the bundled EXIF reader; returns -1 when
	 * the tag is absent or the data cannot be parsed.
	 */
	public static int getOrientation(InputStream data) {
		int orientation = -1;
		try {
			ExifReader reader = new ExifReader(data);
			Metadata meta = reader.extract();
			Directory dir = meta.getDirectory(ExifDirectory.class);
			// 274 is the EXIF orientation tag (0x0112)
			if (dir.containsTag(274)) {
				Log.v(TAG, "tag_orientation exists: " + dir.getInt(274));
				orientation = dir.getInt(274);
			} else {
				Log.v(TAG, "tag_orietation doesn't exist");
			}
		} catch (JpegProcessingException e) {
			e.printStackTrace();
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		return orientation;
	}
	
	/**
	 * Maps an EXIF orientation value to a transform. NORMAL and any unknown value, including the
	 * -1 and 0 the readers can return, give back the same bitmap untouched. Every other case draws
	 * a new filtered bitmap and recycles the input. If that allocation runs out of memory, the
	 * input is left intact and null is returned, so callers must handle null.
	 */
	public static Bitmap rotateBitmap(Bitmap _bitmap, int _orientation) {
		switch (_orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			return _bitmap;
			
		case ExifInterface.ORIENTATION_ROTATE_90:
			Matrix mat = new Matrix();
			mat.setRotate(90);
			try {
				Bitmap bm90 = Bitmap.createBitmap(
						_bitmap,
						0,
						0,
						_bitmap.getWidth(),
						_bitmap.getHeight(), mat, true);
				
				_bitmap.recycle();
				return bm90;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;

		case ExifInterface.ORIENTATION_ROTATE_180:
			Matrix mat2 = new Matrix();
			mat2.setRotate(180);
			try {
				Bitmap bmRotated =  Bitmap.createBitmap(_bitmap, 0, 0,
						_bitmap.getWidth(), _bitmap.getHeight(), mat2, true);
				
				_bitmap.recycle();
				
				return bmRotated;
			
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		case ExifInterface.ORIENTATION_ROTATE_270:
			Matrix mat3 = new Matrix();
			mat3.setRotate(-90);
			try {
				Bitmap bmRotated = Bitmap.createBitmap(_bitmap, 0, 0,
						_bitmap.getWidth(), _bitmap.getHeight(), mat3, true);
				
				_bitmap.recycle();
				
				return bmRotated;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			
			try {
				Bitmap bmRotated = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(),
						_bitmap.getHeight(), matrix, true);
				
				_bitmap.recycle();
				
				return bmRotated;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		// Rotating by 180 and then mirroring x maps (x, y) to (x, -y), which is a top-to-bottom
		// flip.
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			Matrix matrix2 = new Matrix();
			matrix2.setRotate(180);
			matrix2.postScale(-1, 1);
			
			try {
				Bitmap bm = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(),
						_bitmap.getHeight(), matrix2, true);
				
				_bitmap.recycle();
				
				return bm;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		// Rotating by 90 maps (x, y) to (-y, x), and the mirror then gives (y, x), which swaps the
		// two axes.
		case ExifInterface.ORIENTATION_TRANSPOSE:
			Matrix matrix3 = new Matrix();
			matrix3.setRotate(90);
			matrix3.postScale(-1, 1);
			
			try {
				Bitmap bm = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(),
						_bitmap.getHeight(), matrix3, true);
				
				_bitmap.recycle();
				
				return bm;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		case ExifInterface.ORIENTATION_TRANSVERSE:
			Matrix matrix4 = new Matrix();
			matrix4.setRotate(-90);
			matrix4.postScale(-1, 1);
			
			try {
				Bitmap bm = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(),
						_bitmap.getHeight(), matrix4, true);
				
				_bitmap.recycle();
				
				return bm;
				
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			return null;
			
		default:
			return _bitmap;
		}
	}
	
	/**
	 * Rotates by any angle, and the size of the result follows the rotated bounds. It recycles the
	 * input and catches no out-of-memory error, so an allocation failure reaches the caller.
	 */
	public static Bitmap rotateBitmapWithDegrees(Bitmap _bitmap, int _degree) {
		Matrix matrix = new Matrix();
		matrix.preRotate(_degree);
		Bitmap bmRotated = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap
				.getWidth(), _bitmap.getHeight(), matrix, true);

		_bitmap.recycle();

		return bmRotated;
	}
}
