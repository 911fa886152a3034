/*
 * Builds and publishes a post made of text plus either up to six pictures or one video. Each file
 * picked from the album or taken with the camera is uploaded at once: a GET fetches an upload
 * token, then the storage upload manager sends the file under a generated key, while uploadStates
 * tracks that upload by its position. Pictures appear in the grid through uris. Every attached
 * file is also kept in att as a record holding its final URL, and pictures keep the same index in
 * both lists. Publishing waits until no upload is still running, then POSTs the text and att as
 * JSON, calls UpdateInfoTool.updateMyExperience, and finishes when that call succeeds.
 */
package com.telsano.gdchuanzhang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.TimebaseGridAdapter;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
import com.telsano.gdchuanzhang.tools.UriUtil;
import com.telsano.gdchuanzhang.view.LoadDialog;
import com.telsano.gdchuanzhang.view.LoadProgressDialog;
import com.telsano.gdchuanzhang.view.MeasuredGridView;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTimebaseActivity extends BaseSlidingActivity
        implements View.OnClickListener{
    private ImageView back;
    private TextView tv_publish;

    /**
     * Video preview. Whether it is visible is also how the code tells that a video is attached,
     * which matters for the album, camera and recorder choices.
     */
    private ImageView img;
    /**
     * Holds the picture thumbnails plus the trailing add cell, so an adapter count above 1 means
     * at least one picture is shown.
     */
    private MeasuredGridView gridView;

    private EditText edt_content;

    // 拍照的临时文件
    private File tempFile;
    private TimebaseGridAdapter adapter;
    private List<String> uris;
    /**
     * One entry per upload started through requestCode 1: 1 means uploading, 3 means done, and 2
     * makes the matching upload cancel and marks a failed one. Publishing is blocked while any entry
     * is still 1.
     */
    private List<Integer> uploadStates;

    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    private LoadDialog loadDialog;
    /**
     * Attachment records sent when publishing: type 1 for a picture, 2 for a video, each with its
     * storage URL. Attaching a video replaces the whole list with a new one.
     */
    private List<Att> att;
    /**
     * Shared by the publish request and the token request; each of them sets it just before
     * sending.
     */
    private String url = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_timebase);
        init();
        httpUtils = new HttpUtils();
        bitmapUtils = MyApplication.getBitmapUtils();
        loadDialog = new LoadDialog(this,
                R.style.dialog);
        uris = new ArrayList<>();
        att = new ArrayList<>();
        // The adapter gets the same uris list and the add callback; setData is called after every
        // change to uris so the grid redraws.
        adapter = new TimebaseGridAdapter(this,gridView,uris,onAddClickListener);
        gridView.setAdapter(adapter);
        // A long press on a picture drops that picture and its attachment record, which share the
        // index in uris and att; the "+" cell has nothing to delete.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to uris.size() is the trailing add cell.
                if (position == uris.size()) return false;
                final NormalDialog dialog = new NormalDialog(PublishTimebaseActivity.this);
                dialog.setContent("确认删除？");
                dialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img.setVisibility(View.GONE);
                        // Removing by the same position from both lists keeps them aligned.
                        // uploadStates is left alone because its entries are indexed by upload
                        // order, not grid position.
                        uris.remove(position);
                        att.remove(position);
                        adapter.setData(uris);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    private void init(){
        back = (ImageView) findViewById(R.id.back);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        img = (ImageView) findViewById(R.id.img);
        gridView = (MeasuredGridView) findViewById(R.id.gridView);
        edt_content = (EditText) findViewById(R.id.edt_content);
        back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back is routed here, including from the back arrow, so leaving always asks first; the
        // negative button only closes the dialog.
        final NormalDialog dialog = new NormalDialog(this);
        dialog.setContent("退出此次编辑？");
        dialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving sets RESULT_OK, which differs from the 0 set after a successful publish.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == tv_publish) {
            // 判断是否有没有上传完成的附件
            if (uploadStates != null && uploadStates.size() != 0) {
                for (Integer state : uploadStates) {
                    // Only state 1 blocks; finished (3) and failed or cancelled (2) uploads let
                    // publishing go on.
                    if (state == 1) {
                        ToastTool.showToast(this, "请等待附件上传完成");
                        return;
                    }
                }
            }
            String content = edt_content.getText().toString().trim();
            // A post needs at least one attachment or non-blank text. The content was trimmed, so
            // text made only of whitespace counts as empty.
            if ((att != null && att.size() != 0) || !TextUtils.isEmpty(content)) {
                RequestParams params = new RequestParams();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Set here because the token request also writes this field.
                    url = Constants.url_experience_add;
                    // 简介
                    jsonObject.put("content", StringTools.replaceSpecialCharacter(content));
                    // 附件
                    JSONArray jsonArray = new JSONArray();
                    // Each record becomes an object with "atttype" and "atturl". A post with only
                    // text still sends an empty "att" array.
                    if (att != null && att.size() != 0) {
                        for (int j = 0; j < att.size(); j++) {
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("atttype", att.get(j).getType());
                            jsonObject2.put("atturl", att.get(j).getUrl());
                            jsonArray.put(jsonObject2);
                        }
                    }
                    jsonObject.put("att", jsonArray);
                    // The body is the JSON string encoded as UTF-8.
                    params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading dialog closes on network failure or on a code that ResponseCodeUtil
                // does not accept; otherwise the screen finishes after the follow-up call.
                loadDialog.show();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastTool.showToast(PublishTimebaseActivity.this, R.string.error_network);
                        loadDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            // The response's "code" field decides the outcome through
                            // ResponseCodeUtil.DealWithCode. Only a true result leads to the
                            // updateMyExperience call, and only that call's success shows the
                            // toast and finishes with result 0.
                            if (ResponseCodeUtil.DealWithCode(PublishTimebaseActivity.this, new JSONObject(responseInfo.result.toString()).getInt("code"))) {
                                UpdateInfoTool.updateMyExperience(PublishTimebaseActivity.this, new UpdateInfoTool.UpdateInfoCallBack() {
                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        ToastTool.showToast(PublishTimebaseActivity.this, "发布成功");
                                        setResult(0);
                                        finish();
                                    }
                                });
                            } else loadDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ToastTool.showToast(this,"不能发布空的动态");
            }
        }
    }

    // +号的点击回调
    private OnAddClickListener onAddClickListener = new OnAddClickListener() {
        @Override
        public void onAddClick() {
            // The limit counts att, which holds pictures and a video alike, so once six records
            // exist the chooser does not open.
            if (att != null && att.size() >= 6){
                ToastTool.showToast(PublishTimebaseActivity.this, "最多只能上传6张图片");
            } else {
                // Chooser dialog with three options: album, camera and recorder.
                final Dialog dialog = new Dialog(PublishTimebaseActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.dialog_att_choose);
                // 从相册选择
                dialog.findViewById(R.id.tv_album)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                if (adapter.getCount() > 1){
                                    intent.setType("image/*");
                                }else {
                                    if (img.getVisibility() == View.VISIBLE) {
                                        intent.setType("video/*");
                                    } else {
                                        intent.setType("*/*");
                                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                                    }
                                }
                                // Album and camera share request code 1; onActivityResult tells
                                // them apart by whether data is null.
                                startActivityForResult(intent, 1);
                                dialog.dismiss();
                            }
                        });
                // 拍照
                dialog.findViewById(R.id.tv_photograph)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A visible video blocks the camera, so a post never has both a
                                // video and a photo.
                                if (img.getVisibility() == View.VISIBLE) {
                                    ToastTool.showToast(PublishTimebaseActivity.this, "不能同时上传视频和图片");
                                } else {
                                    // The photo goes to a .png file under Constants.IMG_PATH named
                                    // by the current time in milliseconds. The same name later
                                    // becomes the upload key.
                                    tempFile = new File(Constants.IMG_PATH +
                                            System.currentTimeMillis() + ".png");
                                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    cameraintent.putExtra("return-data", false);
                                    startActivityForResult(cameraintent, 1);
                                    dialog.dismiss();
                                }
                            }
                        });
                // 录像
                dialog.findViewById(R.id.tv_recorder)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pictures in the grid block the recorder. An existing video
                                // instead asks for confirmation before a new recording replaces
                                // it.
                                if (adapter.getCount() > 1){
                                    ToastTool.showToast(PublishTimebaseActivity.this, "不能同时上传视频和图片");
                                    return;
                                } else if (img.getVisibility() == View.VISIBLE){
                                    // This confirmation dialog exists only inside this branch, so
                                    // the chooser below is still reached through the outer name.
                                    final NormalDialog dialog = new NormalDialog(PublishTimebaseActivity.this);
                                    dialog.setContent("视频只能单独上传，确认重新拍摄？");
                                    dialog.setPositiveButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The recorder uses request code 0, which
                                            // onActivityResult handles apart from album and camera
                                            // results.
                                            startActivityForResult(new Intent(PublishTimebaseActivity.this,
                                                    MediaRecorderActivity.class),0);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    startActivityForResult(new Intent(PublishTimebaseActivity.this,
                                            MediaRecorderActivity.class),0);
                                }
                                // Closes the chooser whether or not a confirmation was shown. It
                                // stays open only in the branch above that returns early because
                                // pictures are present.
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recorder reports success with result 2 and passes a preview path and the uploaded
        // file name. The video record replaces every other attachment, as a picked video does.
        if (requestCode == 0 && resultCode == 2){
            // The preview image is loaded from the path the recorder returned.
            String path = data.getStringExtra("mapPath");
            bitmapUtils.display(img,path);
            img.setVisibility(View.VISIBLE);
            String fileName = data.getStringExtra("fileName");
            att = new ArrayList<>();
            // Type 2 marks a video. Its URL is the media prefix plus the file name returned by the
            // recorder, and it becomes the only record in att.
            att.add(new Att(0,2, "http://media.example/" + fileName));
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final NormalDialog dialog = new NormalDialog(PublishTimebaseActivity.this);
                    dialog.setContent("确认删除？");
                    dialog.setPositiveButton("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            img.setVisibility(View.GONE);
                            att = new ArrayList<>();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return false;
                }
            });
        }else if (requestCode == 1 && resultCode == RESULT_OK) {
            // 从相册或拍照返回
            if (uploadStates == null) {
                uploadStates = new ArrayList<>();
            }
            // pos is this upload's index in uploadStates. Entries are only appended once an upload
            // starts, so pos stays valid for the upload callbacks.
            final int pos = uploadStates.size();
            uploadStates.add(1);

            int type = 0;
            // For a camera photo, data is null and the file is the tempFile chosen before the
            // camera was launched.
            File file = tempFile;
            String key;
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                key = String.valueOf(System.currentTimeMillis());
                Uri uri = data.getData();
                String path = UriUtil.getPath(this, uri);
                // 判断上传的文件格式
                if (TextUtils.isEmpty(path)) {
                    // pos is the last index here, so this drops only the entry just added, before
                    // any upload starts.
                    uploadStates.remove(pos);
                    ToastTool.showToast(this, "无法识别的类型");
                    return;
                }
                // 得到后缀，判断类型
                String extension = path.substring(path.lastIndexOf(".") + 1);
                for (int i = 0; i < CacheData.ARRAY_VIDEO.length; i++) {
                    if (CacheData.ARRAY_VIDEO[i].equals(extension)) {
                        type = 2;
                        key += ".mp4";
                    }
                }
                for (int i = 0; i < CacheData.ARRAY_IMAGE.length; i++) {
                    if (CacheData.ARRAY_IMAGE[i].equals(extension)) {
                        type = 1;
                        key += ".png";
                    }
                }
                // Type 0 means the extension is in neither list. The state entry is dropped the
                // same way as for an empty path.
                if (type == 0) {
                    uploadStates.remove(pos);
                    ToastTool.showToast(this, "无法识别的类型");
                    return;
                }
                file = new File(path);
            } else {
                // Camera output is always a picture, and its key is the temp file's name, for
                // example "123456.png".
                type = 1;
                key = file.getName();
            }

            // 此处直接进行文件上传
            UpLoadFile(file, key, pos);

            // 展示相应图片
            if (type == 2) {
                // The preview is a frame read from the local file. The upload has already started
                // by now, so the early return below only skips the preview and the record.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(file.getPath());
                } catch (IllegalArgumentException e) {
                    ToastTool.showToast(this, "无法识别的类型");
                    return;
                }
                // getFrameAtTime with no arguments returns a representative frame of the video,
                // which becomes the preview bitmap.
                Bitmap bitmap = media.getFrameAtTime();
                img.setImageBitmap(bitmap);
                img.setVisibility(View.VISIBLE);
                // A video replaces all earlier records, in line with the checks that keep pictures
                // and video apart.
                att = new ArrayList<>();
                att.add(new Att(0,2, "http://media.example/" + key));
                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final NormalDialog dialog = new NormalDialog(PublishTimebaseActivity.this);
                        dialog.setContent("确认删除？");
                        dialog.setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                img.setVisibility(View.GONE);
                                att = new ArrayList<>();
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
            } else if (type == 1) {
                // The grid is shown and the picture's uri and record are appended together, so
                // both lists keep the same index for it.
                gridView.setVisibility(View.VISIBLE);
                uris.add("file://"+file.getPath());
                adapter.setData(uris);
                att.add(new Att(0,1, "http://media.example/" + key));
            }
        }
    }

    // 上传到七牛云
    private void UpLoadFile(final File file, final String key, final int pos) {
        // 显示进度条
        final LoadProgressDialog loadProgressDialog = new LoadProgressDialog(PublishTimebaseActivity.this,
                R.style.dialog);
        // Each upload gets its own progress dialog. It closes when the token request fails or when
        // the upload completes, whether it succeeded or not.
        loadProgressDialog.show();
        // 获取上传凭证
        url = "http://token.example/uptoken.php";
        // The response body is used as-is for the upload token. On failure the progress dialog
        // closes and the upload counts as failed.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastTool.showToast(PublishTimebaseActivity.this, R.string.error_network);
                loadProgressDialog.dismiss();
                uploadFailed(key, pos);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The whole response body is used as the token.
                String token = responseInfo.result.toString();
                // 设置断点续传文件位置
                Recorder recorder = null;
                // If the record directory cannot be opened, the IOException is only logged and
                // recorder stays null.
                try {
                    String dirPath = Constants.DIR_PATH;
                    recorder = new FileRecorder(dirPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The resume record id joins the key and the reversed absolute path. For example,
                // key "a.png" and path "/x/y" give "a.png_._y/x/".
                KeyGenerator keyGen = new KeyGenerator() {
                    public String gen(String key, File file) {
                        // 以key和反转的文件路径作为断点记录的标识
                        return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                    }
                };
                //上传文件
                Configuration config = new Configuration.Builder()
                        // 分块上传时，每片的大小
                        .chunkSize(256 * 1024)
                        // 启用分片上传阀值
                        .putThreshhold(512 * 1024)
                        // 连接超时，单位秒
                        .connectTimeout(10)
                        // 一次请求的超时，单位秒
                        .responseTimeout(60)
                        .recorder(recorder)
                        .recorder(recorder, keyGen)
                        .zone(Zone.zone0)
                        .build();
                // A new manager is built for each upload from this configuration.
                UploadManager uploadManager = new UploadManager(config);
                uploadManager.put(file, key, token,
                        new UpCompletionHandler() {
                            public void complete(String key, com.qiniu.android.http.ResponseInfo rinfo, JSONObject response) {
                            // Only a successful upload moves the state to 3; a failed one is dropped.
                            if (rinfo.isOK()) {
                                ToastTool.showToast(PublishTimebaseActivity.this, "上传成功");
                                // Marks this upload as done, so it no longer holds back
                                // publishing.
                                uploadStates.set(pos, 3);
                            } else uploadFailed(key, pos);
                                // Runs after success and failure alike.
                                loadProgressDialog.dismiss();
                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    // percent runs from 0 to 1 and is scaled for the dialog, so
                                    // 0.42 shows as 42.
                                    public void progress(String key, double percent) {
                                        Log.d("---------", (int)(percent*100)+"%");
                                        loadProgressDialog.setProgress((int)(percent*100));
                                    }
                                }, new UpCancellationSignal() {
                            public boolean isCancelled() {
                                // Polled by the upload manager. Only uploadFailed writes 2, and
                                // once this returns true the upload stops.
                                if (uploadStates.get(pos) == 2) {
                                    ToastTool.showToast(PublishTimebaseActivity.this, "取消上传");
                                    return true;
                                }
                                return false;
                            }
                        }));
            }
        });
    }

    // 上传失败: the state becomes 2 so publishing doesn't wait for it, and the file's picture or
    // video goes with its attachment record, so the entry links to no file that was never stored.
    private void uploadFailed(String key, int pos) {
        uploadStates.set(pos, 2);
        // Finds the record by rebuilding the URL from the key, so the key must be the one used
        // when the record was added.
        for (int i = 0; i < att.size(); i++) {
            if (att.get(i).getUrl().equals("http://media.example/" + key)) {
                // att.remove returns the removed record. A video hides the preview, while a
                // picture also removes the uris entry at the same index, which relies on the two
                // lists being aligned.
                if (att.remove(i).getType() == 2) {
                    img.setVisibility(View.GONE);
                } else {
                    uris.remove(i);
                    adapter.setData(uris);
                }
                // Only the first match is removed. A key with no record, such as a video whose
                // preview failed, only has its state changed.
                return;
            }
        }
    }

    /**
     * Callback handed to the grid adapter together with uris. onAddClickListener implements it to
     * open the album, camera and recorder chooser.
     */
    public interface OnAddClickListener{
        void onAddClick();
    }
}
