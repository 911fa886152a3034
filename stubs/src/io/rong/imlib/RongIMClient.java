// Stand-in for Rong IM's RongIMClient (io.rong.imlib); the Rong IM cloud is not rebuilt here.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connection to the IM cloud. A token is valid when it has the form the backend stand-in issues at
 * rongyun_uptoken.php, "im-&lt;userId&gt;-&lt;hex&gt;"; connecting with it signs in as that user.
 */
public class RongIMClient {

    private static final Pattern TOKEN = Pattern.compile("im-(.+)-[0-9a-fA-F]+");

    private static ConnectionStatusListener connectionStatusListener;

    /** Checks the token and reports on the main thread: onSuccess(userId) or onTokenIncorrect(). */
    public static void connect(final String token, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the token's form is checked; the real client validates it with the Rong IM
                // server.
                Matcher m = TOKEN.matcher(token == null ? "" : token);
                if (!m.matches()) {
                    callback.onTokenIncorrect();
                    return;
                }
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                // The user id is taken from the token, not returned by a server.
                callback.onSuccess(m.group(1));
            }
        });
    }

    /** The listener is told of later connection changes. */
    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** Result of {@link #connect}. */
    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Error codes; this stand-in has no failure besides a wrong token, so none is reported. */
    public enum ErrorCode {
        UNKNOWN
    }

    /** Told when the connection changes. */
    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
