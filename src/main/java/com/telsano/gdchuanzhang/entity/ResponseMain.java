package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * A page of dynamics as bare references (id and kind); the details of each are fetched with the
 * ResponseDyn* calls.
 */
public class ResponseMain { // 动态列表
    private int code;
    private List<DynamicMain> data;

    public int getCode() {
        return code;
    }

    public List<DynamicMain> getData() {
        return data;
    }

    /**
     * Inner class; create it as responseMain.new DynamicMain().
     */
    public class DynamicMain {
        /**
         * Count is the number of comments on the dynamic; UserId is its publisher.
         */
        private int DynamicId, UserId, Count;
        /**
         * Type is the dynamic kind, one of the dynamic_* string resources.
         */
        private String Type;

        public int getDynamicId() {
            return DynamicId;
        }

        /**
         * DynamicId, UserId and Type can be set so that an entry can be built by hand. Count has
         * no setter and stays 0 on such an entry.
         */
        public void setDynamicId(int dynamicId) {
            DynamicId = dynamicId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public int getCount() {
            return Count;
        }
    }
}
