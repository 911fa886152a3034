/*
 * Sends profile, company, experience and recruitment edits to the server as JSON POST bodies
 * through one shared HttpUtils, then refetches the matching record and stores it in CacheData.
 * Each write method shows a LoadDialog and posts. If ResponseCodeUtil.DealWithCode accepts the
 * returned code, it chains to a refresh method (updateUserInfo, updateCompanyInfo,
 * updateMyExperience or updateMyRecruitment). That method fills the cache, calls the caller's
 * onSuccess and dismisses the dialog. The static loadDialog is the state shared along that chain.
 * updateApp is separate: it downloads an APK and opens the installer when the download finishes.
 */
package com.telsano.gdchuanzhang.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseCompanyInfo;
import com.telsano.gdchuanzhang.entity.ResponseRecruitment;
import com.telsano.gdchuanzhang.entity.ResponseTimebase;
import com.telsano.gdchuanzhang.entity.ResponseUserExperience;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新模块接口调用及缓存
 */
public class UpdateInfoTool {

	/**
	 * A single HttpUtils instance carries every request made by this class.
	 */
	private static HttpUtils httpUtils = new HttpUtils();
	/**
	 * Each write method replaces this dialog. A refresh method creates and shows a new one only
	 * while this field is still null; otherwise it dismisses whichever dialog is held here, such
	 * as the one the preceding write call opened.
	 */
	private static LoadDialog loadDialog;
	/**
	 * Queues the APK with the system DownloadManager, saved to a fixed file at the root of
	 * external storage. It then registers a receiver on the application context that launches the
	 * package installer for that file once the download with the matching id completes.
	 */
	public static void updateApp(Context context){
		//下载管理器
		final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		//设置下载路径和文件名
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://cdn.appvendor.example/appvendor.apk?attname="));
		// Title shown in the download notification.
		request.setTitle("破格");
		//在通知栏中显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// The receiver below captures this same File, so the installer is pointed at exactly the
		// path the download was written to.
		final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/poegur.apk");
		request.setDestinationUri(Uri.fromFile(file));
		// enqueue returns the download id. The receiver compares it against incoming broadcasts.
		final long mReference = downloadManager.enqueue(request);
		
		// ACTION_DOWNLOAD_COMPLETE is broadcast for finished downloads in general, so the receiver
		// has to filter by id.
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the fallback when the broadcast carries no download id extra.
				long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(mReference == reference){
					ToastTool.showToast(context.getApplicationContext(), "下载完成");
					Intent viewDownloadIntent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an Activity.
					viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					viewDownloadIntent.setDataAndType(Uri.parse("file://" +
							file.getPath()), "application/vnd.android.package-archive");

					context.getApplicationContext().startActivity(viewDownloadIntent);
				}
			}
		};
		// Registered on the application context rather than the caller's context, so it is tied to
		// the process instead of the calling screen.
		context.getApplicationContext().registerReceiver(receiver,intentFilter);

	}
	/**
	 * 修改用户信息，更新缓存
	 * @param context
	 * @param userInfo
	 * @param updateInfoCallBack
	 */
	public static void updateInfo(final Context context, ResponseUserInfo.UserInfo userInfo, final UpdateInfoCallBack updateInfoCallBack) {
		// Opens the dialog for the whole write-then-refresh chain. updateUserInfo dismisses it on
		// the success path.
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		// The modify time is sent in whole seconds. For example, 12_345_678 ms becomes 12_345
		// after integer division.
		userInfo.setModifyTime(System.currentTimeMillis() / 1000);
		// The entire UserInfo object is serialized by Gson and becomes the POST body.
		String bodyJson =  new Gson().toJson(userInfo);
		RequestParams params = new RequestParams();
		StringEntity entity = null;
		try {
			// Encoding the body as UTF-8 keeps non-ASCII text in the profile intact on the wire.
			entity = new StringEntity(bodyJson, "utf-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		
		String url = Constants.url_user_update;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the caller's onFailure runs, if a callback was given, and
				// the dialog closes. No refresh is attempted.
				ToastTool.showToast(context, R.string.error_network);
				if(updateInfoCallBack != null){
					updateInfoCallBack.onFailure(arg0, arg1);
				}
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					// Only the "code" field of this response is read. The updated record itself is
					// fetched by the refresh call that follows.
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					int code = jsonObject.getInt("code");
					// When DealWithCode accepts the code, the dialog stays open and updateUserInfo
					// takes over. Because of that, the caller's onSuccess fires from the refresh,
					// not from this write response.
					if(ResponseCodeUtil.DealWithCode(context, code)){
						updateUserInfo(context,updateInfoCallBack);
					} else {
						// A rejected code closes the dialog without calling either method of the
						// caller's callback.
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 修改企业资料
	 * @param context
	 * @param companyInfo
	 * @param updateInfoCallBack
	 */
	public static void updateInfo(final Context context, ResponseCompanyInfo.CompanyInfo companyInfo,final UpdateInfoCallBack updateInfoCallBack) {

		// Same chain as the user overload, but it posts the company record and refreshes through
		// updateCompanyInfo.
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		// Seconds, as in the user overload.
		companyInfo.setModifyTime(System.currentTimeMillis() / 1000);

		String bodyJson =  new Gson().toJson(companyInfo);

		RequestParams params = new RequestParams();
		StringEntity entity = null;
		try {
			entity = new StringEntity(bodyJson, "utf-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		
		String url = Constants.url_company_update;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				if(updateInfoCallBack != null){
					updateInfoCallBack.onFailure(arg0, arg1);
				}
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					int code = jsonObject.getInt("code");
					if(ResponseCodeUtil.DealWithCode(context, code)){
						// Hands the open dialog to updateCompanyInfo, which refetches the company
						// record into the cache.
						updateCompanyInfo(context,updateInfoCallBack);
					} else {
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	
	/**
	 * 获取用户信息并更新缓存
	 * @param context
	 * @param updateInfoCallBack
	 */
	public static  void updateUserInfo(final Context context,final UpdateInfoCallBack updateInfoCallBack) {
		// When the method is called on its own with no dialog yet created, it shows one here. When
		// it is chained from updateInfo, it reuses the dialog already showing.
		if(loadDialog == null){
			loadDialog = new LoadDialog(context, R.style.dialog);
			loadDialog.show();
		}
		// The fetch is a POST with no body.
		String url = Constants.url_user_myinfo;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				Gson gson = new Gson();
				// Gson maps the whole response into ResponseUserInfo, from which both the code and
				// the data are taken.
				ResponseUserInfo myInfo = gson.fromJson(arg0.result.toString(), ResponseUserInfo.class);
				int code = myInfo.getCode();
				if(ResponseCodeUtil.DealWithCode(context,code)){
					// The cache is replaced only when the code is accepted. The callback receives
					// this refresh response, not the earlier write response.
					CacheData.userInfo = myInfo.getData();
					if(updateInfoCallBack != null){
						updateInfoCallBack.onSuccess(arg0);
					}
				}
				// The dialog closes whether or not the code was accepted.
				loadDialog.dismiss();
			}
		});
	}
	/**
	 * 获取企业资料并更新缓存
	 * @param context
	 * @param updateInfoCallBack
	 */
	public static  void updateCompanyInfo(final Context context,final UpdateInfoCallBack updateInfoCallBack) {
		if(loadDialog == null){
			// Same reuse rule as updateUserInfo.
			loadDialog = new LoadDialog(context, R.style.dialog);
			loadDialog.show();
		}
		String url = Constants.url_company_myinfo;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				Gson gson = new Gson();
				ResponseCompanyInfo myInfo = gson.fromJson(arg0.result.toString(), ResponseCompanyInfo.class);
				int code = myInfo.getCode();
				if(ResponseCodeUtil.DealWithCode(context,code)){
					// On an accepted code, the company record in CacheData is replaced with the
					// fetched data before the caller is notified.
					CacheData.companyInfo = myInfo.getData();
					if(updateInfoCallBack != null){
						updateInfoCallBack.onSuccess(arg0);
					}
				}
				loadDialog.dismiss();
			}
		});
	}
	
	/**
	 * 添加或修改项目工作经历
	 * @param context
	 * @param userExperience
	 * @param isModify
	 * @param updateInfoCallBack
	 * @throws JSONException 
	 */
	public static void updateExperience(final Context context,
			ResponseUserExperience.UserExperience userExperience, boolean isModify,
			final UpdateInfoCallBack updateInfoCallBack) throws JSONException {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		String url ;
		String bodyJson;
		// Adding builds the body by hand with exactly five keys: endtime, starttime, jobtitle,
		// title and type. Modifying serializes every field Gson sees on the object and posts it to
		// the update endpoint instead.
		if(!isModify){
			//发布
			JSONObject jsonObject = new JSONObject();
			// JSONObject.put can throw JSONException. The method declares it and passes it to its
			// caller.
			jsonObject.put("endtime", userExperience.getEndTime());
			jsonObject.put("starttime", userExperience.getStartTime());
			jsonObject.put("jobtitle", userExperience.getJobTitle());
			jsonObject.put("title", userExperience.getTitle());
			jsonObject.put("type", userExperience.getType());

			bodyJson = jsonObject.toString();	
			url = Constants.url_experience_add;


		}else{
			//更新
			bodyJson = new Gson().toJson(userExperience);
			url = Constants.url_experience_update;
		}
		RequestParams params = new RequestParams();
		StringEntity entity = null;

		try {
			entity = new StringEntity(bodyJson,"utf-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				if(updateInfoCallBack != null){
					updateInfoCallBack.onFailure(arg0, arg1);
				}
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					int code = jsonObject.getInt("code");
					if(ResponseCodeUtil.DealWithCode(context, code)){
						// On success, the experience list is refetched so CacheData reflects the
						// added or changed entry.
						updateMyExperience(context,updateInfoCallBack);
						
					} else {
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					// A response that cannot be parsed closes the dialog. No callback method runs.
					e.printStackTrace();
					loadDialog.dismiss();
				}
			
			}
		});
	}
	/**
	 * 获取用户项目经历并更新缓存
	 * @param context
	 * @param updateInfoCallBack
	 */
	public static  void updateMyExperience(final Context context,final UpdateInfoCallBack updateInfoCallBack) {
		// Same reuse rule as the other refresh methods.
		if(loadDialog == null){
			loadDialog = new LoadDialog(context, R.style.dialog);
			loadDialog.show();
		}
		String url = Constants.url_experience_get;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				Gson gson = new Gson();
				// The experience list is parsed as ResponseTimebase, and its data goes into
				// CacheData.timebase.
				ResponseTimebase responseObj = gson.fromJson(arg0.result.toString(), ResponseTimebase.class);
				int code = responseObj.getCode();
				if(ResponseCodeUtil.DealWithCode(context,code)){
					CacheData.timebase = responseObj.getData();
					if(updateInfoCallBack != null){
						updateInfoCallBack.onSuccess(arg0);
					}
				}
				// The dialog closes after both accepted and rejected codes.
				loadDialog.dismiss();
			}
		});
	}
	/**
	 * 删除项目工作经历
	 * @param context
	 * @param id
	 * @param updateInfoCallBack
	 */
	public static void deleteExperience(final Context context, int id,final UpdateInfoCallBack updateInfoCallBack) {

		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();

		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The body carries only the id. For example, id 42 is sent as {"id":42}.
			jsonObject.put("id", id);
			StringEntity entity = new StringEntity(jsonObject.toString(),"utf-8");
			params.setBodyEntity(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// Posts the delete request. On an accepted code, the success path refetches the experience
		// list so the cache matches the server after the removal.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_exoerience_del, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				if(updateInfoCallBack != null){
					updateInfoCallBack.onFailure(arg0, arg1);
				}
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					int code = jsonObject.getInt("code");
					if(ResponseCodeUtil.DealWithCode(context, code)){
						updateMyExperience(context,updateInfoCallBack);
					} else {
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	/**
	 * 修改、添加招聘信息
	 * @param context
	 * @param recruitment
	 * @param isModify
	 * @param updateInfoCallBack
	 */
	public static void updateRecruitment(final Context context,
			ResponseRecruitment.Recruitment recruitment, boolean isModify,
			final UpdateInfoCallBack updateInfoCallBack) {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		String url;
		
		// Before serialization, the type is always overwritten with the recruitment string
		// resource and attract is cleared to "". Both add and update therefore send these values,
		// whatever the caller set.
		recruitment.setType(context.getString(R.string.dynamic_recruitment));
		recruitment.setAttract("");
		// The flag only chooses the endpoint: publish when false, update when true. The body is
		// built the same way for both.
		if(!isModify){
			//发布
			url = Constants.url_dynamic_publish_recruitment;
		}else{
			//更新
			url = Constants.url_dynamic_update_recruitment;
		}
		String bodyJson = new Gson().toJson(recruitment);
		RequestParams params = new RequestParams();
		StringEntity entity = null;
		try {
			entity = new StringEntity(bodyJson,"utf-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				if(updateInfoCallBack != null){
					updateInfoCallBack.onFailure(arg0, arg1);
				}
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result.toString());
					int code = jsonObject.getInt("code");
					if(ResponseCodeUtil.DealWithCode(context, code)){
						// Chains to updateMyRecruitment, which reloads this user's recruitment
						// list into the cache.
						updateMyRecruitment(context,updateInfoCallBack);
					} else {
						loadDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be parsed closes the dialog. No callback method runs.
					loadDialog.dismiss();
				}
			
			}
		});
	}

	/**
	 * 获取该用户招聘信息列表，并将缓存
	 * @param context
	 * @param updateInfoCallBack
	 */
	public static void updateMyRecruitment(final Context context, final UpdateInfoCallBack updateInfoCallBack) {
		// Same reuse rule as the other refresh methods.
		if (loadDialog == null) {
			loadDialog = new LoadDialog(context, R.style.dialog);
			loadDialog.show();
		}
		String url = Constants.url_recruitment_get;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastTool.showToast(context, R.string.error_network);
				loadDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				Gson gson = new Gson();
				// Gson maps the response into ResponseRecruitment, and its code decides whether
				// the cache is updated.
				ResponseRecruitment myRecruitment = gson.fromJson(arg0.result.toString(), ResponseRecruitment.class);
				int code = myRecruitment.getCode();
				if (ResponseCodeUtil.DealWithCode(context, code)) {
					// On an accepted code, the cached recruitment data is replaced before the
					// caller's onSuccess runs.
					CacheData.recruitment = myRecruitment.getData();
					if (updateInfoCallBack != null) {
						updateInfoCallBack.onSuccess(arg0);
					}
				}
				loadDialog.dismiss();
			}
		});
	}

	/**
	 * The write methods call onFailure only on their own network failures. onSuccess is called
	 * only by the refresh methods, after the cache has been updated. The refresh methods do not
	 * call onFailure when their own request fails.
	 */
	public interface UpdateInfoCallBack{
		void onFailure(HttpException arg0, String arg1);

		void onSuccess(ResponseInfo<Object> arg0);
	}
	
}
