package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * People who praised one dynamic.
 */
public class ResponsePraisePerson { // 点赞的人
    private int code;
    private List<PraisePerson> data;

    public int getCode() {
        return code;
    }

    public List<PraisePerson> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponsePraisePerson.
     */
    public class PraisePerson {
        /**
         * Read this together with Type to tell whether it refers to a personal or a company
         * account.
         */
        private int UserId;
        /**
         * Type is "User" or "Company"; Url is the avatar.
         */
        private String Url, Type;

        public int getUserId() {
            return UserId;
        }

        public String getUrl() {
            return Url;
        }

        public String getType() {
            return Type;
        }
    }
}
