// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapLoadCallBack, which is not served here.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Steps of one {@link com.lidroid.xutils.BitmapUtils#display} call, all on the main thread.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
    }

    /** Download progress of an http image in bytes; called only when the total is known (above 0). */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /** The image could not be read or decoded; drawable is the failure image (none here, so null). */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
