package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Life or work dynamic; one object per response, kept in CacheData.dynamicLife.
 */
public class ResponseDynLife { // 生活 / 工作动态
    /**
     * Field names are the JSON keys Gson maps, so renaming one breaks reading.
     */
    private int code;
    private DynamicLife data;

    public int getCode() {
        return code;
    }

    public DynamicLife getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseDynLife.
     */
    public class DynamicLife {
        private int DynamicId, UserId;
        /**
         * Type is the dynamic kind and null once the dynamic is deleted; UserType is "User" or
         * "Company".
         */
        private String Type, UserType, Url, Name, SubTitle, Description;
        /**
         * att is the only lower-case key, and it must stay lower case to match the JSON.
         */
        private List<Att> att;
        /**
         * Comment and Praise are counts; IsPraise is 1 when the current user has praised it.
         */
        private int Comment, Praise, IsPraise;

        public int getDynamicId() {
            return DynamicId;
        }

        /**
         * Check for null first, since null marks a deleted dynamic.
         */
        public String getType() {
            return Type;
        }

        public String getUserType() {
            return UserType;
        }

        public int getUserId() {
            return UserId;
        }

        public String getUrl() {
            return Url;
        }

        public String getName() {
            return Name;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public String getDescription() {
            return Description;
        }

        public List<Att> getAtt() {
            return att;
        }

        public int getComment() {
            return Comment;
        }

        public int getPraise() {
            return Praise;
        }

        /**
         * Change Praise together with IsPraise, e.g. praising turns IsPraise 0 with Praise 4 into
         * IsPraise 1 with Praise 5.
         */
        public void setPraise(int praise) {
            Praise = praise;
        }

        public int getIsPraise() {
            return IsPraise;
        }

        public void setIsPraise(int isPraise) {
            IsPraise = isPraise;
        }
    }
}
