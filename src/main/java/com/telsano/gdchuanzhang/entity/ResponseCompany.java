/*
 * Wraps a reply as an int code plus one Company record, the type whose instances CacheData.company
 * collects. Company is an inner class, so each instance is tied to an enclosing ResponseCompany
 * and is created through one. Its accessors store and return values as given, with no checks or
 * copies.
 */
package com.telsano.gdchuanzhang.entity;

import java.util.List;

public class ResponseCompany {
    private int code;
    /**
     * Stays null until setData is called, so getData can return null.
     */
    private Company data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Company getData() {
        return data;
    }

    public void setData(Company data) {
        this.data = data;
    }

    /**
     * Non-static, so creating one needs an outer instance, as in response.new Company().
     */
    public class Company {
        /**
         * Unset int fields read 0, so a stored 0 cannot be told apart from a value that was never
         * set.
         */
        private int Id, Category, SeedTime, CompanySize, CompanyNature, Area;
        private String Url, ShortTitle, CompanyTag, Seduction, Description, AddressDetail;
        /**
         * Null until setAtt runs; getAtt returns the stored list itself rather than a copy, so
         * changes made through it show in this record.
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

        public String getShortTitle() {
            return ShortTitle;
        }

        public void setShortTitle(String shortTitle) {
            ShortTitle = shortTitle;
        }

        public int getCategory() {
            return Category;
        }

        public void setCategory(int category) {
            Category = category;
        }

        public int getSeedTime() {
            return SeedTime;
        }

        public void setSeedTime(int seedTime) {
            SeedTime = seedTime;
        }

        public int getCompanySize() {
            return CompanySize;
        }

        public void setCompanySize(int companySize) {
            CompanySize = companySize;
        }

        public int getCompanyNature() {
            return CompanyNature;
        }

        public void setCompanyNature(int companyNature) {
            CompanyNature = companyNature;
        }

        public int getArea() {
            return Area;
        }

        public void setArea(int area) {
            Area = area;
        }

        public String getCompanyTag() {
            return CompanyTag;
        }

        public void setCompanyTag(String companyTag) {
            CompanyTag = companyTag;
        }

        public String getSeduction() {
            return Seduction;
        }

        public void setSeduction(String seduction) {
            Seduction = seduction;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getAddressDetail() {
            return AddressDetail;
        }

        public void setAddressDetail(String addressDetail) {
            AddressDetail = addressDetail;
        }

        public List<Att> getAtt() {
            return att;
        }

        public void setAtt(List<Att> att) {
            this.att = att;
        }
    }
}
