package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Timeline (experience) entries of a user, kept in root CacheData.timebase. The same items are
 * read as ResponseUserExperience where their project fields are needed.
 */
public class ResponseTimebase { // 时光轴
    private int code;
    private List<Timebase> data;

    public int getCode() {
        return code;
    }

    public List<Timebase> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseTimebase.
     */
    public class Timebase {
        /**
         * Id 0 marks the header row of the timeline list.
         */
        private int Id;
        /**
         * AddTime is in seconds.
         */
        private long AddTime;
        private String Content;
        private List<Att> att;

        public int getId() {
            return Id;
        }

        /**
         * The value is in seconds, so multiply by 1000 for Date or Calendar, which take
         * milliseconds. For example, 1500000000 s is 1500000000000 ms.
         */
        public long getAddTime() {
            return AddTime;
        }

        public String getContent() {
            return Content;
        }

        public List<Att> getAtt() {
            return att;
        }
    }
}
