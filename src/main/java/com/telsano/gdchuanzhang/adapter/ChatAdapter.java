/*
 * List adapter for one conversation that shows each message as either the current user's bubble or
 * the other party's. It does this by comparing the message's forUserId with the logged-in id read
 * from CacheData at construction. Two row layouts with separate view holders are used, and
 * ListView recycles rows by view type, so each recycled row matches its layout. Message text is
 * URL-decoded as UTF-8 before display, and tapping an avatar opens the company or personal
 * profile. New messages are appended through dataSetChanged, which changes the list the caller
 * passed in.
 */
package com.telsano.gdchuanzhang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.CompanyActivity;
import com.telsano.gdchuanzhang.activity.PersonalActivity;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private List<ResponseChat.Chat> chats;
    private Activity context;
    private static final int TYPE_ME = 0;
    private static final int TYPE_OTHER = 1;
    /**
     * Id of the logged-in account: the company user id when CacheData.userType is "Company",
     * otherwise the personal user id. It is fixed for the adapter's lifetime.
     */
    private int mId;

    public ChatAdapter(Activity context, List<ResponseChat.Chat> chats) {
        this.context = context;
        this.chats = chats;
        mId = CacheData.userType.equals("Company") ? CacheData.companyInfo.getUserId():CacheData.userInfo.getUserId();
    }
    @Override
    public int getViewTypeCount() {
        // Must match the two type constants so ListView keeps a separate recycle pool for each
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
//        判断是自己发送的信息还是他人发送的
        int forUserId = chats.get(position).getForUserId();
        // A message is the user's own when its sender id equals mId; with mId 7, forUserId 7 gives
        // TYPE_ME and forUserId 9 gives TYPE_OTHER.
        return forUserId == mId ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public int getCount() {
        return chats.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolderMe holderMe = null;
        ViewHolderOther holderOther = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_ME:
                    // Inflating with a null parent means the row root's layout params are not
                    // resolved against the list.
                    convertView = context.getLayoutInflater().inflate(R.layout.item_chat_me, null);
                    holderMe = new ViewHolderMe();
                    holderMe.head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderMe.content = (TextView) convertView.findViewById(R.id.tv_chat);
                    convertView.setTag(holderMe);
                    break;
                case TYPE_OTHER:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_chat_other, null);
                    holderOther = new ViewHolderOther();
                    holderOther.head = (ImageView) convertView.findViewById(R.id.img_head);
                    holderOther.content = (TextView) convertView.findViewById(R.id.tv_chat);
                    convertView.setTag(holderOther);
                    break;
            }
        }else {
            // A recycled view comes from this row's type pool, so its tag holds the holder class
            // of the same type.
            switch (type) {
                case TYPE_ME:
                    holderMe = (ViewHolderMe) convertView.getTag();
                    break;
                case TYPE_OTHER:
                    holderOther = (ViewHolderOther) convertView.getTag();
                    break;
            }
        }
        final ResponseChat.Chat chat = chats.get(position);
        switch (type) {
            case TYPE_ME:
                // 设置自己的头像和聊天内容
                ImageLoader.getInstance().displayImage(CacheData.userType.equals("Company")? CacheData.companyInfo.getUrl():CacheData.userInfo.getUrl(), holderMe.head, MyApplication.getHeadOptions());
                try {
                    // Content is stored URL-encoded, so "hi%20there" displays as "hi there"; if
                    // decoding throws, the text view keeps its previous text.
                    holderMe.content.setText(URLDecoder.decode(chat.getContent(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The listener is set on every bind so a recycled row never keeps the previous
                // row's click target.
                holderMe.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CacheData.userType.equals("Company")) {
                            context.startActivity(new Intent(context, CompanyActivity.class)
                                    .putExtra("id", CacheData.companyInfo.getUserId()));
                        }else {
                            context.startActivity(new Intent(context, PersonalActivity.class)
                                    .putExtra("id",CacheData.userInfo.getUserId()));
                        }
                    }
                });
                break;
            case TYPE_OTHER:
                // 设置对方的头像和聊天内容
                ImageLoader.getInstance().displayImage(chat.getUrl(), holderOther.head, MyApplication.getHeadOptions());
                try {
                    holderOther.content.setText(URLDecoder.decode(chat.getContent(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                holderOther.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The other party's profile type comes from the message's type field, and
                        // the profile opened is that of the sender forUserId.
                        if (chat.getType().equals("Company")) {
                            context.startActivity(new Intent(context, CompanyActivity.class)
                                    .putExtra("id", chat.getForUserId()));
                        }else {
                            context.startActivity(new Intent(context, PersonalActivity.class)
                                    .putExtra("id",chat.getForUserId()));
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    class ViewHolderMe {
        ImageView head;
        TextView content;
    }
    class ViewHolderOther {
        ImageView head;
        TextView content;
    }

    /*
    *   @description 接收发来的聊天消息并且更新到ChatAdapter
    *   @param  chats   聊天内容的list
     */
    public void dataSetChanged(List<ResponseChat.Chat> chats){
        // Appends to the same list object given to the constructor, so the caller's list grows
        // too, then redraws the rows.
        this.chats.addAll(chats);
        notifyDataSetChanged();
    }
}
