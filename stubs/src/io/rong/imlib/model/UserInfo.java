// Stand-in for Rong IM's UserInfo (io.rong.imlib.model); the Rong IM cloud is not rebuilt here.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Name and portrait shown for a user in chats.
 */
public class UserInfo {

    /**
     * Final here; the real class has setters.
     */
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
