/*
 * Shows a full-screen, page-by-page preview of the images whose URIs arrive in the "uri"
 * string-array extra, opening at the index given in the "position" extra (0 when absent). onCreate
 * builds one page per URI up front, each holding a zoomable image and a circular progress view,
 * and starts loading every image through the shared ImageLoader at once. The inner adapter only
 * attaches and detaches those prebuilt pages, and a page-change listener keeps the "current/total"
 * title in step with the pager.
 */
package com.telsano.gdchuanzhang.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.view.LoadingCircleView;
import com.telsano.gdchuanzhang.view.ScaleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

//用于预览图片的activity，可以左右滑动
public class DisplayActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;    //用于预览图片的pager
    private String[] uri;   //需要预览图片的uri
    private ImageView back; //返回键
    private TextView tv_title;  //显示预览的第几页
    private int curPosition;    //当前选中的
    /**
     * One prebuilt page per URI, indexed the same way as uri; the adapter hands these out instead
     * of inflating pages on demand.
     */
    private ViewGroup[] views;
    private BitmapUtils bitmapUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);

        uri = getIntent().getStringArrayExtra("uri");
        curPosition = getIntent().getIntExtra("position", 0);
        // Must run before the loop and the adapter setup below, because it binds viewPager and
        // tv_title.
        init();
        views = new ViewGroup[uri.length];
        bitmapUtils = MyApplication.getBitmapUtils();

        for (int i = 0; i < views.length; i++) {
            // Inflated with a null parent so that the pager container can take the view later in
            // instantiateItem.
            views[i] = (ViewGroup) getLayoutInflater().inflate(R.layout.item_display, null);
            final ScaleImageView img = (ScaleImageView) views[i].findViewById(R.id.img);
            final LoadingCircleView circleView = (LoadingCircleView) views[i].findViewById(R.id.progress);

            // Local file URIs go to the loader unchanged; every other URI gets the
            // "?imageMogr2/auto-orient" query appended before loading.
            String url;
            //判断是否是本地文件，若是，则不要后缀，否则要
            if (uri[i].startsWith("file://")) {
                url = uri[i];
            } else {
                url = uri[i] + "?imageMogr2/auto-orient";
            }
            ImageLoader.getInstance().displayImage(url, img, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Hides this page's own progress circle, captured as a final local, once the
                    // bitmap has arrived.
                    circleView.setVisibility(View.GONE);
                    ((ImageView) view).setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    circleView.setMax(100);
                    // Turns bytes received into a percentage of the max of 100; for example,
                    // current 512 of total 2048 gives 0.25 × 100 = 25.
                    circleView.setProgress((int) (((double) current / (double) total) * 100));
                    // The circle is hidden here too when the last chunk arrives, not only in
                    // onLoadingComplete.
                    if (current == total) {
                        circleView.setVisibility(View.GONE);
                    }
                }
            });

        }

        MyPagerAdapter adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);

        // Titles count from 1, so a start position of 0 among 5 images shows "1/5".
        tv_title.setText((curPosition + 1) + "/" + uri.length);

        //监听页面改变事件，设置页数
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                tv_title.setText((i + 1) + "/" + uri.length);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //设置当前页面
        viewPager.setCurrentItem(curPosition);

        //设置不能滑动
        viewPager.setEnabled(false);
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the preview.
        finish();
    }


    /**
     * Serves the prebuilt pages in views by position; the page count is the number of URIs.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return uri.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched by identity, because instantiateItem returns the page view itself
            // as the key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt page for this position instead of creating one, so whatever
            // image was set on it stays with the view when it is paged out and back.
            View view = views[position];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = views[position];
            // Detaches the page without discarding it, so the array entry is ready for the next
            // instantiateItem at this position.
            container.removeView(view);
        }
    }


}
