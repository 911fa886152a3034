/*
 * Splash screen that checks the network, fetches three server lists (tags, industries, areas) into
 * the "user" preferences file, then goes to the guide, to auto-login or to the login screen.
 * onCreate runs the first-run check, the network check, the fetches and a two-second delayed
 * message, in that order. The handler is where these meet: it moves on only once the delay flag
 * and all three loaded flags are true. Each successful request sets its flag and posts message 1
 * so the handler checks again, and a failed request posts message 2, which opens the
 * connection-failure dialog. With no network, nothing is requested and only the dialog appears.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class WelcomeActivity extends Activity {
    private boolean isFirstRun;
    private HttpUtils httpUtils;
    private boolean networkAvailable;
    private boolean isWifi;
    private SharedPreferences preferences;
    /**
     * Readiness flags read together in the handler; a list already cached sets its flag
     * synchronously inside cacheData, before any message is handled.
     */
    private boolean delayDone,tagLoaded,industryLoaded,areaLoaded;
    /**
     * Read from the "user" preferences in onCreate and forwarded unchanged to the guide screen or
     * to LogTool.login.
     */
    private String account,password;
    private boolean hasLogin;
    /**
     * Latches on the first failure message, so two or three failed requests still open just one
     * dialog.
     */
    private boolean failed;
    /**
     * Messages are handled on the thread that created the activity: what 0 is the elapsed delay, 1
     * a finished request, 2 a failed request.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                delayDone = true;
            }
//            通过设置标志位来确保功能都加载完成再跳转界面
            if (delayDone && tagLoaded && industryLoaded && areaLoaded) {
//                第一次运行先进入引导页，由引导页登陆
                if (isFirstRun) {
                    // The guide screen gets the stored credentials and login state so it can log
                    // in itself.
                    startActivity(new Intent(WelcomeActivity.this, GuideActivity.class).putExtra("hasLogin", hasLogin)
                            .putExtra("account", account).putExtra("password", password));
                    // Finishing removes the splash from the back stack, so Back on the next screen
                    // does not return here.
                    finish();
                } else if (hasLogin){
//                如果已经登陆(sp文件里面有账号密码)，就直接登陆
                    LogTool.login(WelcomeActivity.this,account,password,false);
                }else {
                    startActivity(new Intent(WelcomeActivity.this, LogInActivity.class));
                    overridePendingTransition(R.anim.anim_login_enter, R.anim.anim_login_exit);
                    finish();
                }
            }
            // Failures never set a loaded flag, so after message 2 the handler cannot navigate and
            // the dialog is the way out.
            if (msg.what == 2 && !failed) {
                failed = true;
                showDialog();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
//        设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
//        判断是否是第一次运行并且设置快捷方式
        onFirstRun();
//        检查网络连接状态
        checkNetworkState(this);
//        若网络不可用，弹出对话框提醒
        if (!networkAvailable) {
            // No request is sent and no delayed message is posted here, so the splash stays until
            // the dialog's button is pressed.
            showDialog();
        }else {
            if (!isWifi) {
                ToastTool.showToast(this,"当前为非WIFI环境");
            }
            httpUtils = new HttpUtils();
//            从服务器请求解析地区分类，行业分类，专业标签
            cacheData();
//            两秒后跳转login界面
            handler.sendEmptyMessageDelayed(0,2000);

//            判断是否已经登陆
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            account = preferences.getString("account", "");
            password = preferences.getString("password", "");
            // Both account and password must be non-empty; either one missing sends the user to
            // the login screen.
            if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)) {
                hasLogin = true;
            }else {
                hasLogin = false;
            }
        }
    }

    // 无法连接到服务器的dialog
    public void showDialog() {
        NormalDialog dialog = new NormalDialog(this);
        dialog.setContent("无法连接到服务器");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // OK sets RESULT_OK and finishes the splash, which ends the start-up flow.
            setResult(RESULT_OK);
            finish();
            }
        });
        dialog.show();
    }

    /*
    *   检查网络连接是否可用以及是否为WIFI，结果保存在networkAvailable和isWifi中
     */
    public void checkNetworkState(Context context) {
        // Both flags keep their default false when the context is null or there is no active
        // network; isWifi is only ever set to true here.
        if  (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                this.networkAvailable = mNetworkInfo.isAvailable();
                int type = mNetworkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI==type) {
                    this.isWifi = true;
                }
            }
        }
    }
    /*
    * 判断是否是第一次运行
     */
    public void onFirstRun() {
        PackageManager manager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getApplicationContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstRun = preferences.getBoolean(packageInfo.versionCode+"isFirstRun", true);
        if (isFirstRun) {
            // Broadcast to the launcher to add a home-screen shortcut; "duplicate" false asks it
            // not to add a second icon.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.logo_square));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra("duplicate", false);
            Intent mainIntent = new Intent();
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut targets this activity's own class, so launching it opens the splash
            // screen.
            ComponentName componentName = new ComponentName(getPackageName(), getClass().getName());
            mainIntent.setComponent(componentName);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
            sendBroadcast(shortcut);
            //保存第一次运行完毕的信息
            preferences.edit().putBoolean(packageInfo.versionCode+"isFirstRun", false).apply();
        }
    }
    /*
    * 从服务器获取数据并且缓存到本地
     */
    private void cacheData() {
        // Each list is requested only when its key in "user" is empty, and a cached list sets its
        // flag at once. Once a response is stored, it is reused on later launches instead of being
        // fetched again.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        if (TextUtils.isEmpty(preferences.getString("responseTag", ""))) {
            String tag = "http://api.shipapp.example/taglib/queryall?dev=Android";
            httpUtils.send(HttpRequest.HttpMethod.POST, tag, new RequestCallBack<Object>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastTool.showToast(WelcomeActivity.this, R.string.error_network);
                    // Message 2 opens the failure dialog; the toast is shown for every failed
                    // request, even after the first.
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // commit writes synchronously, so the cached text is saved before the flag is
                    // set and the handler is notified.
                    preferences.edit().putString("responseTag", responseInfo.result.toString()).commit();
                    tagLoaded = true;
                    handler.sendEmptyMessage(1);
                }
            });
        }else {
            tagLoaded = true;
        }
        if (TextUtils.isEmpty(preferences.getString("responseIndustry", ""))) {
            String industry = "http://api.shipapp.example/industrycategory/queryall?dev=Android";
            httpUtils.send(HttpRequest.HttpMethod.POST, industry, new RequestCallBack<Object>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastTool.showToast(WelcomeActivity.this, R.string.error_network);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // Same pattern as the tag request: store the response text, set the flag, then
                    // post message 1.
                    preferences.edit().putString("responseIndustry", responseInfo.result.toString()).commit();
                    industryLoaded = true;
                    handler.sendEmptyMessage(1);
                }
            });
        }else {
            industryLoaded = true;
        }
        if (TextUtils.isEmpty(preferences.getString("responseArea", ""))) {
            String area = "http://api.shipapp.example/area/queryall?dev=Android";
            httpUtils.send(HttpRequest.HttpMethod.POST, area, new RequestCallBack<Object>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastTool.showToast(WelcomeActivity.this, R.string.error_network);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // Same pattern for the area list; whichever of the three finishes last (if
                    // after the delay) triggers navigation.
                    preferences.edit().putString("responseArea", responseInfo.result.toString()).commit();
                    areaLoaded = true;
                    handler.sendEmptyMessage(1);
                }
            });
        }else {
            areaLoaded = true;
        }
    }
}
