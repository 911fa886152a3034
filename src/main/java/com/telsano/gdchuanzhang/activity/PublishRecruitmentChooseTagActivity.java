/*
 * Screen that lets the user pick one of nine tags from a radio group and returns the chosen index,
 * 0 to 8, to the starting activity before closing. It uses the same back and commit wiring as the
 * salary chooser, but it has no text input to check.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

public class PublishRecruitmentChooseTagActivity extends BaseSlidingActivity
        implements View.OnClickListener{

    private ImageView back;
    private TextView tv_commit;

    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_recruitment_choose_tag);
        // init reads views from the layout set on the line above, so the two calls must stay in
        // this order.
        init();
    }

    private void init(){
        back = (ImageView) findViewById(R.id.back);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            onBackPressed();
        } else if (v == tv_commit){
            // The default of 0 covers the case where no button is checked, so an untouched group
            // returns the same index as rb0.
            int tag = 0;
            switch (radioGroup.getCheckedRadioButtonId()){
                case R.id.rb0:
                    tag = 0;
                    break;
                case R.id.rb1:
                    tag = 1;
                    break;
                case R.id.rb2:
                    tag = 2;
                    break;
                case R.id.rb3:
                    tag = 3;
                    break;
                case R.id.rb4:
                    tag = 4;
                    break;
                case R.id.rb5:
                    tag = 5;
                    break;
                case R.id.rb6:
                    tag = 6;
                    break;
                case R.id.rb7:
                    tag = 7;
                    break;
                case R.id.rb8:
                    tag = 8;
                    break;
            }
            // The caller receives result code 0 with the chosen index under the "tag" extra and no
            // other data.
            setResult(0,new Intent().putExtra("tag",tag));
            finish();
        }
    }
}
