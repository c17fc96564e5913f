/*
 * Parses a JPEG stream's marker segments from the start-of-image marker until start of scan or end
 * of image, storing the first body seen for each marker. readSegment then looks that body up by
 * marker byte. Both constructors read everything eagerly and turn I/O failures into
 * JpegProcessingException. The File constructor closes its own stream, while the InputStream
 * constructor leaves closing to the caller.
 */
package com.pritaro.exif.imaging.jpeg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the marker segments of a JPEG stream up to the start of the image data, keeping the
 * first segment of each marker.
 */
public class JpegSegmentReader
{
    /** Start of scan: the compressed image data follows, no more segments to read. */
    private static final int MARKER_SOS = 0xDA;
    /** End of image. */
    private static final int MARKER_EOI = 0xD9;

    /**
     * Keys are the marker cast to byte, so 0xE1 is stored as -31. Callers of readSegment must cast
     * the marker the same way.
     */
    private final HashMap<Byte, byte[]> _segmentByMarker = new HashMap<Byte, byte[]>();

    public JpegSegmentReader(File file) throws JpegProcessingException
    {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            readSegments(in);
        } catch (IOException e) {
            throw new JpegProcessingException("Cannot read " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public JpegSegmentReader(InputStream in) throws JpegProcessingException
    {
        try {
            readSegments(in);
        } catch (IOException e) {
            throw new JpegProcessingException("Cannot read the JPEG stream", e);
        }
    }

    /**
     * Returns the body (after the length field) of the first segment with the given marker, or
     * null when the image has none.
     */
    public byte[] readSegment(byte marker)
    {
        return _segmentByMarker.get(marker);
    }

    private void readSegments(InputStream stream) throws IOException, JpegProcessingException
    {
        // Buffering helps because the parser reads mostly one byte at a time.
        InputStream in = new BufferedInputStream(stream);
        // A JPEG starts with FF D8, and anything else is rejected before any segment is read.
        if (in.read() != 0xFF || in.read() != 0xD8) {
            throw new JpegProcessingException("Not a JPEG: no start of image marker");
        }
        while (true) {
            int b = in.read();
            if (b != 0xFF) {
                throw new JpegProcessingException("Expected a segment marker, found " + b);
            }
            int marker = in.read();
            // Fill bytes: any run of extra 0xFF bytes before a marker is skipped.
            while (marker == 0xFF) {
                marker = in.read();
            }
            if (marker == -1) {
                throw new JpegProcessingException("Unexpected end of the JPEG stream");
            }
            // Reading stops here, because the data after start of scan is compressed image data
            // and not more length-prefixed segments.
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                return;
            }
            // The length is big-endian and counts its own two bytes, so 0x00 0x10 gives 16 and a
            // 14-byte body.
            int length = (readByte(in) << 8) | readByte(in);
            if (length < 2) {
                throw new JpegProcessingException("Invalid segment length " + length);
            }
            byte[] body = new byte[length - 2];
            int read = 0;
            // read may return fewer bytes than requested, so the loop runs until the body is full.
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    throw new JpegProcessingException("Segment runs past the end of the stream");
                }
                read += n;
            }
            // Later segments with the same marker are still read, which advances the stream, but
            // their bodies are dropped.
            if (!_segmentByMarker.containsKey((byte) marker)) {
                _segmentByMarker.put((byte) marker, body);
            }
        }
    }

    private static int readByte(InputStream in) throws IOException, JpegProcessingException
    {
        int b = in.read();
        if (b < 0) {
            throw new JpegProcessingException("Unexpected end of the JPEG stream");
        }
        return b;
    }
}
