package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Messages of one conversation; stored as JSON in the preferences "chat" + user id and kept in
 * CacheData.chat.
 */
public class ResponseChat { // 聊天
    /**
     * Gson reads these field names, and ChatActivity writes the same keys with JSONObject, so the
     * two must stay in step.
     */
    private int code;
    private List<Chat> data;

    public int getCode() {
        return code;
    }

    public List<Chat> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseChat.
     */
    public class Chat {
        /**
         * ForUserId is the sender and ToUserId the receiver.
         */
        private int ForUserId, ToUserId;
        /**
         * Content is URL-encoded UTF-8. Type is "Company" or "User"; NickName, SubTitle and Url
         * describe the other party.
         */
        private String Content, NickName, SubTitle, Type, Url;

        /**
         * For a received message this is the other party's id, and ChatActivity filters on it.
         */
        public int getForUserId() {
            return ForUserId;
        }

        public int getToUserId() {
            return ToUserId;
        }

        /**
         * Decode with URLDecoder and "utf-8" before showing, e.g. "%E4%BD%A0" gives "你".
         */
        public String getContent() {
            return Content;
        }

        public String getNickName() {
            return NickName;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public String getType() {
            return Type;
        }

        public String getUrl() {
            return Url;
        }
    }
}
