/*
 * Shows the introductory screens as a swipeable pager of three full-screen images followed by one
 * blank page, with a dot indicator that follows the scroll. Arriving on the blank last page ends
 * the guide: if the launching intent says the user has logged in before, it logs in with the
 * account and password it was given, otherwise it opens the login screen and closes itself.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.GuidePagerAdapter;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.view.IndicatorView;
import com.telsano.gdchuanzhang.view.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

//引导页
public class GuideActivity extends Activity {
    private int[] imgIds;
    private GuidePagerAdapter adapter;
    private List<View> views;
    private IndicatorViewPager viewPager;
    private IndicatorView indicatorView;
    private boolean hasLogin;
    private String account;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();


        // All three values come from the launching intent; when "hasLogin" is absent it is false
        // and the guide goes to the login screen.
        hasLogin = getIntent().getBooleanExtra("hasLogin", false);
        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");

        //将页面的view加载进去，最后一页为空白view
        for(int i = 0; i < imgIds.length + 1; i++){
            // The loop runs one step past the image array so that an extra, imageless view becomes
            // the final page; with three images that makes four views, the blank one at index 3.
            ImageView img = new ImageView(this);
            if(i != imgIds.length)
                img.setBackgroundResource(imgIds[i]);

            views.add(img);
        }
        // The indicator counts only the images, so the blank page has no dot of its own.
        indicatorView.setIndicatorsCount(imgIds.length);

        adapter = new GuidePagerAdapter(views);
        viewPager.setAdapter(adapter);

        //移动指示点
        viewPager.setOnScrollChangedListener(new IndicatorViewPager.onScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Passes the horizontal scroll offset and the page width so the indicator can
                // follow the pages as they move.
                indicatorView.move(l, viewPager.getWidth());
            }
        });

        //滑动到最后一页的处理
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                //滑动到最后一页时，已登录则直接登录，否则进入登录页
                if(i == adapter.getCount() - 1){
                    // Selecting the adapter's last page, the blank one, is what ends the guide;
                    // this login branch does not call finish itself.
                    if(hasLogin) {
                        LogTool.login(GuideActivity.this, account, password, false);
                    }else {
                        startActivity(new Intent(GuideActivity.this, LogInActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    //初始化页面
    private void init() {
        viewPager = (IndicatorViewPager) findViewById(R.id.viewPager);
        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);

        // Created here, before onCreate fills it with the page views.
        views = new ArrayList<>();
        imgIds = new int[]{
                R.drawable.guide_1,
                R.drawable.guide_2,
                R.drawable.guide_3
        };
    }
}
