package com.telsano.gdchuanzhang.view.zlistview;

/**
 * ZSwipeItem 的隐藏视图所在的边。Right：隐藏视图在右边，向左滑打开。
 */
public enum DragEdge {
	Right
}
