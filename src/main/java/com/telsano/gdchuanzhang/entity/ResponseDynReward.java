/*
 * Wraps a reply as an int code plus one DynamicReward record, the element type of
 * CacheData.dynamicReward. DynamicReward is an inner class bound to an enclosing
 * ResponseDynReward. It carries ids, text, an attachment list and counters, each behind a getter
 * and setter that stores or returns the value unchanged, with no checks.
 */
package com.telsano.gdchuanzhang.entity;

import java.util.List;

public class ResponseDynReward { // 悬赏
    private int code;
    /**
     * Null until setData runs, so getData may return null.
     */
    private DynamicReward data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DynamicReward getData() {
        return data;
    }

    public void setData(DynamicReward data) {
        this.data = data;
    }

    /**
     * Non-static, so each instance needs an outer ResponseDynReward and is created as outer.new
     * DynamicReward().
     */
    public class DynamicReward {
        /**
         * All read 0 when unset. AddTime is a 32-bit int while Expire below is a long, so only
         * Expire can hold values past 2147483647.
         */
        private int UserId, DynamicId, AddTime, Category, Mandate, IsPay, Sum;
        private long Expire;
        private String Type, UserType, Url, Name, SubTitle, Description, Title;
        /**
         * Null until setAtt runs; getAtt hands back the stored list itself, not a copy, so edits
         * to it change this record.
         */
        private List<Att> att;
        /**
         * Declared apart from the other ints but they behave the same way, as plain ints
         * defaulting to 0. IsPraise is an int rather than a boolean, so callers compare it to a
         * number.
         */
        private int Comment, Praise, IsPraise;

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public int getDynamicId() {
            return DynamicId;
        }

        public void setDynamicId(int dynamicId) {
            DynamicId = dynamicId;
        }

        public int getAddTime() {
            return AddTime;
        }

        public void setAddTime(int addTime) {
            AddTime = addTime;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getUserType() {
            return UserType;
        }

        public void setUserType(String userType) {
            UserType = userType;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public void setSubTitle(String subTitle) {
            SubTitle = subTitle;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        /**
         * Sum is an int, so amounts above 2147483647 cannot be stored in it.
         */
        public int getSum() {
            return Sum;
        }

        public void setSum(int sum) {
            Sum = sum;
        }

        public int getCategory() {
            return Category;
        }

        public void setCategory(int category) {
            Category = category;
        }

        public int getMandate() {
            return Mandate;
        }

        public void setMandate(int mandate) {
            Mandate = mandate;
        }

        public int getIsPay() {
            return IsPay;
        }

        public void setIsPay(int isPay) {
            IsPay = isPay;
        }

        /**
         * Returns the long as stored; nothing here converts it to or from the int range used by
         * AddTime.
         */
        public long getExpire() {
            return Expire;
        }

        public void setExpire(long expire) {
            Expire = expire;
        }

        public List<Att> getAtt() {
            return att;
        }

        public void setAtt(List<Att> att) {
            this.att = att;
        }

        public int getComment() {
            return Comment;
        }

        public void setComment(int comment) {
            Comment = comment;
        }

        public int getPraise() {
            return Praise;
        }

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
