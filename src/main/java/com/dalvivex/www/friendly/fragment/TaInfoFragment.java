/*
 * Shows another user's profile, loaded by user id, together with the viewer's VIP quotas, and lets
 * the viewer send a privileged SMS, ask a secretary, add the user as a friend or open a chat.
 * onCreate reads the id and friend flag and builds the loading dialog; onViewCreated injects
 * views, builds one shared confirm dialog, then starts the VIP-info and friend-info requests. The
 * VIP callback sets isVipUser, msgNumA and secretNumA, which the click handler reads to choose
 * what the dialog says. The flags isDismiss and isMsgNum decide whether the dialog's confirm
 * button sends the SMS or opens a recharge or upgrade screen. A successful send re-runs the VIP
 * request with the saved requestParams so the remaining counts refresh.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.adapter.CompanyListAdapter;
import com.dalvivex.www.friendly.bean.FriendInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.bean.VipInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Ta 个人信息页
 */
public class TaInfoFragment extends Fragment {

    /**
     * Argument keys: param1 carries the user id and param2 the friend flag, both written by
     * newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Id of the profile being viewed; it is compared with the logged-in user's id and is sent with
     * every request.
     */
    private String mParam1;
    /**
     * Friend flag: false makes the action button add a friend, true makes it open the chat.
     */
    private boolean mParam2;

    /**
     * Host activity callback, set in onAttach and cleared in onDetach; only onButtonPressed uses
     * it.
     */
    private OnFragmentTaInfoListener mListener;
    @ViewInject(R.id.scroll_taInfoFrag)
    private ScrollView scrollView;

    @ViewInject(R.id.avatar_taInfoFrag)
    private ImageView avatar;
    @ViewInject(R.id.dynamic_taInfoFrag)
    private TextView dynamic;
    @ViewInject(R.id.nameZh_taInfoFrag)
    private TextView name;
    @ViewInject(R.id.nameEn_taInfoFrag)
    private TextView nameEn;
    @ViewInject(R.id.sex_taInfoFrag)
    private TextView sex;
    @ViewInject(R.id.address_taInfoFrag)
    private TextView address;
    @ViewInject(R.id.detailsAds_taInfoFrag)
    private TextView detailsAds;
    @ViewInject(R.id.origin_taInfoFrag)
    private TextView nativeAddress;
    @ViewInject(R.id.tel_taInfoFrag)
    private TextView tel;
    @ViewInject(R.id.secName_taInfoFrag)
    private TextView secName;
    @ViewInject(R.id.secTel_taInfoFrag)
    private TextView secTel;
    @ViewInject(R.id.secretNum_taInfoFrag)
    private TextView secretNum;
    @ViewInject(R.id.email_taInfoFrag)
    private TextView email;
    @ViewInject(R.id.msgNum_taInfoFrag)
    private TextView msgNum;
    @ViewInject(R.id.company_taInfoFrag)
    private ListView companyListV;// 公司信息列表
    @ViewInject(R.id.laySend_taInfoFrag)
    private RelativeLayout laySend;
    @ViewInject(R.id.sendMsg_taInfoFrag)
    private Button sedMsg;
    @ViewInject(R.id.advisory_taInfoFrag)
    private Button mAdvisory;
    @ViewInject(R.id.addSend_taInfoFrag)
    private Button sendOrAdd;
    @ViewInject(R.id.isVip_taInfoFrag)
    private TextView isVip;// 是否是vip用户
    @ViewInject(R.id.companyLab_taDesFrag)
    private TextView companyLab;

    /**
     * Intents are built once in onViewCreated and reused, so each putExtra on a later click
     * overwrites the same key on the same object.
     */
    private Intent intentChat;
    private Intent intentAccSec;
    private Intent intentMsg;
    private Intent intentEdit;
    private Intent intentAccMain;
    private Intent intentAllSec;

    /**
     * Company list taken from the friend-info response; setupCompanyData reads it.
     */
    private CompanyListAdapter adapterCp;
    private List<UserInfoCompany> companies;
    /**
     * Request helper for the profile data; httpUtilsSendMsg posts the privileged SMS.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsSendMsg;

    /**
     * Created in onCreate and shown in onViewCreated; only a successful friend-info response
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Confirm dialog and its child views, all filled by sendBackDialog and restyled by the click
     * handler and the send callback.
     */
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView cancel;
    private TextView sure;
    /**
     * Saved /vipInfo request, kept so the send callback and onResume can repeat it.
     */
    private RequestParams requestParams;
    private HttpUtilsDownload vipInfoHttpUtils;
    /**
     * Remaining SMS and secretary counts parsed from the VIP response; both are 0 when the user is
     * not VIP.
     */
    private int msgNumA;
    private int secretNumA;
    private boolean isVipUser = false;
    private RequestParams requestParamsSend;
    /**
     * Set when the secretary screen is launched, so the next onResume refreshes the quotas once.
     */
    private boolean isSecretSend = false;
    /**
     * True when the dialog concerns SMS, false when it concerns the secretary; it picks the
     * recharge target.
     */
    private boolean isMsgNum = false;
    /**
     * False means the confirm button sends the SMS; true means it opens a recharge or upgrade
     * screen.
     */
    private boolean isDismiss = false;

