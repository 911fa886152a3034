/*
 * Settings screen whose click handler routes each row: the about and agreement rows open
 * WebActivity with "web" codes 0 and 5, logout goes to LogTool, the cache row measures the cache
 * folder and, after confirmation, empties it, and the update row posts to a JSON endpoint and
 * compares its versionCode with the installed one. loadDialog is created in onCreate and shown
 * before cache clearing or the update check; deleteFolder or the HTTP callbacks dismiss it. The
 * cacheFile field is shared state: onClick sets it before deleteFolder runs, and deleteFolder uses
 * it to tell the top-level call from recursive ones.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.LogTool;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMoreActivity extends BaseSlidingActivity implements View.OnClickListener{
	private ImageView back;
	private TextView tv_about, tv_judge, tv_clearCache, tv_agreement, tv_logout, tv_update;
	/**
	 * Root of the cache being cleared; set on each cache-row click and compared by reference in
	 * deleteFolder.
	 */
	private File cacheFile;
	/**
	 * Built in onCreate after init, so any click handler that shows it can rely on it existing.
	 */
	private LoadDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_more);
		init();
		loadDialog = new LoadDialog(this, R.style.dialog);
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_judge = (TextView) findViewById(R.id.tv_judge);
        tv_clearCache = (TextView) findViewById(R.id.tv_clearCache);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        tv_update = (TextView) findViewById(R.id.tv_update);

        back.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_judge.setOnClickListener(this);
        tv_clearCache.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        tv_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == tv_about) {
			startActivity(new Intent(this, WebActivity.class).putExtra("web", 0)
					);
		} else if (v == tv_judge) {
		} else if (v == tv_clearCache) {
			final String path = Constants.CACHE_PATH;
			cacheFile = new File(path);
			// Truncates the size in megabytes to two decimals, so anything under 0.01 MB counts as
			// empty: a 4096-byte cache is 0.0039 MB, becomes (int)0.39 = 0, and shows the "no
			// cache" toast without a dialog.
			if((int)(getDirSize(cacheFile) * 100) / 100.0d == 0){
				ToastTool.showToast(this, "无缓存文件");
			}else{
				final NormalDialog dialog = new NormalDialog(this);
				dialog.setContent("确认清除缓存么？");
				dialog.setPositiveButton("清除缓存", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						loadDialog.show();
						try {
							// Waits 200 ms before deleting; if the sleep is interrupted the
							// deletion is skipped and loadDialog stays shown.
							Thread.sleep(200);
							deleteFolder(cacheFile);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} else if (v == tv_agreement) {
			startActivity(new Intent(this, WebActivity.class).putExtra("web", 5)
					);
		} else if (v == tv_logout) {
			LogTool.logout(this, false);
		} else if (v == tv_update) {
			loadDialog.show();
			// Posts to a fixed update manifest; the response is expected to be JSON with
			// versionCode, versionName, description and date.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://qncdn.vendor.example/update.json", new RequestCallBack<Object>(){
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					PackageManager packageManager = SetMoreActivity.this.getPackageManager();  
					PackageInfo packageInfo;
					try {
						packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
						JSONObject jo = new JSONObject(responseInfo.result.toString());
						// Only a strictly higher remote versionCode offers the update; an equal or
						// lower one falls to the "already latest" dialog.
						if(jo.getInt("versionCode") > packageInfo.versionCode){
							final NormalDialog dialog = new NormalDialog(SetMoreActivity.this);
							String content = "检查到新版本" + jo.getString("versionName");
							if(!TextUtils.isEmpty(jo.getString("description"))){
								content += "\n" + jo.getString("description");
							}
							// date is read as seconds since the epoch and multiplied by 1000L to
							// give milliseconds; 0 means no date and the line is left out.
							if(jo.getInt("date") != 0){
								content += "\n" + new SimpleDateFormat("yyyy.MM.dd  hh:mm").format(jo.getInt("date") * 1000L);
							}
							dialog.setContent(content);
							dialog.setPositiveButton("立即更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UpdateInfoTool.updateApp(SetMoreActivity.this);
									dialog.dismiss();
								}
							});
							dialog.setNegativeButton("暂不更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}else{
							final NormalDialog dialog = new NormalDialog(SetMoreActivity.this);
							dialog.setContent("当前已经是最新版本");
							dialog.setPositiveButton("", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both dialogs and after a caught NameNotFoundException or
					// JSONException, so the loading dialog closes even when the manifest is
					// malformed.
					loadDialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastTool.showToast(SetMoreActivity.this, R.string.error_network);
					loadDialog.dismiss();
				}
			});
		}
	}

	//删除指定文件夹下所有文件,保留文件夹
	public void deleteFolder(File dir){
		if(dir.exists()){
			if(dir.isFile()){
				dir.delete();
			} else if(dir.isDirectory()){
				File[] fileArr = dir.listFiles();
				if(fileArr != null){
					for(int i = 0; i < fileArr.length; i ++){
						deleteFolder(fileArr[i]);
					}
				}
			}
		}
		// Every recursive call reaches this check, but only the call whose dir is the cacheFile
		// root can toast and close loadDialog, and only once the whole tree measures 0 MB; if any
		// file survives, neither happens.
		if(Math.abs(getDirSize(cacheFile)) == 0 && dir == cacheFile){
			ToastTool.showToast(this, "清除成功");
			loadDialog.dismiss();
		}
	}

	/**
	 * Returns the total size in megabytes as a double, summing files recursively; a path that does
	 * not exist counts as 0.0.
	 */
	public static double getDirSize(File file){  
        //判断文件是否存在  
        if(file.exists()){  
            //如果是目录则递归计算其内容的总大小  
            if(file.isDirectory()){  
                File[] children = file.listFiles();  
                double size = 0;  
                for(File f : children)  
                    size += getDirSize(f);  
                return size;  
            }
            else{//如果是文件则直接返回其大小,以兆为单位  
                // Bytes to megabytes via two divisions by 1024: a 1,048,576-byte file gives 1.0.
                double size = (double) file.length()/1024/1024;  
                return size;  
            }
        }
        else{  
            return 0.0;  
        }  
    }
	
	/**
	 * Downloads the APK through DownloadManager to app.apk at the root of external storage, then
	 * opens the package installer when that download finishes.
	 */
	private void update(){
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://qncdn.vendor.example/app.apk?attname="));
		request.setTitle("星帆");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/app.apk");
		request.setDestinationUri(Uri.fromFile(file));
		// Id of this download, captured by the receiver to match completion broadcasts.
		final long mReference = dm.enqueue(request);
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// ACTION_DOWNLOAD_COMPLETE fires for every download, so broadcasts with any other
				// id are ignored.
				if (mReference == reference) {
					ToastTool.showToast(getApplicationContext(), "下载完成");
					Intent install = new Intent(Intent.ACTION_VIEW); 
					// FLAG_ACTIVITY_NEW_TASK is required because the installer is started from the
					// application context, not from an activity.
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					install.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive"); 
					getApplicationContext().startActivity(install);
				}
			}
		};
		// Registered on the application context, so the receiver is tied to the app rather than to
		// this activity.
		getApplicationContext().registerReceiver(receiver, intentFilter);
	}
}
