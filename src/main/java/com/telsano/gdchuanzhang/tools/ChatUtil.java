/*
 * Polls for unread chat messages through a main-looper Handler, with one poll active at a time.
 * startNormalChatThread replaces any running poll with a Runnable that sends the request, stores
 * the reply through saveUnread, calls back on new messages and reschedules itself.
 * stopNormalChatThread clears the static poll field, so a reply that arrives later no longer
 * reschedules. Messages are stored per conversation in SharedPreferences named "chat" plus the
 * signed-in id. That id is read from root CacheData, while the latest batch is written to
 * entity.CacheData.chat.
 */
package com.telsano.gdchuanzhang.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息轮询：每隔几秒取一次未读消息（imessage/unread/getall），
 * 按对方id存入SharedPreferences "chat"+自己的id（值为ResponseChat的JSON，data里按时间顺序），
 * 本次收到的消息放进entity.CacheData.chat，然后在主线程回调。同一时间只有一个轮询。
 */
public class ChatUtil {

	private static final int INTERVAL = 5000;// 轮询间隔，毫秒
	/**
	 * The Handler is bound to the main looper, so the poll Runnable and its delayed reruns execute
	 * on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable poll;// 当前的轮询，停止后为null

	public interface OnReceiveData {
		void onReceive();
	}

	/**
	 * 开始轮询（先停止之前的），收到新消息时在主线程调用onReceiveData
	 */
	public static void startNormalChatThread(Context context, final OnReceiveData onReceiveData) {
		stopNormalChatThread();
		final Context appContext = context.getApplicationContext();
		poll = new Runnable() {
			@Override
			public void run() {
				// self identifies this poll. The reply compares it with the current poll field, so
				// a reply for a stopped or replaced poll neither calls back nor reschedules.
				final Runnable self = this;
				new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.url_imessage_unread_getall,
						new RequestCallBack<Object>() {
							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								// 服务器返回后即视为已读，所以停止后到达的消息也要保存，只是不再回调
								boolean received = saveUnread(appContext, responseInfo.result.toString());
								if (poll == self) {
									if (received) {
										onReceiveData.onReceive();
									}
									handler.postDelayed(self, INTERVAL);
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								if (poll == self) {
									handler.postDelayed(self, INTERVAL);
								}
							}
						});
			}
		};
		handler.post(poll);
	}

	public static void stopNormalChatThread() {
		if (poll != null) {
			// removeCallbacks drops only a pending delayed run. A request already sent still
			// completes, and the identity check stops it from rescheduling.
			handler.removeCallbacks(poll);
			poll = null;
		}
	}

	/**
	 * @return 登录者（公司或个人）的用户id，对话保存在 "chat"+这个id 里
	 */
	public static int getMyId() {
		// userType and the matching info object must be loaded before polling, or this throws.
		return CacheData.userType.equals("Company") ? CacheData.companyInfo.getUserId() : CacheData.userInfo.getUserId();
	}

	/**
	 * 把一条消息加到与otherId的对话末尾
	 *
	 * @param chat 一条消息的JSON（ResponseChat.Chat的字段）
	 */
	public static void addChat(Context context, int myId, int otherId, JSONObject chat) throws JSONException {
		SharedPreferences preferences = context.getSharedPreferences("chat" + myId, Context.MODE_PRIVATE);
		String key = String.valueOf(otherId);
		// A missing key starts from an empty data array, so the first message from someone creates
		// the conversation.
		JSONObject value = new JSONObject(preferences.getString(key, "{\"data\":[]}"));
		value.getJSONArray("data").put(chat);
		preferences.edit().putString(key, value.toString()).apply();
	}

	/**
	 * 保存未读消息，返回是否收到了新消息
	 */
	private static boolean saveUnread(Context context, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-zero code means nothing is saved and no callback is made.
			if (jsonObject.getInt("code") != 0) {
				return false;
			}
			JSONArray array = jsonObject.getJSONArray("data");
			List<ResponseChat.Chat> chats = new Gson().fromJson(result, ResponseChat.class).getData();
			if (chats.isEmpty()) {
				return false;
			}
			int myId = getMyId();
			for (int i = 0; i < chats.size(); i++) {
				ResponseChat.Chat chat = chats.get(i);
				// The partner is whichever side is not this user. E.g. with myId 7, a message from
				// 7 to 12 and one from 12 to 7 both go under key "12".
				int otherId = chat.getForUserId() == myId ? chat.getToUserId() : chat.getForUserId();
				// array and chats are parsed from the same reply, so index i gives the raw JSON of
				// the message that chats.get(i) holds.
				addChat(context, myId, otherId, array.getJSONObject(i));
			}
			// The list is replaced, not appended to, so it holds only the latest batch.
			com.telsano.gdchuanzhang.entity.CacheData.chat = chats;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