    public TaInfoFragment() {
        // Required empty public constructor
    }

    /**
     * @param id       用户 id
     * @param isFriend 是否为好友
     * @return A new instance of fragment TaInfoFragment.
     */
    public static TaInfoFragment newInstance(String id, boolean isFriend) {
        // Packs the id and friend flag into arguments so they survive the fragment being
        // recreated.
        TaInfoFragment fragment = new TaInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        args.putBoolean(ARG_PARAM2, isFriend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 stays null and mParam2 false, which hides the button label
        // logic below.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getBoolean(ARG_PARAM2);
        }

        // Built here, because the view is not yet created and onViewCreated shows it first.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载……");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ta_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any annotated view field is used; until then those fields are null.
        ViewUtils.inject(this, view);
        // Shown while the profile request runs.
        if (progressDialog != null) {
            progressDialog.show();
        }

        // Scrolls the content back to the top when the view is created.
        scrollView.smoothScrollTo(0, -10);
        // Builds the dialog and its fields before any click handler or callback can touch them.
        sendBackDialog();
        intentChat = new Intent(getContext(), ChatActivity.class);
        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        intentMsg = new Intent(".friendly.activity.MsgMainActivity");
        intentEdit = new Intent(".friendly.activity.EditInfoActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");

        // The dynamic screen receives the viewed user's id and the id of the clicked view as
        // extras.
        intentAccSec.putExtra("currentFrag", R.id.dynamic_taInfoFrag).putExtra("userId", mParam1);
        // On the viewer's own profile both the add/send button and the SMS area are hidden.
        if (ApplicationUtils.sharedPreferences.getString("userId", "").equals(mParam1)) {
            sendOrAdd.setVisibility(View.GONE);
            laySend.setVisibility(View.GONE);
        } else {
            sendOrAdd.setVisibility(View.VISIBLE);
            laySend.setVisibility(View.VISIBLE);
            // With an empty id the button keeps its layout text.
            if (mParam1 != null && !mParam1.equals("")) {
                if (!mParam2) {
                    sendOrAdd.setText(getResources().getString(R.string.add_friend));
                } else {
                    sendOrAdd.setText(getResources().getString(R.string.button_send_msg));
                }
            }
        }

        // Both requests start here; until the VIP callback arrives isVipUser is false, so an early
        // click shows the not-VIP message.
        getVipInfo();
        getFriendInfo();

        // The send callback turns the dialog into result mode: spinner hidden, confirm hidden,
        // only a "关闭" button left, and isDismiss set so the message cannot be resent.
        httpUtilsSendMsg = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {

                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                sure.setClickable(true);
                sure.setEnabled(true);
                cancel.setVisibility(View.VISIBLE);
                sure.setVisibility(View.GONE);
                cancel.setText("关闭");
                textView.setGravity(Gravity.CENTER);
                isDismiss = true;

                MyLog.i("sendMsg", "result:" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // On code 0 the VIP request is repeated so the SMS count shown drops; this needs
                // requestParams, which getVipInfo set earlier.
                if (null != jsonObject && jsonObject.getInteger("code") == 0) {
                    textView.setText("发送成功！");
                    vipInfoHttpUtils.downloadDataByNew(requestParams);
                } else {
                    textView.setText("发送失败！");
                }

            }
        });

