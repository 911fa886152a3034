// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): analytics, which sends nothing here.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Page-view analytics: the calls mark when a screen is shown and left; no statistics are kept or sent.
 */
public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
