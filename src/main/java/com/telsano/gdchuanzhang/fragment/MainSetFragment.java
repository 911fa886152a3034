/*
 * Shows the settings tab, whose entries depend on CacheData.userType. "User" hides the publish
 * entry; any other type hides the activity and ranking entries, along with their divider lines.
 * Each click opens WebActivity, using a "web" extra to choose the page, or opens the feedback or
 * more-settings screen. Publish, fans and follow first check that the Company or User profile has
 * been modified; if not, they show a dialog instead.
 */
package com.telsano.gdchuanzhang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.CacheData;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.activity.FeedbackActivity;
import com.telsano.gdchuanzhang.activity.SetMoreActivity;
import com.telsano.gdchuanzhang.activity.WebActivity;
import com.telsano.gdchuanzhang.tools.DialogUtil;

/**
 * 主界面->设置
 */
public class MainSetFragment extends Fragment implements View.OnClickListener {

    private TextView tv_publish, tv_activity, tv_fans, tv_follow, tv_ranking, tv_feedback, tv_more;
    private View line1, line2, line3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_set, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // Divider lines are hidden along with the entries so no divider is left next to a removed
        // row.
        if (CacheData.userType.equals("User")) {
            tv_publish.setVisibility(View.GONE);  //发布职位
            line1.setVisibility(View.GONE);
        } else {
            tv_activity.setVisibility(View.GONE);  //登记活动出赛
            tv_ranking.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }
    }

    private void init() {
        tv_publish = (TextView) getView().findViewById(R.id.tv_publish);
        line1 = getView().findViewById(R.id.line1);
        tv_activity = (TextView) getView().findViewById(R.id.tv_activity);
        line2 = getView().findViewById(R.id.line2);
        tv_fans = (TextView) getView().findViewById(R.id.tv_fans);
        tv_follow = (TextView) getView().findViewById(R.id.tv_follow);
        tv_ranking = (TextView) getView().findViewById(R.id.tv_ranking);
        line3 = getView().findViewById(R.id.line3);
        tv_feedback = (TextView) getView().findViewById(R.id.tv_feedback);
        tv_more = (TextView) getView().findViewById(R.id.tv_more);

        tv_publish.setOnClickListener(this);
        tv_activity.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_ranking.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_publish) {  //发布职位
            // A modifyTime of 0 is treated as a profile never filled in, so the need-info dialog
            // appears instead of the page. User types other than "Company" and "User" pass
            // straight through.
            if (CacheData.userType.equals("Company")
                    && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else if (CacheData.userType.equals("User")
                    && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else {
                // The "web" extra is the page code WebActivity uses to pick its content: 6 here
                // for publishing, and 4, 2, 3 and 1 for the entries below.
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web", 6));
            }
        } else if (v == tv_activity) {  //登记活动
            // Registering for an activity has no profile check; only users other than "User" have
            // this entry hidden.
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web", 4));
        } else if (v == tv_fans) {  //我的粉丝
            if (CacheData.userType.equals("Company")
                    && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else if (CacheData.userType.equals("User")
                    && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else {
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web", 2));
            }
        } else if (v == tv_follow) {  //我的关注
            if (CacheData.userType.equals("Company")
                    && CacheData.companyInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else if (CacheData.userType.equals("User")
                    && CacheData.userInfo.getModifyTime() == 0) {
                DialogUtil.showNeedInfoDialog(getActivity());
            } else {
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web", 3));
            }
        } else if (v == tv_ranking) {  //排行榜
            // The ranking entry opens page 1 without a profile check.
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web", 1));
        } else if (v == tv_feedback) {  //意见反馈
            // Feedback and more settings open their own screens directly and are shown to every
            // user type.
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (v == tv_more) {  //更多设置
            startActivity(new Intent(getActivity(), SetMoreActivity.class));
        }
    }

}
