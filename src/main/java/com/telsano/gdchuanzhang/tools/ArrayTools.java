/*
 * Two helpers for String arrays: one finds the first index of a value using equals, the other
 * builds a copy with one index removed.
 */
package com.telsano.gdchuanzhang.tools;

/**
 * 字符串数组的查找和删除
 */
public class ArrayTools {

	/**
	 * @return obj在arr中第一次出现的位置；arr为null或找不到时返回-1
	 */
	public static int getObjPositionFromArr(String obj, String[] arr) {
		if (arr == null) {
			return -1;
		}
		for (int i = 0; i < arr.length; i++) {
			// obj is the receiver of equals, so a null obj throws, while null entries in arr
			// simply never match.
			if (obj.equals(arr[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return 去掉pos位置元素后的新数组，原数组不变
	 */
	public static String[] deleteObjectFromPosition(String[] arr, int pos) {
		String[] result = new String[arr.length - 1];
		System.arraycopy(arr, 0, result, 0, pos);
		// Example: with length 4 and pos 1, index 0 is copied first, then indexes 2 and 3 go to
		// result positions 1 and 2.
		System.arraycopy(arr, pos + 1, result, pos, arr.length - pos - 1);
		return result;
	}
}
