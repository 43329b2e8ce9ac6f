/*
 * Hosts one of three address-book pages chosen by the "currentFrag" extra: new clubs, new friends
 * or club membership applications. For the first two pages, the settings icon opens the finder
 * screen on the matching search page and closes this one. For applications, a clear button opens a
 * confirmation dialog. Its confirm button posts /delAudit for the community, shows a progress bar,
 * then shows the result and notifies the static EditFinishListener. isDismiss switches that same
 * confirm button from starting the request to closing the dialog once a response arrives.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.fragment.BookNewClubFragment;
import com.dalvivex.www.friendly.fragment.BookNewFriendFragment;
import com.dalvivex.www.friendly.fragment.EnlistAuditFragment;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_phone_book_main)
public class PhoneBookMainActivity extends BaseActivity implements BookNewClubFragment.OnFragmentInteractionListener, BookNewFriendFragment.OnFragmentInteractionListener, EnlistAuditFragment.OnFragmentInteractionListener {

    private FragmentManager fragM;
    private Fragment currFrag;

    @ViewInject(R.id.title_pBookAct)
    public TextView title;
    @ViewInject(R.id.job_pBookAct)
    public TextView job;
    @ViewInject(R.id.finish_pBookMainAct)
    public TextView add;
    @ViewInject(R.id.setting_pBookMainAct)
    private ImageView setting;
    @ViewInject(R.id.back_pBookMainAct)
    public ImageView back;
    /**
     * An implicit intent built from an action string; its "finderFragment" extra tells the finder
     * which search page to open.
     */
    private Intent intentMainFind;
    private int currFragId;
    /**
     * Static, so a listener registered through setmListener is shared across instances; it is
     * called with -1 after a successful clear.
     */
    private static EditFinishListener mListener ;
    private Dialog dialog;
    private TextView textView,sure;
    /**
     * Stays false until the clear response arrives, then becomes true, so the next confirm tap
     * closes the dialog instead of sending again.
     */
    private boolean isDismiss = false;
    private ProgressBar progressBar;
    private HttpUtilsDownload httpUtilsDownload;
    public static PhoneBookMainActivity instance;


    private String communityId;

    public static void setmListener(EditFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;
        // Built before init, because the settings click handlers set up in init put extras on this
        // intent.
        intentMainFind = new Intent(".friendly.activity.FinderActivity");
        init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void init(){
        fragM = getSupportFragmentManager();
        currFragId = getIntent().getIntExtra("currentFrag", -1);
        // Numeric codes and resource ids share cases, so either value from the caller selects the
        // same page.
        switch (currFragId) {
            case 8:
            case R.id.newOrg_phoneBookHeader:
                setupFragment(View.GONE, View.VISIBLE, "新的社团",
                        BookNewClubFragment.newInstance("", ""));
                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentMainFind.putExtra("finderFragment", R.id.searchOrg_finderFrag);
                        startActivity(intentMainFind);
                        // Finishing after starting the finder means back from the finder does not
                        // return to this screen.
                        finish();
                    }
                });
                break;
            case 517:
            case R.id.friend_phoneBookHeader:
                setupFragment(View.GONE, View.VISIBLE, "新的好友",
                        BookNewFriendFragment.newInstance("", ""));
                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentMainFind.putExtra("finderFragment", R.id.searchPerson_finderFrag);
                        startActivity(intentMainFind);
                        finish();
                    }
                });
                break;
            case 1541:
                // The dialog is built here before the clear button's listener is attached, because
                // that listener shows dialog on tap.
                rejustDialog();
                isDismiss = false;
                add.setVisibility(View.VISIBLE);
                add.setText("清空");
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
                communityId = getIntent().getStringExtra("communityId");
                // Without a community id the activity closes and no fragment is attached, even
                // though the clear button was already configured.
                if (TextUtils.isEmpty(communityId)) {
                    finish();
                } else {
                    setupFragment(View.GONE, View.GONE, "入会申请",
                            EnlistAuditFragment.newInstance("club_apply", communityId));
                }
                break;
            default:
                break;
        }
    }


    /**
     * visi1 controls the job label and visi2 the settings icon. The first two pages pass GONE and
     * VISIBLE; the application page hides both.
     */
    public void setupFragment(int visi1, int visi2, String theme, Fragment fragment) {
        job.setVisibility(visi1);
        setting.setVisibility(visi2);
        title.setText(theme);
        currFrag = fragment;
        fragM.beginTransaction().
                replace(R.id.frame_pBookAct, currFrag).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    private void clearApplyJoinInClub() {
        // Runs when the response arrives. It restores the message text, re-enables the confirm
        // button and sets isDismiss, so the dialog now waits to be closed.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                isDismiss = true;
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                sure.setClickable(true);
                MyLog.i("clearInfo","result:" + result);
                JSONObject object = null;
                // A parse failure is logged and leaves object null, which is reported the same way
                // as a failed request.
                try {
                    object = JSON.parseObject(result);
                } catch (Exception e) {
                    MyLog.i("clearInfo", "parse error:" + e);
                }
                if (object != null) {
                    // A code of 0 counts as success: the text shows that the records were cleared
                    // and the listener gets -1. Any other code shows the failure string.
                    if (object.getInteger("code") == 0) {
                        textView.setText("已清空");
                        mListener.editFinish(-1);
                    } else {
                        textView.setText(getString(R.string.failed));
                    }
                } else {
                    textView.setText(getString(R.string.failed));
                }
            }
        });
        // The request goes to the /delAudit path, with the community id from the intent as a body
        // parameter.
        RequestParams params = UrlPathUtils.backUrlWithApi("/delAudit");
        params.addBodyParameter("communityId", communityId);
        httpUtilsDownload.downloadDataByNew(params);
    }

    // builds the confirmation dialog for clearing the audited applications
    private void rejustDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) dialogView.findViewById(R.id.text_alertDialog);
        sure = (TextView) dialogView.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar2);
        textView.setText("确认清空已审核记录？");
        builder.setView(dialogView);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the text, shows the progress bar and disables the button
                // before sending, so repeated taps cannot send a second request while one is
                // pending. After the response, a tap dismisses the dialog.
                if (!isDismiss) {
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    sure.setClickable(false);
                    clearApplyJoinInClub();
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog = builder.create();
        // Centers the dialog window on screen.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onFragmentInteraction(int position) {
        if (position == 0) {
            add.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
        }
    }
}
