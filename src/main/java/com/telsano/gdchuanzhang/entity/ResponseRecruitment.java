package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * The signed-in company's recruitments, kept in root CacheData.recruitment. A Recruitment is also
 * sent back with Gson as the body of the publish and update calls, so its field names are the keys
 * the server reads.
 */
public class ResponseRecruitment { // 我的招聘
    private int code;
    private List<Recruitment> data;

    public int getCode() {
        return code;
    }

    public List<Recruitment> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseRecruitment.
     */
    public class Recruitment {
        /**
         * Type is the dynamic kind (the dynamic_recruitment string); Attract is the recruitment's
         * attraction text.
         */
        private String Type, Attract;

        /**
         * Recruitment has only setters and is filled in before it is sent. Gson omits null fields
         * by default, so a field left unset is not sent at all.
         */
        public void setType(String type) {
            Type = type;
        }

        public void setAttract(String attract) {
            Attract = attract;
        }
    }
}
