// Stand-in for the Qiniu Android SDK's UpCancellationSignal (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

/**
 * Asked on the main thread after each chunk sent; true stops the upload.
 */
public interface UpCancellationSignal {
    boolean isCancelled();
}
