/*
 * Adapter for the conversation list. At construction it loads every entry of the "chat" + user id
 * preferences file, each value a JSON ResponseChat with a list of messages, and shows the last
 * message of each as a row. A row shows the avatar, the nickname and the decoded content, and a
 * tap opens ChatActivity with the other party of that message. The ids list passed in marks rows:
 * a row's CheckableImageView is checked when the other party's id is in it.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.ChatActivity;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.telsano.gdchuanzhang.view.CheckableImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Other-party ids whose rows get checked; a null or empty list leaves every row unchecked.
     */
    private List<Integer> ids;
    private Activity context;
    private int mId;
    private SimpleDateFormat sdf;
    /**
     * Snapshot of the preference entries taken in the constructor; row order follows the iteration
     * order of getAll's map, which is unspecified.
     */
    private List<Map.Entry<String, ?>> entries;
    private Map<String, ?> maps;

    public ChatListAdapter(Activity context, List<Integer> ids) {
        this.context = context;
        this.ids = ids;
        sdf = new SimpleDateFormat("HH:mm");
        mId = CacheData.userType.equals("Company") ? CacheData.companyInfo.getUserId() : CacheData.userInfo.getUserId();
        entries = new ArrayList<>();
        // The file name is "chat" followed by the user id, for example "chat42" for user 42, so
        // each account keeps its own conversation store.
        SharedPreferences preferences = context.getSharedPreferences("chat" + mId, Context.MODE_PRIVATE);
        maps = preferences.getAll();
//        map.entrySet()的作用是选中所有节点，然后获得多个节点的存储在一起的Set<Map.entrySet()>
        Set<? extends Map.Entry<String, ?>> entrySet = maps.entrySet();
//        将上面的Set<Map.entrySet()>转变为可用于遍历的迭代器
        Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
//        通过循环改变iterator并且插到list里面
        while (iterator.hasNext()){
            entries.add(iterator.next());
        }
    }

    @Override
    public int getCount() {
        // entries holds every entry of maps, so this equals the number of rows that can be bound.
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_chatlist, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.enter = (CheckableImageView) convertView.findViewById(R.id.img_enter);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map.Entry<String, ?> entry = entries.get(position);
        // The value is cast to String and parsed with Gson; the row previews the last element of
        // its data list.
        String value = (String) entry.getValue();
        Gson gson = new Gson();
        ResponseChat responseChat = gson.fromJson(value, ResponseChat.class);
        List<ResponseChat.Chat> list = responseChat.getData();
        final ResponseChat.Chat chat = list.get(list.size() - 1);
        // Image processing parameters are appended to the avatar URL before it is loaded.
        ImageLoader.getInstance().displayImage(chat.getUrl()+"?imageMogr2/auto-orient/thumbnail/!70x70r/interlace/1",
                holder.head, MyApplication.getHeadOptions());
        // An empty or missing nickname shows a placeholder text instead.
        holder.name.setText(TextUtils.isEmpty(chat.getNickName())?"未设置":chat.getNickName());
//        聊天内容经过URL编码，用utf-8解码后显示
        try {
            holder.content.setText(URLDecoder.decode(chat.getContent(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this user sent the message, the other party is toUserId, otherwise forUserId;
                // for example, with mId 5, forUserId 5 and toUserId 8 the chat opens with 8.
                context.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("id", chat.getForUserId() == mId ? chat.getToUserId() : chat.getForUserId())
                        .putExtra("name", chat.getNickName())
                        .putExtra("url", chat.getUrl())
                        .putExtra("userType", chat.getType())
                        .putExtra("subTitle", chat.getSubTitle())
                );
            }
        });
        // The check is reset before testing so a recycled row does not keep an earlier row's mark.
        holder.enter.setChecked(false);
        if (ids != null && !(ids.size() == 0)) {
            int anotherId;
            // Same other-party rule as the click handler, so a marked row and the chat it opens
            // refer to the same user.
            if (chat.getForUserId() == mId) {
                anotherId = chat.getToUserId();
            }else {
                anotherId = chat.getForUserId();
            }
            if (ids.contains(anotherId)) {
                holder.enter.setChecked(true);
            }
        }

        return convertView;
    }
    class ViewHolder {
        ImageView head;
        TextView name;
        TextView content;
        CheckableImageView enter;
    }
}
