/*
 * Shows another user's profile. onCreate reads the id, then sends two independent POST requests
 * through one HttpUtils: one for the profile and one for whether the current account follows that
 * user. When the profile arrives, setData fills the views, turning comma-separated tag ids into
 * titles from the cached tag list, and posts message 0 to the handler. The handler snaps the
 * details panel down, fades the cover out and starts the video for type 2 users. The checked state
 * of ctv_more marks whether details are open; showInfo and hideInfo set it, and the touch
 * listener, onClick and playback toggling read it.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.tools.ActionUtil;
import com.telsano.gdchuanzhang.tools.CountTimeTool;
import com.telsano.gdchuanzhang.tools.DialogUtil;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.CheckableImageView;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for one user, opened with the user id as a string or int extra "id". It loads the
 * profile and follow state, and shows a photo or a looping video under a slide-up details panel.
 */
public class PersonalActivity extends BaseSlidingActivity implements View.OnClickListener {
    private ImageView back, img, img_timebase, img_chat, img_comment;
    private ImageView imageView;
    private VideoView videoView;
    private View rootView, loadView, alphaView;
    private CheckedTextView ctv_more;
    private CheckableImageView img_follow;
    private TextView tv_name, tv_age, tv_function, tv_motto, tv_school, tv_tall, tv_weight, tv_bwh;
    private FlowLayout flowLayout_style;
    private RelativeLayout layout_all, layout_extra;


