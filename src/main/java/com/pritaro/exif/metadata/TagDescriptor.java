package com.pritaro.exif.metadata;

/**
 * Turns the values of one directory's tags into readable text.
 */
public abstract class TagDescriptor
{
    /**
     * Subclasses read the values they describe from this directory.
     */
    protected final Directory _directory;

    public TagDescriptor(Directory directory)
    {
        _directory = directory;
    }

    public abstract String getDescription(int tagType);
}
