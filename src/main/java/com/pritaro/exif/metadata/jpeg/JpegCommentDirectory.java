package com.pritaro.exif.metadata.jpeg;

import com.pritaro.exif.metadata.Directory;

/**
 * Holds the text of a JPEG comment (COM) segment under tag 0.
 */
public class JpegCommentDirectory extends Directory
{
}
