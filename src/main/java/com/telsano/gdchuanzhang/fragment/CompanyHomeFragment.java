/*
 * Shows a company's logo, name, industry, size, address and description on the company home tab.
 * onActivityCreated looks up the views and then calls setData. setData reads the company info from
 * the hosting CompanyActivity. That info arrives asynchronously and the activity calls setData
 * again when it does, so whichever of the two comes last fills the screen.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 公司主页->主页：公司的logo、名称、行业、规模、地址和简介。
 * 公司信息由CompanyActivity异步获取，收到后由它调用setData。
 */
public class CompanyHomeFragment extends Fragment {

    private ImageView img_head;
    private TextView tv_title, tv_business, tv_scale, tv_address, tv_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        img_head = (ImageView) getView().findViewById(R.id.img_head);
        tv_title = (TextView) getView().findViewById(R.id.tv_title);
        tv_business = (TextView) getView().findViewById(R.id.tv_business);
        tv_scale = (TextView) getView().findViewById(R.id.tv_scale);
        tv_address = (TextView) getView().findViewById(R.id.tv_address);
        tv_content = (TextView) getView().findViewById(R.id.tv_content);
        setData();
    }

    /**
     * 显示公司信息；信息未到或界面未建好时不做事（两者中后到的一方会再调用）
     */
    public void setData() {
        // setData can be called by the activity before onCreateView has run, when there are no
        // views to fill.
        if (getView() == null) {
            return;
        }
        ResponseCompanyInfo.CompanyInfo companyInfo = ((CompanyActivity) getActivity()).getCompanyInfo();
        if (companyInfo == null) {
            return;
        }
        // The suffix is an image-processing query on the logo URL, so a reduced 200x200 thumbnail
        // is fetched instead of the full image.
        ImageLoader.getInstance().displayImage(companyInfo.getLogo() + "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1",
                img_head, MyApplication.getHeadOptions());
        tv_title.setText(companyInfo.getTitle());
        // Only top-level industries are searched, not their Child lists, so a category that
        // matches only a sub-industry leaves tv_business as it was. There is no break, so if
        // several ids match, the last one wins.
        for (ResponseIndustryCategory.Industry industry : SharedPreferencesTool.getIndustry(getActivity())) {
            if (industry.getId() == companyInfo.getCategory())
                tv_business.setText(industry.getTitle());
        }
        // CompanySize is used directly as an index, e.g. size 2 shows the third entry of
        // ARRAY_COMPANYSIZE.
        tv_scale.setText(CacheData.ARRAY_COMPANYSIZE[companyInfo.getCompanySize()]);
        tv_address.setText(companyInfo.getAddressDetail());
        tv_content.setText(companyInfo.getDescription());
    }
}
