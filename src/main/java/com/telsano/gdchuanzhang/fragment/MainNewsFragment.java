/*
 * Lists chat conversations and polls for unread messages only while this tab is visible. Polling
 * starts in onResume or when the fragment is shown, and stops in onPause or when it is hidden.
 * Each start rebuilds the list with nothing marked. Each received batch rebuilds it again with the
 * senders' ids, so those conversations are marked.
 */
package com.telsano.gdchuanzhang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.ChatListAdapter;
import com.telsano.gdchuanzhang.entity.CacheData;
import com.telsano.gdchuanzhang.entity.ResponseChat;
import com.telsano.gdchuanzhang.tools.ChatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面->消息：对话列表，显示时轮询新消息，有新消息的对话被标记
 */
public class MainNewsFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_news, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 隐藏的碎片也会收到onResume，只在显示时轮询
        if (!isHidden()) {
            startChat();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopNormalChatThread does nothing when no poll is running, so calling it while hidden
        // has no effect.
        ChatUtil.stopNormalChatThread();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ChatUtil.stopNormalChatThread();
        } else {
            startChat();
        }
    }

    /**
     * 重新读取对话列表并开始轮询，收到新消息时标记发来消息的对话
     */
    private void startChat() {
        // A null id list means no conversation is marked until messages arrive.
        listView.setAdapter(new ChatListAdapter(getActivity(), null));
        ChatUtil.startNormalChatThread(getActivity(), new ChatUtil.OnReceiveData() {
            @Override
            public void onReceive() {
                List<Integer> ids = new ArrayList<>();
                // entity.CacheData.chat holds only the latest batch, so the marks show who sent
                // messages in that batch alone.
                for (ResponseChat.Chat chat : CacheData.chat) {
                    ids.add(chat.getForUserId());
                }
                listView.setAdapter(new ChatListAdapter(getActivity(), ids));
            }
        });
    }
}
