package com.pritaro.exif.imaging.jpeg;

/**
 * Signals data that is not a readable JPEG stream.
 */
public class JpegProcessingException extends Exception
{
    public JpegProcessingException(String message)
    {
        super(message);
    }

    /**
     * Keeps the IOException that stopped the read as the cause.
     */
    public JpegProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
