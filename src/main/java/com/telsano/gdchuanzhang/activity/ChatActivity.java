/*
 * Shows one conversation with a single other user and sends new messages to it. onCreate takes the
 * peer from intent extras, or from the query parameters of a data Uri when one is present, then
 * loads the saved conversation JSON from the preferences file "chat" plus the own id, keyed by the
 * peer's id. While the screen is resumed, ChatUtil polls for messages and the callback appends
 * those whose sender is the peer; onPause stops the polling. send URL-encodes the text and posts
 * it, and only when ResponseCodeUtil.DealWithCode accepts the reply does it store the message
 * through ChatUtil.addChat and append it to the list.
 */
package com.telsano.gdchuanzhang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.ChatAdapter;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.telsano.gdchuanzhang.tools.ChatUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与一个人的聊天：显示SharedPreferences "chat"+自己的id 里保存的对话，
 * 发送消息（内容URL编码），新消息通过ChatUtil轮询获取
 */
public class ChatActivity extends BaseSlidingActivity implements View.OnClickListener {

    private TextView back;
    private TextView tv_name;
    private TextView tv_subTitle;
    private ListView listView;
    private EditText edt_content;
    private TextView tv_send;

    private ChatAdapter adapter;
    /**
     * Own user id; it picks the preferences file to read and is written as the sender of each sent
     * message.
     */
    private int myId;
    /**
     * 对方的id、昵称、头像、类型（"User"/"Company"）和简介，保存自己发的消息时也记在消息里，
     * 这样对话列表总是显示对方
     */
    private int id;
    private String name, url, userType, subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
        // Missing extras leave id at 0 and the strings null; a data Uri below replaces id and
        // name.
        id = getIntent().getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
        userType = getIntent().getStringExtra("userType");
        subTitle = getIntent().getStringExtra("subTitle");
        Uri data = getIntent().getData();
        if (data != null) { // RongIM.startPrivateChat: rong://包名/conversation/private?targetId=&title=
            // Only id and name come from the Uri; url, userType and subTitle are then taken from
            // the saved conversation below.
            id = Integer.parseInt(data.getQueryParameter("targetId"));
            name = data.getQueryParameter("title");
        }
        // Must be read before the preferences name "chat" + myId is built at the next read.
        myId = ChatUtil.getMyId();

        tv_name.setText(TextUtils.isEmpty(name) ? "未设置" : name);
        // 读取已保存的对话
        String value = getSharedPreferences("chat" + myId, MODE_PRIVATE).getString(String.valueOf(id), null);
        // Starts empty, so a peer with no saved conversation shows an empty list.
        List<ResponseChat.Chat> chats = new ArrayList<>();
        if (value != null) {
            chats.addAll(new Gson().fromJson(value, ResponseChat.class).getData());
            if (data != null) { // 对话里的消息都记着对方的头像、类型和简介
                // The last stored message supplies the peer's avatar, type and subtitle, since
                // each message records them for the other party.
                ResponseChat.Chat last = chats.get(chats.size() - 1);
                url = last.getUrl();
                userType = last.getType();
                subTitle = last.getSubTitle();
            }
        }
        tv_subTitle.setText(subTitle);
        // The adapter starts with the saved messages; later batches are passed to
        // adapter.dataSetChanged.
        adapter = new ChatAdapter(this, chats);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 轮询期间收到的消息已由ChatUtil保存，这里只把对方发来的加到界面上
        ChatUtil.startNormalChatThread(this, new ChatUtil.OnReceiveData() {
            @Override
            public void onReceive() {
                List<ResponseChat.Chat> received = new ArrayList<>();
                // Keeps only messages sent by the peer; with id 7, a message with ForUserId 7 is
                // shown and one from any other sender is skipped. Own messages are appended by
                // send instead.
                for (ResponseChat.Chat chat : com.telsano.gdchuanzhang.entity.CacheData.chat) {
                    if (chat.getForUserId() == id) {
                        received.add(chat);
                    }
                }
                // An empty batch skips the adapter call.
                if (!received.isEmpty()) {
                    adapter.dataSetChanged(received);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatUtil.stopNormalChatThread();
    }

    private void init() {
        back = (TextView) findViewById(R.id.back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_subTitle = (TextView) findViewById(R.id.tv_subTitle);
        listView = (ListView) findViewById(R.id.listView);
        edt_content = (EditText) findViewById(R.id.edt_content);
        tv_send = (TextView) findViewById(R.id.tv_send);

        // Only these two views get this listener; onClick tells them apart by reference.
        back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == tv_send) {
            // Trimming makes whitespace-only input count as empty, so it gets the toast instead of
            // being sent.
            String text = edt_content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastTool.showToast(this, "消息不能为空");
            } else {
                send(text);
            }
        }
    }

    /**
     * 发送一条消息，成功后保存到对话并显示
     */
    private void send(String text) {
        // Final so the callback can store the same encoded text; URLEncoder turns "hi there" into
        // "hi+there".
        final String content;
        RequestParams params = new RequestParams();
        try {
            // 聊天内容经过URL编码，显示时用utf-8解码
            content = URLEncoder.encode(text, "utf-8");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("touserid", id);
            jsonObject.put("content", content);
            // The body is the JSON object {"touserid": id, "content": content} sent as a UTF-8
            // string.
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is sent and the input is left as it was.
            return;
        }
        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                Constants.url_imessage_send,
                params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            // The reply body is parsed as JSON and its "code" handed to
                            // DealWithCode; only a true result saves and shows the message.
                            if (ResponseCodeUtil.DealWithCode(ChatActivity.this,
                                    new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                // The keys match the Chat field names so Gson can map this object
                                // below; ForUserId is myId, while NickName, Url, Type and SubTitle
                                // describe the peer so the conversation list shows the other
                                // party.
                                JSONObject chat = new JSONObject();
                                chat.put("ForUserId", myId);
                                chat.put("ToUserId", id);
                                chat.put("Content", content);
                                chat.put("NickName", name);
                                chat.put("Url", url);
                                chat.put("Type", userType);
                                chat.put("SubTitle", subTitle);
                                ChatUtil.addChat(ChatActivity.this, myId, id, chat);
                                List<ResponseChat.Chat> sent = new ArrayList<>();
                                // The shown message is built from the same JSON that was stored,
                                // so both copies hold the same fields.
                                sent.add(new Gson().fromJson(chat.toString(), ResponseChat.Chat.class));
                                adapter.dataSetChanged(sent);
                                // The input is cleared only after success, so after a rejected or
                                // failed send the text stays for another try.
                                edt_content.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure nothing is stored and the input keeps its text.
                        ToastTool.showToast(ChatActivity.this, R.string.error_network);
                    }
                }
        );
    }
}
