package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * The signed-in user's own job-wanted posts, loaded for editing.
 */
public class ResponseJobWanted { // 我的求职信
    private int code;
    private List<Jobwanted> data;

    public int getCode() {
        return code;
    }

    public List<Jobwanted> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseJobWanted.
     */
    public class Jobwanted {
        /**
         * Category and Position pack parent and child ids (BitOperation); Experience and Salary are
         * indexes into ARRAY_EXPERIENCE and ARRAY_SALARY.
         */
        private int DynamicId, Category, Position, Experience, Salary;
        /**
         * Title comes URL-encoded; Tag is a comma-separated list of tag ids.
         */
        private String Title, Description, Tag;
        /**
         * The post's attachments, under the key att like every other attachment list; the callers
         * call them views.
         */
        private List<Att> att;

        public int getDynamicId() {
            return DynamicId;
        }

        /**
         * The title is still URL-encoded here, so decode it before showing it.
         */
        public String getTitle() {
            return Title;
        }

        public int getCategory() {
            return Category;
        }

        public int getPosition() {
            return Position;
        }

        public int getExperience() {
            return Experience;
        }

        public int getSalary() {
            return Salary;
        }

        public String getDescription() {
            return Description;
        }

        public String getTag() {
            return Tag;
        }

        /**
         * This returns the att field. Renaming the field to match the getter would stop Gson from
         * filling it.
         */
        public List<Att> getView() {
            return att;
        }
    }
}
