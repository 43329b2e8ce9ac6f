/*
 * Shows a VIP screen in one of two modes, chosen by the arguments: a plan-purchase mode that lists
 * plans fetched from /getVipClass in a grid, or a top-up mode in which a member buys extra
 * messages or secretary requests at unit prices fetched from /vipInfo. onCreate copies the
 * arguments, and onCreateView inflates one of two layouts and binds only that layout's views.
 * onViewCreated then builds the shared order intent and calls init, which wires the listeners and
 * starts the requests. Network callbacks and text watchers write the shared fields money, cId,
 * msgCount, msgTotal and the prices, which the submit handlers read when they launch the order
 * screen and finish the host activity.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BatchVipActivity;
import com.dalvivex.www.friendly.activity.OutLookWindowActivity;
import com.dalvivex.www.friendly.adapter.VipClassAdapter;
import com.dalvivex.www.friendly.bean.VipClassInfo;
import com.dalvivex.www.friendly.bean.VipClassInfoData;
import com.dalvivex.www.friendly.bean.VipInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccVipFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccVipFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccVipFragment extends Fragment {
    /**
     * Argument keys: newInstance writes them into the Bundle and onCreate reads them back under
     * the same names.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Together with mParam2 this picks the layout. In the plan layout, true selects the member
     * status text and icon and also triggers the /vipInfo request.
     */
    private boolean mParam1;
    /**
     * Compared against "vip", "msg" and "secret". It is also sent to the order screen as the
     * "type" extra.
     */
    private String mParam2;
    private String mParam3;

    private OnFragmentInteractionListener mListener;

    private Button sure;
    private Intent intentBatch;
    private Intent intentOutWeb;
    private Intent intentOrder;
    /**
     * Only the views of the layout actually inflated get bound; the rest stay null, so each is
     * used only on the matching path in init.
     */
    private TextView msgNoVip, status, filesVip, batchVip, dateVipAlso, secretNoVip,
            priceVip, msgVip, secretVip, vipStatus, dateVip, priceVipAlso;
    private EditText msgInput, secInput;
    /**
     * Set from the first plan when the list loads, and replaced on each grid click. The sure
     * button does nothing while money is empty.
     */
    private String money, cId;
    /**
     * msgCount is the last count parsed from an input field. num is the minimum that submitCharge
     * enforces: 10 for "msg", 3 for "secret", and otherwise it stays 0.
     */
    private int msgCount, num = 0;
    private RelativeLayout msgLay, secLay;
    private LinearLayout payLay;
    private Button submit;
    private List<VipClassInfoData> mList;
    private GridView gridV;
    private ImageView vipFlag;
    private VipClassAdapter adapter;
    private CheckBox checkBox;
    /**
     * Two separate helpers, one for /getVipClass and one for /vipInfo, so each request keeps its
     * own callback.
     */
    private HttpUtilsDownload httpUtilsDownload, vipInfoHttpUtils;
    private RequestParams requestParams;
    /**
     * Unit prices parsed from /vipInfo; they are 0 until that response arrives. msgTotal is unit
     * price times msgCount, for example 0.5 × 12 = 6.0.
     */
    private float msgPrice, secPrice, msgTotal;

    public AccVipFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment AccVipFragment.
     */
    public static AccVipFragment newInstance(boolean param1, String param2, String param3) {
        // Packs the three parameters into the arguments Bundle, which the framework keeps with the
        // fragment, so onCreate can read them back.
        AccVipFragment fragment = new AccVipFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are copied into fields here, before onCreateView and init use them.
        if (getArguments() != null) {
            mParam1 = getArguments().getBoolean(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // Same condition as init's outer test, so the views bound in this branch are exactly the
        // ones the top-up path of init touches.
        if (mParam1 && !mParam2.equals("vip")) {
            view = inflater.inflate(R.layout.fragment_acc_vip_already, container, false);
            priceVip = view.findViewById(R.id.price_vipFrag);
            vipStatus = view.findViewById(R.id.state_accVipFrag);
            msgVip = view.findViewById(R.id.msg_vipFrag);
            secretVip = view.findViewById(R.id.secret_vipFrag);
            dateVip = view.findViewById(R.id.date_accVipFrag);
            msgInput = view.findViewById(R.id.msgInput_vipFrag);
            msgLay = view.findViewById(R.id.msgLay_vipFrag);
            secInput = view.findViewById(R.id.secInput_vipFrag);
            secLay = view.findViewById(R.id.secLay_vipFrag);
            submit = view.findViewById(R.id.create_vipFrag);
            payLay = view.findViewById(R.id.payLay_accVipFrag);
            // The price starts at zero and is rewritten by the text watchers once a count is
            // typed.
            priceVip.setText(TextColorSizeUtils.setTextColorSize(getActivity(), "0元"));
        } else {
            view = inflater.inflate(R.layout.fragment_acc_vip, container, false);
            msgNoVip = view.findViewById(R.id.msg_accVipFrag);
            filesVip = view.findViewById(R.id.files_accVipFrag);
            batchVip = view.findViewById(R.id.batch_accVipFrag);
            vipFlag = view.findViewById(R.id.vipFlag_accVipFrag);
            status = view.findViewById(R.id.stateAl_accVipFrag);
            dateVipAlso = view.findViewById(R.id.dateAl_accVipFrag);
            secretNoVip = view.findViewById(R.id.secret_accVipFrag);
            checkBox = view.findViewById(R.id.checkbox_accVipFrag);
            sure = view.findViewById(R.id.sure_accVipFrag);
            gridV = view.findViewById(R.id.gridV_accVipFrag);
            priceVip = view.findViewById(R.id.price_accVipFrag);
            priceVipAlso = view.findViewById(R.id.priceAlso_accVipFrag);
            // setFlags replaces the paint's whole flag set, so anti-aliasing is OR-ed back in next
            // to the strike-through used for the original price.
            priceVipAlso.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Checking the terms box enables the sure button and colours it and the terms link.
            // The sure click handler checks the box again before ordering.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sure.setEnabled(true);
                        sure.setTextColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
                        filesVip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
                    } else {
                        sure.setEnabled(false);
                        sure.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayTextAll));
                        filesVip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayTextAll));
                    }
                }
            });
            // The terms page intent is built once and reused on every click of the link.
            intentOutWeb = new Intent(getContext(), OutLookWindowActivity.class);
            intentOutWeb.putExtra("type", "3");
            intentOutWeb.putExtra("title", "VIP服务条款");
            filesVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intentOutWeb);
                }
            });
            intentBatch = new Intent(getContext(), BatchVipActivity.class);
            batchVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intentBatch);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An implicit intent addressed by action string. Each path fills in its own extras before
        // calling startActivity.
        intentOrder = new Intent(".friendly.activity.SubmitOrderActivity");
        // Must run after the views are bound and intentOrder exists, because init attaches
        // listeners that read both.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void init() {
        // Top-up mode: a member buying extra messages or secretary requests instead of a plan.
        if (!mParam2.equals("vip") && mParam1) {
            if (!mParam2.equals("vip") && mParam1) {
                // Fetches the remaining quotas and the unit prices that the watchers below
                // multiply by.
                getVipInfo();
                if (mParam2.equals("msg")) {
                    num = 10;
                    payLay.setVisibility(View.VISIBLE);
                    msgLay.setVisibility(View.VISIBLE);
                    msgVip.setVisibility(View.VISIBLE);
                    // Recomputes the total on each edit. For example, with msgPrice 0.5 and input
                    // "12", msgCount becomes 12, msgTotal becomes 6.0, and the price reads "6.0元".
                    msgInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                // Non-numeric text throws; the trace is printed, and msgCount and
                                // msgTotal keep their earlier values.
                                msgCount = Integer.parseInt(s.toString().trim());
                                msgTotal = msgPrice * msgCount;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Clearing the field resets only the displayed total; msgCount keeps
                            // its last parsed value.
                            if (s.toString().trim().length() == 0) {
                                msgTotal = 0;
                            }
                            priceVip.setText(TextColorSizeUtils.setTextColorSize(getActivity(), msgTotal + "元"));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else if (mParam2.equals("secret")) {
                    // Same flow as the message branch, but priced with secPrice. The result also
                    // goes into msgCount and msgTotal, so one submit path serves both types.
                    num = 3;
                    secLay.setVisibility(View.VISIBLE);
                    payLay.setVisibility(View.VISIBLE);
                    secretVip.setVisibility(View.VISIBLE);
                    secInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                msgCount = Integer.parseInt(s.toString().trim());
                                msgTotal = secPrice * msgCount;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (s.toString().trim().length() == 0) {
                                msgTotal = 0;
                            }
                            priceVip.setText(TextColorSizeUtils.setTextColorSize(getActivity(), msgTotal + "元"));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    // For any other type the pay area is hidden, and num stays at 0.
                    payLay.setVisibility(View.GONE);
                }
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCharge();
                    }
                });
            }
        } else {
            // The adapter holds this same list instance, so the setupHttpUrl callback refills it
            // in place rather than replacing it, and notifyDataSetChanged then shows the new rows.
            mList = new ArrayList<>();
            adapter = new VipClassAdapter(mList, getContext());
            gridV.setAdapter(adapter);
            setupHttpUrl();
            // Only when mParam1 is true is /vipInfo requested here, and its callback fills in the
            // expiry date.
            if (mParam1) {
                status.setText("尊敬的Vip，竭诚为您服务");
                vipFlag.setImageResource(R.drawable.xiao);
                getVipInfo();
            } else {
                status.setText("您不是VIP，暂无增值服务");
                vipFlag.setImageResource(R.drawable.ku);
            }
            gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen position goes into the shared static before notifyDataSetChanged
                    // redraws the grid.
                    ApplicationUtils.selectVipClass = position;
                    VipClassInfoData vipClassInfoData = mList.get(position);
                    cId = vipClassInfoData.getId();
                    money = vipClassInfoData.getAmount();
                    String str = "特权短信" + vipClassInfoData.getMessages_num() + "条";
                    // Start index 4 equals the length of the fixed prefix, so the colour range
                    // runs from the number to the end. Index 5 below does the same for the longer
                    // prefix.
                    msgNoVip.setText(TextColorSizeUtils.setTextPartColorByNeed(str, 4, str.length(), ContextCompat.getColor(getActivity(), R.color.colorGoldenAds)));
                    String str1 = "求助小秘书" + vipClassInfoData.getSecretary_num() + "次";
                    secretNoVip.setText(TextColorSizeUtils.setTextPartColorByNeed(str1, 5, str1.length(), ContextCompat.getColor(getActivity(), R.color.colorGoldenAds)));
                    adapter.notifyDataSetChanged();
                    // The current price shows the raw amount string, while the original price gets
                    // a label and the unit added.
                    priceVip.setText(vipClassInfoData.getAmount());
                    priceVipAlso.setText("原价：" + vipClassInfoData.getPrice() + "元");
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the terms box and a selected plan. money is empty until the plan
                    // list has loaded or a plan is clicked.
                    if (checkBox.isChecked() && !TextUtils.isEmpty(money)) {
                        intentOrder.putExtra("methodClass", "/buyVip");
                        intentOrder.putExtra("cid", cId);
                        intentOrder.putExtra("money", money);
                        MyLog.i("accVipInfo", "mp:3" + mParam3);
                        intentOrder.putExtra("code", mParam3);
                        intentOrder.putExtra("title", "VIP充值");
                        startActivity(intentOrder);
                        // The host activity is closed once the order screen is launched.
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Requests the plan list. On success the callback fills the grid, preselects position 0, and
     * copies that plan's quotas, prices, id and amount into the views and fields.
     */
    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                try {
                    MyLog.i("vipClassInfo", "result:" + info);
                    VipClassInfo vipClassInfo = JSONObject.parseObject(info, VipClassInfo.class);
                    // Only a response code of 0 is applied. Any other code leaves the list and the
                    // fields unchanged.
                    if (vipClassInfo.getCode() == 0) {
                        mList.clear();
                        mList.addAll(vipClassInfo.getData());
                        ApplicationUtils.selectVipClass = 0;
                        adapter.notifyDataSetChanged();
                        // An empty data list makes get(0) throw after the grid has already been
                        // cleared; the catch below absorbs it.
                        String str = "特权短信" + mList.get(0).getMessages_num() + "条";
                        msgNoVip.setText(TextColorSizeUtils.setTextPartColorByNeed(str, 4, str.length(), ContextCompat.getColor(getActivity(), R.color.colorGoldenAds)));
                        String str1 = "求助小秘书" + mList.get(0).getSecretary_num() + "次";
                        secretNoVip.setText(TextColorSizeUtils.setTextPartColorByNeed(str1, 5, str1.length(), ContextCompat.getColor(getActivity(), R.color.colorGoldenAds)));
                        money = mList.get(0).getAmount();
                        cId = mList.get(0).getId();
                        priceVipAlso.setText("原价：" + mList.get(0).getPrice() + "元");
                        priceVip.setText(mList.get(0).getAmount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The request is built from the API path and sent asynchronously; the result comes back
        // through backInfo.
        RequestParams params = UrlPathUtils.backUrlWithApi("/getVipClass");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * Requests the member info. In plan mode only the expiry date is shown; in top-up mode the
     * quotas, expiry and both unit prices are stored.
     */
    public void getVipInfo() {
        vipInfoHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                try {
                    JSONObject jsonObject = JSON.parseObject(info);
                    // A missing "code" makes getInteger return null, which throws on unboxing and
                    // ends in the catch.
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        VipInfoData vipInfoData = JSON.parseObject(jsonObject.getString("data"), VipInfoData.class);
                        if (mParam2.equals("vip")) {
                            dateVipAlso.setText("有效期至：" + vipInfoData.getExpiration());
                        } else {
                            msgVip.setText(TextColorSizeUtils.setTextPartColor("特权短信：" + vipInfoData.getMessages_num() + "条", 5));
                            secretVip.setText(TextColorSizeUtils.setTextPartColor("求助小秘书：" + vipInfoData.getSecretary_num() + "次", 6));
                            dateVip.setText("有效期至：" + vipInfoData.getExpiration());
                            // The prices arrive as strings. A value that does not parse throws,
                            // and any price not yet assigned keeps its earlier value.
                            secPrice = Float.parseFloat(vipInfoData.getSecretary_price());
                            msgPrice = Float.parseFloat(vipInfoData.getMessages_price());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/vipInfo");
        vipInfoHttpUtils.downloadDataByNew(requestParams);
    }

    /**
     * 提交充值
     */
    private void submitCharge() {
        // Enforces the minimum count set in init. For example, with "msg" (num 10), entering 8
        // shows the toast, while 10 or more opens the order screen.
        if (msgCount >= num) {
            intentOrder.putExtra("methodClass", "/buysmsSec");
            intentOrder.putExtra("type", mParam2);
            // money is the total last computed by the matching TextWatcher; the order screen adds
            // the "元".
            intentOrder.putExtra("money", String.valueOf(msgTotal));
            // The count goes as an int extra, next to the money string built from msgTotal.
            intentOrder.putExtra("num", msgCount);
            if (mParam2.equals("msg")) {
                intentOrder.putExtra("title", "特权短信");
            } else if (mParam2.equals("secret")) {
                intentOrder.putExtra("title", "求助小秘书");
            }
            startActivity(intentOrder);
            getActivity().finish();
        } else {
            // The toast text is the string resource followed by the minimum count num.
            UrlPathUtils.setupToast(getContext(), getString(R.string.buy_count) + num + "条（次）");
        }
    }

    /**
     * Forwards a Uri to the host activity, but only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails immediately with a
        // RuntimeException.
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
        // Dropping the reference at detach means onButtonPressed forwards nothing afterwards.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
