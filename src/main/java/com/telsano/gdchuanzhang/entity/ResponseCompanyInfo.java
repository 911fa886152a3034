package com.telsano.gdchuanzhang.entity;

/**
 * Profile of a company account, the signed-in one (root CacheData.companyInfo) or another. The
 * CompanyInfo object is also sent back with Gson as the body of the company update, so its field
 * names are the keys the server reads.
 */
public class ResponseCompanyInfo { // 企业资料
    /**
     * Field names are the JSON keys, both when reading and when sending the update body, so a
     * rename changes what the server receives.
     */
    private int code;
    private CompanyInfo data;

    public int getCode() {
        return code;
    }

    public CompanyInfo getData() {
        return data;
    }

    /**
     * Inner class; create it as new ResponseCompanyInfo().new CompanyInfo().
     */
    public class CompanyInfo {
        /**
         * Type is the kind of the cover in Url: 1 image, 2 video. Category is an industry id and
         * CompanySize an index into ARRAY_COMPANYSIZE.
         */
        private int UserId, Type, Category, CompanySize;
        /**
         * ModifyTime is the last profile save in seconds; 0 means the profile was never completed.
         */
        private long ModifyTime;
        /**
         * Ints left unset are sent as 0. A default Gson leaves out null strings instead of sending
         * them.
         */
        private String Title, Url, Logo, AddressDetail, Description;

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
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

        public void setUrl(String url) {
            Url = url;
        }

        public String getLogo() {
            return Logo;
        }

        public void setLogo(String logo) {
            Logo = logo;
        }

        public int getCategory() {
            return Category;
        }

        public void setCategory(int category) {
            Category = category;
        }

        public int getCompanySize() {
            return CompanySize;
        }

        /**
         * This is an index, not a head count: it runs from 0 to one less than the length of
         * ARRAY_COMPANYSIZE.
         */
        public void setCompanySize(int companySize) {
            CompanySize = companySize;
        }

        public String getAddressDetail() {
            return AddressDetail;
        }

        public void setAddressDetail(String addressDetail) {
            AddressDetail = addressDetail;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public long getModifyTime() {
            return ModifyTime;
        }

        /**
         * The value is in seconds, not milliseconds: divide System.currentTimeMillis() by 1000,
         * e.g. 1000000 ms is 1000 s.
         */
        public void setModifyTime(long modifyTime) {
            ModifyTime = modifyTime;
        }
    }
}
