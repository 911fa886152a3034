/*
 * Collects recruitment search filters (a date range, a salary with its unit, a two-level area and
 * job tags) into one SelectConditionsOfRecruitment and opens the result screen with it. Each
 * filter TextView opens a picker, and the picker's listener updates both the shown text and the
 * matching condition field. Tags are chosen in a separate activity, and its id array comes back
 * through onActivityResult. The salary and address pickers share pwOptions and the option lists,
 * which initOptionsList rebuilds each time a picker opens.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseArea;
import com.telsano.gdchuanzhang.entity.SelectConditionsOfRecruitment;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.pickerview.OptionsPopupWindow;
import com.telsano.gdchuanzhang.view.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainDiscoverySelectActivity extends BaseSlidingActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView tv_startTime, tv_endTime, tv_salary, tv_address, tv_tag,
			tv_commit;
	private SimpleDateFormat sdf;// yyyy年MM月dd日
	private TimePopupWindow pwTime;
	private OptionsPopupWindow pwOptions;
	private String curDate;
	private ArrayList<String> list_unit;
	private ArrayList<String> optionsList1;// 选项--一级列表
	private ArrayList<ArrayList<String>> optionsList2;// 选项-二级列表
	private ArrayList<ArrayList<ArrayList<String>>> optionsList3;// 三级列表
	private List<ResponseArea.Area> allArea;
	private SelectConditionsOfRecruitment conditionsOfRecruitment;
	/**
	 * Chosen tag ids as strings, with {"-1"} meaning no restriction; the array is sent to the tag
	 * activity and replaced by the array it returns.
	 */
	private String[] checkedIds;// 职位类别的选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_discovery_select);
		// The address listener indexes this list as options1 - 1, so its order must match the
		// picker's first column after the leading "不限" row.
		allArea = SharedPreferencesTool.getArea(this);
		// Created here so the salary branch can call isShowing without a null check on the first
		// tap.
		pwOptions = new OptionsPopupWindow(this);
		conditionsOfRecruitment = new SelectConditionsOfRecruitment();
		// "-1" is the same sentinel the tag activity uses for its "all" box.
		checkedIds = new String[] { "-1" };
		list_unit = new ArrayList<>();
		// The order of these units becomes unit codes 1, 2 and 3, through option2 + 1 in the
		// salary listener.
		list_unit.add("/小时");
		list_unit.add("/天");
		list_unit.add("/月");
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		init();
		curDate = sdf.format(System.currentTimeMillis());
		tv_startTime.setText(curDate);
		tv_endTime.setText(curDate);
		// Both fields get one shared value in seconds, so an untouched form passes the start/end
		// check on commit.
		conditionsOfRecruitment.startTime = conditionsOfRecruitment.endTime = System
				.currentTimeMillis() / 1000;
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		tv_salary.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_tag.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_commit) {
			// Equal dates pass; only a start strictly later than the end is rejected.
			if (conditionsOfRecruitment.startTime > conditionsOfRecruitment.endTime) {
				ToastTool.showToast(this, "开始时间必须小于结束时间");
			} else {
				// Sent as a Serializable extra under "condition", which the result activity reads
				// back with getSerializableExtra.
				startActivity(new Intent(this,
						MainDiscoverySelectResultActivity.class).putExtra(
						"condition", conditionsOfRecruitment));
			}
		} else if (v == tv_startTime) {
			pwTime = new TimePopupWindow(this,
					TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					tv_startTime.setText(sdf.format(date));
					// Milliseconds are divided down to seconds to match the unit set in onCreate.
					conditionsOfRecruitment.startTime = date.getTime() / 1000;
				}
			});
			pwTime.showAtLocation(tv_startTime, Gravity.BOTTOM, 0, 0,
					new Date());
		} else if (v == tv_endTime) {
			pwTime = new TimePopupWindow(this,
					TimePopupWindow.Type.YEAR_MONTH_DAY);
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					tv_endTime.setText(sdf.format(date));
					conditionsOfRecruitment.endTime = date.getTime() / 1000;
				}
			});
			pwTime.showAtLocation(tv_endTime, Gravity.BOTTOM, 0, 0,
					new Date());
		} else if (v == tv_salary) {
			// Tapping the salary field while its picker is open only closes it.
			if (pwOptions.isShowing()) {
				pwOptions.dismiss();
			} else {
				pwOptions = new OptionsPopupWindow(this);
				initOptionsList();
				// Row 0 is "不限" with an empty unit column, so ARRAY_SALARY[i] sits at options1 = i
				// + 1; the listener undoes that offset.
				optionsList1.add("不限");
				optionsList2.add(new ArrayList<String>());

				for (int i = 0; i < CacheData.ARRAY_SALARY.length; i++) {
					optionsList1.add(CacheData.ARRAY_SALARY[i]);
					// Every salary row shares the same list_unit instance as its second column.
					optionsList2.add(list_unit);
				}
				pwOptions.setPicker(optionsList1, optionsList2, true);
				// 设置默认选中项
				pwOptions.setSelectOptions(0, 0);
				pwOptions.showAtLocation(tv_salary, Gravity.BOTTOM, 0, 0);
				pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// Example: choosing ARRAY_SALARY[2] with "/天" gives options1 = 3 and
						// option2 = 1, so salary = 2 and unit = 2, and the text shows
						// ARRAY_SALARY[2] + "/天".
						if (options1 == 0) {
							tv_salary.setText(optionsList1.get(options1));
							conditionsOfRecruitment.salary = -1;
							conditionsOfRecruitment.unit = -1;
						} else {
							tv_salary.setText(optionsList1.get(options1)
									+ optionsList2.get(options1)
											.get(option2));
							conditionsOfRecruitment.salary = options1 - 1;
							conditionsOfRecruitment.unit = option2 + 1;
						}
					}
				});
			}
		} else if (v == tv_address) {
			if (pwOptions != null && pwOptions.isShowing()) {
				pwOptions.dismiss();
			} else {
				pwOptions = new OptionsPopupWindow(this);
				initOptionsList();
				optionsList1.add("不限");
				optionsList2.add(new ArrayList<String>());
				// Row i + 1 of the first column is allArea[i], and its children form that row's
				// second column.
				for (ResponseArea.Area areaP : allArea) {
					optionsList1.add(areaP.getTitle());
					ArrayList<String> tempList = new ArrayList<>();
					// An area without a child list gets an empty second column, as the listener
					// below expects.
					if (areaP.getChild() != null) {
						for (ResponseArea.Area area : areaP.getChild()) {
							tempList.add(area.getTitle());
						}
					}
					optionsList2.add(tempList);
				}
				pwOptions.setPicker(optionsList1, optionsList2, true);
				// 设置默认选中项
				pwOptions.setSelectOptions(0, 0);
				pwOptions.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
				pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// When a province has no children, both area fields take its id; otherwise
						// area2 takes the child's id. Because the result screen sends only area2,
						// it always holds the most specific id chosen.
						if (options1 == 0) {
							tv_address.setText(optionsList1.get(options1));
							conditionsOfRecruitment.area1 = -1;
							conditionsOfRecruitment.area2 = -1;
						} else if (allArea.get(options1 - 1).getChild() == null
								|| allArea.get(options1 - 1).getChild().size() == 0) {
							conditionsOfRecruitment.area1 = allArea.get(options1 - 1).getId();
							conditionsOfRecruitment.area2 = allArea.get(options1 - 1).getId();
							tv_address.setText(allArea.get(options1 - 1).getTitle());
						} else {
							conditionsOfRecruitment.area1 = allArea.get(options1 - 1).getId();
							conditionsOfRecruitment.area2 = allArea.get(options1 - 1).getChild().get(option2).getId();
							tv_address
									.setText(allArea.get(options1 - 1).getChild().get(option2).getTitle());
						}
					}
				});
			}
		} else if (v == tv_tag) {
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(
					new Intent(this, MainDiscoverySelectChooseTagActivity.class)
							.putExtra("checkedIds", checkedIds), 0);
		}
	}

	/**
	 * New empty lists, so a picker never inherits rows from the one built before it.
	 */
	private void initOptionsList() {
		optionsList1 = new ArrayList<>();
		optionsList2 = new ArrayList<>();
		optionsList3 = new ArrayList<>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// 返回键关闭时没有数据
			if (resultCode == 0 && data != null) {
				checkedIds = data.getStringArrayExtra("checkedIds");
				// Index n holds the label for tag id n (1 to 9); index 0 is used only for the "-1"
				// case.
				String[] dataStr = { "不限", "模特", "影视", "音乐", "主持主播", "舞蹈", "摄影摄像",
						"魔术杂技", "话剧戏曲", "其它" };
				if (checkedIds[0].equals("-1")) {
					tv_tag.setText(dataStr[0]);
				} else {
					String text = "";
					// Example: checkedIds {"2","5"} gives " 影视 舞蹈", with a leading space.
					for (int i = 0; i < checkedIds.length; i++) {
						text += " "
								+ dataStr[Integer.parseInt(checkedIds[i])];
					}
					tv_tag.setText(text);

				}
				// Joins the ids with commas, e.g. {"2","5"} becomes "2,5", and {"-1"} stays "-1".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < checkedIds.length; i++) {
					buffer.append(checkedIds[i]);
					if (i != checkedIds.length - 1) {
						buffer.append(",");
					}
				}
				conditionsOfRecruitment.tag = buffer.toString();
			}
		}
	}

}
