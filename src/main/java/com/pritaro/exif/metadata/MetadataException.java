package com.pritaro.exif.metadata;

/**
 * Signals a tag that is missing or whose value cannot be given in the asked form.
 */
public class MetadataException extends Exception
{
    public MetadataException(String message)
    {
        super(message);
    }

    /**
     * Keeps the parse failure as the cause, as getInt does.
     */
    public MetadataException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
