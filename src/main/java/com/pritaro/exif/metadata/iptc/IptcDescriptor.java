/*
 * Describes an IPTC tag by returning the string the directory stores for it, unchanged, with no
 * formatting or lookup.
 */
package com.pritaro.exif.metadata.iptc;

import com.pritaro.exif.metadata.Directory;
import com.pritaro.exif.metadata.TagDescriptor;

public class IptcDescriptor extends TagDescriptor
{
    public IptcDescriptor(Directory directory)
    {
        super(directory);
    }

    @Override
    public String getDescription(int tagType)
    {
        return _directory.getString(tagType);
    }
}
