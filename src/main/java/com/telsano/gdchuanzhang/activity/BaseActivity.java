/*
 * Shared base for the app's screens. On creation it restores the login token from the "user"
 * preferences into Constants when the in-memory token is empty. It then registers the activity in
 * MyApplication.activities, where it stays until onDestroy removes it. After that it checks
 * connectivity: with no usable network it shows a dialog whose button closes the screen, and on a
 * non-WiFi connection it only shows a toast. Each resume shows the token-failed dialog when
 * CacheData.userType is empty, and each resume and pause moves MyApplication.curAtyCount up or
 * down while reporting to StatService.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.tools.DialogUtil;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.NormalDialog;

import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Set only by checkNetworkState and starts false, so with no active network it stays false and
     * onCreate shows the closing dialog.
     */
    private boolean networkAvailable;// 是否连接上网络
    /**
     * Only ever set to true, so false covers both "no active network" and "a connection that is
     * not WiFi".
     */
    private boolean isWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is read only when no token is held, so a token already in Constants is
        // never overwritten; a missing preference yields "" and the token stays empty.
        if (TextUtils.isEmpty(Constants.token)) {
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            String token = preferences.getString("token", "");
            Constants.setToken(token);
        }
        MyApplication.activities.add(this);
        checkNetworkState(this);
        if (!networkAvailable) {// 判断网络是否存在
            NormalDialog dialog = new NormalDialog(this);
            dialog.setContent("检查网络连接");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        } else {
            if (!isWifi) {// 是否为wifi连接
                ToastTool.showToast(this, "当前为非WIFI环境");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the onCreate restore for a screen coming back from the stopped state, in case
        // the token was cleared meanwhile.
        if (TextUtils.isEmpty(Constants.token)) {
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            String token = preferences.getString("token", "");
            Constants.setToken(token);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports RESULT_OK to the caller, the same result the no-network dialog
        // sets.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // An empty user type only shows the dialog; the screen still finishes resuming and is
        // still counted below.
        if (TextUtils.isEmpty(CacheData.userType)) {
            DialogUtil.showTokenFailedDialog(this);
        }
        // Counted up here and down in onPause, so a screen paused and resumed without being
        // stopped is counted once.
        MyApplication.curAtyCount++;
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyApplication.curAtyCount--;
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches by identity, so only this exact activity instance is taken out of the shared
        // list.
        for (int i = 0; i < MyApplication.activities.size(); i++) {
            if (MyApplication.activities.get(i) == this) {
                MyApplication.activities.remove(i);
            }
        }
        super.onDestroy();
    }

    /**
     * 检测网络状态,判断是否可用
     */
    public void checkNetworkState(Context context) {
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // Null when no network is active; both flags are then left unchanged.
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // 判断当前网络是否可用
                networkAvailable = networkInfo.isAvailable();
                int netType = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == netType) {
                    isWifi = true;
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * True only when a running process whose name equals this package reports
     * IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
