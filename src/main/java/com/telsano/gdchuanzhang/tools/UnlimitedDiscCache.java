package com.telsano.gdchuanzhang.tools;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

/**
 * 去除cache数量限制的BaseDiscCache
 */
public class UnlimitedDiscCache extends BaseDiskCache {
    /** @param cacheDir Directory for file caching */
    public UnlimitedDiscCache(File cacheDir) {
        // By default, cached files are named from the hash code of the image URI.
        this(cacheDir, new HashCodeFileNameGenerator());
    }

    /**
     * @param cacheDir          Directory for file caching
     * @param fileNameGenerator Name generator for cached files
     */
    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        // null means no reserve directory. This class sets no size or file-count limit.
        super(cacheDir, null, fileNameGenerator);
    }
}
