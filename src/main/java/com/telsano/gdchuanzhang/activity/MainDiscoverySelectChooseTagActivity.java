/*
 * Shows ten check boxes, the first meaning "all", and keeps checkedIds (the chosen tag ids as
 * strings) in step with their checked state. The array received from the caller pre-checks the
 * matching boxes, and commit returns the current array under the same extra key. Choosing a
 * specific tag clears "all", clearing the last tag restores it, and no more than five tags can be
 * added.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ArrayTools;
import com.telsano.gdchuanzhang.tools.ToastTool;

public class MainDiscoverySelectChooseTagActivity extends
		BaseSlidingActivity implements View.OnClickListener {
	private ImageView back;
	private TextView tv_commit;
	/**
	 * ctvIds[i] is the box for tag id ids[i], with -1 for "all"; each box's view tag stores its
	 * index i.
	 */
	private int[] ctvIds;
	private CheckedTextView[] ctvs;
	private String[] checkedIds;
	private int[] ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_discovery_select_choose_tag);
		checkedIds = getIntent().getStringArrayExtra("checkedIds");
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);

		ctvIds = new int[] { R.id.ctv_all, R.id.ctv_tag1, R.id.ctv_tag2,
				R.id.ctv_tag3, R.id.ctv_tag4, R.id.ctv_tag5, R.id.ctv_tag6,
				R.id.ctv_tag7, R.id.ctv_tag8, R.id.ctv_tag9 };
		ctvs = new CheckedTextView[ctvIds.length];
		ids = new int[] { -1, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < ctvIds.length; i++) {
			ctvs[i] = (CheckedTextView) findViewById(ctvIds[i]);
			ctvs[i].setTag(i);
			ctvs[i].setOnClickListener(onTagClick);
			// With no incoming array, no box starts checked.
			if (checkedIds != null
					&& ArrayTools.getObjPositionFromArr(ids[i] + "", checkedIds) != -1) {
				ctvs[i].setChecked(true);
			}
		}

		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_commit) {
			// The caller accepts result code 0 only when data is present; a back press also yields
			// 0, but with null data.
			setResult(0, new Intent().putExtra("checkedIds", checkedIds));
			finish();
		}
	}

	View.OnClickListener onTagClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ctvs[0]) {
				// Tapping "all" while it is already checked does nothing, so it cannot be
				// unchecked directly.
				if (!((CheckedTextView) v).isChecked()) {
					for (CheckedTextView ctv : ctvs) {
						ctv.setChecked(false);
					}
					ctvs[0].setChecked(true);
					checkedIds = new String[] { "-1" };
				}
			} else {
				int pos = Integer.parseInt(v.getTag().toString());
				CheckedTextView ctv = (CheckedTextView) v;
				if (ctv.isChecked()) {
					ctv.setChecked(false);
					// A length of 1 or less means the tag just unchecked was the only one, so the
					// selection falls back to {"-1"}.
					if (checkedIds.length <= 1) {
						ctvs[0].setChecked(true);
						checkedIds = new String[] { "-1" };
					} else {
						int position = ArrayTools.getObjPositionFromArr(ids[pos]
								+ "", checkedIds);
						checkedIds = ArrayTools.deleteObjectFromPosition(checkedIds,
								position);
					}
				} else {
					// The limit counts checkedIds entries, so it applies only once five specific
					// tags are held.
					if (checkedIds.length >= 5) {
						ToastTool.showToast(MainDiscoverySelectChooseTagActivity.this,
								"最多只能选择5个职位类型");
						return;
					}
					if (ctvs[0].isChecked()) {
						ctvs[0].setChecked(false);
						// Replaces {"-1"} instead of appending, so "-1" is never mixed with real
						// ids.
						checkedIds = new String[] { ids[pos] + "" };
					} else {
						// Grows the array by one and keeps selection order, e.g. {"2"} plus tag 5
						// gives {"2","5"}.
						String[] temp = checkedIds.clone();
						checkedIds = new String[checkedIds.length + 1];
						for (int i = 0; i < temp.length; i++) {
							checkedIds[i] = temp[i];
						}
						checkedIds[checkedIds.length - 1] = ids[pos] + "";
					}
					ctv.setChecked(true);
				}
			}
		}
	};
}
