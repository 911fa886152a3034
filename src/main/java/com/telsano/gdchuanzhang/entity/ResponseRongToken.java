package com.telsano.gdchuanzhang.entity;

/**
 * Reply of the Rong Cloud token service; unlike the app server's replies, success is code 200 and
 * the token sits next to the code, not under data.
 */
public class ResponseRongToken { // 融云 token
    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    /**
     * Check that code is 200 before using the token; any other code means failure.
     */
    public String getToken() {
        return token;
    }
}
