/*
 * Shows the signed-in user's profile from CacheData.userInfo: a cover that is either a photo (type
 * 1) or a looping video (type 2), over a bottom panel with name, age, tags and body measurements.
 * onActivityCreated binds the views and fills them through setData; the first global layout of
 * layout_extra posts message 0 to the handler, which pushes layout_all down by the panel's height,
 * fades out the placeholder image and starts the video. Tapping ctv_more or swiping vertically on
 * layout_all calls showInfo or hideInfo, which slide the panel, fade alphaView and pause or resume
 * the video. ctv_more's checked state is the shared flag for "panel open", and every handler reads
 * it before deciding what to do. Lifecycle callbacks pause and restart the video, and returning
 * from the edit screen with result code 0 reloads everything.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.CommentActivity;
import com.telsano.gdchuanzhang.activity.PersonalTimebaseActivity;
import com.telsano.gdchuanzhang.activity.SetPersonalActivity;
import com.telsano.gdchuanzhang.entity.ResponseTag;
import com.telsano.gdchuanzhang.entity.ResponseUserInfo;
import com.telsano.gdchuanzhang.tools.CountTimeTool;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面->个人主页
 */
public class MainPersonalHomeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView img, imageView;
    private VideoView videoView;
    private View loadView, alphaView;
    private CheckedTextView ctv_more;
    private ImageView img_edit, img_timebase, img_comment;
    private TextView tv_name, tv_age, tv_function, tv_motto, tv_school, tv_tall, tv_weight, tv_bwh;
    private RelativeLayout layout_all, layout_extra;
    private FlowLayout flowLayout_style;
    private List<ResponseTag.Tag> tags;

    private ResponseUserInfo.UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout params from the XML are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_personal_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        setData();
    }

    private void init() {
        rootView = getView().findViewById(R.id.rootView);
        img = (ImageView) getView().findViewById(R.id.img);
        imageView = (ImageView) getView().findViewById(R.id.imageView);
        videoView = (VideoView) getView().findViewById(R.id.videoView);
        loadView = getView().findViewById(R.id.loadView);
        alphaView = getView().findViewById(R.id.alphaView);
        ctv_more = (CheckedTextView) getView().findViewById(R.id.ctv_more);
        img_edit = (ImageView) getView().findViewById(R.id.img_edit);
        img_timebase = (ImageView) getView().findViewById(R.id.img_timebase);
        img_comment = (ImageView) getView().findViewById(R.id.img_comment);
        tv_name = (TextView) getView().findViewById(R.id.tv_name);
        tv_age = (TextView) getView().findViewById(R.id.tv_age);
        tv_function = (TextView) getView().findViewById(R.id.tv_function);
        tv_motto = (TextView) getView().findViewById(R.id.tv_motto);
        layout_all = (RelativeLayout) getView().findViewById(R.id.layout_all);
        layout_extra = (RelativeLayout) getView().findViewById(R.id.layout_extra);
        flowLayout_style = (FlowLayout) getView().findViewById(R.id.flowLayout_style);
        tv_school = (TextView) getView().findViewById(R.id.tv_school);
        tv_tall = (TextView) getView().findViewById(R.id.tv_tall);
        tv_weight = (TextView) getView().findViewById(R.id.tv_weight);
        tv_bwh = (TextView) getView().findViewById(R.id.tv_bwh);

        // layout_extra has no height until it is laid out, so the first slide is deferred to this
        // listener; the handler removes it again.
        layout_extra.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        rootView.setOnClickListener(this);
        ctv_more.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        img_timebase.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        layout_all.setOnTouchListener(onTouchListener);

        // Pins the video to the bottom edge at full width with its natural height, replacing
        // whatever params the layout gave it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
    }

    private void setData() {
        // Reads the cache on every call, so calling this again after editing shows the refreshed
        // profile.
        userInfo = CacheData.userInfo;
        tags = SharedPreferencesTool.getTag(getActivity());
        if (userInfo != null) {
            // Type 1 is a photo: the video is hidden and the image is loaded with image-processing
            // parameters appended to the URL.
            if (userInfo.getType() == 1) {
                videoView.setVisibility(View.GONE);
                //设置头像
                ImageLoader.getInstance().displayImage(
                        userInfo.getUrl() + "?imageMogr2/auto-orient/thumbnail/500x/interlace/1",
                        imageView);
            }
            tv_name.setText(userInfo.getName());
            // Date of birth is stored in seconds; the long literal makes the millisecond product a
            // long, so it cannot overflow int.
            String age = CountTimeTool.getTimeFromNowWithEnglishUnit(userInfo.getDateOfBirth() * 1000L);
            // Only a result ending in "yea" is read as years, e.g. "25yea" becomes "25岁"; any
            // other unit shows "1岁".
            if (age.endsWith("yea")) {
                tv_age.setText(age.replace("yea", "") + "岁");
            } else {
                tv_age.setText("1岁");  //当年出生的时候
            }
            if (!TextUtils.isEmpty(userInfo.getFunctionTag())) {
                // The function tag is a comma-separated list of ids. Non-numeric entries and ids
                // with no matching tag are skipped, and the first match wins. Example: "3,x,7"
                // with tags 3 and 7 titled A and B gives "A B " with a trailing space.
                String[] tagId = userInfo.getFunctionTag().split(",");
                String tagStr = "";
                for (int i = 0; i < tagId.length; i++) {
                    if (StringTools.isNumeric(tagId[i])) {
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

            // Same id lookup as above, but the titles are collected as separate labels for the
            // flow layout instead of being joined into one string.
            if (!TextUtils.isEmpty(userInfo.getStyleTag())) {
                String[] tagId = userInfo.getStyleTag().split(",");
                ArrayList<String> tagList = new ArrayList<>();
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
                flowLayout_style.setLabel(tagList.toArray(new String[tagList.size()]), getActivity(), 1);
            }

            tv_school.setText(userInfo.getSchool());
            // Units are appended as plain text. Bust, waist and hip are shown space-separated,
            // each with "cm".
            tv_tall.setText(userInfo.getCm() + "cm");
            tv_weight.setText(userInfo.getKg() + "kg");
            tv_bwh.setText(userInfo.getBust() + "cm " + userInfo.getWaist() + "cm " + userInfo.getHip() + "cm");
        }
    }

    /**
     * Only type 2 has a video. The completion listener seeks to 0 and starts again, so it loops
     * until paused. Called from the handler after the first layout and again after editing.
     */
    private void setVideo() {
        if (userInfo != null && userInfo.getType() == 2) {  //视频需要循环播放
            videoView.setVideoPath(userInfo.getUrl());
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (videoView != null) {
                        videoView.seekTo(0);
                        videoView.start();
                    }
                }
            });
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the cache if setData found no user. If the cache is also null, there is
        // no video to play.
        if (userInfo == null) {
            userInfo = CacheData.userInfo;
        }
        // Playback resumes only while the fragment is not hidden. loadView covers the video until
        // the player reports it is prepared.
        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            if (!isHidden()) {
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses here so the video is not playing while the fragment is in the background;
        // onResume restarts it.
        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike onResume, becoming visible again restarts the video from the beginning instead of
        // continuing.
        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            if (hidden) {
                videoView.pause();
            } else {
                videoView.seekTo(0);
                videoView.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Checked means the panel is open, so the button toggles it with a 300 ms animation.
        if (v == ctv_more) {
            if (ctv_more.isChecked()) {
                hideInfo(300);
            } else {
                showInfo(300);
            }
        } else if (v == img_edit) {
            // Before leaving, the panel is closed with no animation so it is closed on return.
            // Request code 0 is the one onActivityResult checks.
            if (ctv_more.isChecked()) {
                hideInfo(0);
            }
            startActivityForResult(new Intent(getActivity(), SetPersonalActivity.class), 0);
        } else if (v == img_timebase && userInfo != null) {
            if (ctv_more.isChecked()) {
                hideInfo(0);
            }
            startActivity(new Intent(getActivity(), PersonalTimebaseActivity.class)
                    .putExtra("type", userInfo.getType()).putExtra("url", userInfo.getUrl()));
        } else if (v == img_comment) {
            if (ctv_more.isChecked()) {
                hideInfo(0);
            }
            startActivity(new Intent(getActivity(), CommentActivity.class));
        } else if (v == rootView) {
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
     * Before API 16 only the older method name exists; removeOnGlobalLayoutListener was added in
     * API 16.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    // Once the extra panel has been laid out, slide it out of view, fade the cover image and start the video
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A zero-length translate with fillAfter keeps layout_all drawn lower by the panel's
            // height. This is the starting state that showInfo and hideInfo animate from and back
            // to.
            if (msg.what == 0) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 0, layout_extra.getHeight());
                translateAnimation.setDuration(0);
                translateAnimation.setFillAfter(true);
                layout_all.startAnimation(translateAnimation);
                removeOnGlobalLayoutListener(layout_extra, onGlobalLayoutListener);

                // The placeholder image fades over 500 ms before the video, if any, takes over.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                img.startAnimation(alphaAnimation);
                img.setVisibility(View.GONE);

                setVideo();
            }
            return false;
        }
    });

    /**
     * Animates from the offset back to 0, so the panel rises into view; a time of 0 makes it
     * instant. The overlay fades in and a type 2 video is paused while the panel is open.
     */
    private void showInfo(int time) {
        ctv_more.setChecked(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, layout_extra.getHeight(), 0);
        translateAnimation.setDuration(time);
        translateAnimation.setFillAfter(true);
        layout_all.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(time);
        alphaAnimation.setFillAfter(true);
        alphaView.startAnimation(alphaAnimation);
        alphaView.setVisibility(View.VISIBLE);

        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Mirror of showInfo: the panel slides back down to the offset, the overlay fades out and a
     * type 2 video resumes.
     */
    private void hideInfo(int time) {
        ctv_more.setChecked(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, 0, layout_extra.getHeight());
        translateAnimation.setDuration(time);
        translateAnimation.setFillAfter(true);
        layout_all.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(time);
        alphaAnimation.setFillAfter(true);
        alphaView.startAnimation(alphaAnimation);

        alphaView.setVisibility(View.GONE);

        if (userInfo != null && userInfo.getType() == 2 && videoView != null) {
            videoView.start();
        }
    }

    /**
     * lastX and lastY hold the ACTION_DOWN point, and every later move is measured from it.
     * isClick stays true only if no swipe toggled the panel during the gesture.
     */
    float lastX, lastY;
    boolean isClick;
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isClick = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ctv_more.isChecked()) {
                        // A move counts as a swipe when its vertical distance is larger than its
                        // horizontal one. Downward closes an open panel; upward opens a closed
                        // one. Example: down at (100,500), then a move to (110,460) gives dy=-40
                        // and dx=10, which opens the panel.
                        if (event.getY() - lastY > 0 && (Math.abs(event.getY() - lastY) > Math.abs(event.getX() - lastX))) {
                            hideInfo(300);
                            isClick = false;
                        }
                    } else {
                        if (event.getY() - lastY < 0 && (Math.abs(event.getY() - lastY) > Math.abs(event.getX() - lastX))) {
                            showInfo(300);
                            isClick = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A gesture with no swipe acts like a tap and toggles playback, but only while
                    // the panel is closed. A cancelled gesture is treated the same as a release.
                    if (isClick && !ctv_more.isChecked()) {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                        }
                    }
                    break;
            }
            // Returning true claims ACTION_DOWN, so the MOVE and UP events of the gesture keep
            // coming to this listener.
            return true;
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Message 0 runs the initial slide-down in the handler.
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the edit screen. Result code 0 triggers a reload from the cache and
        // restarts a type 2 video.
        if (requestCode == 0) {
            if (resultCode == 0) {
                setData();
                setVideo();
            }
        }
    }

}
