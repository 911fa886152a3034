package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Industry tree (industries with their sub-industries); the raw response is kept in the "user"
 * preferences under responseIndustry and read back by SharedPreferencesTool.getIndustry.
 */
public class ResponseIndustryCategory { // 行业
    private int code;
    private List<Industry> data;

    public int getCode() {
        return code;
    }

    public List<Industry> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseIndustryCategory.
     */
    public class Industry {
        /**
         * CompanyHomeFragment matches a company's Category against this Id only at the top level.
         * A category equal to a child Id finds no title there.
         */
        private int Id;
        private String Title;
        /**
         * Child is null or empty for an industry without sub-industries.
         */
        private List<Industry> Child;

        public int getId() {
            return Id;
        }

        public String getTitle() {
            return Title;
        }

        public List<Industry> getChild() {
            return Child;
        }
    }
}
