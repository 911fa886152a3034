// Stand-in for the Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * End of an upload, called on the main thread; response is the server's JSON reply ({"key", "hash"}), or
 * null when there is none.
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
