/*
 * Maps a source string to a File inside a fixed directory by passing it through the NameResolver
 * and using the result as the child name; the path is only built, never checked for existence or
 * created.
 */
package com.telvivia.eask.cache;

import java.io.File;

import com.telvivia.eask.filenames.FileConsumer;
import com.telvivia.eask.filenames.NameResolver;

class CacheFileResolver {
    public final File directory;
    public final NameResolver keyMapper;
    public final FileConsumer evictionPolicy;

    CacheFileResolver(File directory, NameResolver keyMapper, FileConsumer evictionPolicy) {
        this.directory = directory;
        this.keyMapper = keyMapper;
        this.evictionPolicy = evictionPolicy;
    }

    File getFile(String source) {
        String cachedName = keyMapper.resolve(source);
        return new File(directory, cachedName);
    }
}
