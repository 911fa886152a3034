package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Job-wanted dynamic; one object per response, kept in CacheData.dynamicJobwanted.
 */
public class ResponseDynJobwanted { // 求职意愿
    /**
     * Field names are the JSON keys Gson maps, so renaming one breaks reading.
     */
    private int code;
    private DynamicJobwanted data;

    public int getCode() {
        return code;
    }

    public DynamicJobwanted getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseDynJobwanted.
     */
    public class DynamicJobwanted {
        /**
         * Salary, Experience and Education are indexes into ARRAY_SALARY, ARRAY_EXPERIENCE and
         * ARRAY_EDUCATION; JobLocation is an area id; Tag is a comma-separated list of tag ids.
         */
        private int DynamicId, UserId, JobLocation, Salary, Experience, Education;
        /**
         * Type is the dynamic kind and null once the dynamic is deleted; UserType is "User" or
         * "Company".
         */
        private String Type, UserType, Url, Name, SubTitle, Description, Title, Tag;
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

        public String getTitle() {
            return Title;
        }

        public int getJobLocation() {
            return JobLocation;
        }

        public int getSalary() {
            return Salary;
        }

        public int getExperience() {
            return Experience;
        }

        public int getEducation() {
            return Education;
        }

        /**
         * Split on commas to get the ids, e.g. "3,7,12" gives 3, 7 and 12.
         */
        public String getTag() {
            return Tag;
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
         * Praise and IsPraise are the only settable fields. Change them together, e.g. praising
         * turns IsPraise 0 with Praise 4 into IsPraise 1 with Praise 5.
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
