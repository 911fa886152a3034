/*
 * Sets up the process once, when Android creates the application object: it starts the RongIM chat
 * SDK, configures the shared ImageLoader singleton, builds reusable display options, an xUtils
 * BitmapUtils and a LocationManager, and then initialises CrashHandler. The static getters give
 * these objects to the rest of the app; they return null, and getLocation throws, if called before
 * onCreate has run. Both image loaders keep their disk files under Constants.IMG_PATH.
 */
package com.telsano.gdchuanzhang;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.telsano.gdchuanzhang.tools.CircleBitmapDisplayer;
import com.telsano.gdchuanzhang.tools.CrashHandler;
import com.telsano.gdchuanzhang.tools.DensityUtil;
import com.telsano.gdchuanzhang.tools.RoundBitmapDisplayer;
import com.telsano.gdchuanzhang.tools.UnlimitedDiscCache;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static DisplayImageOptions optionsHead;
    private static DisplayImageOptions optionsHeadWithStroke;
    private static DisplayImageOptions optionsRound;
    private static BitmapUtils bitmapUtils;
    private static LocationManager locationManager;

    public static int curAtyCount = 0;
    public static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        RongIM.init(this);

        // Default options for every ImageLoader call that passes none of its own; RGB_565 uses 2
        // bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory but dropping
        // transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg_square_failed)
                .showImageOnFail(R.drawable.bg_square_failed)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; 5 * 1024 * 1024 is 5,242,880
        // bytes of memory cache and 50 * 1024 * 1024 is 52,428,800 bytes on disk; LIFO serves the
        // newest request first, so images just scrolled into view load before older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)         // 50 MB
                .diskCacheFileCount(100)       //缓存的文件数量
                .diskCache(new UnlimitedDiscCache(new File(Constants.IMG_PATH)))        //自定义缓存路径
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Must run before any ImageLoader display call elsewhere in the app.
        ImageLoader.getInstance().init(config);

        // Built from fresh builders, so these sets carry neither the placeholder images nor the
        // RGB_565 setting of the default options.
        optionsHead = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        // Gives the displayer 5 dp converted to pixels for the current screen density.
        optionsHeadWithStroke = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(DensityUtil.dip2px(this, 5.0f)))
                .build();

        // Fixed radius of 18; getOptionsRound(int) builds the same set with any radius.
        optionsRound = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg_square_failed)
                .showImageOnFail(R.drawable.bg_square_failed)
                .cacheInMemory(true)
                .displayer(new RoundBitmapDisplayer(18))
                .cacheOnDisk(true)
                .build();

        // The 0.4f sets the share of memory given to its memory cache, and its disk files go to
        // the same IMG_PATH that ImageLoader uses.
        bitmapUtils = new BitmapUtils(getApplicationContext(), Constants.IMG_PATH, 0.4f);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

    }

    public static DisplayImageOptions getHeadOptions() {
        return optionsHead;
    }

    public static DisplayImageOptions getHeadOptionsWithStroke() {
        return optionsHeadWithStroke;
    }

    public static DisplayImageOptions getOptionsRound() {
        return optionsRound;
    }

    /**
     * @param round 设置圆角大小
     * @return 获取想要圆角的DisplayImageOptions
     */
    public static DisplayImageOptions getOptionsRound(int round) {
        // Builds a new options object on every call, so callers that want radius 18 can reuse
        // getOptionsRound() instead.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg_square_failed)
                .showImageOnFail(R.drawable.bg_square_failed)
                .cacheInMemory(true)
                .displayer(new RoundBitmapDisplayer(round))
                .cacheOnDisk(true)
                .build();
    }

    public static BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    /**
     * @return 设备最后已知的位置，还没有定位时经纬度为0
     */
    public static Location getLocation() {
        // Reads only the network provider's last fix, so a GPS-only fix is not seen, and the call
        // needs location permission or it throws SecurityException; before any fix it returns a
        // new Location at latitude 0.0, longitude 0.0.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location : new Location(LocationManager.NETWORK_PROVIDER);
    }

}
