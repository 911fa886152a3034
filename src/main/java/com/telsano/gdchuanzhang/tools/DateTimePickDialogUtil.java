/*
 * Opens a dialog with a DatePicker that starts at initDate, parsed with the class's pattern. The
 * positive button writes the picked date into the given TextView in that same pattern; cancel
 * leaves the TextView unchanged. One instance holds the activity, the start text and the formatter
 * for every call.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：从 "yyyy年MM月dd日" 格式的初始日期开始选，点"设置"后按同一格式把所选日期写进 TextView。
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	public DateTimePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	/** 弹出对话框，选好后写进 inputDate */
	public void dateTimePicKDialog(final TextView inputDate) {
		// Starts as the current date and time, and stays so when initDate cannot be parsed.
		final Calendar calendar = Calendar.getInstance();
		// 初始日期读不出时从今天开始
		try {
			calendar.setTime(sdf.parse(initDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final DatePicker datePicker = new DatePicker(activity);
		// DatePicker months are zero-based like Calendar, so MONTH is passed on unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(activity).setTitle("选择日期").setView(datePicker)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only year, month and day are replaced, and the formatter prints only
						// those.
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						inputDate.setText(sdf.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
