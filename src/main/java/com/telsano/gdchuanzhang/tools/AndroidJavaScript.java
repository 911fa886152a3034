/*
 * Exposes methods that a web page can call from JavaScript, marked with JavascriptInterface, to
 * open native screens or a browser from the held Context. Profile and company pages receive the
 * account id under the extra "id". Job details also receive the company id under "userId".
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.activity.RecruitmentDetailsActivity;

/**
 * 提供给WEB调用
 */
public class AndroidJavaScript {

	private Context context;

	public AndroidJavaScript(Context context) {

		this.context = context;
	}

	/**
	 * JS调用android的方法
	 * 
	 * @param accountId
	 */
	@JavascriptInterface
	public void visitPersonalHomePage(String accountId) {
		context.startActivity(new Intent(context, PersonalActivity.class)
				.putExtra("id", accountId));
	}

	@JavascriptInterface
	public void visitJobDetails(String recruitmentId, String companyId) {
		context.startActivity(new Intent(context,
				RecruitmentDetailsActivity.class).putExtra("id", recruitmentId)
				.putExtra("userId", companyId));
	}

	@JavascriptInterface
	public void visitCompanyHomePage(String accountId) {
		context.startActivity(new Intent(context, CompanyActivity.class)
				.putExtra("id", accountId));
	}

	@JavascriptInterface
	public void visitActivityDetails(String url) {
		// Builds a generic VIEW intent with no component or selector, so the system picks any app
		// able to open the URL, normally a browser.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void wrongToken() {
		DialogUtil.showTokenFailedDialog(context);
	}
}
