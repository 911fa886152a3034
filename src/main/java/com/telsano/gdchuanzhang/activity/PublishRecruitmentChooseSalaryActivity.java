/*
 * Screen that asks for a salary amount and one of three units, then returns both to the activity
 * that started it and closes. onCreate inflates the layout and wires the views, and onClick either
 * leaves the screen or checks the input and sends the result back.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.tools.ToastTool;

public class PublishRecruitmentChooseSalaryActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private TextView tv_commit;

    private EditText edt_salaryNumber;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_recruitment_choose_salary);
        // init looks its views up in the layout set on the line above, so it has to run after
        // setContentView.
        init();
    }

    private void init(){
        back = (ImageView) findViewById(R.id.back);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        edt_salaryNumber = (EditText) findViewById(R.id.edt_salaryNumber);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back){
            onBackPressed();
        } else if (v == tv_commit){
            String num = edt_salaryNumber.getText().toString();
            // Only an empty field is rejected here; the text is then parsed as an int when the
            // result is built.
            if (TextUtils.isEmpty(num)){
                ToastTool.showToast(this,"金额不能为空");
            } else {
                // Stays 0 when no radio button is checked, because the checked id then matches no
                // case, so an untouched group reports the same unit as rb0.
                int unit = 0;
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.rb0:
                        unit = 0;
                        break;
                    case R.id.rb1:
                        unit = 1;
                        break;
                    case R.id.rb2:
                        unit = 2;
                        break;
                }
                // The caller gets result code 0 with the amount as an int under "number" and the
                // unit index, 0 to 2, under "unit".
                setResult(0,new Intent().putExtra("number",Integer.parseInt(num)).putExtra("unit",unit));
                finish();
            }
        }
    }
}
