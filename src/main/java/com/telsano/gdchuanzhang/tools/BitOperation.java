package com.telsano.gdchuanzhang.tools;

/**
 * 负责二进制操作工具类
 * 
 */
public class BitOperation
{

	/**
	 * 将两个Int类型数合成一个int
	 * 
	 * @param left
	 *            高16位
	 * @param right
	 *            低16位
	 * @return 打包后的Int类型数
	 */
	public static int pakageInt(int left, int right) 
	{
		// Right must fit in 0..0xFFFF, because larger values spill into the high half. For
		// example, (3,5) packs to 196613.
		return (left<<16)+right;
	}

	/**
	 * 将合并后的数字解析出来,返回为一个有2个元素的数组，0元素为高16位，1元素低16位
	 * @param packed 合并后的数字
	 * @return 数组
	 */
	public static int[] parseIntToArray(int packed) 
	{
		// The arithmetic shift keeps the sign, so a negative left value comes back negative.
		int high=packed>>16;
		int low=packed&0xFFFF;
		return new int[] { high, low };
	}
}
