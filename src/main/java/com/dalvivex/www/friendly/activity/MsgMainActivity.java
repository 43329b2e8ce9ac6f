/*
 * Hosts one message-related fragment, chosen by the int extra currentFrag, and shows a matching
 * title in the top bar. init reads the extra once and calls setupFragment, which hides the finish
 * view, sets the title and replaces the frame's content. Code 261 instead forwards to
 * SystemMessageActivity and closes this screen, and an unknown value leaves the frame empty. The
 * date-plan fragment controls the today button through onFragmentMsgDatePlan.
 */
package com.dalvivex.www.friendly.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.fragment.AdvisoryFragment;
import com.dalvivex.www.friendly.fragment.AllListFragment;
import com.dalvivex.www.friendly.fragment.MsgAddFriendClubFragment;
import com.dalvivex.www.friendly.fragment.MsgDatePlanFragment;
import com.dalvivex.www.friendly.fragment.SystemMsgDesFragment;

import org.xutils.x;

@ContentView(R.layout.activity_msg_main)
public class MsgMainActivity extends BaseActivity implements AdvisoryFragment.OnFragmentInteractionListener,
        AllListFragment.OnFragmentInteractionListener,
        MsgAddFriendClubFragment.OnFragmentInteractionListener,
        MsgDatePlanFragment.OnFragmentMsgDatePlanListener,
        SystemMsgDesFragment.OnFragmentInteractionListener {

    private Fragment currentFrag;
    private FragmentManager fragM;
    private int fragId;
    @ViewInject(R.id.finish_msgMainAct)
    private TextView end;
    @ViewInject(R.id.title_msgMainAct)
    private TextView title;
    @ViewInject(R.id.today_msgMainAct)
    private Button todayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    public void init() {
        fragM = getSupportFragmentManager();
        // Defaults to -1 when the extra is absent, which falls to the default case and shows no
        // fragment.
        fragId = getIntent().getIntExtra("currentFrag", -1);
        switch (fragId) {
            case 530:
                // The advisory fragment gets paramID from the same intent as its first argument.
                setupFragment(View.GONE, "求助小秘书", AdvisoryFragment.newInstance(getIntent().getStringExtra("paramID"), ""));
                break;
            case 262:
                setupFragment(View.GONE, "帮助与反馈", AllListFragment.newInstance(262, ""));
                break;
            case 259:
                setupFragment(View.GONE, "日程提醒", MsgDatePlanFragment.newInstance("", ""));
                // The today button replaces the shown date-plan fragment with a new instance, so
                // that fragment's current state is dropped.
                todayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupFragment(View.GONE, "日程提醒", MsgDatePlanFragment.newInstance("", ""));
                    }
                });
                break;
            case 5:
                setupFragment(View.GONE, "添加", MsgAddFriendClubFragment.newInstance("", ""));
                break;
            case 261:
                startActivity(new Intent(this, SystemMessageActivity.class));
                // finish runs right after the start, so this empty host is not left on the back
                // stack.
                finish();
                break;
            case 6:
                // Codes 6 and 7 share the title and fragment class and differ only in the first
                // newInstance argument.
                setupFragment(View.GONE, "推荐信", SystemMsgDesFragment.newInstance(6, ""));
                break;
            case 7:
                setupFragment(View.GONE, "推荐信", SystemMsgDesFragment.newInstance(7, ""));
                break;
            default:
                break;
        }
    }

    /**
     * Every call in init passes View.GONE. replace drops any fragment already in the frame, and
     * commit schedules the change rather than applying it at once.
     */
    public void setupFragment(int visible, String titleStr, Fragment fragment) {
        end.setVisibility(visible);
        title.setText(titleStr);
        currentFrag = fragment;
        fragM.beginTransaction().replace(R.id.frame_msgMainAct, currentFrag).commit();
    }

    @OnClick({R.id.back_msgMainAct
    })
    public void setupOnClick(View view) {
        switch (view.getId()) {
            // The back control simply finishes this screen.
            case R.id.back_msgMainAct:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentMsgDatePlan(boolean isShow) {
        // A true value hides the today button and a false value shows it; the visibility checks
        // turn repeated calls into no-ops.
        if (isShow) {
            if (todayBtn.getVisibility() == View.VISIBLE) {
                todayBtn.setVisibility(View.GONE);
            }
        } else {
            if (todayBtn.getVisibility() == View.GONE) {
                todayBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the xUtils in-memory image cache when this screen is destroyed.
        x.image().clearMemCache();
    }
}
