// Stand-in for the Qiniu Android SDK's UploadOptions (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of one upload.
 */
public final class UploadOptions {

    /** Extra form fields; only "x:" names with a value are kept, as in the SDK. */
    final Map<String, String> params = new HashMap<String, String>();
    final String mimeType;
    /** Sends the file's CRC32 for the server to check. */
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().startsWith("x:") && e.getValue() != null && !e.getValue().isEmpty()) {
                    this.params.put(e.getKey(), e.getValue());
                }
            }
        }
        this.mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
