/*
 * Lets the user compose a post from text plus either pictures from an album or one recorded video,
 * and publishes it as JSON. onCreate immediately launches the photo picker or the recorder, chosen
 * by the "type" extra. Each picked picture gets an upload slot in uploadStates and is sent to
 * Qiniu storage with a token fetched over HTTP. Its local URI goes into uris and its CDN URL goes
 * into att. Publishing is refused while any slot still reads 1; otherwise the text and att are
 * posted, and on success the user's experience data is refreshed before the activity finishes.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.MyApplication;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.TimebaseGridAdapter;
import com.telsano.gdchuanzhang.entity.Att;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.tools.UpdateInfoTool;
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
import com.lling.photopicker.PhotoPickerActivity;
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

public class PublishTimebaseActivity1 extends BaseSlidingActivity implements View.OnClickListener {
    private ImageView back, img;
    private TextView tv_publish;
    private EditText edt_content;
    private MeasuredGridView gridView;
    private TimebaseGridAdapter adapter;
    private List<String> uris;
    private LoadDialog loadDialog;
    private File tempFile;
    /**
     * Attachment records sent with the post, each carrying a type and a URL made of the CDN prefix
     * plus the upload key or the recorder's file name.
     */
    private List<Att> att;
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;

    /**
     * Passed to the picker as max_num, so one pick returns at most this many paths.
     */
    public static final int MAX_IMAGE = 6;

    public static final String TYPE_TAG = "type";
    public static final int TYPE_ALBUM = 1,  //相册
                            TYPE_VIDEO = 2;  //录像

    /**
     * Read from the intent in onCreate, defaulting to TYPE_ALBUM; any other value launches
     * nothing.
     */
    private int type; //1为相册，2为录像

    private final int REQUEST_ALBUM = 3,  //	 相册
                      REQUEST_VIDEO = 4;  //	 录像

    /**
     * Slots are only appended or overwritten, never removed, so the pos captured by an upload
     * stays valid after pictures are deleted from uris and att.
     */
    private List<Integer> uploadStates;  //1表示正在上传,2表示取消上传或上传失败,3表示上传成功

    private OnAddClickListener onAddClickListener = new OnAddClickListener() {

        @Override
        public void onAddClick() {
        }

    };

    /**
     * Shared by the publish request and the token request; each assigns it just before sending.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(TYPE_TAG, TYPE_ALBUM);
        // startActivityForResult only starts the picker; its result arrives in onActivityResult
        // after this method has set up the views, lists and adapter that the handler uses.
        if(type == TYPE_ALBUM){ //查看相册
            Intent intent=new Intent(this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", true);
            intent.putExtra("select_mode", 1);
            intent.putExtra("max_num", MAX_IMAGE);
            startActivityForResult(intent, REQUEST_ALBUM);

        }else if(type == TYPE_VIDEO){  //录像
            Intent intent = new Intent(PublishTimebaseActivity1.this,MediaRecorderActivity.class);
            startActivityForResult(intent, REQUEST_VIDEO);
        }

        setContentView(R.layout.activity_publish_timebase);
        init();

        httpUtils = new HttpUtils();
        bitmapUtils=MyApplication.getBitmapUtils();
        loadDialog = new LoadDialog(this, R.style.dialog);
        uris = new ArrayList<String>();
        att = new ArrayList<>();
        // The adapter receives the same uris list that onActivityResult and the delete paths
        // modify.
        gridView.setAdapter(adapter = new TimebaseGridAdapter(this, gridView, uris, null));

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final NormalDialog dialog=new NormalDialog(PublishTimebaseActivity1.this);
                dialog.setContent("确认删除？");
                dialog.setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img.setVisibility(View.GONE);
                        // Drops the long-pressed picture and its attachment record, which share
                        // the index in uris and att; uploadStates is not touched.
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
                // Returning true consumes the long press so no item click follows.
                return true;
            }
        });

    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        img = (ImageView) findViewById(R.id.img);//视频缩略图
        gridView = (MeasuredGridView) findViewById(R.id.gridView);
        edt_content = (EditText) findViewById(R.id.edt_content);

        back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        final NormalDialog dialog=new NormalDialog(this);
        dialog.setContent("退出此次编辑？");
        dialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abandoning the edit sets RESULT_OK, whereas a successful publish sets
                // RESULT_CANCELED.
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
            // Only slots still at 1 block publishing; failed or cancelled (2) and finished (3)
            // uploads let it through, and a null list means no album pick was made yet.
            if (uploadStates != null&&uploadStates.size()!=0) {
                for(Integer state:uploadStates){
                    if(state==1){
                        ToastTool.showToast(PublishTimebaseActivity1.this, "请等待附件上传完成");
                        return;
                    }
                }
            }
            //执行发送动态操作
            String content = edt_content.getText().toString().trim();
             // The text is trimmed first, so whitespace alone counts as empty; a post with only
             // attachments or only text is allowed.
             if ((att == null || att.size() == 0) && TextUtils.isEmpty(content))
                    ToastTool.showToast(this, "不能发布空的动态");
                else {
                    RequestParams params = new RequestParams();
                    JSONObject jsonObject = new JSONObject();
                    try {
                            // Reassigned here because upLoadFile leaves the token URL in this
                            // shared field.
                            url = Constants.url_experience_add;
                        jsonObject.put("content", StringTools.replaceSpecialCharacter(content));
                        JSONArray jsonArray = new JSONArray();
                            if(att!=null && att.size()!=0){
                                for(int j=0;j<att.size();j++){
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("atttype", att.get(j).getType());
                                    jsonObject1.put("atturl", att.get(j).getUrl());
                                    jsonArray.put(jsonObject1);
                                }
                            }
                        jsonObject.put("att", jsonArray);
                        // StringEntity(String, String) throws only the unchecked UnsupportedCharsetException.
                        params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed on network failure or a rejected response code;
                    // after a successful publish it stays up until finish.
                    loadDialog.show();
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            ToastTool.showToast(PublishTimebaseActivity1.this, R.string.error_network);
                            loadDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                // Only a code accepted by ResponseCodeUtil triggers the experience
                                // refresh, and only that refresh's success shows the toast and
                                // closes the activity.
                                if (ResponseCodeUtil.DealWithCode(PublishTimebaseActivity1.this, jsonObject.getInt("code")))
                                    UpdateInfoTool.updateMyExperience(PublishTimebaseActivity1.this, new UpdateInfoTool.UpdateInfoCallBack() {
                                        @Override
                                        public void onFailure(HttpException e, String s) {

                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                                            ToastTool.showToast(PublishTimebaseActivity1.this, "发布成功");
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    });
                                else
                                    loadDialog.dismiss();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }

        }
    }

    public interface OnAddClickListener {
        public void onAddClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recorder reports success with result code 2 rather than RESULT_OK.
        if (requestCode == REQUEST_VIDEO && resultCode == 2) {//调用摄像头回调
            String mapPath = data.getStringExtra("mapPath");
            // mapPath is shown as the video thumbnail in img.
            bitmapUtils.display(img, mapPath);
            img.setVisibility(View.VISIBLE);
            String fileName = data.getStringExtra("fileName");//七牛云存储
            // The video URL is built from the file name the recorder returns; no upload is started
            // from this activity for it.
            att.add(new Att(0,2,"http://qncdn.example/"+fileName));
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final NormalDialog dialog=new NormalDialog(PublishTimebaseActivity1.this);
                    dialog.setContent("确认删除？");
                    dialog.setPositiveButton("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            img.setVisibility(View.GONE);
                            // Replaces the whole list, so every attachment record is dropped,
                            // including any from album picks.
                            att = new ArrayList<Att>();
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
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            // Created lazily on the first album result, which is why publishing checks it for
            // null.
            if(uploadStates == null){
                uploadStates = new ArrayList<Integer>();
            }
                ArrayList<String> paths =data.getStringArrayListExtra("picker_result");
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<File> fs = new ArrayList<File>();
                // Keys are the pick index plus this time, e.g. curTime 5000 with three pictures
                // gives keys "5000", "5001" and "5002".
                long curTime = System.currentTimeMillis();
                for(int i=0;i<paths.size();i++){
                    // The slot index is the list size before the add, so pos always points at the
                    // 1 appended next.
                    int pos = uploadStates.size();
                    uploadStates.add(1);
                        keys.add(""+(i+curTime));
                        fs.add(new File(paths.get(i)));
                        upLoadFile(fs.get(i),keys.get(i),pos);
                        if(uris!=null){
                            gridView.setVisibility(View.VISIBLE);
                            uris.add("file://"+paths.get(i));
                            adapter.setData(uris);
                            att.add(new Att(0,1,"http://qncdn.example/"+keys.get(i)));
                        }
                }

             }
    }


    /**
     * Starts one upload with its own progress dialog: a GET for the upload token, then a Qiniu put
     * under the given key, with the result written into slot pos of uploadStates.
     */
    private  void upLoadFile(final File file,final String key,final int pos){
        final LoadProgressDialog loadProgressDialog=new LoadProgressDialog(PublishTimebaseActivity1.this,R.style.dialog);
        loadProgressDialog.show();
        url = "http://uptoken.example/uptoken.php";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed token request closes the progress dialog and counts as a failed upload.
                ToastTool.showToast(PublishTimebaseActivity1.this, R.string.error_network);
                loadProgressDialog.dismiss();
                uploadFailed(key, pos);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The whole response body is used as the upload token.
                String token = responseInfo.result.toString();
                Recorder recorder = null;
                try {
                    String dirPath= Constants.DIR_PATH;
                    // FileRecorder keeps resume records in Constants.DIR_PATH; if creating it
                    // throws IOException, recorder stays null.
                    recorder = new FileRecorder(dirPath);
                } catch (IOException e) {
                    e.printStackTrace();;
                }
                KeyGenerator keyGen = new KeyGenerator() {
                    public String gen(String key, File file) {
                        // Record name is the key plus the reversed absolute path, e.g. key "5000"
                        // and "/a/b.jpg" give "5000_._gpj.b/a/".
                        String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                        return path;
                    }
                };

                // Uploads use 256 KB chunks with a 512 KB put threshold, 10-second connect and
                // 60-second response timeouts, and zone0.
                Configuration config = new Configuration.Builder().
                        chunkSize(256 * 1024).
                        putThreshhold(512 * 1024).
                        connectTimeout(10).
                        responseTimeout(60).
                        recorder(recorder).
                        recorder(recorder, keyGen).
                        zone(Zone.zone0).
                        build();
                UploadManager uploadManager = new UploadManager(config);
                uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, com.qiniu.android.http.ResponseInfo responseInfo, JSONObject jsonObject) {
                        // The slot becomes 3 only on success; a failed upload is dropped.
                        if (responseInfo.isOK()) {
                            ToastTool.showToast(PublishTimebaseActivity1.this, "上传成功");
                            uploadStates.set(pos, 3);
                        } else uploadFailed(key, pos);
                        // The dialog closes whether the upload succeeded or failed.
                        loadProgressDialog.dismiss();
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // percent runs from 0 to 1 and is truncated to a whole percentage, e.g.
                        // 0.437 becomes 43.
                        Log.d("---------", (int) (percent * 100) + "%");
                        loadProgressDialog.setProgress((int) (percent * 100));

                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        boolean isCanceled=false;
                        // Polled by the upload; in this file only uploadFailed sets a slot to 2,
                        // and that value cancels the transfer.
                        if(uploadStates.get(pos)==2){
                            isCanceled=true;
                            ToastTool.showToast(PublishTimebaseActivity1.this,"取消上传");
                        }
                        return isCanceled;
                    }
                }));

            }
        });
    }

    // 上传失败: the slot becomes 2 so publishing doesn't wait for it, and the picture goes with its
    // attachment record, so the post links to no file that was never stored.
    private void uploadFailed(String key, int pos) {
        // Searches att for the URL built from the key and removes the entry at the same index from
        // uris, relying on the two lists sharing positions; only the first match is removed.
        uploadStates.set(pos, 2);
        for (int i = 0; i < att.size(); i++) {
            if (att.get(i).getUrl().equals("http://qncdn.example/" + key)) {
                att.remove(i);
                uris.remove(i);
                adapter.setData(uris);
                return;
            }
        }
    }
}
