/*
 * Connects the signed-in user or company to the Rong IM service and sets up its callbacks.
 * connectRong builds a request from the cached profile and asks a token endpoint for an IM token.
 * It passes that token to RongIM.connect and, once connected, calls initRongIM. The supplied
 * LoadDialog is dismissed on every outcome except an incorrect token, which restarts the whole
 * fetch. initRongIM registers a provider that loads names and logos from the app server on demand,
 * a connection listener that reacts to being signed in elsewhere, and a conversation listener that
 * consumes no events.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseRongToken;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rong工具类
 */
public class RongIMUtils {

	private static RongIMClient.ConnectionStatusListener.ConnectionStatus curConnectionStatus;
	private static NormalDialog dialog;

	/**
	 * 建立与融云服务器的连接
	 *
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void connectRong(final Context context, final LoadDialog loadDialog) {

		String url;
		// Any userType other than "User" reads CacheData.companyInfo, so that object must be
		// filled for companies.
		if (CacheData.userType.equals("User")) {
			// An empty name falls back to the id, e.g. id 15 with no name sends name=15. Name and
			// logo are Uri-encoded so spaces and non-ASCII text stay intact in the query.
			url = "https://uptoken.appserver.example/rongyun_uptoken.php?id=" + CacheData.userInfo.getUserId()
					+ "&name="
					+ Uri.encode(TextUtils.isEmpty(CacheData.userInfo.getName()) ? "" + CacheData.userInfo.getUserId() : CacheData.userInfo.getName())
					+ "&url=" + Uri.encode(CacheData.userInfo.getLogo());
		} else {
			url = "https://uptoken.appserver.example/rongyun_uptoken.php?id=" + CacheData.companyInfo.getUserId()
					+ "&name="
					+ Uri.encode(TextUtils.isEmpty(CacheData.companyInfo.getTitle()) ? "" + CacheData.companyInfo.getUserId() : CacheData.companyInfo.getTitle())
					+ "&url=" + Uri.encode(CacheData.companyInfo.getLogo());
		}

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The reply is parsed with Gson, and only a code of 200 leads on to
				// RongIM.connect.
				ResponseRongToken responseRongToken = new Gson().fromJson(responseInfo.result.toString(), ResponseRongToken.class);

				if (responseRongToken.getCode() != 200) {
					ToastTool.showToast(context, R.string.error_network);
					loadDialog.dismiss();
				} else {
					RongIM.connect(responseRongToken.getToken(), new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {
							Log.e("MainActivity", "——onTokenIncorrect——");
							// Fetches a fresh token by calling connectRong again; the dialog stays
							// shown until a later attempt ends.
							RongIMUtils.connectRong(context, loadDialog);
						}

						@Override
						public void onSuccess(String s) {
							Log.e("MainActivity", "——onSuccess— -" + s);
							loadDialog.dismiss();
							// initRongIM runs only here, after a successful connection.
							initRongIM(context);    // 初始化
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							// On a connect error the dialog is dismissed and the code logged;
							// initRongIM is not run.
							loadDialog.dismiss();
							Log.e("MainActivity", "——onError— -" + errorCode);
						}
					});
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showToast(context, R.string.error_network);
				loadDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化方法
	 *
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void initRongIM(final Context context) {

		// 设置用户信息，在会话列表中展示
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String s) {

				// Only numeric ids trigger a lookup, because the id is sent as an int; any other
				// id gets null and no request.
				if (StringTools.isNumeric(s)) {
					// 向服务器获取用户的基本信息
					final int id = Integer.parseInt(s);
					RequestParams params = new RequestParams();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", id);
						params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (java.nio.charset.UnsupportedCharsetException e) {
						e.printStackTrace();
					}

					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_get_user_basic, params, new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							JSONObject jsonObject;

							try {
								jsonObject = new JSONObject(responseInfo.result.toString());
								// A passing code pushes name and logo into the SDK cache under the
								// same id as text.
								if (ResponseCodeUtil.DealWithCode(context, jsonObject.getInt("code"))) {
									jsonObject = jsonObject.getJSONObject("data");
									UserInfo userInfo = new UserInfo("" + id, jsonObject.getString("name"), Uri.parse(jsonObject.getString("logo")));
									RongIM.getInstance().refreshUserInfoCache(userInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
						}
					});
				}
				// Always returns null at once; the display data arrives later through
				// refreshUserInfoCache.
				return null;
			}
		}, false);

		//连接融云服务器时回调接口
		if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
			RongIM.getInstance().getRongIMClient();
			RongIMClientWrapper.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
				@Override
				public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
					// Only KICKED_OFFLINE_BY_OTHER_CLIENT acts, showing the token-failed dialog;
					// the listed states are only logged and any other state does nothing.
					switch (connectionStatus) {
						case CONNECTED:
							//连接成功
							Log.d("----------", "连接成功");
							break;
						case DISCONNECTED:
							//断开连接
							Log.d("----------", "断开连接");
							break;
						case CONNECTING:
							//连接中
							Log.d("----------", "连接中");
							break;
						case NETWORK_UNAVAILABLE:
							//网络不可用
							Log.d("----------", "网络不可用");
							break;
						case KICKED_OFFLINE_BY_OTHER_CLIENT:
							//用户账户在其他设备登录，本机回调
							DialogUtil.showTokenFailedDialog(context);
							break;
					}
				}
			});

			// Every callback returns false, so none of the portrait or message events is consumed
			// here.
			RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
				@Override
				public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
					return false;
				}

				@Override
				public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
					return false;
				}

				@Override
				public boolean onMessageClick(Context context, View view, Message message) {
					return false;
				}

				@Override
				public boolean onMessageLinkClick(Context context, String s) {
					return false;
				}

				@Override
				public boolean onMessageLongClick(Context context, View view, Message message) {
					return false;
				}
			});
		}
	}
}
