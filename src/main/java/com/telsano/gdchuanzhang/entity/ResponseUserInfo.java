package com.telsano.gdchuanzhang.entity;

/**
 * Profile of a personal account, the signed-in one (root CacheData.userInfo) or another. The
 * UserInfo object is also sent back with Gson as the body of the user update, so its field names
 * are the keys the server reads.
 */
public class ResponseUserInfo { // 个人资料
    private int code;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public UserInfo getData() {
        return data;
    }

    /**
     * Inner class; create it as new ResponseUserInfo().new UserInfo().
     */
    public class UserInfo {
        /**
         * Type is the kind of the home-page background in Url: 1 image, 2 video. Cm, Kg, Bust,
         * Waist and Hip are height, weight and measurements, 0 when not given.
         */
        private int UserId, Type, Cm, Kg, Bust, Waist, Hip;
        /**
         * DateOfBirth and ModifyTime are in seconds; ModifyTime 0 means the profile was never
         * completed.
         */
        private long DateOfBirth, ModifyTime;
        /**
         * FunctionTag and StyleTag are comma-separated lists of tag ids; Logo is the avatar.
         */
        private String Name, Url, Logo, FunctionTag, StyleTag, Motto, School, Weixin;

        public int getUserId() {
            return UserId;
        }

        /**
         * A UserInfo built from scratch for the update still sends 0 for every int or long it was
         * not given. Gson drops only null fields, so unset Strings are the only fields left out.
         */
        public void setUserId(int userId) {
            UserId = userId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getUrl() {
            return Url;
        }

        /**
         * Set Type to match: 1 for an image URL, 2 for a video.
         */
        public void setUrl(String url) {
            Url = url;
        }

        public String getLogo() {
            return Logo;
        }

        public void setLogo(String logo) {
            Logo = logo;
        }

        public long getDateOfBirth() {
            return DateOfBirth;
        }

        /**
         * The value is in seconds, so divide millisecond values by 1000 first. For example,
         * 1000000000000 ms becomes 1000000000.
         */
        public void setDateOfBirth(long dateOfBirth) {
            DateOfBirth = dateOfBirth;
        }

        public String getFunctionTag() {
            return FunctionTag;
        }

        public void setFunctionTag(String functionTag) {
            FunctionTag = functionTag;
        }

        public String getStyleTag() {
            return StyleTag;
        }

        public void setStyleTag(String styleTag) {
            StyleTag = styleTag;
        }

        public String getMotto() {
            return Motto;
        }

        public void setMotto(String motto) {
            Motto = motto;
        }

        public String getSchool() {
            return School;
        }

        public void setSchool(String school) {
            School = school;
        }

        public String getWeixin() {
            return Weixin;
        }

        public void setWeixin(String weixin) {
            Weixin = weixin;
        }

        public int getCm() {
            return Cm;
        }

        public void setCm(int cm) {
            Cm = cm;
        }

        public int getKg() {
            return Kg;
        }

        public void setKg(int kg) {
            Kg = kg;
        }

        public int getBust() {
            return Bust;
        }

        public void setBust(int bust) {
            Bust = bust;
        }

        public int getWaist() {
            return Waist;
        }

        public void setWaist(int waist) {
            Waist = waist;
        }

        public int getHip() {
            return Hip;
        }

        public void setHip(int hip) {
            Hip = hip;
        }

        public long getModifyTime() {
            return ModifyTime;
        }

        /**
         * Leaving this at 0 keeps the profile counted as never completed.
         */
        public void setModifyTime(long modifyTime) {
            ModifyTime = modifyTime;
        }
    }
}
