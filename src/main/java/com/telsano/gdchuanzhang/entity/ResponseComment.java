package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Comments on one dynamic.
 */
public class ResponseComment { // 评论
    /**
     * Field names are the JSON keys Gson maps, so renaming one breaks reading.
     */
    private int code;
    private List<Comment> data;

    public int getCode() {
        return code;
    }

    public List<Comment> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseComment.
     */
    public class Comment {
        /**
         * UserId, Url, Name and SubTitle describe the commenter; Comment is the text.
         */
        private int UserId;
        /**
         * Url is the commenter's head image address; CommentListAdapter adds a thumbnail suffix to
         * it.
         */
        private String Url, Name, SubTitle, Comment;

        public int getUserId() {
            return UserId;
        }

        public String getUrl() {
            return Url;
        }

        public String getName() {
            return Name;
        }

        public String getSubTitle() {
            return SubTitle;
        }

        public String getComment() {
            return Comment;
        }
    }
}
