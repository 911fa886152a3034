// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo, which is not served here.
package com.lidroid.xutils.http;

/**
 * A successful reply; {@link #result} is the body text.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
