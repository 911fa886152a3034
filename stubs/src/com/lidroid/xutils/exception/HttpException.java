// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException, which is not served here.
package com.lidroid.xutils.exception;

/**
 * A failed request: an I/O error or a reply that is not 2xx.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
