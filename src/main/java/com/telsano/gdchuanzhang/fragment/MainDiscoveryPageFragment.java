/*
 * Shows one discovery category as a web page inside a pull-to-refresh layout. onCreateView reads
 * the category code from the arguments. onActivityCreated then builds the WebView and turns that
 * code into a URL path, token and tag to load. A swipe-down gesture reloads the page.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.WebUtil;

public class MainDiscoveryPageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String FRAGMENT_TAG = "position";
    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    /**
     * -1 means no code was supplied. No switch case matches it, so only the base URL is loaded,
     * with no path or token.
     */
    private int pos = -1;

    /**
     * The args should hold an int under "position". A null bundle leaves pos at -1.
     */
    public static MainDiscoveryPageFragment newInstance(Bundle args) {
        MainDiscoveryPageFragment f = new MainDiscoveryPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pos = bundle.getInt(FRAGMENT_TAG, -1);
        }
        return inflater.inflate(R.layout.fragment_main_discovery_page, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        webView = (WebView) getView().findViewById(R.id.webView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The WebView returned here replaces the field and is the one that later loads and reloads
        // pages.
        webView = WebUtil.initWebView(getActivity(), webView, refreshLayout);
        String url = "https://app.discovery.example/";
        // 1-9: job search tags, 10-16: talent search tags
        switch (pos) {
            // Code 0 depends on the user type. For example, a "Company" user gets
            // ".../talent?dev=Android&token=…", while "User" gets the job list.
            case 0:
                if (CacheData.userType.equals("User")) {
                    url += "job?dev=Android&token=" + Constants.token;
                } else {
                    url += "talent?dev=Android&token=" + Constants.token;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Every other filter is sent as -1. For example, pos 3 yields
                // ".../job/search?...&jobLocation=-1&tag=3".
                url += "job/search?dev=Android&token=" + Constants.token + "&startTime=-1&endTime=-1&salary=-1&unit=-1&jobLocation=-1&tag=" + pos;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // The code itself becomes the tag; for example, pos 12 yields
                // ".../talent/search?dev=Android&token=…&tag=12".
                url += "talent/search?dev=Android&token=" + Constants.token + "&tag=" + pos;
                break;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onRefresh() {
        // This reloads whatever page the WebView currently shows, which may not be the URL built
        // above if the user navigated inside it.
        webView.reload();
    }
}
