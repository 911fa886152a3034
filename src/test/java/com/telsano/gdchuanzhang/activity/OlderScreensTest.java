package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.Intent;

import com.telsano.gdchuanzhang.Constants;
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
    public void everyOlderScreenOpensAfterALogin() {
        for (String type : new String[]{"User", "Company"}) {
            TestSupport.login(TestSupport.newAccount(type));
            TestSupport.backendPost("dynamic/life/add?dev=Android&token=" + Constants.token, "{\"type\":\"Life\",\"description\":\"hi\"}");
            Class<?>[] screens = {DiscoveryActivity.class, HomeActivity.class, FriendActivity.class, InvitationActivity.class,
                    CommentMeActivity.class, DynamicManegeActivity.class, ChooseJobwantedActivity.class,
                    PublishLifeWorkActivity.class, PublishJobWantedActivity.class, PublishProjectActivity.class,
                    LabelChooseActivity.class, SetBaseInfoActivity.class, SetSecretInfoActivity.class};
            for (Class<?> screen : screens) {
                @SuppressWarnings("unchecked")
                Activity a = Robolectric.buildActivity((Class<Activity>) screen,
                        new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("style", "生活分享")).setup().get();
                TestSupport.idleUntil(() -> true);
                for (int i = 0; i < 20; i++) TestSupport.idleUntil(() -> true);
            }
        }
    }
}
