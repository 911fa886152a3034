package com.telsano.gdchuanzhang.entity;

import java.util.List;

/**
 * Job functions under one industry, the middle level of industry / function / position.
 */
public class ResponseFunction { // 职能
    private int code;
    private List<Function> data;

    public int getCode() {
        return code;
    }

    public List<Function> getData() {
        return data;
    }

    /**
     * Inner class; mapping it needs an enclosing ResponseFunction.
     */
    public class Function {
        /**
         * This id is packed together with a position id into a Position value (BitOperation).
         */
        private int FunctionId;
        private String Title;

        public int getFunctionId() {
            return FunctionId;
        }

        public String getTitle() {
            return Title;
        }
    }
}
