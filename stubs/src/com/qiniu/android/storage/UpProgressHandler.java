// Stand-in for the Qiniu Android SDK's UpProgressHandler (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

/**
 * Upload progress, called on the main thread; percent is the sent share of the file, 0 to 1.
 */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
