// Stand-in for xUtils 2 (com.lidroid.xutils) HttpRequest, which is not served here: only its method enum.
package com.lidroid.xutils.http.client;

/**
 * Holder of the HTTP method names that {@link com.lidroid.xutils.HttpUtils#send} takes.
 */
public class HttpRequest {

    /** HTTP methods; the name is the request method sent. */
    public enum HttpMethod {
        GET, POST
    }
}
