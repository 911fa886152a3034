// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams, which is not served here.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/**
 * Parameters of a request: here only the request body, sent as is.
 */
public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getEntity() {
        return bodyEntity;
    }
}