        // Built once; the body carries the viewed user's id.
        requestParamsSend = UrlPathUtils.backUrlWithApi("/addsms");
        requestParamsSend.addBodyParameter("id", mParam1);
    }

    /**
     * Click handler bound by xUtils to the listed view ids; each case returns so there is no
     * fall-through.
     */
    @OnClick({R.id.dynamic_taInfoFrag, R.id.company_taInfoFrag, R.id.sendMsg_taInfoFrag, R.id.addSend_taInfoFrag, R.id.advisory_taInfoFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.dynamic_taInfoFrag:
                startActivity(intentAccSec);
                return;
            case R.id.company_taInfoFrag:
                // The edit screen opens on the company section, keyed by this view's id.
                intentEdit.putExtra("currentFrag", R.id.company_taInfoFrag);
                startActivity(intentEdit);
                return;
            case R.id.sendMsg_taInfoFrag:
                // The confirm button is shown again, because a previous send result hid it.
                sure.setVisibility(View.VISIBLE);

                isMsgNum = true;
                // VIP with quota shows a message preview that the confirm button sends; no quota
                // or no VIP shows a prompt whose confirm opens recharge.
                if (isVipUser) {
                    if (msgNumA > 0) {
                        cancel.setVisibility(View.GONE);
                        textView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                        isDismiss = false;
                        // The company and job are added only when a company name is stored; for
                        // example userName A, companyName B and jobName C give "我是A(BC)".
                        if(TextUtils.isEmpty(ApplicationUtils.sharedPreferences.getString("companyName",""))) {
                            textView.setText("\t您好！我是"+ ApplicationUtils.sharedPreferences.getString("userName","")
                                    + "，希望与您商务洽谈，请登录全国商协会平台“商联通”查看。");
                        }else {
                            textView.setText("\t您好！我是"+ ApplicationUtils.sharedPreferences.getString("userName","")
                                    + "("+ApplicationUtils.sharedPreferences.getString("companyName","")
                                    +ApplicationUtils.sharedPreferences.getString("jobName","")
                                    + ")，希望与您商务洽谈，请登录全国商协会平台“商联通”查看。");
                        }
                    } else {
                        cancel.setVisibility(View.VISIBLE);
                        isDismiss = true;
                        textView.setText("您暂无特权短信次数，\n请进行充值！");
                        textView.setGravity(Gravity.CENTER);
                        sure.setText("确定");
                    }

                } else {
                    cancel.setVisibility(View.VISIBLE);
                    isDismiss = true;
                    textView.setText("您目前不是VIP，\n请先升级为VIP会员！");
                    textView.setGravity(Gravity.CENTER);
                    sure.setText("确定");
                }
                dialog.show();
                return;
            // Not a friend opens the screen with fragment value 532 and the id as paramName; a
            // friend opens ChatActivity with the id as paramID.
            case R.id.addSend_taInfoFrag:
                if (mParam1 != null && !mParam1.equals("")) {
                    if (!mParam2) {
                        intentAllSec.putExtra("currentFrag", 532);
                        intentAllSec.putExtra("paramName", mParam1);
                        startActivity(intentAllSec);
                    } else {
                        intentChat.putExtra("paramID", mParam1);
                        startActivity(intentChat);
                    }
                }
                return;
            // Unlike SMS, a VIP with secretary quota skips the dialog and goes straight to the
            // message screen.
            case R.id.advisory_taInfoFrag:
                sure.setVisibility(View.VISIBLE);
                isMsgNum = false;
                if (isVipUser) {
                    if (secretNumA > 0) {
                        intentMsg.putExtra("currentFrag", 530);
                        intentMsg.putExtra("paramID", mParam1);
                        startActivity(intentMsg);
                        // The secretary quota may change on that screen, so onResume refetches it
                        // after returning.
                        isSecretSend = true;
                    } else {
                        cancel.setVisibility(View.VISIBLE);
                        isDismiss = true;
                        textView.setText("暂无求助小秘书次数，\n请先进行充值！");
                        textView.setGravity(Gravity.CENTER);
                        sure.setText("确定");
                        dialog.show();
                    }
                } else {
                    cancel.setVisibility(View.VISIBLE);
                    isDismiss = true;
                    textView.setText("您目前不是VIP，\n请先升级为VIP会员！");
                    textView.setGravity(Gravity.CENTER);
                    sure.setText("确定");
                    dialog.show();
                }
                return;
        }
    }

    // 进行友人基本信息的请求并获取
    public void getFriendInfo() {

        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {

                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    if (jsonObject.getInteger("code") == 0) {

                        FriendInfo friendInfo = JSONObject.parseObject(jsonObject.getString("data"), FriendInfo.class);

                        UrlPathUtils.toSetLogoOrPicCircle(avatar, friendInfo.getFace());

                        // Empty names leave the layout text in place instead of blanking it.
                        if (!TextUtils.isEmpty(friendInfo.getName()))
                            name.setText(friendInfo.getName());

                        if (!TextUtils.isEmpty(friendInfo.getEnglish_name()))
                            nameEn.setText(friendInfo.getEnglish_name());

                        // Sex "1" shows male and "2" shows female; any other value leaves the
                        // field unchanged.
                        if (friendInfo.getSex().equals("1")) {
                            sex.setText("男");
                        } else if (friendInfo.getSex().equals("2")) {
                            sex.setText("女");
                        }

                        address.setText(friendInfo.getArea_name());

                        detailsAds.setText(friendInfo.getAddress());

                        nativeAddress.setText(friendInfo.getNative_name());

                        tel.setText(friendInfo.getMobile());

                        secName.setText(friendInfo.getAssistant_name());

                        secTel.setText(friendInfo.getAssistant_tel());

                        email.setText(friendInfo.getEmail());

                        // 设置公司信息
                        companies = friendInfo.getCompany();
                        // Fills the company list before hiding the loading dialog.
                        setupCompanyData();
                        progressDialog.dismiss();
                    }

                }
            }
        });

        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/getFriendInfo");
        requestParams.addBodyParameter("id", mParam1);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * 设置公司信息列表显示
     */
    public void setupCompanyData() {

        if (companies != null && companies.size() > 0) {
            companyLab.setVisibility(View.VISIBLE);
            adapterCp = new CompanyListAdapter(companies, getActivity(), true);
            companyListV.setAdapter(adapterCp);
        } else {
            companyLab.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one reusable dialog whose views are kept in fields, so the click handler and send
     * callback can switch its text and buttons.
     */
    private void sendBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        cancel = (TextView) view.findViewById(R.id.charge_auditDialog);
        // Hidden at first because the first mode is send confirmation, which uses only the confirm
        // button.
        cancel.setVisibility(View.GONE);

        sure.setText("确认发送");

        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Send mode: shows the spinner, fires the request and disables the confirm button
                // so a second tap cannot send again before the callback re-enables it.
                if (!isDismiss) {
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    httpUtilsSendMsg.downloadDataByNew(requestParamsSend);
                    sure.setClickable(false);
                    sure.setEnabled(false);
                } else {
                    // Prompt mode: a VIP out of SMS goes to the SMS recharge fragment, a VIP out
                    // of secretary uses 1543, a non-VIP uses 9; the dialog stays open.
                    if (isVipUser) {
                        if (isMsgNum) {
                            intentAccMain.putExtra("currentFrag", R.id.msgRecharge_mainAccFrag);
                            intentAccMain.putExtra("isRequest", -1);
                            intentAccMain.putExtra("isVip", true);
                        } else {
                            intentAccMain.putExtra("currentFrag", 1543);
                            intentAccMain.putExtra("isRequest", -1);
                            intentAccMain.putExtra("isVip", true);
                        }
                    } else {
                        intentAccMain.putExtra("currentFrag", 9);
                        intentAccMain.putExtra("isRequest", -1);
                        intentAccMain.putExtra("isVip", false);
                    }
                    startActivity(intentAccMain);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only a visible dialog; the dialog is reused rather than rebuilt.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Created after the listeners are attached; getWindow is available once create has
        // returned.
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Fetches /vipInfo; code 0 marks the viewer as VIP and parses both counts, any other code
     * resets to non-VIP with zero counts, and a null parse changes nothing.
     */
    public void getVipInfo() {
        vipInfoHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("VipInfo", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null) {

                        if (jsonObject.getInteger("code") == 0) {

                            // Set before parsing, so if a count fails to parse the user stays VIP
                            // with the counts from before.
                            isVipUser = true;

                            VipInfoData vipInfoData = JSON.parseObject(jsonObject.getString("data"), VipInfoData.class);
                            // The counts arrive as strings, e.g. messages_num "3" gives msgNumA 3
                            // and the label "剩余[3]"; a non-numeric value throws and is caught
                            // below.
                            msgNumA = Integer.parseInt(vipInfoData.getMessages_num());
                            secretNumA = Integer.parseInt(vipInfoData.getSecretary_num());
                            msgNum.setText("剩余[" + vipInfoData.getMessages_num() + "]");
                            secretNum.setText("剩余[" + vipInfoData.getSecretary_num() + "]");

                        } else {
                            isVipUser = false;
                            msgNumA = 0;
                            secretNumA = 0;
                            msgNum.setText("剩余[0]条");
                            secretNum.setText("剩余[0]次");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Stored in the field rather than a local so the refresh paths can resend the same
        // request.
        requestParams = UrlPathUtils.backUrlWithApi("/vipInfo");
        vipInfoHttpUtils.downloadDataByNew(requestParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after the secretary screen was opened, then clears the flag so later
        // resumes do not refetch.
        if (isSecretSend) {
            if (vipInfoHttpUtils != null && requestParams != null) {
                vipInfoHttpUtils.downloadDataByNew(requestParams);
            }
            isSecretSend = false;
        }
    }

    /**
     * Forwards the given value to the host; it does nothing after onDetach.
     */
    public void onButtonPressed(int currentFrag) {
        if (mListener != null) {
            mListener.onFragmentTaInfo(currentFrag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time.
        if (context instanceof OnFragmentTaInfoListener) {
            mListener = (OnFragmentTaInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentTaInfoListener {
        /**
         * Receives the value passed to onButtonPressed.
         */
        void onFragmentTaInfo(int currentFrag);
    }
}
