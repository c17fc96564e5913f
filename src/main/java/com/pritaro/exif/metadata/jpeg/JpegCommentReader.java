package com.pritaro.exif.metadata.jpeg;

import com.pritaro.exif.imaging.jpeg.JpegProcessingException;
import com.pritaro.exif.imaging.jpeg.JpegSegmentReader;
import com.pritaro.exif.metadata.Metadata;
import com.pritaro.exif.metadata.MetadataReader;

import java.io.File;
import java.io.InputStream;

/**
 * Stores the raw bytes of a JPEG comment segment in a JpegCommentDirectory when extracted.
 */
public class JpegCommentReader implements MetadataReader
{
    private final byte[] _data;

    public JpegCommentReader(File jpegFile) throws JpegProcessingException
    {
        // 0xFE is the JPEG comment (COM) segment marker
        this(new JpegSegmentReader(jpegFile).readSegment((byte) -2));
    }

    public JpegCommentReader(InputStream is) throws JpegProcessingException
    {
        // 0xFE is the JPEG comment (COM) segment marker
        this(new JpegSegmentReader(is).readSegment((byte) -2));
    }

    /**
     * Data may be null when the image has no comment segment; extract then adds nothing.
     */
    public JpegCommentReader(byte[] data)
    {
        _data = data;
    }

    @Override
    public Metadata extract()
    {
        return extract(new Metadata());
    }

    @Override
    public Metadata extract(Metadata metadata)
    {
        // There is only a directory if there is a comment to store in it
        if (_data != null) {
            JpegCommentDirectory directory = (JpegCommentDirectory) metadata.getDirectory(JpegCommentDirectory.class);
            // Decodes with the platform default charset, and the comment always goes under tag 0.
            directory.setString(0, new String(_data));
        }

        return metadata;
    }
}
