package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Tags (labels); the full list is kept in the "user" preferences under responseTag and read back
 * by SharedPreferencesTool.getTag.
 */
public class ResponseTag { // 标签
    /**
     * The saved copy is read back through these field names. Renaming one loses that field from a
     * list that is already stored.
     */
    private int code;
    private List<Tag> data;

    public int getCode() {
        return code;
    }

    public List<Tag> getData() {
        return data;
    }

    /**
     * Inner class; create it as responseTag.new Tag(). The setters return the tag so that calls
     * can be chained.
     */
    public class Tag {
        /**
         * Type is the tag group, one of Constants.TYPE_TAG_* (0 company, 1 function, 2 style).
         */
        private int Id, Type;
        private String Title;

        public int getId() {
            return Id;
        }

        public Tag setId(int id) {
            Id = id;
            return this;
        }

        public String getTitle() {
            return Title;
        }

        public Tag setTitle(String title) {
            Title = title;
            return this;
        }

        public int getType() {
            return Type;
        }

        public Tag setType(int type) {
            Type = type;
            return this;
        }
    }
}
