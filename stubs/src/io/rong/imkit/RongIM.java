// Stand-in for Rong IM's RongIM (io.rong.imkit); the Rong IM cloud is not rebuilt here.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

/**
 * Entry point of the IM kit: connection, user info, and starting a chat.
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private final RongIMClientWrapper client = new RongIMClientWrapper();

    /** Called once from Application.onCreate; sets up {@link RongContext}. */
    public static void init(Context context) {
        RongContext.init();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** See {@link RongIMClient#connect}. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /**
     * Sets who answers a user-info cache miss; with isCacheUserInfo its answers are cached.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    /**
     * Listener for clicks in the conversation screens; this stand-in has no such screens, so it is never called.
     */
    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    /** Stores the info in the user-info cache. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }

    /**
     * Opens a private chat as the kit does: an ACTION_VIEW intent on
     * rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=..
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.name().toLowerCase(Locale.ROOT))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Answers user info the cache does not have. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Clicks in the conversation screens; returning true consumes them. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
