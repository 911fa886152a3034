// Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack, which is not served here.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of {@link com.lidroid.xutils.HttpUtils#send}; every method runs on the main thread.
 */
public abstract class RequestCallBack<T> {

    /** Called before the request goes out. */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** Called for an I/O error or a reply that is not 2xx; msg is the exception's message. */
    public abstract void onFailure(HttpException error, String msg);
}
