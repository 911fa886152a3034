/*
 * Formats how long ago a timestamp was, for display. The two unit methods take milliseconds, work
 * in whole seconds of the absolute difference and pick a single unit, counting a month as 30 days
 * and a year as 360. setDynamicTime splits the Chinese result into number and unit for two
 * TextViews. getDynamicTimeFromNow takes seconds instead and returns relative text, today,
 * yesterday, the day before, or a calendar date.
 */
package com.telsano.gdchuanzhang.tools;

import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 计算系统时间和传进来的时间的时间差
 */
public class CountTimeTool {

	/**
	 * 
	 * @param tvNumber
	 *            显示时间的数字
	 * @param tvUnit
	 *            显示时间的单位
	 * @param time
	 *            传入时间戳
	 */
	public static void setDynamicTime(TextView tvNumber, TextView tvUnit,
			long time) {
		String number;
		String timeFromNow = getTimeFromNowWithChineseUnit(time);
		// 数字部分到第一个非数字字符为止
		int split = 0;
		// Scans leading digits only: "15分钟" splits into "15" and "分钟"; a string with no leading
		// digit leaves the number empty.
		while (split < timeFromNow.length() && Character.isDigit(timeFromNow.charAt(split)))
			split++;
		// 分开数字和单位
		number = timeFromNow.substring(0, split);
		String unit = timeFromNow.substring(split);
		tvNumber.setText(number);
		tvUnit.setText(unit);
	}

	/**
	 * 动态信息动态时间显示，用于显示多久之前发布动态
	 * 
	 * @param dateTime
	 *            接收到的时间戳
	 * @return 动态时间，今天以内显示今天、今天以外的一到三天显示昨天、前天，三天以上显示时间。
	 */
	public static String getDynamicTimeFromNow(long dateTime) {
		// 转换成为时间
		Date inData = new Date(1000 * dateTime);
		// 对接收到的时间分离
		Calendar date = Calendar.getInstance();
		// dateTime is in seconds, as the factor of 1000 above shows, unlike the millisecond input
		// of the other methods.
		date.setTime(inData);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minute = date.get(Calendar.MINUTE);
		// Minutes are zero-padded so 9:05 does not show as 9:5; the hour is not padded.
		String min = minute < 10 ? "0" + minute + "" : minute + "";
		// 获取当前时间
		Date curDate = new Date();
		Calendar curDateTime = Calendar.getInstance();
		curDateTime.setTime(curDate);
		// 转换成毫秒
		long time = inData.getTime();
		// Example: a post 45 minutes old gives timeOff 2,700,000 ms and "45分钟前"; a future time
		// makes timeOff negative and returns "刚刚".
		long curTime = curDate.getTime();
		// 两时间差
		long timeOff = curTime - time;
		// 1分钟内显示'刚刚'
		if (timeOff < 1000 * 60)
			return "刚刚";
		// 1小时内显示'**分钟前'
		else if (timeOff < 1000 * 60 * 60)
			return timeOff / 1000 / 60 + "分钟前";
		else if (timeOff < 1000 * 60 * 60 * 24 && // 小于24小时
				date.get(Calendar.DAY_OF_YEAR) == curDateTime
						.get(Calendar.DAY_OF_YEAR))
			return "今天" + hour + ":" + min;// 同一天
		else if (timeOff < 1000 * 60 * 60 * 24 * 2
				&& date.get(Calendar.DAY_OF_YEAR) == curDateTime
						.get(Calendar.DAY_OF_YEAR) - 1)// 小于2天同时是昨天
			return "昨天" + hour + ":" + min;
		else if (timeOff < 1000 * 60 * 60 * 24 * 3
				&& date.get(Calendar.DAY_OF_YEAR) == curDateTime
						.get(Calendar.DAY_OF_YEAR) - 2)// 小于3天同时是前天
			return "前天" + hour + ":" + min;
		else if (date.get(Calendar.YEAR) == curDateTime.get(Calendar.YEAR))// 一年内的
			return month + "-" + day + " " + hour + ":" + min;
		else
			// 其他
			return year + "-" + month + "-" + day;
	}

	/**
	 * 获得时间差，返回*天,用英文单词
	 * 
	 * @param publish
	 *            得到的时间戳
	 * @return 比较后的时间差 String型
	 */
	public static String getTimeFromNowWithEnglishUnit(long publish) {
		// Example: 5,400,000 ms ago is 5400 s, under a day, so 5400/60/60 = 1 gives "1hou"; the
		// absolute value makes future times count the same way.
		int timeDifferent = (int) Math.abs(System.currentTimeMillis() / 1000 - publish / 1000);
		// 一小时内直接用分钟显示
		if (timeDifferent < 60 * 60) {
			return timeDifferent / 60 + "min";
		}
		// 一天内用小时显示
		else if (timeDifferent < 60 * 60 * 24) {
			return timeDifferent / 60 / 60 + "hou";
		}
		// 一个月内用天显示
		else if (timeDifferent < 60 * 60 * 24 * 30) {
			return timeDifferent / 60 / 60 / 24 + "day";
		}
		// 一年内用月显示
		else if (timeDifferent < 60 * 60 * 24 * 30 * 12) {
			return (timeDifferent / 60 / 60 / 24 / 30) + "mon";
		}
		// 一年以上用年显示
		else {
			return timeDifferent / 60 / 60 / 24 / 30 / 12 + "yea";
		}
	}

	/**
	 * 获取时间差，用*分钟，*小时，*天，*月，*年格式
	 * 
	 * @param publish
	 *            毫秒为单位的时间戳
	 * @return 汉字表示的时间差字符串
	 */
	public static String getTimeFromNowWithChineseUnit(long publish) {
		// Same thresholds as the English version: 90 days ago is 7,776,000 s, past 30 days but
		// under 360, giving "3月"; 400 days ago gives "1年".
		int timeDifferent = (int) Math.abs(System.currentTimeMillis() / 1000 - publish / 1000);
		// 一小时内直接用分钟显示
		if (timeDifferent < 60 * 60) {
			return timeDifferent / 60 + "分钟";
		}
		// 一天内用小时显示
		else if (timeDifferent < 60 * 60 * 24) {
			return timeDifferent / 60 / 60 + "小时";
		}
		// 一个月内用天显示
		else if (timeDifferent < 60 * 60 * 24 * 30) {
			return timeDifferent / 60 / 60 / 24 + "天";
		}
		// 一年内用月显示
		else if (timeDifferent < 60 * 60 * 24 * 30 * 12) {
			return (timeDifferent / 60 / 60 / 24 / 30) + "月";
		}
		// 一年以上用年显示
		else {
			return timeDifferent / 60 / 60 / 24 / 30 / 12 + "年";
		}
	}

}
