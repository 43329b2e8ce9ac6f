/*
 * Shows one of five fragments in a single frame, picked by the integer "currentFrag" extra that
 * init reads, and sets the toolbar title and the visibility of the "more" button to match.
 * onCreate binds the views and builds the outgoing intents. It then builds the report dialog and
 * its HTTP helper before init runs, because the popup menu's report entry uses that dialog. Only
 * the user-profile case (520) builds the popup menu, from the passed FriendInfo; its entries
 * recommend, collect, add or remove a friend, or open the report dialog. A report posts the typed
 * text and userId, and the reply callback shows a toast and closes the dialog. The static instance
 * field tracks the newest live activity.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.FriendInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.fragment.ApplyJoinClubFragment;
import com.dalvivex.www.friendly.fragment.MineEnlistsFragment;
import com.dalvivex.www.friendly.fragment.MsgClubNoticeFragment;
import com.dalvivex.www.friendly.fragment.MsgNewScheduleFragment;
import com.dalvivex.www.friendly.fragment.TaInfoFragment;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 二级界面，通讯录
 */
@ContentView(R.layout.activity_phone_book_sec)
public class PhoneBookSecActivity extends BaseActivity implements ApplyJoinClubFragment.OnFragmentInteractionListener, MineEnlistsFragment.OnFragmentEnlistsListener, MsgClubNoticeFragment.OnFragmentInteractionListener, MsgNewScheduleFragment.OnFragmentInteractionListener, TaInfoFragment.OnFragmentTaInfoListener {
    /**
     * Read from the "currentFrag" extra, which defaults to -1; a value no case in init matches, -1
     * included, adds no fragment and leaves the title as the layout sets it.
     */
    private int currFragId;//要显示的Fragment的标识。
    private Fragment currFrag;
    private FragmentManager fragM;
    /**
     * Implicit intents addressed by action string, created once and reused on every click, so
     * extras put on them earlier stay on later launches.
     */
    private Intent intentAccMain, intentAllSec, intentPBClubSec;

    @ViewInject(R.id.title_pBookSecAct)
    private TextView title;//显示的Fragment的标题。
    @ViewInject(R.id.more_pBookSecAct)
    private ImageView more;
    private String userId;//用户的ID。
    /**
     * Created only in the 520 case, and so is the "more" click listener that shows it.
     */
    PopupWindow popupWindow;
    private HttpUtilsDownload httpUtilsReport;
    private Dialog dialogReport;
    private EditText editText;
    private Button cancel, ok;
    private RequestParams reportParams;

