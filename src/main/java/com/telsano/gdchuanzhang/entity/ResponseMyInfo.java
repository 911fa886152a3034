/*
 * Wraps a reply as an int code plus one MyInfo record; CacheData.myInfo holds a single such record
 * rather than a list. MyInfo is an inner class bound to an enclosing ResponseMyInfo. It keeps a
 * profile as int codes, a long DateOfBirth and text fields, each behind a getter and setter that
 * stores or returns the value unchanged. Nothing validates the values, so range checks are left to
 * whoever reads them.
 */
package com.telsano.gdchuanzhang.entity;

public class ResponseMyInfo { // 我的信息
    private int code;
    /**
     * Null until setData runs, so getData may return null.
     */
    private MyInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MyInfo getData() {
        return data;
    }

    public void setData(MyInfo data) {
        this.data = data;
    }

    /**
     * Non-static, so an instance exists only through an outer ResponseMyInfo and is created as
     * outer.new MyInfo().
     */
    public class MyInfo {
        /**
         * Thirteen int fields, all 0 when unset, so a stored 0 and a never-set field look the
         * same. ModifyTime is an int while DateOfBirth is a long, so only DateOfBirth can exceed
         * 2147483647.
         */
        private int Id, Sex, WorkExperience, Earnings, Register, Education, JobLocation,
                MaritalStatus, JobNature, Area, WorkingState, ModifyTime, IsHide;
        private long DateOfBirth;
        /**
         * Twelve strings, each null until set; the getters return them as stored, with no trimming
         * and no empty-string default.
         */
        private String Name, NickName, School, Mobile, Email, Description, PositionDesired, Tag, Business, Motto, JobTag, Url;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        /**
         * Returns the raw int with no range check; read as a position in the two-entry
         * CacheData.ARRAY_SEX, only 0 or 1 would be in bounds.
         */
        public int getSex() {
            return Sex;
        }

        public void setSex(int sex) {
            Sex = sex;
        }

        /**
         * Returned as the stored long; nothing here converts it to a date or checks it.
         */
        public long getDateOfBirth() {
            return DateOfBirth;
        }

        public void setDateOfBirth(long dateOfBirth) {
            DateOfBirth = dateOfBirth;
        }

        public int getRegister() {
            return Register;
        }

        public void setRegister(int register) {
            Register = register;
        }

        public int getArea() {
            return Area;
        }

        public void setArea(int area) {
            Area = area;
        }

        /**
         * Also unchecked; ARRAY_EDUCATION has ten entries, so positions 0 through 9 are the
         * in-bounds ones.
         */
        public int getEducation() {
            return Education;
        }

        public void setEducation(int education) {
            Education = education;
        }

        public int getWorkExperience() {
            return WorkExperience;
        }

        public void setWorkExperience(int workExperience) {
            WorkExperience = workExperience;
        }

        public int getMaritalStatus() {
            return MaritalStatus;
        }

        public void setMaritalStatus(int maritalStatus) {
            MaritalStatus = maritalStatus;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getPositionDesired() {
            return PositionDesired;
        }

        public void setPositionDesired(String positionDesired) {
            PositionDesired = positionDesired;
        }

        public String getBusiness() {
            return Business;
        }

        public void setBusiness(String business) {
            Business = business;
        }

        public int getJobNature() {
            return JobNature;
        }

        public void setJobNature(int jobNature) {
            JobNature = jobNature;
        }

        public int getJobLocation() {
            return JobLocation;
        }

        public void setJobLocation(int jobLocation) {
            JobLocation = jobLocation;
        }

        public int getEarnings() {
            return Earnings;
        }

        public void setEarnings(int earnings) {
            Earnings = earnings;
        }

        public int getWorkingState() {
            return WorkingState;
        }

        public void setWorkingState(int workingState) {
            WorkingState = workingState;
        }

        public int getModifyTime() {
            return ModifyTime;
        }

        public void setModifyTime(int modifyTime) {
            ModifyTime = modifyTime;
        }

        public String getMotto() {
            return Motto;
        }

        public void setMotto(String motto) {
            Motto = motto;
        }

        public String getJobTag() {
            return JobTag;
        }

        public void setJobTag(String jobTag) {
            JobTag = jobTag;
        }

        /**
         * An int rather than a boolean, passed back exactly as set.
         */
        public int getIsHide() {
            return IsHide;
        }

        public void setIsHide(int isHide) {
            IsHide = isHide;
        }

        public String getSchool() {
            return School;
        }

        public void setSchool(String school) {
            School = school;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
