/*
 * Loads and shows one club activity's details, identified by the id in mParam1, and lets the user
 * collect it or sign up for it. On view creation it binds the views, shows a progress dialog,
 * builds the enlist dialog and the reusable alert dialog, then starts three requests: collection
 * status, signup status and the full details. Each request has its own HttpUtilsDownload callback
 * that parses the fastjson reply and restyles buttons or fills text and layouts. mParam2 applies
 * button presets right after the requests start, and the returned Cancelable handles are kept so
 * onDestroyView can cancel them. The host context must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AllSecActivity;
import com.dalvivex.www.friendly.activity.ShowBigPictureActivity;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ActDetailsInfoData;
import com.dalvivex.www.friendly.dialog.MyEnlistDialog;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 活动详情（Fragment）
 */
public class ClubActivityDescribeFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two must match or the
     * arguments come back as null and 0.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * View fields filled by ViewUtils.inject in onViewCreated; each is null before that call.
     */
    @ViewInject(R.id.time_actDesFrag)
    private TextView time;
    @ViewInject(R.id.date_actDesFrag)
    private TextView date;
    @ViewInject(R.id.address_actDesFrag)
    private TextView address;
    @ViewInject(R.id.person_actDesFrag)
    private TextView limits;
    @ViewInject(R.id.remain_actDesFrag)
    private TextView remainQuota;

    /**
     * Row containers that setupHttpUrl shows or hides depending on whether the matching data is
     * present and non-empty.
     */
    @ViewInject(R.id.orgLay_actDesFrag)
    private LinearLayout orgLay;
    @ViewInject(R.id.sponsorLay_actDesFrag)
    private LinearLayout sponsorLay;
    @ViewInject(R.id.partnerLay_actDesFrag)
    private LinearLayout partnerLay;
    @ViewInject(R.id.limitLay_actDesFra)
    private LinearLayout limitLay;
    @ViewInject(R.id.actClassLay_actDesFrag)
    private LinearLayout actClassLay;

    /**
     * Buttons whose text, enabled state, background and text color are set by the status
     * callbacks, by the mParam2 presets and by the collect call in setupOnClick.
     */
    @ViewInject(R.id.collectBtn_actDesFrag)
    private Button collectBtn;
    @ViewInject(R.id.enlists_actDesFrag)
    private Button enlistBtn;

    @ViewInject(R.id.actClass_actDesFrag)
    private TextView actClass;
    @ViewInject(R.id.organizers_actDesFrag)
    private TextView organizers;
    @ViewInject(R.id.sponsor_actDesFrag)
    private TextView sponsor;
    @ViewInject(R.id.partner_actDesFrag)
    private TextView partner;
    @ViewInject(R.id.theme_actDesFrag)
    private TextView theme;
    @ViewInject(R.id.themeS_actDesFrag)
    private TextView themes;

    @ViewInject(R.id.scroll_actDesFrag)
    private ScrollView scrollView;

    @ViewInject(R.id.annex_actDesFrag)
    private TextView annex;

    @ViewInject(R.id.img_actDesFrag)
    private ImageView img;

    @ViewInject(R.id.webView_actDesFrag)
    private WebView webView;

    /**
     * mParam1 is sent as the "id" body parameter in every request here and given to the collect
     * and enlist actions; mParam2 is only compared against 2309, 2310 and -2 in onViewCreated.
     */
    private String mParam1;
    private int mParam2;

    /**
     * Rebuilt from scratch on each successful details reply and then carried by intentFindSec.
     */
    private ActDetailsInfoData actData;
    /**
     * Each request gets its own HttpUtilsDownload so each reply goes to its own callback.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsEnlist;
    private HttpUtilsDownload httpUtilsCollect;

    private OnFragmentInteractionListener mListener;

    /**
     * Handles returned by downloadDataByNew for the collect, enlist and details requests, in that
     * order of letters C, E, D.
     */
    private Callback.Cancelable cancelableC;
    private Callback.Cancelable cancelableE;
    private Callback.Cancelable cancelableD;

    /**
     * intentShowBig is built in onViewCreated and given the image list by the details callback;
     * intentAccMain is built in waringAlertDialog.
     */
    private Intent intentShowBig;
    private Intent intentAccMain;
    /**
     * Holds at most one path: the details callback clears it before adding the picture, so a
     * repeated reply does not grow it.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * myEnlistDialog is built around enlistBtn; dialog is the dialog it returns, shown when a
     * logged-in user with a complete profile taps enlist.
     */
    private MyEnlistDialog myEnlistDialog;
    private Dialog dialog;

    /**
     * Created once in waringAlertDialog and reused: the signup status callback rewrites the same
     * text views and click listener to show a different message, so whichever wrote last decides
     * what the dialog says and does.
     */
    private Dialog dialogAct;
    private TextView sure;
    private TextView textViewSure;

    /**
     * Created in onCreate, shown in onViewCreated and dismissed only at the end of the details
     * callback.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null until a details reply is parsed through to the end; the listener registered for
     * mParam2 2310 checks for null before starting it.
     */
    private Intent intentFindSec;

    /**
     * The system re-creates fragments through this no-argument constructor, which is why values
     * travel in the arguments Bundle rather than constructor parameters.
     */
    public ClubActivityDescribeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClubActivityDescribeFragment.
     */
    public static ClubActivityDescribeFragment newInstance(String param1, int param2) {
        ClubActivityDescribeFragment fragment = new ClubActivityDescribeFragment();
        // Values stored in the arguments survive re-creation of the fragment, because onCreate
        // reads them back from there.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mParam1 stays null and mParam2 stays 0, so the requests send a null id
        // and none of the mParam2 preset branches match.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
        }
        // Built here because a context is available after attach; it is shown once the view exists
        // and cannot be closed by touching outside it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity_describe, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything else here: every @ViewInject field is null until this call, and
        // it also binds the @OnClick handler.
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The enlist wrapper must exist before enlistAct is called on it to produce the dialog.
        myEnlistDialog = new MyEnlistDialog(enlistBtn);
        //报名dialog
        dialog = myEnlistDialog.enlistAct(getContext());

        intentShowBig = new Intent(getContext(), ShowBigPictureActivity.class);

        //设定滚动到最上端
        scrollView.smoothScrollTo(0, -10);

        // Must run before the signup request starts, because that request's failure branch writes
        // into textViewSure, sure and dialogAct, which this method creates.
        waringAlertDialog();

        // Collection status reply: with code 0, a non-zero data value marks the button as
        // collected, grayed and disabled, while data 0 leaves it enabled with the normal style.
        // Any other code leaves the button untouched.
        httpUtilsCollect = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    if (jsonObject.getInteger("data") != 0) {
                        collectBtn.setText("已收藏");
                        collectBtn.setEnabled(false);
                        // setBackground exists only from API 16 (Jelly Bean); older releases fall
                        // back to setBackgroundDrawable, and the same split is repeated for every
                        // restyle in this class.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            collectBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                        } else {
                            collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                        }
                        collectBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayClubSearch));
                    } else {
                        collectBtn.setText("收藏");
                        collectBtn.setEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            collectBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                        } else {
                            collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                        }
                        collectBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
                    }
                }
            }
        });
        // Asks the server whether this id is collected, with type "1" sent alongside the id.
        RequestParams collectParams = UrlPathUtils.backUrlWithApi("/isCollection");
        collectParams.addBodyParameter("id", mParam1);
        collectParams.addBodyParameter("type", "1");
        cancelableC = httpUtilsCollect.downloadDataByNew(collectParams);

        // Signup status reply. With code 0 it reads the nested data object: a non-zero is_signup
        // disables and grays the button and puts an audit status in remainQuota; otherwise the
        // button stays enabled and remainQuota shows a review label if audit is non-zero, or is
        // hidden when it is 0. For example, is_signup 1 with audit "1" gives a gray disabled
        // button and the second status text.
        httpUtilsEnlist = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("activityInfo", "result:" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    JSONObject jObject = JSON.parseObject(jsonObject.getString("data"));
                    if (jObject.getInteger("is_signup") != 0) {
                        enlistBtn.setText(getString(R.string.also_enlist_act));
                        enlistBtn.setEnabled(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            enlistBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                        } else {
                            enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                        }
                        enlistBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayClubSearch));

                        // Here audit is compared as a string ("0", "1", anything else); in the
                        // not-signed-up branch the same field is read as an integer.
                        if (jObject.getString("audit").equals("0")) {
                            remainQuota.setText("审核中");
                        } else if (jObject.getString("audit").equals("1")) {
                            remainQuota.setText("已通过");
                        } else {
                            remainQuota.setText("未通过");
                        }
                    } else {
                        enlistBtn.setText(getString(R.string.enlist_act_now));
                        enlistBtn.setEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            enlistBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                        } else {
                            enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                        }
                        enlistBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSecCyan));

                        if (jObject.getInteger("audit") != 0) {
                            remainQuota.setText("需审核");
                        } else {
                            remainQuota.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Any reply whose code is not 0 leaves the button enabled, then reuses
                    // dialogAct with new text and a confirm handler that finishes the host
                    // activity. This replaces the listener set in waringAlertDialog, so afterwards
                    // the confirm button no longer opens the profile screen.
                    enlistBtn.setText(getString(R.string.enlist_act_now));
                    enlistBtn.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        enlistBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                    } else {
                        enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_login_button_bg));
                    }
                    enlistBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSecCyan));

                    textViewSure.setText("\u8be5\u6d3b\u52a8\u5df2\u88ab\u5220\u9664");
                    sure.setText("\u786e\u5b9a");
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                    dialogAct.show();
                }
            }
        });
        // Signup status request for the same id.
        RequestParams enlistParams = UrlPathUtils.backUrlWithApi("/isSignup");
        enlistParams.addBodyParameter("id", mParam1);
        cancelableE = httpUtilsEnlist.downloadDataByNew(enlistParams);

        // These presets run right after the two status requests are started, so whichever of them
        // and the status callbacks runs last decides the final button state. Value 2309 only
        // changes the enlist button text.
        if (mParam2 == 2309) {
            enlistBtn.setText("已报名");
        } else if (mParam2 == 2310) {
            // Value 2310 disables and grays both buttons and registers a listener on
            // AllSecActivity that opens intentFindSec once the details have loaded.
            collectBtn.setEnabled(false);
            enlistBtn.setEnabled(false);
            enlistBtn.setText("我要报名");
            collectBtn.setText("收藏");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                enlistBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                collectBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
            } else {
                enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
                collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_gray_button_solid_bg));
            }
            collectBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayClubSearch));
            enlistBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayClubSearch));
            AllSecActivity.setOnListener(new MyItemClickListener() {
                @Override
                public void myItemClick(View view, int position) {
                    if (intentFindSec != null) {
                        startActivity(intentFindSec);
                    }
                }
            });
        } else if (mParam2 == -2) {
            // Value -2 only re-enables both buttons, without changing their text or style.
            collectBtn.setEnabled(true);
            enlistBtn.setEnabled(true);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // Starts the details request last, after the views and dialogs it fills have been set up.
        setupHttpUrl();
    }

    /**
     * Bound to both buttons by ViewUtils.inject; the view id picks the action.
     */
    @OnClick({R.id.collectBtn_actDesFrag, R.id.enlists_actDesFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            // Collecting passes the activity id and the button itself to
            // UrlPathUtils.setCollection, which receives the button so it can change it.
            case R.id.collectBtn_actDesFrag:
                //收藏活动
                UrlPathUtils.setCollection("/activity_collection", mParam1, collectBtn);
                break;
            // Enlisting reads two flags from shared preferences: logged in and profile complete
            // opens the enlist dialog; logged in without a complete profile opens dialogAct; not
            // logged in shows a toast asking the user to log in.
            case R.id.enlists_actDesFrag:
                //点击报名
                //判断用户是否登录
                if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                    //判断个人信息是否完善
                    if (ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
                        // The id is set before showing so the dialog submits the signup for this
                        // activity.
                        myEnlistDialog.setActId(mParam1);
                        dialog.show();
                    } else {
                        // Skips show when the alert is already on screen.
                        if (!dialogAct.isShowing()) {
                            dialogAct.show();
                        }
                    }
                } else {
                    UrlPathUtils.setupToast(getContext(), getString(R.string.to_login));
                }
                break;
        }
    }

    /**
     * Requests the full details for mParam1 and fills the page from the reply. With code 0 it
     * builds a new actData, loads the picture and the HTML content, fills each text and row, and
     * finally builds intentFindSec. Every call creates a new HttpUtilsDownload and replaces
     * cancelableD.
     */
    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Parsing happens inside try so a malformed field stops the filling partway but
                // the progress dialog below is still dismissed.
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        actData = new ActDetailsInfoData();

                        JSONObject jObject = JSON.parseObject(jsonObject.getString("data"));
                        actData.setPic(jObject.getString("pic"));
                        // The picture path goes both to the header image and, below, into the list
                        // for the big-picture intent.
                        UrlPathUtils.toSetAdsPic(img, actData.getPic());
                        actData.setContent(jObject.getString("content"));
                        // The content field is rendered as HTML in the WebView.
                        UrlPathUtils.backHtmlString(webView, actData.getContent());
                        imgList.clear();
                        imgList.add(actData.getPic());
                        intentShowBig.putStringArrayListExtra("imagePathList", imgList);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // organizer is treated as an array unless it is missing or a plain string;
                        // the array entries are joined with commas, e.g. ["A","B","C"] becomes
                        // "A,B,C". An empty array, a string or a missing field hides the row.
                        if ((jObject.get("organizer") != null) && !jObject.get("organizer").getClass().equals(String.class)) {
                            orgLay.setVisibility(View.VISIBLE);
                            JSONArray orgArray = jObject.getJSONArray("organizer");
                            if (orgArray.size() > 0) {
                                if (orgArray.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < orgArray.size(); i++) {
                                        sb.append(orgArray.getString(i));
                                        if (i < orgArray.size() - 1) {
                                            sb.append(",");
                                        }
                                    }
                                    organizers.setText(sb.toString());
                                }
                            } else {
                                orgLay.setVisibility(View.GONE);
                            }
                        } else {
                            orgLay.setVisibility(View.GONE);
                        }

                        // co_sponsor follows the same rules, but the row is made visible only
                        // after the array is known to be non-empty.
                        if ((jObject.get("co_sponsor") != null) && !jObject.get("co_sponsor").getClass().equals(String.class)) {
                            JSONArray actArray = jObject.getJSONArray("co_sponsor");
                            if (actArray.size() > 0) {
                                sponsorLay.setVisibility(View.VISIBLE);

                                if (actArray.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < actArray.size(); i++) {
                                        sb.append(actArray.getString(i));
                                        if (i < actArray.size() - 1) {
                                            sb.append(",");
                                        }
                                    }
                                    sponsor.setText(sb.toString());
                                }
                            } else {
                                sponsorLay.setVisibility(View.GONE);
                            }
                        } else {
                            sponsorLay.setVisibility(View.GONE);
                        }

                        // partner is also kept on actData as its raw text before being parsed as
                        // an array and joined the same way.
                        if ((jObject.get("partner") != null) && !jObject.get("partner").getClass().equals(String.class)) {
                            actData.setPartner(jObject.getString("partner"));
                            partnerLay.setVisibility(View.VISIBLE);
                            JSONArray portArray = jObject.getJSONArray("partner");
                            if (portArray.size() > 0) {
                                if (portArray.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < portArray.size(); i++) {
                                        sb.append(portArray.getString(i));
                                        if (i < portArray.size() - 1) {
                                            sb.append(",");
                                        }
                                    }
                                    partner.setText(sb.toString());
                                }
                            } else {
                                partnerLay.setVisibility(View.GONE);
                            }
                        } else {
                            partnerLay.setVisibility(View.GONE);
                        }

                        actData.setId(jObject.getString("id"));
                        actData.setTitle(jObject.getString("title"));
                        // The subtitle line is shown only for a non-empty subtitle and hidden for
                        // null or "".
                        if (!TextUtils.isEmpty(jObject.getString("subtitle"))) {
                            themes.setText(jObject.getString("subtitle"));
                            themes.setVisibility(View.VISIBLE);
                        } else {
                            themes.setVisibility(View.GONE);
                        }
                        actData.setSubtitle(jObject.getString("subtitle"));
                        actData.setClass_id(jObject.getString("class_id"));
                        actData.setArea_province(jObject.getString("area_province"));
                        actData.setArea_city(jObject.getString("area_city"));
                        actData.setArea_name(jObject.getString("area_name"));
                        actData.setAddress(jObject.getString("address"));
                        // Area name and street address are joined with no separator, e.g. "X" and
                        // "Y" give "XY".
                        address.setText(actData.getArea_name() + actData.getAddress());
                        actData.setStart_time(jObject.getString("start_time"));
                        time.setText(actData.getStart_time());
                        actData.setStart_date(jObject.getString("start_date"));
                        date.setText(actData.getStart_date());
                        actData.setPeople_num(jObject.getString("people_num"));
                        // A people_num of exactly "0" hides the limit row; any other value is
                        // shown as is.
                        if (actData.getPeople_num().equals("0")) {
                            limitLay.setVisibility(View.GONE);
                        } else {
                            limits.setText(actData.getPeople_num());
                            limitLay.setVisibility(View.VISIBLE);
                        }
                        // actData keeps organizer only when it is not a JSONArray, so the array
                        // form is displayed but not stored on actData.
                        if (jObject.get("organizer") != null && !jObject.get("organizer").getClass().equals(JSONArray.class)) {
                            actData.setOrganizer(jObject.getString("organizer"));
                        }
                        actData.setAudited(jObject.getString("audited"));
                        // A missing annex field gives an empty list, never null, and the annex
                        // label is visible only when the list has entries.
                        JSONArray jsonArray = jObject.getJSONArray("annex");
                        List<String> annexLists = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                annexLists.add(jsonArray.getString(i));
                            }
                        }
                        actData.setAnnex(annexLists);
                        actData.setAudit(jObject.getString("audit"));
                        actData.setTop_time(jObject.getString("top_time"));
                        actData.setAmount(jObject.getString("amount"));
                        actData.setIs_top(jObject.getString("is_top"));
                        actData.setApplicants_num(jObject.getString("applicants_num"));
                        actData.setNot_reviewed(jObject.getString("not_reviewed"));

                        theme.setText(actData.getTitle());

                        if (actData.getAnnex() != null && actData.getAnnex().size() > 0) {
                            annex.setVisibility(View.VISIBLE);
                        } else {
                            annex.setVisibility(View.GONE);
                        }

                        // Built last, so it exists only when every step above succeeded; it
                        // carries currentFrag 520 and the parsed actData to the activity named by
                        // the action string.
                        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
                        intentFindSec.putExtra("currentFrag", 520);
                        intentFindSec.putExtra("postInfoDes", actData);
                    }
                } catch (NumberFormatException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog closes on success, on a non-zero code and
                // after a caught exception alike.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // Details request, sent with the same id as the two status requests.
        RequestParams params = UrlPathUtils.backUrlWithApi("/getActivity");
        params.addBodyParameter("id", mParam1);
        cancelableD = httpUtilsDownload.downloadDataByNew(params);
    }

    //完善信息提示
    private void waringAlertDialog() {
        // Builds dialogAct with a custom layout asking the user to complete their profile; its
        // confirm button opens AccMainActivity on the avatar fragment and closes the dialog.
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        //暂时不完善信息,跳转去完善个人信息
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with a null parent because the builder attaches the view to the dialog itself.
        View viewAct = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) viewAct.findViewById(R.id.text_alertDialog);
        sure = (TextView) viewAct.findViewById(R.id.sure_auditDialog);

        textViewSure.setText(getString(R.string.complete_info));
        sure.setText("去完善");
        builder.setView(viewAct);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                startActivity(intentAccMain);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });

        dialogAct = builder.create();
        // The window is available once create has run; the dialog is centered and cannot be
        // dismissed by touching outside it.
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }

    /**
     * Forwards the uri to the host only while it is attached; between onDetach and the next
     * onAttach mListener is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; otherwise attaching fails with a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }

    /**
     * Cancels the requests held in cancelableC, cancelableE and cancelableD, so their callbacks do not touch
     * views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cancelableC != null) {
            cancelableC.cancel();
        }
        if (cancelableE != null) {
            cancelableE.cancel();
        }
        if (cancelableD != null) {
            cancelableD.cancel();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
