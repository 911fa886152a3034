package com.telsano.gdchuanzhang.view.zlistview;

/**
 * ZSwipeItem 打开时隐藏视图的出现方式。PullOut：隐藏视图贴着内容视图的边，随它一起被拉出来。
 */
public enum ShowMode {
	PullOut
}
