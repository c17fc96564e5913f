package com.pritaro.exif.metadata.exif;

import com.pritaro.exif.metadata.Directory;

/**
 * Holds the tags of the EXIF IFD0 and its EXIF sub-IFD, such as the orientation (0x0112).
 */
public class ExifDirectory extends Directory
{
}
