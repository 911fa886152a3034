package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Follow or fans list; the items are stored in CacheData.follow or CacheData.fans.
 */
public class ResponseFriend { // 关注和粉丝列表
    /**
     * Gson maps code and data by these exact names.
     */
    private int code;
    private List<Friend> data;

    public int getCode() {
        return code;
    }

    public List<Friend> getData() {
        return data;
    }
}
