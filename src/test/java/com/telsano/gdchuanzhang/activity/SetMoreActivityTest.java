package com.telsano.gdchuanzhang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** More settings: about and agreement pages, clearing the cache, the update check, logout. */
@RunWith(RobolectricTestRunner.class)
public class SetMoreActivityTest {
    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    private static String content(Dialog d) {
        TextView t = d.findViewById(R.id.tv_content);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void pagesCacheUpdateAndLogout() throws Exception {
        MainActivity main = SettingsSteps.settingsTab(TestSupport.newAccount("User"));
        main.findViewById(R.id.tv_more).performClick();
        SetMoreActivity more = TestSupport.follow(main, SetMoreActivity.class).get();
        more.findViewById(R.id.tv_about).performClick();
        assertEquals(0, shadowOf(more).getNextStartedActivity().getIntExtra("web", -1));
        more.findViewById(R.id.tv_agreement).performClick();
        assertEquals(5, shadowOf(more).getNextStartedActivity().getIntExtra("web", -1));

        // clear cache: a confirm first, then the files go and the folders stay
        File dir = new File(Constants.CACHE_PATH, "img");
        dir.mkdirs();
        File cached = new File(dir, "cached.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[64 * 1024]);
        }
        more.findViewById(R.id.tv_clearCache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认清除缓存么？", content(confirm));
        assertTrue(cached.exists());
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertFalse(cached.exists());
        assertTrue(dir.isDirectory());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.tv_clearCache).performClick();
        assertEquals("无缓存文件", ShadowToast.getTextOfLatestToast());

        // update check: the same version, then a newer one whose button downloads the app
        more.findViewById(R.id.tv_update).performClick();
        TestSupport.idleUntil(() -> content(ShadowDialog.getLatestDialog()).equals("当前已经是最新版本"));
        TestSupport.backendGet("/_test/update?versionCode=2");
        try {
            more.findViewById(R.id.tv_update).performClick();
            TestSupport.idleUntil(() -> content(ShadowDialog.getLatestDialog()).startsWith("检查到新版本"));
        } finally {
            TestSupport.backendGet("/_test/update?versionCode=1");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());

        // logout: the password is forgotten and the login screen replaces every screen
        more.findViewById(R.id.tv_logout).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("retry", true));
        assertTrue(more.isFinishing() && main.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));
    }
}
