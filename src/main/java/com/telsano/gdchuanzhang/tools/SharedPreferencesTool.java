/*
 * Small helpers over private SharedPreferences files. They provide a per-activity first-run flag
 * and readers that turn JSON stored in the "user" file back into tag, industry and area lists.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telsano.gdchuanzhang.entity.ResponseArea;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.google.gson.Gson;

import java.util.List;

/**
 * 判断该Activity是否第一次运行，如果是则可以做相关操作，比如聚焦，显示等
 */
public class SharedPreferencesTool {
	public static boolean activityIsFirstRun(Activity aty){
		SharedPreferences preferences = aty.getSharedPreferences("AtyIsFirstRun",Context.MODE_PRIVATE);
		// Keyed by the activity's local class name with a default of true. The flag is set false
		// at once, so only the first call per class ever returns true.
		boolean isFirst = preferences.getBoolean(aty.getLocalClassName(), true);
		preferences.edit().putBoolean(aty.getLocalClassName(), false).apply();
		return isFirst;
	}

	/**
	 * 获取SharedPreferences
	 * @param context
	 * @param fileName
     * @return
     */
	public static SharedPreferences getSharedPreferences(Context context,String fileName){
		return context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
	}

	public static List<ResponseTag.Tag> getTag(Context context){
		// Expects the "responseTag" key to already hold the JSON of a ResponseTag; with the
		// empty-string default there is no object to take data from.
		return new Gson().fromJson(context.getSharedPreferences("user",Context.MODE_PRIVATE).getString("responseTag",""),ResponseTag.class).getData();

	}

	public static List<ResponseIndustryCategory.Industry> getIndustry(Context context){
		// Same pattern as getTag, for the "responseIndustry" key here and the "responseArea" key
		// below.
		return new Gson().fromJson(context.getSharedPreferences("user",Context.MODE_PRIVATE).getString("responseIndustry",""),ResponseIndustryCategory.class).getData();
	}
	public static List<ResponseArea.Area> getArea(Context context){
		return new Gson().fromJson(context.getSharedPreferences("user",Context.MODE_PRIVATE).getString("responseArea",""),ResponseArea.class).getData();
	}
}