    private boolean isPayEnlists = false;
    private boolean isTaInfo = false;
    /**
     * Taken from the intent in the 520 case; it picks the third menu label and whether that entry
     * adds or removes a friend.
     */
    private boolean isFriend = false;
    public static PhoneBookSecActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds @OnClick; it must run before init, because
        // setupFragment writes to more and title.
        ViewUtils.inject(this);
        fragM = getSupportFragmentManager();
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        // This static reference points to the latest instance and is cleared when it is
        // destroyed. Each new instance overwrites it.
        instance = this;
        // Builds dialogReport and httpUtilsReport before init, so the popup's report entry and the
        // dialog's OK button find them ready.
        reportDialog();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the window goes away, so it does not
        // outlive the activity.
        if (dialogReport != null && dialogReport.isShowing())
            dialogReport.dismiss();
        // Cleared only if no newer instance has already replaced the reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void init() {
        currFragId = getIntent().getIntExtra("currentFrag", -1);
        switch (currFragId) {
            case 261://社团通知
                setupFragment(android.view.View.GONE, "社团通知", MsgClubNoticeFragment.newInstance("", ""));
                break;
            case R.id.enlists_actDesFrag://我要报名
            case R.id.enlists_actsListItem://我要报名，活动列表
                String paramID = getIntent().getStringExtra("actId");
                MyLog.i("bookSec", "" + paramID);
                setupFragment(android.view.View.GONE, "我要报名", MineEnlistsFragment.newInstance(paramID, ""));
                break;
            case 2048://申请加入社团
                String paramUrl = getIntent().getStringExtra("communityId");
                setupFragment(android.view.View.GONE, "申请加入社团", ApplyJoinClubFragment.newInstance(paramUrl, ""));
                break;
            case 260://新建日程
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Calendar.MONTH counts from zero, so March gives 2 + 1 = 3; these current-date
                // values are used only when the plan-date extras are absent.
                int currMonth = cal.get(Calendar.MONTH) + 1;
                int currYear = cal.get(Calendar.YEAR);
                int currDay = cal.get(Calendar.DAY_OF_MONTH);
                int planYear = getIntent().getIntExtra("datePlanYear", currYear);
                int planMonth = getIntent().getIntExtra("datePlanMonth", currMonth);
                int planDay = getIntent().getIntExtra("datePlanDay", currDay);
                setupFragment(android.view.View.GONE, "新建日程", MsgNewScheduleFragment.newInstance(planYear, planMonth, planDay));
                break;
            case 520://Ta的信息
                userId = getIntent().getStringExtra("userId");
                // A null or empty id becomes "", and the menu actions check for that: collect,
                // recommend and friend changes then do nothing.
                if (TextUtils.isEmpty(userId))
                    userId = new String("");
                isFriend = getIntent().getBooleanExtra("isFriend", false);
                FriendInfo friendInfo = getIntent().getParcelableExtra("friendInfo");
                setupPopupWindow(friendInfo);
                setupFragment(android.view.View.VISIBLE, "Ta的信息", TaInfoFragment.newInstance(userId, isFriend));
                break;
        }
    }

    /**
     * replace removes whatever fragment the frame holds and adds the given one; visible is
     * View.GONE or View.VISIBLE for the "more" button, and toolBar becomes the title.
     */
    public void setupFragment(int visible, String toolBar, Fragment fragment) {
        more.setVisibility(visible);
        title.setText(toolBar);
        currFrag = fragment;
        fragM.beginTransaction().replace(R.id.frame_pBookSecAct, currFrag).commit();
    }

    @OnClick({R.id.back_pBookSecAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_pBookSecAct:
                finish();
                break;
        }
    }

    public void setupPopupWindow(final FriendInfo friendInfo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popupwidows_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_popupLayout);
        List<String> listStr = new ArrayList<String>();
        listStr.add("推荐Ta");
        listStr.add("收藏");
        // The order of the entries sets their positions: 0 recommend, 1 collect, 2 add or remove
        // friend, 3 report. onItemClick branches on id, which ArrayAdapter returns as the
        // position.
        if (!isFriend) {
            listStr.add("添加好友");
        } else {
            listStr.add("退出好友");
        }
        listStr.add("举报");
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.popupwindows_item_layout, R.id.text_popupWindowsItem, listStr);
        listView.setAdapter(adapter);
        // measure(0, 0) passes unspecified specs, so the list reports its natural size; the popup
        // height is that height times the entry count plus one, so with four entries and a
        // measured height h the window is 5h tall.
        listView.measure(0, 0);
        int contentWidth = listView.getMeasuredWidth();
        int contentHeight = listView.getMeasuredHeight();
        int popupWidth = contentWidth;
        int popupHeight = contentHeight * (listStr.size() + 1);
        // A focusable popup takes touch and key events, so the back key closes it first.
        popupWindow = new PopupWindow(view, popupWidth, popupHeight, true);
        more.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -5 pixel y offset lifts the menu slightly so it overlaps the bottom of the
                // button.
                popupWindow.showAsDropDown(more, 0, -5);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final android.view.View view, int position, long id) {
                // The menu closes on any selection before the chosen action runs.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                if (id == 1) {//收藏
                    if (!(userId == null) && !userId.equals("")) {
                        UrlPathUtils.toCollectCub("/user_collection", userId, popupWindow);
                    } else popupWindow.dismiss();
                } else if (id == 2) {//添加好友或退出好友
                    if (!(userId == null) && !userId.equals("")) {
                        if (!isFriend) {
                            // Adding a friend opens AllSecActivity at fragment 532 with the user
                            // id as "paramName"; removing one hands the id and this activity to
                            // UrlPathUtils.toDelFriend.
                            intentAllSec.putExtra("currentFrag", 532);
                            intentAllSec.putExtra("paramName", userId);
                            startActivity(intentAllSec);
                        } else {
                            UrlPathUtils.toDelFriend(userId, PhoneBookSecActivity.this);
                        }
                    }
                } else if (id == 0) {//推荐Ta
                    if (!(userId == null) && !userId.equals("") && friendInfo != null) {
                        ForwardInfo info = new ForwardInfo();
                        info.setType("friend");
                        // The share card uses the mobile number as its title when the name is
                        // null, and the first company's name and job name fill the time and
                        // address fields.
                        if (friendInfo.getName() != null)
                            info.setTitle(friendInfo.getName());
                        else info.setTitle(friendInfo.getMobile());
                        info.setId(userId);
                        if (friendInfo.getFace() != null)
                            info.setPic(friendInfo.getFace());
                        if (friendInfo.getCompany() != null && friendInfo.getCompany().size() > 0) {
                            info.setTime(((UserInfoCompany) friendInfo.getCompany().get(0)).getName());
                            info.setAddress(((UserInfoCompany) friendInfo.getCompany().get(0)).getJobName());
                        }
                        // 263 picks the target fragment in PhoneBookClubSecActivity, which
                        // receives the ForwardInfo under "paramID".
                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("paramID", info);
                        startActivity(intentPBClubSec);
                    }
                } else if (id == 3) {//举报
                    // The report entry does not check userId, so a report can be sent with "" as
                    // tid.
                    if (!dialogReport.isShowing())
                        dialogReport.show();
                }
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_popupwindow));
        popupWindow.setOutsideTouchable(true);
    }

    public synchronized void reportDialog() {
        // Runs first, so httpUtilsReport exists before the OK button can be pressed.
        reportFriend();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_report, null);
        cancel = (Button) layout.findViewById(R.id.cancel_reportDialog);
        ok = (Button) layout.findViewById(R.id.ok_reportDialog);
        editText = (EditText) layout.findViewById(R.id.text_reportDialog);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog but keeps the typed text for the next time it opens.
                dialogReport.cancel();
            }
        });
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // The text is trimmed, so input made only of spaces is rejected, focus goes back
                // to the field, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    editText.requestFocus();
                    UrlPathUtils.setupToast(PhoneBookSecActivity.this, "举报内容不能为空");
                } else {
                    // A fresh RequestParams on each submit, so each request carries only this
                    // submission's content and tid.
                    reportParams = UrlPathUtils.backUrlWithApi("/report");
                    reportParams.addBodyParameter("content", content);
                    reportParams.addBodyParameter("tid", userId);
                    httpUtilsReport.downloadDataByNew(reportParams);
                }
            }
        });
        builder.setView(layout);
        dialogReport = builder.create();
        // Outside taps do not close the dialog; the cancel button, the back key or the server
        // reply close it.
        dialogReport.setCanceledOnTouchOutside(false);
        dialogReport.setTitle("举报用户");
    }

    private synchronized void reportFriend() {//举报用户
        httpUtilsReport = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(info);
                    // A code of 0 counts as success and clears the text, so the next report starts
                    // empty; any other code shows the server's errorMessage.
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        UrlPathUtils.setupToast(PhoneBookSecActivity.this, getResources().getString(R.string.success));
                        editText.setText("");
                    } else if (jsonObject != null)
                        UrlPathUtils.setupToast(PhoneBookSecActivity.this, jsonObject.getString("errorMessage"));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The keyboard is hidden and the dialog closed whatever the outcome, including
                // when the reply cannot be parsed as JSON.
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialogReport.dismiss();
            }
        });
        reportParams = UrlPathUtils.backUrlWithApi("/report");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentEnlists(int type) {
        // The type argument is ignored; any enlist callback sets the flag and opens
        // AccMainActivity at fragment 771.
        isPayEnlists = true;
        intentAccMain.putExtra("currentFrag", 771);
        startActivity(intentAccMain);
    }

    @Override
    public void onFragmentTaInfo(int type) {
    }

}
