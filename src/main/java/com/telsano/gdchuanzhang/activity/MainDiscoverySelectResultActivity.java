/*
 * Builds a search URL from the conditions passed in the "condition" extra and loads it into a
 * WebView. tv_selector opens the filter screen again.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.SelectConditionsOfRecruitment;
import com.telsano.gdchuanzhang.tools.WebUtil;

public class MainDiscoverySelectResultActivity extends BaseSlidingActivity
		implements View.OnClickListener {
	private ImageView back;
	private TextView tv_selector;
	private WebView webView;
	private SelectConditionsOfRecruitment conditionsOfRecruitment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_discovery_select_result);
		init();
		// init must run first, because the WebView it finds is the one handed to WebUtil here.
		webView = WebUtil.initWebView(this, webView, null);
		conditionsOfRecruitment = (SelectConditionsOfRecruitment) getIntent()
				.getSerializableExtra("condition");
		// Without the extra, no page is loaded.
		if (conditionsOfRecruitment != null) {
			String url = Constants.url_web_search;
			// Values are added unencoded; -1 (and "-1" for tag) means no restriction.
			// Only area2 goes out as the location.
			url = url + "&startTime="+conditionsOfRecruitment.startTime+
					"&endTime="+conditionsOfRecruitment.endTime+
					"&salary="+conditionsOfRecruitment.salary+
					"&unit="+conditionsOfRecruitment.unit+
					"&jobLocation="+conditionsOfRecruitment.area2+
					"&tag="+conditionsOfRecruitment.tag;

			// Example: a salary of ARRAY_SALARY[2] with "/天" adds "&salary=2&unit=2" to the URL.
			webView.loadUrl(url);
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		webView = (WebView) findViewById(R.id.webView);
		back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_selector) {
			// No conditions are passed, so the filter screen starts from its onCreate defaults.
			startActivity(new Intent(this, MainDiscoverySelectActivity.class));
		}
	}
}
