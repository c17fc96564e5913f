package com.pritaro.exif.metadata;

import java.util.HashMap;

/**
 * A set of tag values read from one part of an image, keyed by tag number.
 */
public abstract class Directory
{
    /**
     * Values are Integer or String. A tag holds one value, and the last set wins.
     */
    private final HashMap<Integer, Object> _tagMap = new HashMap<Integer, Object>();

    public boolean containsTag(int tagType)
    {
        return _tagMap.containsKey(tagType);
    }

    public void setInt(int tagType, int value)
    {
        _tagMap.put(tagType, value);
    }

    public void setString(int tagType, String value)
    {
        _tagMap.put(tagType, value);
    }

    public int getInt(int tagType) throws MetadataException
    {
        Object value = _tagMap.get(tagType);
        // A tag that was never set throws instead of giving 0.
        if (value == null) {
            throw new MetadataException("Tag " + tagType + " has not been set");
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text is parsed after trimming, so " 42 " gives 42.
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new MetadataException("Tag " + tagType + " is not an integer: " + value, e);
        }
    }

    /**
     * Returns the tag's value as text, or null when it has not been set.
     */
    public String getString(int tagType)
    {
        Object value = _tagMap.get(tagType);
        return value == null ? null : value.toString();
    }
}
