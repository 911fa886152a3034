/*
 * Pairs one DynamicMain with one Comment so both travel as one object; the constructor stores both
 * references as given, including null.
 */
package com.telsano.gdchuanzhang.entity;

public class CommentMe { // 我的动态评论
    public ResponseMain.DynamicMain dynamicMain;
    public ResponseComment.Comment comment;

    public CommentMe(ResponseMain.DynamicMain dynamicMain, ResponseComment.Comment comment) {
        this.dynamicMain = dynamicMain;
        this.comment = comment;
    }
}
