/*
 * Gathers the fields of a recruitment notice (title, start and end dates, pay, location, job type,
 * contact name, contact details and requirements) and posts them as one JSON object. The dates
 * come from TimePopupWindow pickers, the location from a two-level OptionsPopupWindow built from
 * the area list in SharedPreferencesTool. Pay and job type come back from chooser activities
 * through onActivityResult. Each picker writes into a field that the commit handler later checks.
 * A value of -1 in salary, unit or tag means nothing is chosen yet. After the server accepts the
 * post the screen closes, and leaving by back asks for confirmation first.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.entity.ResponseArea;
import com.telsano.gdchuanzhang.tools.ResponseCodeUtil;
import com.telsano.gdchuanzhang.tools.SharedPreferencesTool;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.StringTools;
import com.telsano.gdchuanzhang.tools.ToastTool;
import com.telsano.gdchuanzhang.view.MyScrollView;
import com.telsano.gdchuanzhang.view.NormalDialog;
import com.telsano.gdchuanzhang.view.pickerview.OptionsPopupWindow;
import com.telsano.gdchuanzhang.view.pickerview.TimePopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布招募
 */
public class PublishRecruitmentActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes that let onActivityResult tell the salary chooser's reply from the tag
     * chooser's.
     */
    private final int REQUEST_CODE_SALARY = 1;
    private final int REQUEST_CODE_TAG = 2;
    /**
     * Result code a chooser must return for its pick to be read; its value, 0, equals
     * Activity.RESULT_CANCELED.
     */
    private final int RESULT_CODE_OK = 0;

    private ImageView back;
    private TextView tv_commit;
    private MyScrollView scrollView;
    private EditText edt_name;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_salary;
    private TextView tv_address;
    private TextView tv_tag;
    private EditText edt_contact;
    private EditText edt_contact_way;
    private EditText edt_request;

    private HttpUtils httpUtils;
    /**
     * Both times are epoch milliseconds; onCreate overwrites these placeholders at once.
     */
    private long startTime = -1;
    private long endTime = -1;
    /**
     * A value of -1 means not chosen yet, and commit refuses to send while salary, unit or tag is
     * -1. Once chosen, unit and tag hold the chooser's index plus one.
     */
    private int salary = -1;
    private int unit = -1;
    private int tag = -1;
    /**
     * Location id sent as jobLocation when the user never opens the area picker.
     */
    private int area = 510100;

    private TimePopupWindow pwTime;
    private SimpleDateFormat sdf;
    private String curDate;
    private OptionsPopupWindow pwOptions;
    /**
     * Picker columns, rebuilt from allArea each time the address popup opens; column one holds
     * parent titles, column two the child titles under each parent.
     */
    private ArrayList<String> optionsList1;
    private ArrayList<ArrayList<String>> optionsList2;
    private ArrayList<ArrayList<ArrayList<String>>> optionsList3;
    private List<ResponseArea.Area> allArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishrecruitment);

        init();
        allArea = SharedPreferencesTool.getArea(this);

        // Dates show in a year-month-day format with Chinese unit characters, both on the labels
        // and in the time picker callbacks.
        sdf = new SimpleDateFormat("yyyy年MM月dd日");
        startTime = System.currentTimeMillis();
        // 86400 * 7000 = 604,800,000 ms, seven days, which still fits in an int, so the default
        // end date is one week after the start.
        endTime = startTime + 86400 * 7000;

        curDate = sdf.format(startTime);
        tv_startTime.setText(sdf.format(startTime));
        tv_endTime.setText(sdf.format(endTime));

        httpUtils = new HttpUtils();
    }

    private void init(){
        back = (ImageView) findViewById(R.id.back);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        edt_name = (EditText) findViewById(R.id.edt_name);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_salary= (TextView) findViewById(R.id.tv_salary);
        tv_address= (TextView) findViewById(R.id.tv_address);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        edt_contact = (EditText) findViewById(R.id.edt_contact);
        edt_contact_way = (EditText) findViewById(R.id.edt_contact_way);
        edt_request = (EditText) findViewById(R.id.edt_request);

        back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_tag.setOnClickListener(this);

        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Closes the keyboard only on a jump of more than 20 pixels between scroll
                // callbacks: y going from 100 to 130 (30) closes it, 100 to 115 (15) does not.
                if (Math.abs(y - oldy) > 20)
                    SoftKeyboardTool.closeKeyboard(PublishRecruitmentActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == back){
            onBackPressed();
        }else if(v == tv_commit){
            JSONObject jsonObject = new JSONObject();
            RequestParams params = new RequestParams();

            // The checks run in on-screen order; the first one that fails shows a toast and
            // returns before any request is built or sent.
            try {
                // The title, contact name and contact details are cleaned by
                // replaceSpecialCharacter and trimmed before they are checked and sent.
                String content = StringTools.replaceSpecialCharacter(edt_name.getText().toString()).trim();
                if(TextUtils.isEmpty(content)){
                    ToastTool.showToast(this, "通告主题不能为空");
                    return;
                }
                jsonObject.put("title", content);
                // Only a start strictly after the end is rejected, so equal dates pass.
                if(startTime > endTime){
                    ToastTool.showToast(this, "时间错误");
                    return;
                }
                // Times are sent in whole seconds: 604,800,000 ms becomes 604800.
                jsonObject.put("startTime", startTime/1000);
                jsonObject.put("endTime", endTime/1000);
                // Both parts of the pay must be set; onActivityResult fills them together from the
                // salary chooser.
                if(salary == -1 || unit == -1){
                    ToastTool.showToast(this, "请选择酬劳");
                    return;
                }
                jsonObject.put("salary", salary);
                jsonObject.put("unit", unit);
                jsonObject.put("jobLocation", area);
                if(tag == -1){
                    ToastTool.showToast(this, "请选择职位类型");
                    return;
                }
                jsonObject.put("tag", tag);
                content = StringTools.replaceSpecialCharacter(edt_contact.getText().toString()).trim();
                if(TextUtils.isEmpty(content)){
                    ToastTool.showToast(this, "请输入联系人称呼");
                    return;
                }
                jsonObject.put("contact", content);
                content = StringTools.replaceSpecialCharacter(edt_contact_way.getText().toString()).trim();
                if(TextUtils.isEmpty(content)){
                    ToastTool.showToast(this, "请输入联系方式");
                    return;
                }
                jsonObject.put("contactWhy", content);
                // The requirements text is checked after trimming but sent untrimmed, so its
                // leading and trailing whitespace goes to the server.
                content = StringTools.replaceSpecialCharacter(edt_request.getText().toString());
                if(TextUtils.isEmpty(content.trim())){
                    ToastTool.showToast(this, "请输入职位要求");
                    return;
                }
                jsonObject.put("description", content);
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.url_dynamic_publish_recruitment, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                        // The reply must carry an integer "code"; if the field is missing, getInt
                        // throws, the exception is caught, and the screen stays open.
                        int code = jsonObject.getInt("code");
                        if (ResponseCodeUtil.DealWithCode(PublishRecruitmentActivity.this, code)) {
                            ToastTool.showToast(getApplicationContext(), "发布成功");
                            // finish() is called directly, skipping the confirmation that
                            // onBackPressed shows.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastTool.showToast(getApplicationContext(), R.string.error_network);
                }
            });
        }else if(v == tv_startTime){
            // Each tap makes a fresh picker opened at today's date, not at the current selection.
            // Choosing a date updates the label and the millisecond value together.
            pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
            pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    tv_startTime.setText(sdf.format(date));
                    startTime = date.getTime();
                }
            });
            pwTime.showAtLocation(tv_startTime, Gravity.BOTTOM, 0, 0, new Date());
        }else if(v == tv_endTime){
            pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
            pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    tv_endTime.setText(sdf.format(date));
                    endTime = date.getTime();
                }
            });
            pwTime.showAtLocation(tv_endTime, Gravity.BOTTOM, 0, 0, new Date());
        }else if(v == tv_salary){
            startActivityForResult(new Intent(this, PublishRecruitmentChooseSalaryActivity.class), REQUEST_CODE_SALARY);
        }else if(v == tv_address){
            // A second tap while the popup is open just closes it, acting as a toggle.
            if (pwOptions != null && pwOptions.isShowing()) {
                pwOptions.dismiss();
                return;
            }

            pwOptions = new OptionsPopupWindow(this);
            initOptionsList();
            // Each top-level area adds its title to column one and a list of its children's titles
            // to column two, so column two lines up index by index with allArea.
            for (ResponseArea.Area areaP : allArea) {
                optionsList1.add(areaP.getTitle());
                ArrayList<String> tempList = new ArrayList<>();
                for (ResponseArea.Area child : areaP.getChild()) {
                    tempList.add(child.getTitle());
                }
                optionsList2.add(tempList);
            }

            pwOptions.setPicker(optionsList1, optionsList2, true);
            // Each time it opens, the picker starts on the first entry of both columns.
            pwOptions.setSelectOptions(0, 0);
            pwOptions.showAtLocation(tv_address, Gravity.BOTTOM, 0, 0);
            pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // When the chosen parent has children, the child is used: options1 = 2,
                    // option2 = 1 sends the id of allArea.get(2).getChild().get(1). A parent with
                    // no children sends its own id and title.
                    if((allArea.get(options1)).getChild() != null && (allArea.get(options1)).getChild().size() != 0){
                        area = (allArea.get(options1)).getChild().get(option2).getId();
                        tv_address.setText((allArea.get(options1)).getChild().get(option2).getTitle());
                    }else{
                        area = (allArea.get(options1)).getId();
                        tv_address.setText((allArea.get(options1)).getTitle());
                    }
                }
            });
        }else if(v == tv_tag){
            startActivityForResult(new Intent(this, PublishRecruitmentChooseTagActivity.class), REQUEST_CODE_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the on-screen back arrow reach this method, so leaving
        // always needs confirmation.
        final NormalDialog dialog = new NormalDialog(this);

        dialog.setContent("退出此次编辑吗？");
        dialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button closes the screen, and it reports RESULT_OK to the
                // caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        // The negative button gets an empty label and only closes the dialog, keeping the form as
        // it is.
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void initOptionsList() {
        optionsList1 = new ArrayList<>();
        optionsList2 = new ArrayList<>();
        // optionsList3 is rebuilt here but never filled, since setPicker is called with two
        // columns only.
        optionsList3 = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SALARY && resultCode == RESULT_CODE_OK){
            // The unit index from the chooser picks the label suffix: number 200 with unit 1 shows
            // "200/天" and stores unit 2.
            String[] units = { "/小时", "/天", "/月" };
            salary = data.getIntExtra("number", -1);
            unit = data.getIntExtra("unit", -1);
            // If either extra is missing, the label is left unchanged and the -1 still blocks
            // commit.
            if(salary != -1 && unit != -1) {
                tv_salary.setText(salary + units[unit]);
                // The index is turned into the 1-based value sent to the server only after it has
                // been used to look up the label.
                unit += 1;
            }

        }
        if(requestCode == REQUEST_CODE_TAG && resultCode == RESULT_CODE_OK){
            // The tag index picks the label the same way: index 3 shows "主持主播" and stores tag 4.
            String[] tags = { "模特", "影视", "音乐", "主持主播", "舞蹈", "摄影摄像", "魔术杂技", "话剧戏曲", "其它" };
            tag = data.getIntExtra("tag", -1);
            if(tag != -1) {
                tv_tag.setText(tags[tag]);
                tag += 1;
            }
        }
    }
}
