/*
 * Toggles whether the current account follows another user, using either a CheckedTextView or a
 * CheckableImageView as the toggle. Each public operateFollow first stops accounts whose cached
 * profile was never modified. It then asks for confirmation only when the view is already checked,
 * and hands off to the matching private follow. follow posts the user id to the remove or add URL,
 * chosen from the view's current checked state, and flips that state when the returned code is
 * accepted. Both overload pairs share one static progress dialog field.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.view.CheckableImageView;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtil {
	/**
	 * Progress dialog of the latest follow call; the callbacks dismiss whichever dialog is stored
	 * here when they run.
	 */
	private static LoadDialog loadDialog;

	/**
	 * 关注操作，给一个TextView用的，根据checkedTextView的选中状态来判断
	 * ，并且函数会根据userType来判断需不需要先去设置信息
	 * 
	 * @param context
	 *            一般是Activity的this
	 * @param userId
	 *            关注的用户的id
	 * @param checkedTextView
	 *            关注按钮
	 */
	public static void operateFollow(Context context, int userId,
			final CheckedTextView checkedTextView) {
		// 用户还未填写资料时，提示先去设置信息
		if (CacheData.userType.equals("Company")
				&& CacheData.companyInfo.getModifyTime() == 0L) {
			// A modify time of zero is taken as a profile never filled in, so no request is sent
			// and the settings prompt is shown instead.
			DialogUtil.showNeedInfoDialog(context);
		} else if (CacheData.userType.equals("User")
				&& CacheData.userInfo.getModifyTime() == 0) {
			DialogUtil.showNeedInfoDialog(context);
		} else if (checkedTextView.isChecked()) {
			// 已经关注要询问是否取消
			final NormalDialog dialog = new NormalDialog(context);
			dialog.setContent("确认取消关注么？");
			dialog.setPositiveButton("取消关注", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The view is still checked at this point, so follow reads that state again
					// and picks the remove URL.
					follow(context, userId, checkedTextView);
				}
			});
			dialog.setNegativeButton("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// Unchecked means not followed yet, so following goes ahead without asking.
			follow(context, userId, checkedTextView);
		}
	}

	private static void follow(final Context context, int id,
			final CheckedTextView checkedTextView) {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		// 关注
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", id);
			// The body is UTF-8 JSON text; for id 42 it is {"userid":42}.
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The state before the request chooses the URL: checked sends the remove request,
		// unchecked the add request, and onSuccess reads the same state again to decide which way
		// to flip.
		String url = checkedTextView.isChecked() ? Constants.url_follow_del
				: Constants.url_follow_add;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> response) {
						try {
							JSONObject jsonObject = new JSONObject(response.result.toString());
							// The view is flipped only when DealWithCode returns true; otherwise
							// it keeps its state.
							if(ResponseCodeUtil.DealWithCode(context, jsonObject
									.getInt("code"))){
								if (checkedTextView.isChecked()) {
									ToastTool.showToast(context, "取消关注");
									// 关注->未关注
									checkedTextView.setChecked(false);
								} else {
									ToastTool.showToast(context, "成功关注");
									// 未关注->关注
									checkedTextView.setChecked(true);
								}
							}
							// Dismissed whether or not the code was accepted.
							loadDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the checked state is left unchanged and only the
						// progress dialog is closed.
						loadDialog.dismiss();
					}
				});
	}

	/**
	 * 重载方法，这个是给CheckableImageView用的
	 * 
	 * @param context
	 * @param userId
	 * @param checkableImageView
	 */
	public static void operateFollow(Context context, int userId,
			final CheckableImageView checkableImageView) {
		// 用户还未填写资料时，提示先去设置信息
		if (CacheData.userType.equals("Company")
				&& CacheData.companyInfo.getModifyTime() == 0L) {
			// Same profile gate as the text-view overload, applied before any confirmation or
			// request.
			DialogUtil.showNeedInfoDialog(context);
		} else if (CacheData.userType.equals("User")
				&& CacheData.userInfo.getModifyTime() == 0) {
			DialogUtil.showNeedInfoDialog(context);
		} else if (checkableImageView.isChecked()) {
			// 已经关注要询问是否取消
			final NormalDialog dialog = new NormalDialog(context);
			dialog.setContent("确认取消关注么？");
			dialog.setPositiveButton("取消关注", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					follow(context, userId, checkableImageView);
				}
			});
			dialog.setNegativeButton("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			follow(context, userId, checkableImageView);
		}
	}

	private static void follow(final Context context, int id,
			final CheckableImageView checkableImageView) {
		// Replaces the shared static dialog; it follows the same steps as the text-view follow but
		// reads and flips a CheckableImageView.
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.show();
		// 关注
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", id);
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = checkableImageView.isChecked() ? Constants.url_follow_del
				: Constants.url_follow_add;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> response) {
						try {
							JSONObject jsonObject = new JSONObject(response.result.toString());
							if(ResponseCodeUtil.DealWithCode(context, jsonObject
									.getInt("code"))){
								// Reading the state before flipping it tells which request just
								// succeeded, so the toast matches the action taken.
								if (checkableImageView.isChecked()) {
									ToastTool.showToast(context, "取消关注");
									// 关注->未关注
									checkableImageView.setChecked(false);
								} else {
									ToastTool.showToast(context, "成功关注");
									// 未关注->关注
									checkableImageView.setChecked(true);
								}
							}
							loadDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadDialog.dismiss();
					}
				});
	}
}
