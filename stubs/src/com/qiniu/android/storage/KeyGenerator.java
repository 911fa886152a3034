// Stand-in for the Qiniu Android SDK's KeyGenerator (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

import java.io.File;

/**
 * Names the resumable-upload record of an upload.
 */
public interface KeyGenerator {
    String gen(String key, File file);
}
