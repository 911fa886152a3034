/*
 * Hands capture to the system camera with output into a new file, then, if the camera returns OK
 * and the file exists, fetches an upload token and uploads the file with Qiniu's UploadManager
 * under the file's own name. newFile, captureAction and setUploadResult are the hooks a subclass
 * overrides to capture something else. The file field is kept in the instance state so it survives
 * this activity being recreated while the camera is in front. Each path after the camera returns
 * ends in finish(), and a result is set only when the upload succeeds.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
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

import org.json.JSONObject;

/**
 * 拍照：没有自己的界面，交给系统相机拍一张照片存到Constants.IMG_PATH，上传到七牛，
 * 成功后返回结果码1，附带本地路径"path"和上传的文件名"fileName"
 */
public class PhotographActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 0;
    protected File file;// 拍下的文件，文件名即上传的文件名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation launches the camera; after recreation the file is restored and
        // the camera's answer still arrives through onActivityResult.
        if (savedInstanceState == null) {
            file = newFile();
            Intent intent = new Intent(captureAction());
            // The camera writes to this file; the exists check in onActivityResult confirms that
            // it did.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // 相机在前台时本界面可能被回收
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so it can be stored in the bundle as it is.
        outState.putSerializable("file", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, another request code or a missing file finishes without setResult, so the
        // caller gets RESULT_CANCELED.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && file.exists()) {
            upload();
        } else {
            finish();
        }
    }

    /**
     * @return 存放拍摄结果的新文件
     */
    protected File newFile() {
        new File(Constants.IMG_PATH).mkdirs();
        // Names come from the current time in milliseconds, such as 12345.png, and the name is
        // also the upload key.
        return new File(Constants.IMG_PATH + System.currentTimeMillis() + ".png");
    }

    /**
     * @return 交给系统相机的动作
     */
    protected String captureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    /**
     * 上传成功后返回给调用者的结果
     *
     * @param key 上传的文件名
     */
    protected void setUploadResult(String key) {
        setResult(1, new Intent().putExtra("path", file.getPath()).putExtra("fileName", key));
    }

    /**
     * 取上传凭证后上传拍下的文件，结束本界面
     */
    private void upload() {
        // The dialog covers both the token request and the upload; each exit path dismisses it
        // before finishing.
        final LoadDialog loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.show();
        // The body of the token response is used unchanged as the upload token.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.SERVER_QINIU_TOKEN, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Connect timeout 10 s, response timeout 60 s, fixed to zone0.
                Configuration config = new Configuration.Builder()
                        .connectTimeout(10)
                        .responseTimeout(60).zone(Zone.zone0).build();
                new UploadManager(config).put(file, file.getName(), responseInfo.result.toString(),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                loadDialog.dismiss();
                                if (info.isOK()) {
                                    // The key the upload service reports is what the caller
                                    // receives as "fileName".
                                    setUploadResult(key);
                                } else {
                                    ToastTool.showToast(PhotographActivity.this, "上传失败");
                                }
                                // Finishes after success and failure alike; on failure the caller
                                // gets no result.
                                finish();
                            }
                        }, null);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadDialog.dismiss();
                ToastTool.showToast(PhotographActivity.this, R.string.error_network);
                finish();
            }
        });
    }
}
