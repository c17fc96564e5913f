package com.pritaro.exif.metadata.jpeg;

import com.pritaro.exif.metadata.Directory;
import com.pritaro.exif.metadata.TagDescriptor;

/**
 * Comment text needs no formatting, so the description is the raw stored string.
 */
public class JpegCommentDescriptor extends TagDescriptor
{
    public JpegCommentDescriptor(Directory directory)
    {
        super(directory);
    }

    /**
     * Returns the value provided by getString(tagType) for the specified tag.
     *
     * @param tagType the tag to find a description for
     * @return a description of the tag
     */
    @Override
    public String getDescription(int tagType)
    {
        return _directory.getString(tagType);
    }
}