    /**
     * Profile id from the intent; 0 means no usable id was given, and then no request is sent.
     */
    private int id;
    /**
     * Tag catalogue from SharedPreferencesTool; setData loops over it, so it is filled just before
     * setData runs.
     */
    private List<ResponseTag.Tag> tags;
    /**
     * Null until the profile request succeeds; the video code, onResume and the timebase and chat
     * clicks all check it first.
     */
    private ResponseUserInfo.UserInfo userInfo;
    /**
     * Only message 0 does anything, and setData sends it once per successful load, so the collapse
     * runs on a later turn of the main looper rather than inside setData.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                //收起详情并淡出封面
                Animation translateIn = new TranslateAnimation(0, 0, 0, layout_extra.getHeight());
                translateIn.setDuration(0L);
                translateIn.setFillAfter(true);
                layout_all.startAnimation(translateIn);

                Animation alpha = new AlphaAnimation(1f, 0f);
                alpha.setDuration(500L);
                alpha.setFillAfter(true);
                img.startAnimation(alpha);
                img.setVisibility(View.GONE);

                //设置视频
                setVideo();
            }
            // Returning false also hands the message to the Handler's own handleMessage, which
            // does nothing for a plain Handler.
            return false;
        }
    });

    private HttpUtils httpUtils;
    /**
     * Coordinates of the last ACTION_DOWN; each MOVE is measured against them, not against the
     * previous MOVE.
     */
    float lastX, lastY;
    /**
     * Stays true through the gesture unless a MOVE slides the panel; it decides at ACTION_UP
     * whether the gesture counts as a tap.
     */
    boolean isClick;
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    isClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A mostly vertical drag opens or closes the panel depending on its direction.
                    // Example: down at (100,200), move to (110,260) gives dy=60 and dx=10, so an
                    // open panel closes. After the flip, later MOVEs in the same drag still have
                    // dy>0 and fail the other branch, so the panel toggles once per drag.
                    if (ctv_more.isChecked() && event.getY() - lastY > 0 && Math.abs(event.getY() - lastY) > Math.abs(event.getX() - lastX)) {
                        hideInfo(300);
                        isClick = false;
                    } else if (!ctv_more.isChecked() && event.getY() - lastY < 0 && Math.abs(event.getY() - lastY) > Math.abs(event.getX() - lastX)) {
                        showInfo(300);
                        isClick = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap with the panel closed toggles playback; with the panel open it does
                    // nothing.
                    if (isClick) {
                        if (!ctv_more.isChecked() && videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to
            // layout_all.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        init();

        // The id arrives as a string (web pages) or an int (the app's own lists). Anything else
        // becomes 0, which is treated as "user not found".
        String temp = getIntent().getStringExtra("id");
        // The numeric check runs first so parseInt never sees a missing or non-numeric string;
        // getIntExtra then falls back to 0.
        id = StringTools.isNumeric(temp) ? Integer.parseInt(temp) : getIntent().getIntExtra("id", 0);

        // With no id, only a dialog is shown; httpUtils stays null and the screen closes with
        // RESULT_OK when the dialog's button is pressed.
        if (id == 0) {
            NormalDialog dialog = new NormalDialog(this);
            dialog.setContent("没有找到用户");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        } else {
            httpUtils = new HttpUtils();
            //获取个人信息
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The two requests may finish in either order; the follow callback touches only
            // img_follow, so neither depends on the other.
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_home_personal, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    ResponseUserInfo responseUserInfo = new Gson().fromJson(responseInfo.result.toString(), ResponseUserInfo.class);
                    // Nothing is shown unless DealWithCode accepts the response code.
                    if (ResponseCodeUtil.DealWithCode(PersonalActivity.this, responseUserInfo.getCode())) {
                        userInfo = responseUserInfo.getData();
                        // Tags are read before setData because both tag loops in setData iterate
                        // over this list.
                        tags = SharedPreferencesTool.getTag(PersonalActivity.this);
                        setData();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(PersonalActivity.this, R.string.error_network);
                }
            });

            // 查询是否已关注
            RequestParams params1 = new RequestParams();
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("userid", id);
                params1.setBodyEntity(new StringEntity(jsonObject1.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_follow_verify, params1, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                        if (ResponseCodeUtil.DealWithCode(PersonalActivity.this, jsonObject.getInt("code"))) {
                            boolean isFollow = jsonObject.getBoolean("isfollow");
                            // This only ever checks the icon, so a false answer leaves it at its
                            // starting state.
                            if (isFollow) {
                                img_follow.setChecked(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(PersonalActivity.this, R.string.error_network);
                }
            });
        }
    }

    /**
     * Binds the views and routes clicks on the listed views to onClick; swipes and taps on
     * layout_all go through onTouchListener instead.
     */
    private void init() {
        rootView = findViewById(R.id.rootView);

        back = (ImageView) findViewById(R.id.back);
        img = (ImageView) findViewById(R.id.img);
        imageView = (ImageView) findViewById(R.id.imageView);
        videoView = (VideoView) findViewById(R.id.videoView);
        loadView = findViewById(R.id.loadView);
        alphaView = findViewById(R.id.alphaView);
        ctv_more = (CheckedTextView) findViewById(R.id.ctv_more);
        img_timebase = (ImageView) findViewById(R.id.img_timebase);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_follow = (CheckableImageView) findViewById(R.id.img_follow);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_function = (TextView) findViewById(R.id.tv_function);
        tv_motto = (TextView) findViewById(R.id.tv_motto);
        layout_all = (RelativeLayout) findViewById(R.id.layout_all);
        layout_extra = (RelativeLayout) findViewById(R.id.layout_extra);
        flowLayout_style = (FlowLayout) findViewById(R.id.flowLayout_style);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_tall = (TextView) findViewById(R.id.tv_tall);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_bwh = (TextView) findViewById(R.id.tv_bwh);

        rootView.setOnClickListener(this);
        back.setOnClickListener(this);
        ctv_more.setOnClickListener(this);
        img_timebase.setOnClickListener(this);
        img_chat.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_follow.setOnClickListener(this);
        layout_all.setOnTouchListener(onTouchListener);

        // The video is pinned to the bottom of its RelativeLayout parent, full width and wrapped
        // in height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Fills every text field from userInfo, then triggers the handler. It relies on tags being set
     * when either tag string is non-empty.
     */
    private void setData() {
        if (userInfo != null) {
            // Type 1 users show a still image here; type 2 users get a video from setVideo.
            if (userInfo.getType() == 1) {
                ImageLoader.getInstance().displayImage(userInfo.getUrl() + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1", imageView);
            }

            tv_name.setText(userInfo.getName());

            // getDateOfBirth is multiplied by 1000L, so the value is treated as seconds and the
            // product is computed in long. A result ending in "yea" is a whole number of years,
            // e.g. "25yea" becomes "25岁"; any other unit shows "1岁".
            String age = CountTimeTool.getTimeFromNowWithEnglishUnit(userInfo.getDateOfBirth() * 1000L);
            if (age.endsWith("yea")) {
                tv_age.setText(age.replace("yea", "") + "岁");
            } else {
                tv_age.setText("1岁");
            }

            if (!TextUtils.isEmpty(userInfo.getFunctionTag())) {
                // Each comma-separated piece is matched to a tag title. Example: "3,x,7" with tags
                // 3 and 7 known gives "title3 title7 ", each followed by a space. Non-numeric
                // pieces and unknown ids are skipped.
                String[] tagId = userInfo.getFunctionTag().split(",");
                String tagStr = "";
                for (int i = 0; i < tagId.length; i++) {
                    if (StringTools.isNumeric(tagId[i])) {
                        // Linear search per id that stops at the first tag with a matching id.
                        for (ResponseTag.Tag tag : tags) {
                            if (tag.getId() == Integer.parseInt(tagId[i])) {
                                tagStr += tag.getTitle() + " ";
                                break;
                            }
                        }
                    }
                }
                tv_function.setText(tagStr);
            }

            tv_motto.setText(userInfo.getMotto());

            // Same id lookup as the function tags, but the titles go to the flow layout as
            // separate labels.
            if (!TextUtils.isEmpty(userInfo.getStyleTag())) {
                String[] tagId = userInfo.getStyleTag().split(",");
                List<String> tagList = new ArrayList<>();
                for (int i = 0; i < tagId.length; i++) {
                    if (StringTools.isNumeric(tagId[i])) {
                        for (ResponseTag.Tag tag : tags) {
                            if (tag.getId() == Integer.parseInt(tagId[i])) {
                                tagList.add(tag.getTitle());
                                break;
                            }
                        }
                    }
                }
                flowLayout_style.setLabel(tagList.toArray(new String[tagList.size()]), this, 1);
            }

            tv_school.setText(userInfo.getSchool());
            tv_tall.setText(userInfo.getCm() + "cm");
            tv_weight.setText(userInfo.getKg() + "kg");
            tv_bwh.setText(userInfo.getBust() + "cm " + userInfo.getWaist() + "cm " + userInfo.getHip() + "cm");
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Does nothing unless the user is type 2, so the photo branch in setData and this method never
     * both act.
     */
    private void setVideo() {
        if (userInfo != null && userInfo.getType() == 2) {
            videoView.setVideoPath(userInfo.getUrl());
            // Loops the video by seeking back to 0 and restarting when playback ends.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (videoView != null) {
                        videoView.seekTo(0);
                        videoView.start();
                    }
                }
            });
            // The loading view stays up until the player reports it is prepared.
            loadView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadView.setVisibility(View.GONE);
                }
            });
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
            videoView.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a first resume before the profile loads, userInfo is null and this is skipped; later
        // resumes restart the video and show the loading view again until onPrepared fires.
        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            loadView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadView.setVisibility(View.GONE);
                }
            });
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the img_timebase and img_chat branches also require
        // userInfo, so taps on them before loading fall through and do nothing.
        if (v == back) {
            onBackPressed();
        } else if (v == ctv_more) {
            if (ctv_more.isChecked()) {
                hideInfo(300);
            } else {
                showInfo(300);
            }
        } else if (v == img_timebase && userInfo != null) {
            // Ignored until the profile has loaded. The panel is closed with no animation before
            // leaving. hideInfo with duration 0 does not restart the video.
            if (ctv_more.isChecked()) {
                hideInfo(0);
            }
            startActivity(new Intent(this, PersonalTimebaseActivity.class).putExtra("id", id)
                    .putExtra("type", userInfo.getType()).putExtra("url", userInfo.getUrl()));
        } else if (v == img_chat && userInfo != null) {
            // Ignored until the profile has loaded. Chat and comment both require the current
            // account's info to be filled in. Both account kinds treat a modify time of 0 as never
            // completed.
            if (CacheData.userType.equals("Company") && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else if (CacheData.userType.equals("User") && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else {
                if (ctv_more.isChecked()) {
                    hideInfo(0);
                }
                RongIM.getInstance().startPrivateChat(this, id + "", userInfo.getName());
            }
        } else if (v == img_comment) {
            if (CacheData.userType.equals("Company") && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else if (CacheData.userType.equals("User") && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(this);
            } else {
                if (ctv_more.isChecked()) {
                    hideInfo(0);
                }
                startActivity(new Intent(this, CommentActivity.class).putExtra("id", id));
            }
        } else if (v == img_follow) {
            ActionUtil.operateFollow(PersonalActivity.this, id, img_follow);
        } else if (v == rootView) {
            // A click on rootView toggles playback in the same way as a tap in onTouchListener.
            if (videoView != null && !ctv_more.isChecked()) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        }
    }

    /**
     * Sets ctv_more first so the touch listener and onClick see the new state. It slides
     * layout_all up from an offset of layout_extra's height to 0, fades in alphaView and pauses a
     * type 2 video.
     */
    private void showInfo(int duration) {
        ctv_more.setChecked(true);
        Animation translateIn = new TranslateAnimation(0, 0, layout_extra.getHeight(), 0);
        translateIn.setDuration(duration);
        translateIn.setFillAfter(true);
        layout_all.startAnimation(translateIn);

        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        alphaView.startAnimation(alpha);
        alphaView.setVisibility(View.VISIBLE);

        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            videoView.pause();
        }
    }

    /**
     * The reverse of showInfo: it slides layout_all down by layout_extra's height and fades
     * alphaView out. The duration is passed straight to both animations, so 0 closes the panel at
     * once.
     */
    private void hideInfo(int duration) {
        ctv_more.setChecked(false);
        Animation translateIn = new TranslateAnimation(0, 0, 0, layout_extra.getHeight());
        translateIn.setDuration(duration);
        translateIn.setFillAfter(true);
        layout_all.startAnimation(translateIn);

        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        alphaView.startAnimation(alpha);
        alphaView.setVisibility(View.GONE);

        // A nonzero duration is a user-driven close, so playback resumes where showInfo paused it.
        if (duration != 0 && userInfo != null && userInfo.getType() == 2 && videoView != null) {
            videoView.start();
        }
    }
}
