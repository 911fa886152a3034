/*
 * Handles signing in and out against the app server and keeps the session token in two places:
 * Constants and the private "user" preferences. login posts the credentials as JSON and lets
 * ResponseCodeUtil judge the returned code. On success it stores the token, account, password and
 * user type, then replaces the calling screen with MainActivity. logout removes the token, and
 * optionally the password and cached data, then opens LogInActivity and finishes every tracked
 * activity. The two default-info methods post blank profiles through the HttpUtils that login
 * stores in the static field, so login must have run first.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.activity.LogInActivity;
import com.telsano.gdchuanzhang.activity.MainActivity;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于进行登录、退出登录的相关操作
 */
public class LogTool {
	
	/**
	 * Created anew on each login call and reused by both default-info methods; it is null until
	 * login has run.
	 */
	static HttpUtils httpUtils;
	/**
	 * Assigned only inside the login success callback; logout uses its own local instance.
	 */
	static SharedPreferences preferences;
	
	/**
	 * 登录
	 */
	public static void login(final Context context,final String account,final String password,final boolean newUser) {

		httpUtils = new HttpUtils();
		String url = "https://api.appserver.example/user/login?dev=Android";
		RequestParams params = new RequestParams();

		// 请求体
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", account);
			jsonObject.put("pwd", password);
			// The body is the JSON {"name":..., "pwd":...} in UTF-8; if building it throws, the
			// exception is only printed and the POST is still sent without a body set here.
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e2) {
			e2.printStackTrace();
		}

		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// context is cast to Activity here and in onSuccess, so callers must pass an
				// Activity; confirming the dialog closes that screen.
				NormalDialog dialog = new NormalDialog(context);
				dialog.setContent("无法连接到服务器");
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});
				dialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				
				try {
					JSONObject result = new JSONObject(responseInfo.result.toString()); 
					int code = result.getInt("code");
					
					// Only codes 0 and 10003 pass; any other code is reported by ResponseCodeUtil
					// and nothing is stored or opened.
					if (ResponseCodeUtil.DealWithCode(context, code)) {
						// 将token等信息持久化
						JSONObject data = (JSONObject) result.get("data");
						String token = data.get("token").toString();
						
						Constants.setToken(token);
						// Any Type other than exactly "Company" is treated as "User", e.g.
						// "company" in lowercase gives userType "User".
						if (data.getString("Type").equals("Company"))
							CacheData.userType = "Company";
						else
							CacheData.userType = "User";
						
						preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
						// Each value is committed in its own synchronous edit, so all three are
						// written before MainActivity is started.
						preferences.edit().putString("account", account).commit();
						preferences.edit().putString("password", password).commit();
						preferences.edit().putString("token", token).commit();

						context.startActivity(new Intent(context, MainActivity.class));
						((Activity) context).finish();
					} 
				} catch (JSONException e) {
					// A malformed body or a missing data, token or Type field ends here, leaving
					// the user on the current screen.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 退出登录，清除Activity集合中的所有Activity
	 * 
	 * @param context
	 * @param retry: 是否保存密码用于再登录，值为true：保存，否则不保存
	 */
	public static void logout(Context context, boolean retry) {
		
		SharedPreferences preferences = context.getSharedPreferences("user",Context.MODE_PRIVATE);
		
		//不需要保存密码时清除密码和缓存数据
		if (!retry) {
			// With retry true the stored password and cached data are kept; the flag is also
			// handed to LogInActivity as the "retry" extra.
			preferences.edit().remove("password").commit();
			CacheData.initCacheData();
		} 
			
		// The token is cleared on both paths, in preferences and in Constants, so requests after
		// this carry an empty token.
		preferences.edit().remove("token").commit();
		Constants.setToken("");
		Intent intent = new Intent(context, LogInActivity.class);
		intent.putExtra("retry", retry); 
		// LogInActivity is requested before the tracked activities are finished, so the task still
		// has a screen to move to.
		context.startActivity(intent);
		
		for (Activity aty : MyApplication.activities) {
			aty.finish();
		}
		// The list is replaced only after the loop, so the for-each iteration over it is not
		// disturbed.
		MyApplication.activities = new ArrayList<Activity>();
	}
	
	/*
	 * 向服务器提交默认用户信息
	 */
	protected static void setUserDefaultInfo(final Context context,final String account) 
			throws JSONException, UnsupportedEncodingException {
		
		// Every profile field is set to an empty string, 0 or 0L, and the object is serialized
		// with Gson as the request body.
		ResponseUserInfo.UserInfo userInfo = (new ResponseUserInfo()).new UserInfo();
		userInfo.setName("");
		userInfo.setCm(0);
		userInfo.setKg(0);
		userInfo.setBust(0);
		userInfo.setWaist(0);
		userInfo.setHip(0);
		userInfo.setFunctionTag("");
		userInfo.setStyleTag("");
		userInfo.setSchool("");
		userInfo.setDateOfBirth(0L);
		userInfo.setWeixin("");
		userInfo.setMotto("");
		userInfo.setLogo("");
		userInfo.setUrl("");
		userInfo.setType(0);
		
		RequestParams params = new RequestParams();
		params.setBodyEntity(new StringEntity(new Gson().toJson(userInfo),"utf-8"));
		String url = Constants.url_user_update;
		
		// Relies on the static httpUtils from login. On success the caller's Activity gives way to
		// MainActivity; a failure leaves it open with no message.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<Object>() {
			
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				context.startActivity(new Intent(context, MainActivity.class));
				((Activity) context).finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	
	/*
	 * 向服务器提交默认企业信息
	 */
	protected static void setCompanyDefaultInfo(final Context context)
			throws JSONException, UnsupportedEncodingException {

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Title", "");
		jsonObject.put("Category", 0);
		jsonObject.put("CompanySize", 0);
		jsonObject.put("Description", "");
		jsonObject.put("AddressDetail", "");
		params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		
		String url = Constants.url_company_update;
		// Same flow as setUserDefaultInfo, but the body is a hand-built JSON of blank company
		// fields.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						context.startActivity(new Intent(context,MainActivity.class));
						((Activity) context).finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
