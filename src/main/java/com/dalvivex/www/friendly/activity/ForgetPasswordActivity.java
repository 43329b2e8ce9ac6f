/*
 * Hosts one fragment for the password flow or an official list, chosen in init by the
 * "currentFrag" intent extra. Both password modes start on the get-code fragment, each with its
 * own server path. When that fragment reports success through onFragmentGetCode, the reset
 * fragment replaces it and isSetPassword becomes true. While that flag is set, the back arrow and
 * the system back key both return to a new get-code fragment instead of closing the activity.
 */
package com.dalvivex.www.friendly.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.fragment.AllListFragment;
import com.dalvivex.www.friendly.fragment.ForgetPwGetCodeFragment;
import com.dalvivex.www.friendly.fragment.ResetPassWordFragment;
import com.dalvivex.www.friendly.utils.CommonUseUtils;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity implements AllListFragment.OnFragmentInteractionListener,
        ForgetPwGetCodeFragment.OnFragmentGetCodeListener,
        ResetPassWordFragment.OnFragmentResetPasswordListener {

    @ViewInject(R.id.previous_forgetPwAct)
    private ImageView back;
    @ViewInject(R.id.logo_forgetPwAct)
    private ImageView imgLogo;
    @ViewInject(R.id.title_forgetPwAct)
    private TextView title;
    @ViewInject(R.id.official_forgetPwAct)
    private TextView step;

    /**
     * True while the reset step is showing; it decides whether back closes the activity or steps
     * back.
     */
    private boolean isSetPassword = false;

    private FragmentManager fragmentManager;
    private Fragment currFrag;
    private int currFragIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        CommonUseUtils.showImageLogoByLocalUri(imgLogo, "assets://login_logo.png");
        init();
    }

    public void init() {
        fragmentManager = getSupportFragmentManager();

        // Codes 1555 and 1554 differ only in title and endpoint. Code 1 hides the back arrow and
        // logo and shows the skip view. An unmatched code leaves currFrag null at the replace
        // below.
        currFragIndex = getIntent().getIntExtra("currentFrag", -1);
        switch (currFragIndex) {
            case 1555:
                back.setVisibility(View.VISIBLE);
                step.setVisibility(View.GONE);
                imgLogo.setVisibility(View.VISIBLE);

                title.setText("忘记密码");
                currFrag = ForgetPwGetCodeFragment.newInstance("/forgetCodeToPhone", "");
                break;

            case 1554:
                back.setVisibility(View.VISIBLE);
                step.setVisibility(View.GONE);
                imgLogo.setVisibility(View.VISIBLE);

                title.setText("修改密码");
                currFrag = ForgetPwGetCodeFragment.newInstance("/sendCodeToPhone", "");
                break;

            case 1:
                back.setVisibility(View.GONE);
                step.setVisibility(View.VISIBLE);
                imgLogo.setVisibility(View.GONE);

                title.setText("友好官方推荐");
                currFrag = AllListFragment.newInstance(1280, "");
                break;
        }

        fragmentManager.beginTransaction().replace(R.id.frame_forgetPwAct, currFrag).commit();
    }


    @OnClick({R.id.previous_forgetPwAct, R.id.official_forgetPwAct})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.previous_forgetPwAct:
                // Same rule as onBackPressed: on the first step back closes, otherwise it returns
                // to the code step.
                if (!isSetPassword) {
                    isSetPassword = true;
                    finish();
                } else {
                    // The re-created code fragment gets empty arguments.
                    fragmentManager.beginTransaction().replace(R.id.frame_forgetPwAct, ForgetPwGetCodeFragment.newInstance("", "")).commit();
                    isSetPassword = false;
                }
                break;

            // The skip view shows a toast and closes the activity.
            case R.id.official_forgetPwAct:
                Toast.makeText(ForgetPasswordActivity.this, "跳过", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onFragmentGetCode(String msg) {
        isSetPassword = true;

        fragmentManager.beginTransaction().replace(R.id.frame_forgetPwAct, ResetPassWordFragment.newInstance("", "")).commit();
    }

    @Override
    public void onFragmentResetPassword(Uri uri) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {
        if (!isSetPassword) {
            super.onBackPressed();
        } else {
            // back from the reset step returns to the code step
            fragmentManager.beginTransaction().replace(R.id.frame_forgetPwAct, ForgetPwGetCodeFragment.newInstance("", "")).commit();
            // Clearing the flag lets the next back press leave the activity.
            isSetPassword = false;
        }
    }

}
