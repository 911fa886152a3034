package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * The signed-in user's work and project experiences (the same items as ResponseTimebase). A
 * UserExperience is also sent back with Gson as the body of the experience update, so its field
 * names are the keys the server reads.
 */
public class ResponseUserExperience { // 工作 / 项目经历
    private int code;
    private List<UserExperience> data;

    public int getCode() {
        return code;
    }

    public List<UserExperience> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseUserExperience.
     */
    public class UserExperience {
        /**
         * Type 2 is a project; JobTitle is the user's duty in it.
         */
        private int Id, Type;
        /**
         * StartTime and EndTime are in seconds.
         */
        private long StartTime, EndTime;
        private String Title, JobTitle;

        /**
         * UserExperience has only getters, so an object sent back carries exactly the values it
         * was read with.
         */
        public int getId() {
            return Id;
        }

        public int getType() {
            return Type;
        }

        public String getTitle() {
            return Title;
        }

        /**
         * Both times are in seconds. Multiply by 1000 before passing them to millisecond APIs.
         */
        public long getStartTime() {
            return StartTime;
        }

        public long getEndTime() {
            return EndTime;
        }

        public String getJobTitle() {
            return JobTitle;
        }
    }
}
