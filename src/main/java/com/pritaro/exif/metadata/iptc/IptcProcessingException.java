/*
 * Signals a failure while processing IPTC data and carries a message plus an optional underlying
 * cause as a MetadataException.
 */
package com.pritaro.exif.metadata.iptc;

import com.pritaro.exif.metadata.MetadataException;

public class IptcProcessingException extends MetadataException
{
    public IptcProcessingException(String message)
    {
        super(message);
    }

    public IptcProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
