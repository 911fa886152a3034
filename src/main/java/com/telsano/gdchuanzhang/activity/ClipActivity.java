/*
 * Crops an image passed in the "path" extra. The file is decoded with
 * ImageTools.convertToBitmap(path, 600, 600) and shown in a ClipImageLayout. The commit button
 * clips the visible area on a new thread and saves it as a PNG under Constants.IMG_PATH. It then
 * returns that file's path in the "path" extra with RESULT_OK. If the path is empty, the file is
 * missing or decoding yields null, only a toast is shown and neither button gets a listener.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ImageTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.clip.ClipImageLayout;

import java.io.File;

public class ClipActivity extends Activity {

    private ClipImageLayout mClipImageLayout;
    private LoadDialog loadDialog;

    private String path;// 图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadDialog = new LoadDialog(this, R.style.dialog);
        path = getIntent().getStringExtra("path");
        // Both an empty extra and a path to a nonexistent file end in the same failure toast,
        // without trying to decode.
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
            ToastTool.showToast(this, "图片加载失败");
        } else {
            Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
            if (bitmap == null) {
                ToastTool.showToast(this, "图片加载失败");
            } else {
                mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
                mClipImageLayout.setBitmap(bitmap);// 设置图片
                findViewById(R.id.tv_commit).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDialog.show();
                                // The clip and the file write run on a separate thread while
                                // loadDialog is shown, rather than in the click handler itself.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = mClipImageLayout.clip();
                                        // The name is the current time in milliseconds plus
                                        // ".png", so each commit writes a new file; this local
                                        // path shadows the field holding the source path.
                                        String path = (Constants.IMG_PATH + System.currentTimeMillis() + ".png");
                                        ImageTools.savePhotoToSDCard(bitmap, path);
                                        loadDialog.dismiss();
                                        setResult(RESULT_OK, new Intent().putExtra("path", path));
                                        finish();
                                    }
                                }).start();
                            }
                        });
                findViewById(R.id.tv_back).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Extends Activity, not BaseActivity, so going back sets no result
                                // here and the caller gets the platform default, RESULT_CANCELED.
                                onBackPressed();
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
