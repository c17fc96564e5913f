package com.pritaro.utils;

import static org.junit.Assert.assertEquals;

import com.pritaro.BackendTest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The orientation a thumbnail is turned by, read from the EXIF block of a JPEG built here byte by
 * byte, through ImageRotaterHelper as PicassoTransformator calls it with the image file's stream.
 */
public class ImageRotaterHelperTest extends BackendTest {

	/**
	 * The EXIF orientation tag of IFD0.
	 */
	private static final int ORIENTATION = 0x0112;

	@Test
	public void readsOrientationInBothByteOrders() throws Exception {
		// Motorola order; a comment segment before APP1 is skipped.
		byte[] motorola = jpeg(comment("made by a test"), app1(true, 0x010F, 6));
		assertEquals(6, orientation(motorola));
		// Intel order, the orientation after another IFD0 entry.
		byte[] intel = jpeg(app1(false, 0x010F, 8));
		assertEquals(8, orientation(intel));
	}

	@Test
	public void jpegWithoutOrientationGivesMinusOne() throws Exception {
		assertEquals(-1, orientation(jpeg(comment("no exif here"))));
		// An APP1 block that is not EXIF (such as XMP) holds no orientation either.
		byte[] xmp = segment(0xE1, "http://ns.adobe.com/xap/1.0/\0<x/>".getBytes("US-ASCII"));
		assertEquals(-1, orientation(jpeg(xmp)));
	}

	@Test
	public void unreadableDataGivesMinusOne() throws Exception {
		// Raw pixels, not an image file.
		assertEquals(-1, orientation(new byte[]{0, 0, 0, -1, 0, 0, 0, -1}));
		// A segment cut off before its declared length.
		byte[] whole = jpeg(app1(true, 0x010F, 6));
		// 20 bytes hold SOI (2), the APP1 header (4), "Exif\0\0" (6) and the 8-byte TIFF header.
		// The declared length is 46, so the cut falls right before the entry count.
		byte[] cut = new byte[20];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		assertEquals(-1, orientation(cut));
	}

	private static int orientation(byte[] file) {
		return ImageRotaterHelper.getOrientation(new ByteArrayInputStream(file));
	}

	/** SOI, the segments, a start of scan with one byte of data, and EOI. */
	private static byte[] jpeg(byte[]... segments) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
		for (byte[] segment : segments) {
			out.write(segment);
		}
		// Start of scan for one component over spectral range 0..63. One byte of scan data
		// follows, then EOI.
		out.write(segment(0xDA, new byte[]{1, 1, 0, 0, 0x3F, 0}));
		out.write(new byte[]{0x55, (byte) 0xFF, (byte) 0xD9});
		return out.toByteArray();
	}

	private static byte[] segment(int marker, byte[] body) {
		byte[] segment = new byte[body.length + 4];
		segment[0] = (byte) 0xFF;
		segment[1] = (byte) marker;
		// The big-endian length counts its own two bytes but not the marker. For example, a
		// 14-byte body gives 0x00 0x10.
		segment[2] = (byte) ((body.length + 2) >> 8);
		segment[3] = (byte) (body.length + 2);
		System.arraycopy(body, 0, segment, 4, body.length);
		return segment;
	}

	private static byte[] comment(String text) throws Exception {
		return segment(0xFE, text.getBytes("US-ASCII"));
	}

	/**
	 * An EXIF APP1 segment whose IFD0 holds a SHORT entry for another tag and then the orientation.
	 */
	private static byte[] app1(boolean motorola, int otherTag, int orientation) throws Exception {
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		tiff.write(motorola ? "MM".getBytes("US-ASCII") : "II".getBytes("US-ASCII"));
		write16(tiff, 42, motorola);
		// IFD0 starts right after the 8-byte TIFF header. Offsets count from "MM" or "II".
		write32(tiff, 8, motorola);
		write16(tiff, 2, motorola);
		// The other tag comes first, so the reader has to step over one 12-byte entry to reach the
		// orientation.
		for (int[] entry : new int[][]{{otherTag, 3}, {ORIENTATION, orientation}}) {
			write16(tiff, entry[0], motorola);
			// Type 3 is SHORT, with a count of 1.
			write16(tiff, 3, motorola);
			write32(tiff, 1, motorola);
			// A SHORT value sits in the first two of the four value bytes.
			write16(tiff, entry[1], motorola);
			write16(tiff, 0, motorola);
		}
		// A next-IFD offset of 0 ends the chain.
		write32(tiff, 0, motorola);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// This identifier is what tells an EXIF APP1 apart from an XMP one.
		body.write("Exif\0\0".getBytes("US-ASCII"));
		body.write(tiff.toByteArray());
		return segment(0xE1, body.toByteArray());
	}

	private static void write16(ByteArrayOutputStream out, int value, boolean motorola) {
		if (motorola) {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so no mask is needed.
			out.write(value >> 8);
			out.write(value);
		} else {
			out.write(value);
			out.write(value >> 8);
		}
	}

	private static void write32(ByteArrayOutputStream out, int value, boolean motorola) {
		if (motorola) {
			write16(out, value >>> 16, true);
			write16(out, value & 0xFFFF, true);
		} else {
			write16(out, value & 0xFFFF, false);
			write16(out, value >>> 16, false);
		}
	}
}
