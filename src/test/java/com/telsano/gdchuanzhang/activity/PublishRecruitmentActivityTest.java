/*
 * One end-to-end test of publishing a recruitment notice as a company account, reached from the
 * settings tab through the WebActivity of its recruitments. The form is committed while choices
 * are still missing, and each commit is refused with a toast naming one. The salary and job-type
 * screens are opened as separate activities, and the address and dates come from pickers. After a
 * successful publish the test reads the test backend's store for the exact JSON saved and the
 * company's recruitment dynamics for the title. It then checks the confirm dialog that guards
 * leaving the form.
 */
package com.telsano.gdchuanzhang.activity;

import static com.telsano.gdchuanzhang.activity.Steps.pick;
import static com.telsano.gdchuanzhang.activity.Steps.text;
import static com.telsano.gdchuanzhang.activity.Steps.type;
import static com.telsano.gdchuanzhang.activity.SettingsSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;

import com.telsano.gdchuanzhang.Constants;
import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a recruitment notice from "my recruitment": the form, its pickers and refusals, dynamic/joinus/add. */
@RunWith(RobolectricTestRunner.class)
public class PublishRecruitmentActivityTest {
    @Test
    public void companyFillsTheFormAndPublishes() {
        TestSupport.startBackend();
        MainActivity main = settingsTab(filledAccount("Company"));
        WebActivity mine = open(main, R.id.tv_publish, WebActivity.class);
        PublishRecruitmentActivity pr = open(mine, R.id.tv_function, PublishRecruitmentActivity.class);
        // nanoTime makes the title unique, so the store and dynamics searches below match only
        // this run's notice.
        String title = "招模特" + System.nanoTime();
        type(pr, R.id.edt_name, title);
        pr.findViewById(R.id.tv_startTime).performClick();
        // Months are passed 1-based: (2030, 3, 10) shows as "2030年03月10日" on the end date.
        pick(2030, 3, 1);
        pr.findViewById(R.id.tv_endTime).performClick();
        pick(2030, 3, 10);
        assertEquals("2030年03月10日", text(pr, R.id.tv_endTime));
        type(pr, R.id.edt_contact, "王先生");
        type(pr, R.id.edt_contact_way, "13900000000");
        type(pr, R.id.edt_request, "身高170以上\n形象好");
        pr.findViewById(R.id.tv_commit).performClick();
        // Every text field and both dates are filled, yet the commit is refused for the missing
        // salary.
        assertEquals("请选择酬劳", ShadowToast.getTextOfLatestToast());

        // salary: backing out changes nothing, an empty amount is refused, then 300 a day
        PublishRecruitmentChooseSalaryActivity salary = open(pr, R.id.tv_salary, PublishRecruitmentChooseSalaryActivity.class);
        // Backing out of the salary screen without a choice leaves the salary field empty.
        salary.findViewById(R.id.back).performClick();
        close(salary, pr);
        assertEquals("", text(pr, R.id.tv_salary));
        salary = open(pr, R.id.tv_salary, PublishRecruitmentChooseSalaryActivity.class);
        // A commit with no amount is refused and the screen stays open for the amount and unit.
        salary.findViewById(R.id.tv_commit).performClick();
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
        type(salary, R.id.edt_salaryNumber, "300");
        ((RadioButton) salary.findViewById(R.id.rb1)).setChecked(true);
        salary.findViewById(R.id.tv_commit).performClick();
        close(salary, pr);
        assertEquals("300/天", text(pr, R.id.tv_salary));
        pr.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择职位类型", ShadowToast.getTextOfLatestToast());

        pr.findViewById(R.id.tv_address).performClick();
        // Address picker entry (1, 1) shows "深圳市" and is stored as JobLocation 440300.
        pick(1, 1);
        assertEquals("深圳市", text(pr, R.id.tv_address));
        PublishRecruitmentChooseTagActivity tag = open(pr, R.id.tv_tag, PublishRecruitmentChooseTagActivity.class);
        ((RadioButton) tag.findViewById(R.id.rb3)).setChecked(true);
        tag.findViewById(R.id.tv_commit).performClick();
        close(tag, pr);
        assertEquals("主持主播", text(pr, R.id.tv_tag));

        pr.findViewById(R.id.tv_commit).performClick();
        // The form finishes only once the publish is answered, so the success toast and the store
        // can be read after this wait.
        TestSupport.idleUntil(pr::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The expected JSON fixes the field order. The dates are the seconds of the picked days.
        // The typed newline is stored escaped, written "\\n" in the Java string.
        assertTrue(TestSupport.backendGet("/_test/store").contains("\"Title\":\"" + title + "\",\"StartTime\":" + seconds(2030, 3, 1)
                + ",\"EndTime\":" + seconds(2030, 3, 10) + ",\"Salary\":300,\"Unit\":2,\"JobLocation\":440300,\"Tag\":4,"
                + "\"Contact\":\"王先生\",\"ContactWhy\":\"13900000000\",\"Description\":\"身高170以上\\n形象好\"}"));
        // the company's own recruitment dynamics now list it
        assertTrue(TestSupport.backendPost("dynamic/joinus/getall?dev=Android&token=" + Constants.token, "{}").contains(title));

        // back asks first: 取消 stays, 退出 leaves
        PublishRecruitmentActivity again = open(mine, R.id.tv_function, PublishRecruitmentActivity.class);
        again.findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("退出此次编辑吗？", dialogText(ask));
        // Cancel keeps the form open.
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(again.isFinishing());
        // The system back key raises the same dialog. Its confirm finishes the form with
        // RESULT_OK.
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
