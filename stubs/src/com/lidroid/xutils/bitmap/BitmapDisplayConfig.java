// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapDisplayConfig, which is not served here.
package com.lidroid.xutils.bitmap;

/**
 * Display settings handed to a {@link com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack}; the app only
 * passes it on, so it carries nothing.
 */
public class BitmapDisplayConfig {
}
