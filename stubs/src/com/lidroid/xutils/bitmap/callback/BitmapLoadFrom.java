// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapLoadFrom, which is not served here.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a displayed bitmap came from.
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
