/*
 * Shows the summary of one event, whose id is mParam1, together with the current user's sign-up
 * status, and lets the user sign up. When the view is ready, two independent requests fill
 * separate widgets: the event details, and the button plus status text. Pressing the button after
 * the login check sends a third request. The button's enabled state is shared by the status reply
 * and the sign-up flow: it is disabled while a sign-up is pending, re-enabled on failure, and left
 * disabled on success. A successful sign-up also tells the host activity through
 * OnFragmentEnlistsListener.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * 我要报名：显示活动（param1 为活动 id）的概要和我的报名状态，并可报名
 */
public class MineEnlistsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Event id sent as the id parameter of all three requests.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. The sign-up callback checks it because the reply
     * can arrive after detach.
     */
    private OnFragmentEnlistsListener mListener;
    @ViewInject(R.id.img_mineEnlistsFrag)
    private ImageView img;
    @ViewInject(R.id.title_mineEnlistsFrag)
    private TextView title;
    @ViewInject(R.id.time_mineEnlistsFrag)
    private TextView time;
    @ViewInject(R.id.address_mineEnlistsFrag)
    private TextView address;
    @ViewInject(R.id.amount_mineEnlistsFrag)
    private TextView amount;
    @ViewInject(R.id.people_mineEnlistsFrag)
    private TextView people;
    @ViewInject(R.id.state_mineEnlistsFrag)
    private TextView state;
    @ViewInject(R.id.enlists_mineEnlistsFrag)
    private Button enlistBtn;
    /**
     * One downloader per request. httpUtilsEnlist is rebuilt on each press.
     */
    private HttpUtilsDownload httpUtilsAct, httpUtilsSignUp, httpUtilsEnlist;

    public MineEnlistsFragment() {
        // Required empty public constructor
    }

    public static MineEnlistsFragment newInstance(String param1, String param2) {
        MineEnlistsFragment fragment = new MineEnlistsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_enlists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Both requests go out together. They update separate views, so their replies may arrive
        // in either order.
        getActivityInfo();
        getSignUpState();
    }

    @OnClick(R.id.enlists_mineEnlistsFrag)
    public void setUpOnClick(View v) {
        switch (v.getId()) {
            case R.id.enlists_mineEnlistsFrag:
                // A missing isLogin entry counts as logged out, so no request is sent until the
                // flag is true.
                if (!ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                    UrlPathUtils.setupToast(getContext(), getString(R.string.to_login));
                    return;
                }
                enlistAct();
                break;
            default:
                break;
        }
    }

    //活动概要
    private void getActivityInfo() {
        httpUtilsAct = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("mineEnlists", "activity:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // On a non-zero code, the server's errorMessage is shown and the widgets keep
                    // their layout defaults.
                    if (jsonObject.getInteger("code") == 0) {
                        JSONObject jObject = jsonObject.getJSONObject("data");
                        UrlPathUtils.toSetAdsPic(img, jObject.getString("pic"));
                        title.setText(jObject.getString("title"));
                        // Start date and time are joined with a space, for example 2 fields "a"
                        // and "b" give "a b".
                        time.setText(jObject.getString("start_date") + " " + jObject.getString("start_time"));
                        address.setText(jObject.getString("area_name") + jObject.getString("address"));
                        String money = jObject.getString("amount");
                        // Only an empty amount or the exact string "0" shows 免费. Amount "50" shows
                        // 费用：50元, while "0.00" is not treated as free.
                        amount.setText(TextUtils.isEmpty(money) || money.equals("0") ? "免费" : "费用：" + money + "元");
                        people.setText("已报名：" + jObject.getString("applicants_num") + "人　限：" + jObject.getString("people_num") + "人");
                    } else {
                        UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getActivity");
        params.addBodyParameter("id", mParam1);
        httpUtilsAct.downloadDataByNew(params);
    }

    //我的报名状态
    private void getSignUpState() {
        httpUtilsSignUp = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("mineEnlists", "isSignup:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getInteger("code") == 0) {
                        JSONObject jObject = jsonObject.getJSONObject("data");
                        // A non-zero is_signup means the user is already signed up, so the button
                        // is disabled. Here audit is compared as text: "0" shows 审核中, "1" shows
                        // 已通过, and any other value shows 未通过.
                        if (jObject.getInteger("is_signup") != 0) {
                            enlistBtn.setText(getString(R.string.also_enlist_act));
                            enlistBtn.setEnabled(false);
                            if (jObject.getString("audit").equals("0")) {
                                state.setText("审核中");
                            } else if (jObject.getString("audit").equals("1")) {
                                state.setText("已通过");
                            } else {
                                state.setText("未通过");
                            }
                        } else {
                            enlistBtn.setText(getString(R.string.enlist_act_now));
                            enlistBtn.setEnabled(true);
                            // When not signed up, the same audit key is read as a number. Non-zero
                            // shows 需审核, and zero leaves the status empty.
                            state.setText(jObject.getInteger("audit") != 0 ? "需审核" : "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/isSignup");
        params.addBodyParameter("id", mParam1);
        httpUtilsSignUp.downloadDataByNew(params);
    }

    //报名
    private void enlistAct() {
        httpUtilsEnlist = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("mineEnlists", "signUp:" + result);
                    AllBeanInfo beanInfo = JSON.parseObject(result, AllBeanInfo.class);
                    // On success the button changes text but stays disabled from the press, so the
                    // same user cannot sign up twice from this screen.
                    if (beanInfo.getCode() == 0) {
                        UrlPathUtils.setupToast(getContext(), getString(R.string.success));
                        enlistBtn.setText(getString(R.string.also_enlist_act));
                        // The host opens "我参与的活动".
                        if (mListener != null) {
                            // APPLY_TYPE tells the host which list to open next.
                            mListener.onFragmentEnlists(UrlPathUtils.APPLY_TYPE);
                        }
                    } else {
                        // Re-enabled on a server refusal so the user can try again after reading
                        // the error.
                        enlistBtn.setEnabled(true);
                        UrlPathUtils.setupToast(getContext(), beanInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is treated like a refusal: the button comes back and a
                    // generic failure toast is shown.
                    enlistBtn.setEnabled(true);
                    UrlPathUtils.setupToast(getContext(), "报名失败");
                }
            }
        });
        // Disabled before sending, so repeated taps cannot send a second sign-up while the first
        // is pending.
        enlistBtn.setEnabled(false);
        RequestParams params = UrlPathUtils.backUrlWithApi("/activity_signUp");
        params.addBodyParameter("id", mParam1);
        httpUtilsEnlist.downloadDataByNew(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentEnlistsListener, otherwise attaching throws.
        if (context instanceof OnFragmentEnlistsListener) {
            mListener = (OnFragmentEnlistsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentEnlistsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, a late sign-up reply finds null and skips the host call.
        mListener = null;
    }

    public interface OnFragmentEnlistsListener {
        void onFragmentEnlists(int type);
    }
}
