/*
 * Shows a web page in a WebView inside a SwipeRefreshLayout, and pulling down reloads it.
 * onActivityCreated wires the refresh listener and lets WebUtil configure the WebView together
 * with the refresh layout. It then loads the address from getUrl, which subclasses such as
 * CompanyPositionFragment override to show another page.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.WebUtil;

/**
 * 主界面->公司：公司列表网页，下拉刷新
 */
public class MainCompanyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_company, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refreshLayout);
        // The fragment is its own listener, so a pull-down gesture calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        webView = (WebView) getView().findViewById(R.id.webView);
        // The WebView returned by WebUtil replaces the field, so later reloads act on that
        // instance.
        webView = WebUtil.initWebView(getActivity(), webView, refreshLayout);
        webView.loadUrl(getUrl());
    }

    /**
     * @return 要显示的网页
     */
    protected String getUrl() {
        return Constants.url_web_company;
    }

    @Override
    public void onRefresh() {
        // reload re-requests the page currently shown, which is not getUrl if the user has
        // navigated inside the WebView.
        webView.reload();
    }
}
