/*
 * Builds a list of comments that others left on the current user's dynamics, in two stages.
 * getData first fetches all unread dynamics in one request, then sends one comment request per
 * dynamic, asking for as many comments as that dynamic's count. Each reply's comments are paired
 * with their dynamic as CommentMe rows in the shared commentsMe list. Every per-dynamic request,
 * whether it fails or succeeds, posts message 0. handler counts these messages against len and
 * builds the adapter once all have reported. Replies can arrive in any order, so rows are grouped
 * by whichever dynamic answered first.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.adapter.CommentMeAdapter;
import com.telsano.gdchuanzhang.entity.CommentMe;
import com.telsano.gdchuanzhang.entity.ResponseComment;
import com.telsano.gdchuanzhang.entity.ResponseMain;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.view.zlistview.AutoLoadListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 别人评论我的动态
 */
public class CommentMeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private CommentMeAdapter adapter;
    private HttpUtils httpUtils;
    private List<ResponseMain.DynamicMain> data;
    /**
     * Filled by the per-dynamic callbacks and handed to the adapter only after all of them have
     * reported. It is created in onCreate before getData, so no callback finds it null.
     */
    private List<CommentMe> commentsMe;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_me);
        init();
        commentsMe = new ArrayList<>();
        httpUtils = new HttpUtils();
        getData();
    }

    private void init() {
        listView = (AutoLoadListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    public void getData() {
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start", 0);
            // start 0 with number Integer.MAX_VALUE asks for the whole unread list in one reply,
            // so this screen does no paging.
            jsonObject.put("number", Integer.MAX_VALUE);
            StringEntity entity = new StringEntity(jsonObject.toString());
            params.setBodyEntity(entity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.url_dynamic_unread_list;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(CommentMeActivity.this, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                ResponseMain responseMain =
                        new Gson().fromJson(objectResponseInfo.result.toString(), ResponseMain.class);
                if (ResponseCodeUtil.DealWithCode(CommentMeActivity.this, responseMain.getCode())) {
                    data = responseMain.getData();
                    // len is set before any per-dynamic request is sent, so handler has its target
                    // before the first completion message can arrive.
                    len = data.size();
                    for(int i = 0; i < data.size(); i++) {
                        // Final so that each anonymous callback keeps its own dynamic to pair with
                        // the comments that come back for it.
                        final ResponseMain.DynamicMain d = data.get(i);
                        RequestParams params = new RequestParams();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("dynamicid", d.getDynamicId());
                            jsonObject.put("start", 0);
                            jsonObject.put("number", d.getCount()); // 发送最前的评论条数就是需要获得的评论条数
                            StringEntity entity = new StringEntity(jsonObject.toString());
                            params.setBodyEntity(entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = Constants.url_comment_get_list;
                        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                                ResponseComment responseComment =
                                        new Gson().fromJson(objectResponseInfo.result.toString(), ResponseComment.class);
                                // A refused code adds no rows for this dynamic, but it is still
                                // counted by the completion message below.
                                if (ResponseCodeUtil.DealWithCode(CommentMeActivity.this, responseComment.getCode())) {
                                    List<ResponseComment.Comment> comments = responseComment.getData();
                                    for(ResponseComment.Comment comment : comments) {
                                        commentsMe.add(new CommentMe(d, comment));
                                    }
                                }
                                // Signals that one dynamic's request has finished. A failed or
                                // refused one sends it too, so the others still show.
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view == back) {
            finish();
        }
    }

    /**
     * count and len form a completion counter. With 3 dynamics, len is 3 and the adapter is
     * created on the third message 0, whatever order the replies arrive in. Neither field is reset
     * after use.
     */
    private int count = 0;
    private int len;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                count++;
                // The test is equality rather than >=, so the adapter is created and set exactly
                // once, when the last outstanding reply is counted.
                if(count == len) {
                    adapter = new CommentMeAdapter(CommentMeActivity.this, commentsMe);
                    listView.setAdapter(adapter);
                }
            }
        }
    };
}
