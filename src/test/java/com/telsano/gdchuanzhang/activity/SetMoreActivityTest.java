/*
 * Tests SetMoreActivity, opened from the settings tab of a new user account: the about and
 * agreement links, clearing the cache folder, the update check against the test backend, and
 * logout. The steps build on each other. The cache file is written before the first clear, so the
 * second clear finds nothing. The backend's advertised version is raised inside try, and finally
 * puts it back to 1 for any later test.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.SettingsSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** More settings: about and agreement pages, clearing the cache, the update check, logout. */
@RunWith(RobolectricTestRunner.class)
public class SetMoreActivityTest {
    @Test
    public void pagesCacheUpdateAndLogout() throws Exception {
        TestSupport.startBackend();
        MainActivity main = settingsTab(TestSupport.newAccount("User"));
        SetMoreActivity more = open(main, R.id.tv_more, SetMoreActivity.class);
        more.findViewById(R.id.tv_about).performClick();
        // Both links open a web screen with a "web" extra: 0 for about, 5 for the agreement.
        assertEquals(0, shadowOf(more).getNextStartedActivity().getIntExtra("web", -1));
        more.findViewById(R.id.tv_agreement).performClick();
        assertEquals(5, shadowOf(more).getNextStartedActivity().getIntExtra("web", -1));

        // clear cache: a confirm first, then the files go and the folders stay
        File dir = new File(Constants.CACHE_PATH, "img"), cached = new File(dir, "cached.png");
        dir.mkdirs();
        // A 64 KiB file makes the cache non-empty.
        Files.write(cached.toPath(), new byte[64 * 1024]);
        more.findViewById(R.id.tv_clearCache).performClick();
        assertEquals("确认清除缓存么？", dialogText(ShadowDialog.getLatestDialog()));
        // Opening the confirmation alone deletes nothing.
        assertTrue(cached.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(cached.exists());
        // Clearing deletes the files but keeps the folder.
        assertTrue(dir.isDirectory());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.tv_clearCache).performClick();
        // With nothing left to clear, a different toast appears and no confirmation is asked.
        assertEquals("无缓存文件", ShadowToast.getTextOfLatestToast());

        // update check: the same version, then a newer one whose button downloads the app
        more.findViewById(R.id.tv_update).performClick();
        TestSupport.idleUntil(() -> dialogText(ShadowDialog.getLatestDialog()).equals("当前已经是最新版本"));
        // While the backend advertises version 1 the app reports that it is up to date; version 2
        // makes it offer an update.
        TestSupport.backendGet("/_test/update?versionCode=2");
        try {
            more.findViewById(R.id.tv_update).performClick();
            TestSupport.idleUntil(() -> dialogText(ShadowDialog.getLatestDialog()).startsWith("检查到新版本"));
        } finally {
            TestSupport.backendGet("/_test/update?versionCode=1");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming the offer queues exactly one DownloadManager request.
        assertEquals(1, shadowOf((DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // logout: the password is forgotten and the login screen replaces every screen
        more.findViewById(R.id.tv_logout).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with extra "retry" set to false.
        assertFalse(next.getBooleanExtra("retry", true));
        assertTrue(more.isFinishing() && main.isFinishing());
        // Logout removes the "password" key from the "user" preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));
    }
}
