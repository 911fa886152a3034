// Stand-in for Rong IM's RongIMClientWrapper (io.rong.imkit); the Rong IM cloud is not rebuilt here.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

/**
 * The kit's handle on the IM client.
 */
public class RongIMClientWrapper {

    /** Static here, as the app calls it on the class. */
    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }
}
