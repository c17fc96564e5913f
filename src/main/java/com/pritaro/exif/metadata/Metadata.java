package com.pritaro.exif.metadata;

import java.util.HashMap;

/**
 * The directories read from one image, one per directory class.
 */
public class Metadata
{
    private final HashMap<Class, Directory> _directoryByClass = new HashMap<Class, Directory>();

    /**
     * Returns the directory of the given class, creating an empty one on first use, so the result
     * is never null.
     */
    public Directory getDirectory(Class type)
    {
        Directory directory = _directoryByClass.get(type);
        if (directory == null) {
            try {
                // A directory class needs an accessible no-argument constructor; without one, this
                // throws a RuntimeException.
                directory = (Directory) type.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot instantiate directory " + type.getName(), e);
            }
            _directoryByClass.put(type, directory);
        }
        return directory;
    }
}
