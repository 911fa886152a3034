package com.telsano.gdchuanzhang.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 底部弹出的选项选择器：一到三列滚轮，每列一个 NumberPicker。联动时第二列显示第一列所选项的子列表，
 * 第三列显示第二列所选项的子列表；不联动时第二、三列固定显示 options2.get(0)、options3.get(0).get(0)。
 * 点"确定"后关闭并把三列的下标交给监听器，未使用的列下标为 0。
 */
public class OptionsPopupWindow extends WheelPopupWindow {

	private NumberPicker wheel1, wheel2, wheel3;

	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;
	private ArrayList<ArrayList<ArrayList<String>>> options3Items;
	private boolean linkage;

	private OnOptionsSelectListener optionsSelectListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public OptionsPopupWindow(Context context) {
		super(context);
		wheel1 = newWheel();
		wheel2 = newWheel();
		wheel3 = newWheel();

		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					refreshWheel2(0);
				}
			}
		});
		wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					refreshWheel3(0);
				}
			}
		});
	}

	/** 只有一列 */
	public void setPicker(ArrayList<String> optionsItems) {
		setPicker(optionsItems, null, null, false);
	}

	/** 两列 */
	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
			boolean linkage) {
		setPicker(options1Items, options2Items, null, linkage);
	}

	/** 三列；options2Items、options3Items 为 null 时不显示对应的列 */
	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
			ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		this.linkage = linkage;
		wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
		wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
		setSelectOptions(0, 0, 0);
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		setSelectOptions(option1, option2, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		setItems(wheel1, options1Items);
		wheel1.setValue(option1);
		refreshWheel2(option2);
		refreshWheel3(option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	/** 第二列换成第一列当前项（不联动时为第 0 项）的子列表，选中 option2 */
	private void refreshWheel2(int option2) {
		if (options2Items == null) {
			return;
		}
		int parent = linkage ? wheel1.getValue() : 0;
		setItems(wheel2, parent < options2Items.size() ? options2Items.get(parent) : null);
		wheel2.setValue(option2);
		refreshWheel3(0);
	}

	private void refreshWheel3(int option3) {
		if (options3Items == null) {
			return;
		}
		int parent1 = linkage ? wheel1.getValue() : 0;
		int parent2 = linkage ? wheel2.getValue() : 0;
		ArrayList<String> items = null;
		if (parent1 < options3Items.size() && parent2 < options3Items.get(parent1).size()) {
			items = options3Items.get(parent1).get(parent2);
		}
		setItems(wheel3, items);
		wheel3.setValue(option3);
	}

	/** 换掉一列的内容；列表为空时该列留白，下标为 0 */
	private static void setItems(NumberPicker wheel, ArrayList<String> items) {
		if (wheel.getVisibility() == View.GONE) {
			return;
		}
		// 先清掉旧的显示值，否则新范围比旧数组大时会越界
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		if (items == null || items.isEmpty()) {
			wheel.setMaxValue(0);
			wheel.setVisibility(View.INVISIBLE);
		} else {
			wheel.setMaxValue(items.size() - 1);
			wheel.setDisplayedValues(items.toArray(new String[items.size()]));
			wheel.setVisibility(View.VISIBLE);
		}
		wheel.setWrapSelectorWheel(false);
	}

	@Override
	void onConfirm() {
		if (optionsSelectListener != null) {
			int option2 = wheel2.getVisibility() == View.GONE ? 0 : wheel2.getValue();
			int option3 = wheel3.getVisibility() == View.GONE ? 0 : wheel3.getValue();
			optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, option3);
		}
	}
}
