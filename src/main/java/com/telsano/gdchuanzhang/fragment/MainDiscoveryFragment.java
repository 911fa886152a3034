/*
 * Builds the discovery screen as a set of swipeable category pages with tabs. init picks the
 * categories from CacheData.userType. Each category becomes a MainDiscoveryPageFragment carrying
 * an int code under the "position" key. The pages and their tab titles, matched by index, go to a
 * pager adapter that is bound to the TabLayout. Company users get 8 pages (codes 0 and 10–16) and
 * a hidden selector. Any other user type gets 10 pages (codes 0–9) and a selector that opens
 * MainDiscoverySelectActivity. Baidu StatService is told when the fragment resumes and pauses.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.MainDiscoverySelectActivity;

import java.util.ArrayList;
import java.util.List;

public class MainDiscoveryFragment extends Fragment implements View.OnClickListener {
    private List<Fragment> fragments;
    private List<String> titles;
    /**
     * This key must match the one MainDiscoveryPageFragment reads. If it differs, every page falls
     * back to its default code of -1.
     */
    private final String FRAGMENT_TAG = "position";
    private TextView tv_selector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_discovery, null);
    }

    @Override
    public void onResume() {
        StatService.onResume(this);//统计代码
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);//统计代码
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it calls getView(), which is only
        // non-null after onCreateView has returned the inflated layout.
        init();
    }

    private void init() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        tv_selector = (TextView) getView().findViewById(R.id.tv_selector);
        // CacheData.userType must be non-null, or equals throws. Only the exact string "Company"
        // takes this branch; "User" and every other value take the else branch.
        if (CacheData.userType.equals("Company")) {
            // The selector is hidden and gets no click listener in this branch, so onClick never
            // sees it for company users.
            tv_selector.setVisibility(View.GONE);
            Bundle bundleAll = new Bundle();
            bundleAll.putInt(FRAGMENT_TAG, 0);
            // The receiving page maps code 0 to the overview list and codes 10–16 to talent search
            // tags. The codes here must stay within that range.
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleAll));
            Bundle bundleFilm = new Bundle();
            bundleFilm.putInt(FRAGMENT_TAG, 10);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleFilm));
            Bundle bundleMusic = new Bundle();
            bundleMusic.putInt(FRAGMENT_TAG, 11);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleMusic));
            Bundle bundleModel = new Bundle();
            bundleModel.putInt(FRAGMENT_TAG, 12);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleModel));
            Bundle bundleHost = new Bundle();
            bundleHost.putInt(FRAGMENT_TAG, 13);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleHost));
            Bundle bundleDance = new Bundle();
            bundleDance.putInt(FRAGMENT_TAG, 14);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleDance));
            Bundle bundleFolkArt = new Bundle();
            bundleFolkArt.putInt(FRAGMENT_TAG, 15);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleFolkArt));
            Bundle bundleOther = new Bundle();
            bundleOther.putInt(FRAGMENT_TAG, 16);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleOther));
            // Titles must be added in the same order and count as the fragments above, because
            // title i labels page i. For example, "影视戏剧" labels the second page, whose code is 10.
            titles.add("全部");
            titles.add("影视戏剧");
            titles.add("音乐乐器");
            titles.add("模特礼仪");
            titles.add("播音主持");
            titles.add("舞蹈");
            titles.add("曲艺");
            titles.add("其它");
        } else {
            // This is the only branch that makes the selector clickable.
            tv_selector.setOnClickListener(this);
            Bundle bundleAll = new Bundle();
            bundleAll.putInt(FRAGMENT_TAG, 0);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleAll));
            Bundle bundleModel = new Bundle();
            // For other user types, codes 1–9 are job search tags in the page fragment. Page i
            // here carries code i.
            bundleModel.putInt(FRAGMENT_TAG, 1);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleModel));
            Bundle bundleFilm = new Bundle();
            bundleFilm.putInt(FRAGMENT_TAG, 2);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleFilm));
            Bundle bundleMusic = new Bundle();
            bundleMusic.putInt(FRAGMENT_TAG, 3);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleMusic));
            Bundle bundleHost = new Bundle();
            bundleHost.putInt(FRAGMENT_TAG, 4);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleHost));
            Bundle bundleDance = new Bundle();
            bundleDance.putInt(FRAGMENT_TAG, 5);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleDance));
            Bundle bundlePhoto = new Bundle();
            bundlePhoto.putInt(FRAGMENT_TAG, 6);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundlePhoto));
            Bundle bundleMagic = new Bundle();
            bundleMagic.putInt(FRAGMENT_TAG, 7);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleMagic));
            Bundle bundleDrama = new Bundle();
            bundleDrama.putInt(FRAGMENT_TAG, 8);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleDrama));
            Bundle bundleOther = new Bundle();
            bundleOther.putInt(FRAGMENT_TAG, 9);
            fragments.add(MainDiscoveryPageFragment.newInstance(bundleOther));
            // Same index pairing as above: ten titles for ten pages, so "模特" labels the page with
            // code 1.
            titles.add("全部");
            titles.add("模特");
            titles.add("影视");
            titles.add("音乐");
            titles.add("主持主播");
            titles.add("舞蹈");
            titles.add("摄影摄像");
            titles.add("魔术杂技");
            titles.add("话剧戏曲");
            titles.add("其它");
        }

        ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mTabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
        // One tab is added per page, so the count follows fragments.size(): 8 for Company, 10
        // otherwise.
        for (int i = 0; i < fragments.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }
        // Links the tabs to the pager so that selecting a tab and swiping a page stay in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        // Only the selector is handled. Clicks from any other view are ignored.
        if (v == tv_selector) {
            getActivity().startActivity(new Intent(getActivity(), MainDiscoverySelectActivity.class));
        }
    }
}
