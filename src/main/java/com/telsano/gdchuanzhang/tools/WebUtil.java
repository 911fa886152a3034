/*
 * Prepares a WebView for in-app pages. It turns on JavaScript, keeps navigation inside the view,
 * and stops the refresh spinner whenever a page finishes. It also exposes an AndroidJavaScript
 * object to page scripts under the name "android".
 */
package com.telsano.gdchuanzhang.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页的WebView设置
 */
public class WebUtil {

	/** 网页里调用原生方法时用的对象名，如 window.android.visitPersonalHomePage(id) */
	private static final String JS_INTERFACE_NAME = "android";

	/**
	 * 打开JavaScript，链接在本WebView内打开，页面加载完后收起下拉刷新的圆圈，并注册AndroidJavaScript。
	 * 下拉刷新的监听由调用者设置（重新加载页面）。
	 *
	 * @param context      要能启动Activity（AndroidJavaScript用它打开个人/公司主页等）
	 * @param refreshLayout 可以为null
	 * @return 设置好的webView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static WebView initWebView(Context context, WebView webView,
			final SwipeRefreshLayout refreshLayout) {
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置了WebViewClient后，页面内的跳转都在此WebView中加载，不会打开浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This also runs for reloads started by the caller's refresh listener, so the
				// spinner ends here; a null layout is skipped.
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
		// The object is reachable from scripts of pages loaded after this call, as window.android.
		webView.addJavascriptInterface(new AndroidJavaScript(context), JS_INTERFACE_NAME);
		// Returns the same instance that was passed in.
		return webView;
	}
}
