// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils, which is not served here: loads a local file or an
// http image on a background thread (http images are kept in the disk cache folder) and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images in views, with a memory cache and, for http images, a disk cache.
 */
public class BitmapUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /** Images are scaled down by powers of two until no side is longer than the screen's longer side. */
    private final int maxSide;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    /** The uri each view waits for (main thread only), so a reused list row shows only its latest image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    /**
     * @param diskCachePath      folder for downloaded images
     * @param memoryCachePercent share of the VM's maximum memory the memory cache may use
     */
    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
        diskCacheDir = new File(diskCachePath);
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memoryCachePercent)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxSide = Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Shows the image at uri (a file path, file:// or http(s) URL) in the view; clears it while loading or on failure. */
    public void display(final ImageView container, String uri) {
        display(container, uri, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadStarted(ImageView view, String uri, BitmapDisplayConfig config) {
                view.setImageDrawable(null);
            }

            @Override
            public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
                view.setImageDrawable(drawable);
            }
        });
    }

    /** Loads the image at uri and reports each step to callBack on the main thread. Call on the main thread. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        callBack.onLoadStarted(container, uri, config);
        if (TextUtils.isEmpty(uri)) {
            pending.remove(container);
            // In this stub the failure drawable is always null, so the default display clears the
            // view on failure; xUtils instead passes the configured load-failed drawable.
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            pending.remove(container);
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        pending.put(container, uri);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                load(container, uri, callBack, main);
            }
        });
    }

    /** Background part of display: reads (downloading first if needed) and decodes, then posts the result. */
    private <T extends View> void load(final T container, final String uri, final BitmapLoadCallBack<T> callBack,
                                       final Handler main) {
        Bitmap bitmap = null;
        BitmapLoadFrom from = BitmapLoadFrom.URI;
        try {
            File file;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // Downloaded files stay in this folder with no size cap or expiry here; xUtils
                // keeps its disk cache as an LRU cache with a size limit.
                file = new File(diskCacheDir, md5(uri));
                if (file.exists()) {
                    from = BitmapLoadFrom.DISK_CACHE;
                } else {
                    download(container, uri, callBack, main, file);
                }
            } else {
                file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
            }
            bitmap = decode(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap result = bitmap;
        final BitmapLoadFrom resultFrom = from;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!uri.equals(pending.get(container))) {
                    return; // the view shows another image by now
                }
                pending.remove(container);
                if (result != null) {
                    memoryCache.put(uri, result);
                    callBack.onLoadCompleted(container, uri, result, config, resultFrom);
                } else {
                    callBack.onLoadFailed(container, uri, null);
                }
            }
        });
    }

    private <T extends View> void download(final T container, final String uri, final BitmapLoadCallBack<T> callBack,
                                           Handler main, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(uri + ": " + conn.getResponseCode());
            }
            final long total = conn.getContentLengthLong();
            diskCacheDir.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (total > 0) {
                    final long done = current;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(pending.get(container))) {
                                callBack.onLoading(container, uri, config, total, done);
                            }
                        }
                    });
                }
            }
            out.close();
            in.close();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Decodes the file, scaled down to fit maxSide; null when it is not an image. */
    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
