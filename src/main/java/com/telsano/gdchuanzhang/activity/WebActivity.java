/*
 * Web page screen whose "web" extra picks the title and URL: codes 0 to 6 set a fixed page, codes
 * 2 and 3 choose a company or personal URL from CacheData.userType, and code 6 also shows a
 * publish button that opens PublishRecruitmentActivity. Code 7 sets only the title and loads the
 * URL passed in the "url" extra. Any other code calls finish.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.WebUtil;

public class WebActivity extends BaseSlidingActivity implements View.OnClickListener{
	private int type;
	private WebView webView;
	
	private ImageView back;
	private TextView tv_title, tv_function;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		type = getIntent().getIntExtra("web", -1);
		init();
		// Needs the WebView found in init, so init must run first.
		webView = WebUtil.initWebView(this, webView, null);
		// Read here but overwritten by every case except 7 and the default, which keep the value
		// passed in.
		String url = getIntent().getStringExtra("url");
		switch (type) {
		case 0:
			tv_title.setText(getString(R.string.set_more_about));
			url = Constants.url_web_about;
			break;
		case 1:
			tv_title.setText(getString(R.string.set_ranking));
			url = Constants.url_web_ranking;
			break;
		case 2:
			tv_title.setText(getString(R.string.fans));
			if(CacheData.userType.equals("Company")){
				url = Constants.url_web_fans_company;
			}else{
				url = Constants.url_web_fans_personal;
			}
			break;
		case 3:
			tv_title.setText(getString(R.string.follow));
			if(CacheData.userType.equals("Company")){
				url = Constants.url_web_follow_company;
			}else{
				url = Constants.url_web_follow_personal;
			}
			break;
		case 4:
			tv_title.setText(getString(R.string.set_activity));
			url = Constants.url_web_activity;
			break;
		case 5:
			tv_title.setText(getString(R.string.set_agreement));
			url = "http://app.vendor.example/setting/agreement";
			break;
		case 6:
			tv_title.setText(getString(R.string.my_recruitment));
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setText(getString(R.string.publish));
			url = Constants.url_web_my_recruitment;
			break;
		case 7:
			tv_title.setText(getString(R.string.set_activity));
			break;
		default:
			finish();
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the page each time the activity comes back, such as on return from the publish
		// screen.
		webView.reload();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_function = (TextView) findViewById(R.id.tv_function);
		webView = (WebView) findViewById(R.id.webView);

		back.setOnClickListener(this);
		// Listener is set even while tv_function is hidden; only code 6 makes it visible.
		tv_function.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_function) {
			startActivity(new Intent(this, PublishRecruitmentActivity.class));
		}
	}

}
