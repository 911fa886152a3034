/*
 * Shows the company home page: a list of timebase entries from CacheData below a header with the
 * company's media, logo, name, industry, size, address and description. The header is inflated
 * separately and attached in init before the adapter is set. onResume reads both the cached list
 * and the cached company info again each time the fragment becomes visible, so CacheData changes
 * made while another screen was open appear on return.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.SetCompanyActivity;
import com.telsano.gdchuanzhang.adapter.TimebaseAdapter;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseIndustryCategory;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainCompanyHomeFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private ImageView img, img_play, img_head;
    private TextView tv_edit, tv_title, tv_business, tv_scale, tv_address, tv_content;

    private TimebaseAdapter adapter;
    private List<ResponseTimebase.Timebase> timebase;

    private ResponseCompanyInfo.CompanyInfo companyInfo;
    private List<ResponseIndustryCategory.Industry> industries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_home_main, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run before setAdapter because it adds the header view to the list.
        init();
        timebase = CacheData.timebase;
        adapter = new TimebaseAdapter(getActivity(), timebase, TimebaseAdapter.TYPE_NONE);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        timebase = CacheData.timebase;
        // The adapter receives the list currently in CacheData, which may be a different list
        // object from the one it was built with.
        if (adapter != null)
            adapter.setDataChanged(timebase);
        setData();
    }

    private void init() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.fragment_company_home_header, null);
        // tv_edit comes from the fragment's own layout, while the other views come from the
        // header.
        tv_edit = (TextView) getView().findViewById(R.id.tv_edit);
        img = (ImageView) header.findViewById(R.id.img);
        img_play = (ImageView) header.findViewById(R.id.img_play);
        img_head = (ImageView) header.findViewById(R.id.img_head);
        tv_title = (TextView) header.findViewById(R.id.tv_title);
        tv_business = (TextView) header.findViewById(R.id.tv_business);
        tv_scale = (TextView) header.findViewById(R.id.tv_scale);
        tv_address = (TextView) header.findViewById(R.id.tv_address);
        tv_content = (TextView) header.findViewById(R.id.tv_content);
        listView = (ListView) getView().findViewById(R.id.listView);
        // The header is added before setAdapter because older Android versions do not allow adding
        // headers to a ListView that already has an adapter.
        listView.addHeaderView(header);

        tv_edit.setOnClickListener(this);
    }

    private void setData() {
        companyInfo = CacheData.companyInfo;
        industries = SharedPreferencesTool.getIndustry(getActivity());
        // With no cached company info, the header keeps whatever it showed before.
        if (companyInfo != null) {
            // Type 1 shows the URL as an image thumbnail; every other type takes the video branch
            // below.
            if (companyInfo.getType() == 1) {
                ImageLoader.getInstance().displayImage(companyInfo.getUrl() + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1",
                        img);
            } else {
                // Video: show a frame of it and open the video on click
                ImageLoader.getInstance().displayImage(companyInfo.getUrl() + "?vframe/jpg/offset/1/rotate/auto",
                        img);
                img_play.setVisibility(View.VISIBLE);
                img.setOnClickListener(this);
            }
            ImageLoader.getInstance().displayImage(companyInfo.getLogo() + "?imageMogr2/auto-orient/thumbnail/!200x200r/interlace/1", img_head,
                    MyApplication.getHeadOptions());
            tv_title.setText(companyInfo.getTitle());
            // Every industry is checked. If several share the category id, the last one wins; if
            // none matches, the text view keeps its earlier text.
            for (ResponseIndustryCategory.Industry industry : industries) {
                if (industry.getId() == companyInfo.getCategory())
                    tv_business.setText(industry.getTitle());
            }
            // getCompanySize is used directly as an index, so it must lie inside
            // ARRAY_COMPANYSIZE; with a three-entry array, for example, only 0 to 2 are valid.
            tv_scale.setText(CacheData.ARRAY_COMPANYSIZE[companyInfo.getCompanySize()]);
            tv_address.setText(companyInfo.getAddressDetail());
            tv_content.setText(companyInfo.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_edit) {
            startActivity(new Intent(getActivity(), SetCompanyActivity.class));
        } else if (v == img) {
            // An empty URL does nothing; otherwise the URL goes to any app that can view
            // video/mp4.
            if (!TextUtils.isEmpty(companyInfo.getUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(companyInfo.getUrl()), "video/mp4");
                startActivity(intent);
            }
        }
    }
}
