package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Positions under one job function.
 */
public class ResponsePosition { // 职位
    private int code;
    private List<Position> data;

    public int getCode() {
        return code;
    }

    public List<Position> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponsePosition.
     */
    public class Position {
        /**
         * Title is the same key the single-position query is read with (data.Title).
         */
        private int PositionId;
        private String Title;

        /**
         * This is the position id that is packed with a FunctionId into a Position value
         * (BitOperation).
         */
        public int getPositionId() {
            return PositionId;
        }

        public String getTitle() {
            return Title;
        }
    }
}
