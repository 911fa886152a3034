// Stand-in for Rong IM's RongContext (io.rong.imkit); the Rong IM cloud is not rebuilt here.
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The kit's state, made by {@link RongIM#init}: the user-info cache and its provider.
 */
public class RongContext {

    private static RongContext instance;

    private final Map<String, UserInfo> userInfoCache = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheProvidedUserInfo;

    static void init() {
        instance = new RongContext();
    }

    /** Null before {@link RongIM#init}. */
    public static RongContext getInstance() {
        return instance;
    }

    /** User id to user info. */
    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvidedUserInfo) {
        this.userInfoProvider = provider;
        this.cacheProvidedUserInfo = cacheProvidedUserInfo;
    }

    /**
     * The cached info of a user as the chat screens read it; on a miss the provider is asked (its answer is
     * cached when the provider was set to be cached). Null when neither knows the user yet.
     */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheProvidedUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }
}
