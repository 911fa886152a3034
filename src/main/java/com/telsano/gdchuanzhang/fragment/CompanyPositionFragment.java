/*
 * Reuses MainCompanyFragment's pull-to-refresh web page, but points it at the recruitment page for
 * the hosting CompanyActivity's company id.
 */
package com.telsano.gdchuanzhang.fragment;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.activity.CompanyActivity;

/**
 * 公司主页->职位：该公司发布的职位网页，下拉刷新
 */
public class CompanyPositionFragment extends MainCompanyFragment {

    @Override
    protected String getUrl() {
        // 公司id在碎片创建前就已确定
        return Constants.url_web_recruitment + "&id=" + ((CompanyActivity) getActivity()).getId();
    }
}
