// Stand-in for the Qiniu Android SDK's ResponseInfo (com.qiniu.android.http), see common/Zone.java for why.
package com.qiniu.android.http;

/**
 * Outcome of an upload.
 */
public final class ResponseInfo {

    /** The SDK's code for a network error. */
    public static final int NetworkError = -1;
    /** The SDK's code for an upload stopped by its UpCancellationSignal. */
    public static final int Cancelled = -2;

    /** HTTP status, or one of the negative codes above. */
    public final int statusCode;
    /** Why it failed; null when it succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
