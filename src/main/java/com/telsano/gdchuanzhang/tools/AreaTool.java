/*
 * Turns an area code into province, city and district titles, using the area tree returned by
 * SharedPreferencesTool.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;

import com.telsano.gdchuanzhang.entity.ResponseArea;

import java.util.List;

public class AreaTool {
	/**
	 * 根据地区编号获取完整地区命名，一万以位数区分省，百以位数区分市县，百以内数区分区
	 * 
	 * @param context
	 * @param areaID
	 * @return String[]类型，0为省名称，1为市名称，2为区名称
	 */
	public static String[] getTitleFromId(Context context, int areaID) {
		String[] areaTitle = new String[3];
		// 先处理取出相应名字
		List<ResponseArea.Area> areas = null;
		// Truncating division zeroes the lower digits: 440305 gives province 440000, city 440300
		// and district 440305.
		int provinceID = areaID / 10000 * 10000;
		int cityID = areaID / 100 * 100;
		int districtID = areaID;
		// 遍历省份
		for (ResponseArea.Area area : SharedPreferencesTool.getArea(context)) {
			if (area.getId() == provinceID) {
				areas = area.getChild();
				areaTitle[0] = area.getTitle();
				break;
			}
		}
		// A level that is not found leaves its slot null; if the city is missing, the district
		// search runs over the province's children.
		if (areas != null) {
			// 遍历城市
			for (ResponseArea.Area area : areas) {
				if (area.getId() == cityID) {
					areas = area.getChild();
					areaTitle[1] = area.getTitle();
					break;
				}
			}
			// 遍历县区
			for (ResponseArea.Area area : areas) {
				if (area.getId() == districtID) {
					areaTitle[2] = area.getTitle();
					break;
				}
			}
		}
		return areaTitle;
	}
}
