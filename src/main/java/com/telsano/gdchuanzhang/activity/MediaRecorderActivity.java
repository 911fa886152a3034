package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 录像：没有自己的界面，交给系统相机录一段视频存到Constants.VIDEO_PATH，取第一帧存为预览图，
 * 上传视频到七牛，成功后返回结果码2，附带预览图路径"mapPath"和上传的文件名"fileName"
 */
public class MediaRecorderActivity extends BaseActivity {

    private static final int REQUEST_VIDEO = 0;
    private File file;// 视频文件，文件名即上传的文件名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new File(Constants.VIDEO_PATH).mkdirs();
            file = new File(Constants.VIDEO_PATH + System.currentTimeMillis() + ".mp4");
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_VIDEO);
        } else {
            // 相机在前台时本界面可能被回收
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && file.exists()) {
            upload(savePreview());
        } else {
            finish();
        }
    }

    /**
     * 取视频的第一帧存为jpg
     *
     * @return 预览图路径（取不到帧时文件不存在）
     */
    private String savePreview() {
        new File(Constants.IMG_PATH).mkdirs();
        String mapPath = Constants.IMG_PATH + file.getName().replace(".mp4", ".jpg");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(mapPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            retriever.release();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return mapPath;
    }

    /**
     * 取上传凭证后上传视频，结束本界面
     */
    private void upload(final String mapPath) {
        final LoadDialog loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.show();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.SERVER_QINIU_TOKEN, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Configuration config = new Configuration.Builder()
                        .connectTimeout(10)
                        .responseTimeout(60).zone(Zone.zone0).build();
                new UploadManager(config).put(file, file.getName(), responseInfo.result.toString(),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                loadDialog.dismiss();
                                if (info.isOK()) {
                                    setResult(2, new Intent().putExtra("mapPath", mapPath).putExtra("fileName", key));
                                } else {
                                    ToastTool.showToast(MediaRecorderActivity.this, "上传失败");
                                }
                                finish();
                            }
                        }, null);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadDialog.dismiss();
                ToastTool.showToast(MediaRecorderActivity.this, R.string.error_network);
                finish();
            }
        });
    }
}
