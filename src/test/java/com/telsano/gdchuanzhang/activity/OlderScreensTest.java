package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.login;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.publish;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.row;
import static com.telsano.gdchuanzhang.activity.DynamicManegeActivityTest.settle;

import android.app.Activity;
import android.content.Intent;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older screens, which nothing in the program starts, open by an intent after a login without throwing. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void everyOlderScreenOpensAfterALoginOfEitherType() {
        Class<?>[] screens = {DiscoveryActivity.class, HomeActivity.class, FriendActivity.class, InvitationActivity.class,
                CommentMeActivity.class, ChooseJobwantedActivity.class, DynamicManegeActivity.class, PublishLifeWorkActivity.class,
                PublishJobWantedActivity.class, PublishProjectActivity.class, LabelChooseActivity.class,
                SetBaseInfoActivity.class, SetSecretInfoActivity.class};
        for (String type : new String[]{"User", "Company"}) {
            login(type);
            publish("life", "{\"type\":\"Life\",\"description\":\"hi\"}");
            publish("jobhunting", "{\"type\":\"JobHunting\",\"title\":\"t\",\"category\":65637,\"position\":65537}");
            for (Class<?> screen : screens) {
                @SuppressWarnings("unchecked")
                Activity a = Robolectric.buildActivity((Class<Activity>) screen, new Intent(RuntimeEnvironment.getApplication(),
                        screen).putExtra("style", "生活")).setup().get();
                settle();
                if (a instanceof DynamicManegeActivity) {
                    row(a.findViewById(R.id.listview), 0).performClick();
                    TestSupport.follow(a, DynamicDetailActivity.class);
                    settle();
                }
            }
        }
    }
}
