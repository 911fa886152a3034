/*
 * Wraps a reply as an int code plus one Personal record, the element type of CacheData.personal.
 * Personal is an inner class bound to an enclosing ResponsePersonal. It carries four int fields,
 * six strings and an attachment list, each behind a getter and setter that stores or returns the
 * value unchanged.
 */
package com.telsano.gdchuanzhang.entity;

import java.util.List;

public class ResponsePersonal {
    private int code;
    /**
     * Null until setData runs, so getData may return null.
     */
    private Personal data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setData(Personal data) {
        this.data = data;
    }

    public Personal getData() {
        return this.data;
    }

    /**
     * Non-static, so instances are created through an outer ResponsePersonal, as outer.new
     * Personal().
     */
    public class Personal {
        /**
         * All four read 0 when unset, and no range check is made on WorkExperience or Education.
         */
        private int Id, WorkExperience, Education, JobLocation;
        private String Url, NickName, Business, Tag, Motto, Description;
        /**
         * Null until setAtt runs; getAtt returns this same list, so changes made through it alter
         * the record.
         */
        private List<Att> att;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        public String getBusiness() {
            return Business;
        }

        public void setBusiness(String business) {
            Business = business;
        }

        public int getWorkExperience() {
            return WorkExperience;
        }

        public void setWorkExperience(int workExperience) {
            WorkExperience = workExperience;
        }

        public int getEducation() {
            return Education;
        }

        public void setEducation(int education) {
            Education = education;
        }

        public int getJobLocation() {
            return JobLocation;
        }

        public void setJobLocation(int jobLocation) {
            JobLocation = jobLocation;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getMotto() {
            return Motto;
        }

        public void setMotto(String motto) {
            Motto = motto;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public List<Att> getAtt() {
            return att;
        }

        public void setAtt(List<Att> att) {
            this.att = att;
        }
    }
}
