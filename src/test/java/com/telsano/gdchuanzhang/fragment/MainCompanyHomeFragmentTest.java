package com.telsano.gdchuanzhang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.activity.SetCompanyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One's own home as a company: the profile header, the video frame, the timeline, and edit. */
@RunWith(RobolectricTestRunner.class)
public class MainCompanyHomeFragmentTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void theProfileAndTimelineShowAndEditOpensTheEditor() {
        String phone = TestSupport.newAccount("Company"), token = TestSupport.token(phone);
        TestSupport.backendPost("company/update?dev=Android&token=" + token, "{\"ModifyTime\":1,\"Title\":\"星光传媒\","
                + "\"Category\":2,\"CompanySize\":2,\"AddressDetail\":\"深圳南山\",\"Description\":\"做广告\",\"Type\":2,"
                + "\"Url\":\"http://qncdn.example/show.mp4\",\"Logo\":\"http://qncdn.example/homead.png\"}");
        TestSupport.backendPost("experience/add?dev=Android&token=" + token, "{\"content\":\"公司成立\"}");
        CacheData.timebase = null;
        MainActivity main = TestSupport.login(phone).get();
        TestSupport.idleUntil(() -> CacheData.timebase != null);
        main.findViewById(R.id.ctv_main_home).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainCompanyHomeFragment.class.getName()) != null);
        View home = main.getSupportFragmentManager().findFragmentByTag(MainCompanyHomeFragment.class.getName()).getView();
        ListView list = home.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals("星光传媒", ((TextView) list.findViewById(R.id.tv_title)).getText());
        assertEquals("文化传媒", ((TextView) list.findViewById(R.id.tv_business)).getText());
        assertEquals("100-199人", ((TextView) list.findViewById(R.id.tv_scale)).getText());
        assertEquals("深圳南山", ((TextView) list.findViewById(R.id.tv_address)).getText());
        assertEquals("做广告", ((TextView) list.findViewById(R.id.tv_content)).getText());
        assertEquals(2, list.getCount());
        assertEquals("公司成立", ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText());
        ImageView head = list.findViewById(R.id.img_head);
        TestSupport.idleUntil(() -> head.getDrawable() != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_play).getVisibility());
        list.findViewById(R.id.img).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertEquals("http://qncdn.example/show.mp4", play.getDataString());
        home.findViewById(R.id.tv_edit).performClick();
        assertEquals(SetCompanyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
