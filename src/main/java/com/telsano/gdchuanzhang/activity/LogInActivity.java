/*
 * Shows one of three fragments (login, register, password recovery) at a time in a single
 * container. Switching hides the current fragment and adds or shows the next one, so hidden
 * fragments keep their state. Index 0 is the home screen: the back icon and the back key return to
 * it, and on index 0 the back key must be pressed twice within one second to leave. Tapping the
 * back icon or the root view also closes the soft keyboard.
 */
package com.telsano.gdchuanzhang.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telsano.gdchuanzhang.R;
import com.telsano.gdchuanzhang.fragment.FindPwdFragment;
import com.telsano.gdchuanzhang.fragment.LoginFragment;
import com.telsano.gdchuanzhang.fragment.RegisterFragment;
import com.telsano.gdchuanzhang.tools.SoftKeyboardTool;
import com.telsano.gdchuanzhang.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class LogInActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Fixed order set in onCreate: 0 login, 1 register, 2 password recovery; every position passed
     * to switchFragment refers to this order.
     */
    private List<Fragment> fragments;
    /**
     * Stays null until the first switchFragment call, which makes that call take the plain add
     * branch.
     */
    private Fragment curFragment;
    private FragmentManager fragmentManager;
    private ImageView img_back;
    private ImageView img_logo;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // From API 19 on, the status and navigation bars are made translucent; older versions run
        // full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        img_back = (ImageView) findViewById(R.id.back);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        rootView = findViewById(R.id.rootView);
        img_back.setOnClickListener(this);
        rootView.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<>();
        fragments.add(new LoginFragment());
        fragments.add(new RegisterFragment());
        fragments.add(new FindPwdFragment());
        // Fragments the system restored after a recreate are removed, so the fresh ones do not overlap them.
        for (Fragment fragment : fragments) {
            Fragment restored = fragmentManager.findFragmentByTag(fragment.getClass().getName());
            if (restored != null) fragmentManager.beginTransaction().remove(restored).commit();
        }
        // Runs after the restored fragments are removed and while curFragment is still null, so
        // the login fragment is added fresh.
        switchFragment(0);
    }

    /**
     * The back icon is shown on every screen except login. Each fragment is tagged with its class
     * name, which is the tag the restore cleanup in onCreate looks up. Asking for the current
     * fragment again does nothing, and a position outside 0..2 throws from List.get.
     */
    public void switchFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (position != 0) {
            img_back.setVisibility(View.VISIBLE);
        } else {
            img_back.setVisibility(View.GONE);
        }
        if (curFragment == null) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(R.id.container, fragment,
                    fragment.getClass().getName()).commit();
            curFragment = fragment;
        } else {
            if (curFragment != fragment) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                // A fragment is added only once; after that it is shown or hidden, never added
                // again.
                if (!fragment.isAdded()) {
                    transaction.hide(curFragment)
                            .add(R.id.container, fragment,
                                    fragment.getClass().getName()).commit();
                } else {
                    transaction.hide(curFragment).show(fragment).commit();
                }
                curFragment = fragment;
            }
        }
    }

    /**
     * True for one second after the first back press on the login screen.
     */
    private boolean exit;
    /**
     * Created when the field is initialised on the main thread, so its delayed message also runs
     * there; any message clears exit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exit = false;
        }
    };

    @Override
    public void onBackPressed() {
        // From register or password recovery, back returns to login instead of finishing the
        // activity.
        if (curFragment != fragments.get(0)) {
            switchFragment(0);
        } else {
            if (exit) {
                super.onBackPressed();
            } else {
                ToastTool.showToast(this, "再按一次退出");
                exit = true;
                // Example: a press at 0 s sets exit, and a second press at 0.5 s finishes the
                // activity; if the second press comes at 1.2 s, the flag has already been cleared
                // and the toast shows again.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            switchFragment(0);
            SoftKeyboardTool.closeKeyboard(this);
        } else if (v == rootView) {
            SoftKeyboardTool.closeKeyboard(this);
        }
    }

    public void hideLogo() {
        img_logo.setVisibility(View.GONE);
    }

    public void showLogo() {
        img_logo.setVisibility(View.VISIBLE);
    }
}
