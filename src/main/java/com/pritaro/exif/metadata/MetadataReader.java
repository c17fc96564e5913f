package com.pritaro.exif.metadata;

/**
 * A reader built over one image's data that puts what it finds into a Metadata.
 */
public interface MetadataReader
{
    Metadata extract();

    /**
     * Fills the given Metadata and returns it, so several readers can add to one.
     */
    Metadata extract(Metadata metadata);
}
