/*
 * Upload status codes 1 to 3: uploading, cancelled, finished.
 */
package com.telsano.gdchuanzhang;

public class State {
    public static final int uploading = 1; // 正在上传
    public static final int cancel = 2; // 取消上传
    public static final int finish = 3; // 已经上传
}
