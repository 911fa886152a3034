/*
 * Builds one TextView per non-null entry of the array passed to setLabel and places them left to
 * right with 8 dp gaps, starting a new row when the next tag would cross the content width.
 * onMeasure and onLayout apply the same wrap rule, so the measured height matches where tags are
 * placed. In edit style, checkedTagArray chooses which texts start selected. checkedPosList holds
 * the selected array indices in ascending order; each setLabel rebuilds it and tag clicks update
 * it.
 */
package com.telsano.gdchuanzhang.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.tools.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 标签布局：每个标签是一个TextView，从左到右排列，一行放不下就换行。
 * <p>
 * setLabel/SetLabel的第三个参数是标签样式，调用处的用法是：
 * <ul>
 * <li>{@link #STYLE_EDIT} 0：选择、编辑标签的页面（标签选择页、资料编辑页、发布页）。白底灰边框；
 * 本布局setClickable(true)时点击标签切换选中（蓝底白字），由getCheckedPosList取得选中位置；
 * 文字为"+"的标签是添加按钮，点击调用OnAddClickListener。</li>
 * <li>{@link #STYLE_SHOW} 1：只展示标签的页面（主页、动态列表与详情、公司简介）。较小的浅灰底标签，不响应点击。</li>
 * </ul>
 * 标签数组中为null的项不显示，但仍占一个位置号。
 */
public class FlowLayout extends ViewGroup {

	private static final int STYLE_EDIT = 0;
	private static final int STYLE_SHOW = 1;

	private static final int EDIT_TEXT_COLOR = 0xff666666;
	private static final int EDIT_BORDER_COLOR = 0xffcccccc;
	private static final int CHECKED_COLOR = 0xff2fa8e1;
	private static final int SHOW_TEXT_COLOR = 0xff888888;
	private static final int SHOW_BG_COLOR = 0xfff0f0f0;

	private final int horizontalSpacing;
	private final int verticalSpacing;

	private OnAddClickListener onAddClickListener;
	/** 下次setLabel时要标为选中的标签文字 */
	private String[] checkedTagArray;
	/** 选中标签在数组中的位置，升序 */
	private ArrayList<Integer> checkedPosList = new ArrayList<Integer>();

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalSpacing = DensityUtil.dip2px(context, 8);
		verticalSpacing = DensityUtil.dip2px(context, 8);
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	/**
	 * 设置已选中的标签文字，在之后的setLabel中生效
	 */
	public void setCheckedTagArray(String[] checkedTagArray) {
		// Read only inside setLabel, comparing by string equality. Tags already shown keep their
		// look until setLabel runs again, and the array stays in force for later calls.
		this.checkedTagArray = checkedTagArray;
	}

	/**
	 * @return 当前选中标签在setLabel数组中的位置，从小到大
	 */
	public ArrayList<Integer> getCheckedPosList() {
		// The field itself is returned, so later clicks and setLabel calls change the list the
		// caller holds.
		return checkedPosList;
	}

	/**
	 * 用labels重新生成全部标签
	 *
	 * @param style {@link #STYLE_EDIT}或{@link #STYLE_SHOW}
	 */
	public void setLabel(String[] labels, Context context, int style) {
		// Previous children and selection are discarded, and the selection then comes only from
		// checkedTagArray. Toggles made by clicking are lost unless they were copied into it.
		removeAllViews();
		checkedPosList.clear();
		for (int i = 0; i < labels.length; i++) {
			// A null entry adds no child but keeps its index. For {"A", null, "B"} the children
			// are A and B, and selecting B records position 2.
			if (labels[i] == null) {
				continue;
			}
			TextView label = new TextView(context);
			label.setText(labels[i]);
			if (style == STYLE_SHOW) {
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				label.setPadding(dp(8), dp(2), dp(8), dp(2));
				label.setTextColor(SHOW_TEXT_COLOR);
				label.setBackgroundDrawable(background(SHOW_BG_COLOR, SHOW_BG_COLOR));
			} else if ("+".equals(labels[i].trim())) {
				// The "+" test trims first, so " + " also counts. In show style a "+" is a plain
				// tag, and it never enters checkedPosList.
				setStyle(label, false);
				label.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onAddClickListener != null) {
							onAddClickListener.onAddClick();
						}
					}
				});
			} else {
				// If the same text occurs twice in labels, both positions are marked.
				boolean checked = checkedTagArray != null
						&& Arrays.asList(checkedTagArray).contains(labels[i]);
				if (checked) {
					checkedPosList.add(i);
				}
				setStyle(label, checked);
				// isClickable is read while tags are built, so setClickable(true) must come before
				// setLabel for clicks to toggle.
				if (isClickable()) {
					final int position = i;
					label.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean nowChecked = !checkedPosList.contains(position);
							if (nowChecked) {
								checkedPosList.add(position);
								// A new position is appended at the end, so sorting restores
								// ascending order; removal keeps the order without sorting.
								Collections.sort(checkedPosList);
							} else {
								// Integer.valueOf makes this remove(Object); passing the int would
								// remove by index.
								checkedPosList.remove(Integer.valueOf(position));
							}
							setStyle((TextView) v, nowChecked);
						}
					});
				}
			}
			addView(label);
		}
	}

	/**
	 * 与setLabel相同（旧版代码的写法）
	 */
	public void SetLabel(String[] labels, Context context, int style) {
		setLabel(labels, context, style);
	}

	/**
	 * STYLE_EDIT标签的外观
	 */
	private void setStyle(TextView label, boolean checked) {
		// Both states share text size and padding, so toggling changes only colours and the tag
		// keeps its size.
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		label.setPadding(dp(12), dp(4), dp(12), dp(4));
		if (checked) {
			label.setTextColor(0xffffffff);
			label.setBackgroundDrawable(background(CHECKED_COLOR, CHECKED_COLOR));
		} else {
			label.setTextColor(EDIT_TEXT_COLOR);
			label.setBackgroundDrawable(background(0xffffffff, EDIT_BORDER_COLOR));
		}
	}

	private GradientDrawable background(int fillColor, int borderColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(dp(4));
		drawable.setColor(fillColor);
		drawable.setStroke(dp(1), borderColor);
		return drawable;
	}

	private int dp(float value) {
		return DensityUtil.dip2px(getContext(), value);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an unspecified width, every tag stays on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test puts a tag wider than the row on its own row, instead of leaving an
			// empty row before it. With 300 px of content, 8 px gaps and 120 px tags, the second
			// tag ends at 248 and fits; the third would end at 376 and wraps.
			if (x > 0 && x + w > maxWidth) { // 换行
				height += lineHeight + verticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			// Measured before the gap is added, so trailing spacing does not count toward the
			// width.
			usedWidth = Math.max(usedWidth, x + w);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The last row's height is added here; with no visible children the content height is 0.
		height += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows break where onMeasure broke them when the laid-out width equals the measured one.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight + verticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			// x and y are content coordinates; padding is added only when placing.
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	public interface OnAddClickListener {
		/**
		 * 点击"+"标签时调用
		 */
		void onAddClick();
	}
}
