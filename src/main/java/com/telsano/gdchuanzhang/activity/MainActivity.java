/*
 * Main tabbed screen, whose tab row and fragment list depend on CacheData.userType: four tabs for
 * "Company" and five for any other value. onCreate fills dictionary caches from preferences, shows
 * the first tab at once, and then sends three independent POST requests. The first loads the
 * profile matching the user type into CacheData and then calls the connect helper. The second may
 * show a promotional dialog, and the third compares the server version with the installed one. Tab
 * clicks can be blocked by a prompt while the profile's modify time is 0, and the back key needs a
 * double press to exit.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseMyInfo;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.fragment.MainCompanyFragment;
import com.telsano.gdchuanzhang.fragment.MainCompanyHomeFragment;
import com.telsano.gdchuanzhang.fragment.MainDiscoveryFragment;
import com.telsano.gdchuanzhang.fragment.MainNewsFragment;
import com.telsano.gdchuanzhang.fragment.MainPersonalHomeFragment;
import com.telsano.gdchuanzhang.fragment.MainSetFragment;
import com.telsano.gdchuanzhang.tools.DialogUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.RongIMUtils;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index i here always matches ctvs[i], because init fills both lists in the same order.
	 */
	private List<Fragment> list_fragment;
	private Fragment curFragment;
	private FragmentManager fragmentManager;
	private CheckedTextView[] ctvs;
	private int[] ctvIds;
	/**
	 * Closed when the profile request fails and after the update check succeeds.
	 */
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before switchFragment(0) and before any click, since it builds list_fragment
		// and ctvs from CacheData.userType.
		init();
		// 旧版界面读取的字典缓存
		com.telsano.gdchuanzhang.entity.CacheData.tag = SharedPreferencesTool.getTag(this);
		com.telsano.gdchuanzhang.entity.CacheData.area = SharedPreferencesTool.getArea(this);
		com.telsano.gdchuanzhang.entity.CacheData.industry = SharedPreferencesTool.getIndustry(this);
		// Called only after tag, area and industry have been assigned from preferences.
		com.telsano.gdchuanzhang.entity.CacheData.initCacheData();
		loadDialog = new LoadDialog(this, R.style.dialog);
		if (CacheData.userType.equals("Company")) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_company_myinfo,
					new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loadDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							// The same body is parsed twice: as the company response, for its code
							// and typed data, and as ResponseMyInfo for the shared myInfo cache.
							Gson gson = new Gson();
							ResponseCompanyInfo responseCompanyInfo = gson
									.fromJson(arg0.result.toString(),
											ResponseCompanyInfo.class);
							// The caches are filled and the connect helper is called only when
							// DealWithCode returns true.
							if (ResponseCodeUtil.DealWithCode(MainActivity.this,
									responseCompanyInfo.getCode())) {
								CacheData.companyInfo = responseCompanyInfo
										.getData();
								com.telsano.gdchuanzhang.entity.CacheData.myInfo = gson.fromJson(
										arg0.result.toString(), ResponseMyInfo.class).getData();
								RongIMUtils.connectRong(MainActivity.this,
										loadDialog);
							}
						}
					});
		} else {
			// Every userType other than "Company" takes this path, not only "User".
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_user_myinfo,
					new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loadDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							Gson gson = new Gson();
							ResponseUserInfo responseUserInfo = gson
									.fromJson(arg0.result.toString(),
											ResponseUserInfo.class);
							if (ResponseCodeUtil.DealWithCode(MainActivity.this,
									responseUserInfo.getCode())) {
								CacheData.userInfo = responseUserInfo
										.getData();
								com.telsano.gdchuanzhang.entity.CacheData.myInfo = gson.fromJson(
										arg0.result.toString(), ResponseMyInfo.class).getData();
								RongIMUtils.connectRong(MainActivity.this,
										loadDialog);
							}
						}
					});
		}
		// Shows the first tab without waiting for the profile response, so the callbacks above
		// finish later on the main thread.
		switchFragment(0);
		UpdateInfoTool.updateMyExperience(this, null);

        //弹出广告活动开始
        HttpUtils activityUtils = new HttpUtils();
        activityUtils.send(HttpRequest.HttpMethod.POST, "http://app.shipapp.example/ad/homead", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                try {
                    // The response must be a JSON object with "url" and "logo"; if either is
                    // missing, a JSONException is thrown and caught, and no dialog is shown.
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    final String url = jsonObject.getString("url");
                    final String logo = jsonObject.getString("logo");
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog);
                    dialog.setContentView(R.layout.dialog_activity);
                    ImageView img = (ImageView) dialog.findViewById(R.id.img);
                    ImageLoader.getInstance().displayImage(logo, img, MyApplication.getOptionsRound(30));
                    View cancel = dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Tapping the image opens the url with a VIEW intent and then closes the
                    // dialog.
                    img.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // The size is set after show(). Integer division runs before the
                    // multiplication: for a 1080×1920 screen, width is 1080/5*4 = 864 and height
                    // is 1920/4*3 = 1440; for a width of 1079, 1079/5 = 215 gives 860.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = dm.widthPixels / 5 * 4;
                    lp.height = dm.heightPixels / 4 * 3;
                    dialog.getWindow().setAttributes(lp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastTool.showToast(MainActivity.this, R.string.error_network);
            }
        });


        HttpUtils httpUtils = new HttpUtils();
        // Version check: the remote versionCode is compared with the installed package's
        // versionCode.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://cdn.shipapp.example/update.json", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(final ResponseInfo<Object> objectResponseInfo) {
                PackageManager packageManager = MainActivity.this.getPackageManager();
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);

                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());

                    // Example: a remote value of 12 against an installed 11 builds the prompt; an
                    // equal or lower value does nothing.
                    if (jsonObject.getInt("versionCode") > packInfo.versionCode) {
                        final NormalDialog dialog = new NormalDialog(MainActivity.this);
                        String content = "检查到新版本" + jsonObject.getString("versionName");
                        // The description is appended only when it is non-empty. A missing key
                        // throws before show(), so the dialog stays hidden.
                        if (!TextUtils.isEmpty(jsonObject.getString("description")))
                            content += "\n" + jsonObject.getString("description");
                        // "date" is in seconds; multiply as long to avoid int overflow
                        if (jsonObject.getInt("date") != 0)
                            content += "\n" + new SimpleDateFormat("yyyy.MM.dd  hh:mm").format(jsonObject.getInt("date") * 1000L);

                        dialog.setContent(content);
                        dialog.setPositiveButton("立即更新", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdateInfoTool.updateApp(MainActivity.this);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("暂不更新", new android.view.View.OnClickListener() {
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
                // Reached whether or not the prompt appeared, because both exceptions are caught
                // above.
                loadDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
	}

	/**
	 * Company tabs: discovery, company home, news, settings. Other users: discovery, company list,
	 * personal home, news, settings. The ids and fragments are added in matching order, so
	 * ctvs.length equals list_fragment.size().
	 */
	private void init() {
		list_fragment = new ArrayList<>();
		fragmentManager = getSupportFragmentManager();
		list_fragment.add(new MainDiscoveryFragment());
		if (CacheData.userType.equals("Company")) {
			ctvIds = new int[] { R.id.ctv_main_discovery, R.id.ctv_main_home,
					R.id.ctv_main_news, R.id.ctv_main_set };
			list_fragment.add(new MainCompanyHomeFragment());
		} else {
			ctvIds = new int[] { R.id.ctv_main_discovery,
					R.id.ctv_main_company, R.id.ctv_main_home,
					R.id.ctv_main_news, R.id.ctv_main_set };
			list_fragment.add(new MainCompanyFragment());
			list_fragment.add(new MainPersonalHomeFragment());
		}
		list_fragment.add(new MainNewsFragment());
		list_fragment.add(new MainSetFragment());
		ctvs = new CheckedTextView[ctvIds.length];
		for (int i = 0; i < ctvs.length; i++) {
			ctvs[i] = (CheckedTextView) findViewById(ctvIds[i]);
			ctvs[i].setOnClickListener(this);
			ctvs[i].setVisibility(View.VISIBLE);
		}
		// For companies only, the first tab is relabelled, while it still shows
		// MainDiscoveryFragment.
		if (CacheData.userType.equals("Company")) {
			ctvs[0].setText("人才库");
		}
	}

	/**
	 * Works like LogInActivity.switchFragment: the first call adds; later calls hide the current
	 * fragment and add or show the next, tagged with its class name. Repeating the current
	 * position does nothing.
	 */
	public void switchFragment(int position) {
		Fragment fragment = list_fragment.get(position);
		if (curFragment == null) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(R.id.container, fragment,
					fragment.getClass().getName()).commit();
			curFragment = fragment;
		} else {
			if (curFragment != fragment) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				if (!fragment.isAdded()) {
					transaction.hide(curFragment)
							.add(R.id.container, fragment,
									fragment.getClass().getName()).commit();
				} else {
					transaction.hide(curFragment).show(fragment).commit();
				}
				curFragment = fragment;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Company index 1 and 2 are home and news; "User" index 2 and 3 are personal home and
		// news. While the modify time is 0, those tabs show the need-info dialog instead, and
		// neither the checked state nor the fragment changes. Types other than "Company" and
		// "User" are never gated.
		if (CacheData.userType.equals("Company")
				&& (v == ctvs[1] || v == ctvs[2])
				&& CacheData.companyInfo.getModifyTime() == 0) {
			DialogUtil.showNeedInfoDialog(this);
		} else if (CacheData.userType.equals("User")
				&& (v == ctvs[2] || v == ctvs[3])
				&& CacheData.userInfo.getModifyTime() == 0) {
			DialogUtil.showNeedInfoDialog(this);
		} else {
			// Checks only the tapped tab, unchecks all others and switches to the fragment at the
			// same index.
			for (int i = 0; i < ctvs.length; i++) {
				if (v == ctvs[i]) {
					ctvs[i].setChecked(true);
					switchFragment(i);
				} else {
					ctvs[i].setChecked(false);
				}
			}
		}
	}

	private boolean exit;
	/**
	 * Clears exit only for what == 0. Returning false lets the Handler's own handleMessage run
	 * afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				exit = false;
			}
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		// Unlike the login screen, every back press goes straight to the double-press check;
		// within one second of the first press, the second press finishes the activity.
		if (exit) {
			super.onBackPressed();
		} else {
			ToastTool.showToast(this, "再按一次退出");
			exit = true;
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
