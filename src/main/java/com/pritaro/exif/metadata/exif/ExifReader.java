package com.pritaro.exif.metadata.exif;

import com.pritaro.exif.imaging.jpeg.JpegProcessingException;
import com.pritaro.exif.imaging.jpeg.JpegSegmentReader;
import com.pritaro.exif.metadata.Directory;
import com.pritaro.exif.metadata.Metadata;
import com.pritaro.exif.metadata.MetadataReader;

import java.io.InputStream;

/**
 * Reads the EXIF block of a JPEG's APP1 segment: the integer and text tags of IFD0 and of the
 * EXIF sub-IFD go into one ExifDirectory.
 */
public class ExifReader implements MetadataReader
{
    /** 0xE1, the APP1 segment marker. */
    private static final byte SEGMENT_APP1 = (byte) 0xE1;
    /** Points from IFD0 to the EXIF sub-IFD. */
    private static final int TAG_EXIF_SUB_IFD_OFFSET = 0x8769;

    /**
     * These are TIFF field types as stored in an IFD entry. Any other type, rationals included, is
     * skipped.
     */
    private static final int FORMAT_BYTE = 1;
    private static final int FORMAT_ASCII = 2;
    private static final int FORMAT_SHORT = 3;
    private static final int FORMAT_LONG = 4;
    private static final int FORMAT_SSHORT = 8;
    private static final int FORMAT_SLONG = 9;

    /** The TIFF data after the "Exif\0\0" preamble, or null when there is none. */
    private final byte[] _data;
    private boolean _motorola;

    public ExifReader(InputStream is) throws JpegProcessingException
    {
        this(new JpegSegmentReader(is).readSegment(SEGMENT_APP1));
    }

    /**
     * Data is an APP1 segment's body; it may be null, or hold another kind of APP1 block, and
     * extract then adds nothing.
     */
    private ExifReader(byte[] data)
    {
        // At least 14 bytes are needed: the 6-byte preamble plus the 8-byte TIFF header (byte
        // order, 42, IFD0 offset).
        if (data != null && data.length >= 14 && data[0] == 'E' && data[1] == 'x' && data[2] == 'i'
                && data[3] == 'f' && data[4] == 0 && data[5] == 0) {
            _data = new byte[data.length - 6];
            // EXIF offsets count from the TIFF header. Cutting the preamble off lets those offsets
            // index _data directly.
            System.arraycopy(data, 6, _data, 0, _data.length);
        } else {
            _data = null;
        }
    }

    @Override
    public Metadata extract()
    {
        return extract(new Metadata());
    }

    @Override
    public Metadata extract(Metadata metadata)
    {
        Directory directory = metadata.getDirectory(ExifDirectory.class);
        if (_data == null) {
            return metadata;
        }
        // MM means big-endian and II means little-endian. Every getUnsigned read depends on this
        // flag, so it is set before any of them.
        if (_data[0] == 'M' && _data[1] == 'M') {
            _motorola = true;
        } else if (_data[0] == 'I' && _data[1] == 'I') {
            _motorola = false;
        } else {
            return metadata;
        }
        // 42 is the TIFF header's fixed number. Any other value means the data is not read.
        if (getUnsigned16(2) != 42) {
            return metadata;
        }
        int ifd0 = (int) getUnsigned32(4);
        int subIfd = readIfd(directory, ifd0);
        // Only one sub-IFD level is read. The check keeps IFD0 from being read a second time when
        // it points at itself.
        if (subIfd > 0 && subIfd != ifd0) {
            readIfd(directory, subIfd);
        }
        return metadata;
    }

    /**
     * Stores the entries of the IFD at the offset and returns the sub-IFD offset it names, or -1.
     * Entries that lie outside the data are skipped.
     */
    private int readIfd(Directory directory, int offset)
    {
        int subIfd = -1;
        // An offset below 8 would fall inside the TIFF header.
        if (offset < 8 || offset + 2 > _data.length) {
            return subIfd;
        }
        int count = getUnsigned16(offset);
        for (int i = 0; i < count; i++) {
            // Each entry is 12 bytes after the 2-byte count. For example, entry 3 of an IFD at 8
            // starts at 8 + 2 + 36 = 46.
            int entry = offset + 2 + 12 * i;
            if (entry + 12 > _data.length) {
                break;
            }
            int tag = getUnsigned16(entry);
            int format = getUnsigned16(entry + 2);
            long components = getUnsigned32(entry + 4);
            int value = entry + 8;
            if (format == FORMAT_ASCII) {
                // Text of up to 4 bytes sits in the entry's value field itself. Longer text lies
                // at the offset stored there.
                if (components > 4) {
                    value = (int) getUnsigned32(value);
                }
                // An offset of 2^31 or more turns negative in the cast. That entry is skipped, as
                // is text running past the end of the data.
                if (value < 0 || components > _data.length - value) {
                    continue;
                }
                int end = value;
                // Text ends at the first zero byte, or after components bytes.
                while (end < value + components && _data[end] != 0) {
                    end++;
                }
                directory.setString(tag, new String(_data, value, end - value));
            } else if (components == 1) {
                int number;
                switch (format) {
                    case FORMAT_BYTE:
                        number = _data[value] & 0xFF;
                        break;
                    case FORMAT_SHORT:
                        number = getUnsigned16(value);
                        break;
                    case FORMAT_SSHORT:
                        // The cast to short gives the sign, so 0xFFFF reads as -1.
                        number = (short) getUnsigned16(value);
                        break;
                    case FORMAT_LONG:
                    case FORMAT_SLONG:
                        // The cast keeps SLONG's sign, and a LONG above 2^31 - 1 comes out
                        // negative.
                        number = (int) getUnsigned32(value);
                        break;
                    default:
                        continue;
                }
                // The sub-IFD pointer is followed and not stored as a tag.
                if (tag == TAG_EXIF_SUB_IFD_OFFSET) {
                    subIfd = number;
                } else {
                    directory.setInt(tag, number);
                }
            }
        }
        return subIfd;
    }

    private int getUnsigned16(int offset)
    {
        int b0 = _data[offset] & 0xFF;
        int b1 = _data[offset + 1] & 0xFF;
        return _motorola ? (b0 << 8) | b1 : (b1 << 8) | b0;
    }

    private long getUnsigned32(int offset)
    {
        // The value is built from two 16-bit halves in the data's byte order. Big-endian 00 01 00
        // 02 gives 0x00010002.
        long high = getUnsigned16(_motorola ? offset : offset + 2);
        long low = getUnsigned16(_motorola ? offset + 2 : offset);
        return (high << 16) | low;
    }
}
