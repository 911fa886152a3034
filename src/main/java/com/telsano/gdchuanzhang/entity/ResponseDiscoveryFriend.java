package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * People found by the discovery search.
 */
public class ResponseDiscoveryFriend { // 发现 人才
    private int code;
    private List<DiscoveryFriend> data;

    public int getCode() {
        return code;
    }

    public List<DiscoveryFriend> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseDiscoveryFriend.
     */
    public class DiscoveryFriend {
        /**
         * Sex is an index into ARRAY_SEX (1 = female).
         */
        private int Id, Sex;
        /**
         * Birth date in seconds, under the same key as in MyInfo; the getter keeps the callers'
         * spelling getDateOfBrith.
         */
        private long DateOfBirth;
        /**
         * Field names are the JSON keys Gson maps, so renaming one breaks reading.
         */
        private String Url, NickName, Business, Motto;

        public int getId() {
            return Id;
        }

        public String getUrl() {
            return Url;
        }

        public String getNickName() {
            return NickName;
        }

        /**
         * Returns seconds; multiply by 1000 before building a Date or setting a Calendar.
         */
        public long getDateOfBrith() {
            return DateOfBirth;
        }

        /**
         * This is an index into ARRAY_SEX, not a label.
         */
        public int getSex() {
            return Sex;
        }

        public String getBusiness() {
            return Business;
        }

        public String getMotto() {
            return Motto;
        }
    }
}
