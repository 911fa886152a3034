package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Area tree (provinces with their cities); the raw response is kept in the "user" preferences under
 * responseArea and read back by SharedPreferencesTool.getArea.
 */
public class ResponseArea { // 地区
    /**
     * Field names are the JSON keys Gson maps, so a rename breaks reading the saved responseArea.
     */
    private int code;
    private List<Area> data;

    public int getCode() {
        return code;
    }

    public List<Area> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseArea.
     */
    public class Area {
        /**
         * Id is the area code, e.g. 440305; a province id is a multiple of 10000.
         */
        private int Id;
        /**
         * Shown to the user as the area name.
         */
        private String Title;
        /**
         * Child is null or empty for an area without sub-areas.
         */
        private List<Area> Child;

        public int getId() {
            return Id;
        }

        public String getTitle() {
            return Title;
        }

        /**
         * Check for null before iterating.
         */
        public List<Area> getChild() {
            return Child;
        }
    }
}
