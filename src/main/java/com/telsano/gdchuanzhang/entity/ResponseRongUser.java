package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Rong Cloud users, the element type of root CacheData.rongUser; nothing reads a RongUser's
 * content, so it declares no fields.
 */
public class ResponseRongUser { // 融云用户
    /**
     * Gson skips JSON keys that have no matching field, so each user's content is dropped here.
     */
    private int code;
    private List<RongUser> data;

    public int getCode() {
        return code;
    }

    public List<RongUser> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseRongUser.
     */
    public class RongUser {
    }
}
