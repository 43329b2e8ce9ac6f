/*
 * Drives the screen for posting a new ad or editing an existing one. mParam1 is the ad id to edit,
 * and an empty string selects the create path. mParam2 picks a preselected place and switches
 * between a priced mode and the mode where it equals 9. In that mode the city and price views are
 * hidden and the post carries is_community 1. Setup must run setupDialog and getDayCount before
 * any price request, because they create the list, adapter and day-count request that later
 * callbacks use. The total shown is the server's day count times the unit price in amount. Posting
 * runs validation, then an optional compress and upload of the picked image, then the /ad or
 * /editAd request. In the priced mode a successful post opens the order screen before the host
 * activity finishes.
 */
package com.dalvivex.www.friendly.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AdsPlacePriceAdapter;
import com.dalvivex.www.friendly.bean.AdsDetailsInfo;
import com.dalvivex.www.friendly.bean.AdsDetailsInfoData;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfo;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfoData;
import com.dalvivex.www.friendly.dialog.MyDateDialog;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Activities that contain this fragment must implement the
 * {@link FinderPostAdsFragment.OnFragmentPostAdsListener} interface
 * to handle interaction events.
 * Use the {@link FinderPostAdsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinderPostAdsFragment extends Fragment {
    /**
     * Bundle keys read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Id of the ad to edit, sent as "id" to /adInfo; an empty string means a new ad posted to
     * "/ad".
     */
    private String mParam1;
    /**
     * Used both as an index into mList to preselect a place (skipped when -1) and as a mode
     * switch, where 9 hides pricing and city and marks the post as a community ad.
     */
    private int mParam2;

    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so onButtonPressed is a
     * no-op after detach.
     */
    private OnFragmentPostAdsListener mListener;

    private HttpUtilsDownload httpUtilsDownload;

    private HttpUtilsUpLoad httpUtilsUpLoad;
    @ViewInject(R.id.default_postAdsFrag)
    private ImageView img;
    @ViewInject(R.id.down_postAdsFrag)
    private ImageView down;
    /**
     * Implicit-action intent for the order screen; extras are added only after a successful post
     * in the priced mode.
     */
    private Intent intentOrder;
    private TextView dateTv;
    private DialogAddressFragment addressFragment;
    private DatePickerDialog datePickerDialog;
    @ViewInject(R.id.start_postAdsFrag)
    private TextView start;
    @ViewInject(R.id.end_postAdsFrag)
    private TextView end;
    @ViewInject(R.id.post_postAdsFrag)
    private Button postAds;
    @ViewInject(R.id.title_postAdsFrag)
    private EditText title;
    @ViewInject(R.id.link_postAdsFrag)
    private EditText link;
    @ViewInject(R.id.address_postAdsFrag)
    private TextView postPosition;
    @ViewInject(R.id.adsCity_postAdsFrag)
    private LinearLayout adsCityLayout;

    @ViewInject(R.id.allMoneyLay_postAdsFrag)
    private RelativeLayout allMoneyLay;
    @ViewInject(R.id.waring_postAdsFrag)
    private TextView waringText;
    @ViewInject(R.id.money_postAdsFrag)
    private TextView money;
    @ViewInject(R.id.city_postAdsFrag)
    private TextView mCitySelect;
    @ViewInject(R.id.price_findPostAdsFrag)
    private TextView priceAds;
    /**
     * Dates are "year-month-day" strings without zero padding, either built in onViewCreated,
     * returned by the date dialog or loaded from /adInfo; solveAmount requires both to contain
     * "-".
     */
    private String startDate;
    private String endDate;
    private String linkPath;
    private String titleName;
    private RequestParams requestParamsOrder;
    private AdsPlacePriceAdapter adsPlacePriceAdapter;
    /**
     * Unit price of the place last tapped in the place dialog.
     */
    private String price;
    private Dialog dialog;
    private ProgressDialog dialogP;
    /**
     * Place options shared with adsPlacePriceAdapter; setupDialog creates it and getAdsPlacePrice
     * refills it in place so the adapter sees the new items.
     */
    private List<AdsPostPlaceInfoData> mList;
    /**
     * Place type sent as "ad_place" on post and as "type" to /adPlace; starts empty and is set by
     * the place dialog, the preselected index or the loaded ad.
     */
    private String positionType = "";
    /**
     * Endpoint for the post request, "/editAd" in edit mode and "/ad" otherwise.
     */
    private String urlPath;
    /**
     * Unit price per day; the /getDays callback multiplies the returned day count by this value.
     */
    private Float amount = 0.0f;
    private boolean isFirst = true;
    private BitmapCompressTask bitmapCompressTask;
    /**
     * Becomes true only after a non-empty image path comes back in onActivityResult; it makes
     * posting compress and upload that image instead of reusing backImg.
     */
    private boolean isBackImg = false;
    private String imgPath;
    /**
     * Ad details loaded in edit mode; stays null until /adInfo answers with code 0, and the post
     * button refuses edit posts while it is null.
     */
    private AdsDetailsInfoData data;
    /**
     * Loading dialog shown during setup outside mode 9 and dismissed in getAdsPlacePrice's
     * onFinished.
     */
    private ProgressDialog progressDialog;
    /**
     * Province and city split from the city text, passed to the address dialog as the previous
     * choice.
     */
    private String[] areaName;

    public FinderPostAdsFragment() {
    }

    /**
     * Packs both values into the arguments Bundle so they survive fragment re-creation and are
     * read back in onCreate.
     */
    public static FinderPostAdsFragment newInstance(String param1, int param2) {
        FinderPostAdsFragment fragment = new FinderPostAdsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
        }
        // Created here, before the view exists, so onViewCreated can show it at once.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_finder_post_ads, container, false);
    }

    /**
     * Passes the address dialog, the city view, the areaArr array and the price view to the host.
     * Because areaArr is passed as the same array object, any values the host writes into it are
     * seen by later price and post requests here.
     */
    public void onButtonPressed(DialogAddressFragment dialogAddressFragment, TextView cityTv, String[] areaArr, TextView moneyTv, String positionType) {
        if (mListener != null) {
            mListener.onFragmentPostAds(dialogAddressFragment, cityTv, areaArr, moneyTv, positionType);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener fail fast with a RuntimeException at attach
        // time.
        if (context instanceof OnFragmentPostAdsListener) {
            mListener = (OnFragmentPostAdsListener) context;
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @ViewInject fields and @OnClick handler; every injected view is null before
        // this call, so it must stay first.
        ViewUtils.inject(this, view);

        if (progressDialog != null && mParam2 != 9) {
            progressDialog.show();
        }
        // The order intent is created per view so extras from an earlier post do not carry over.
        intentOrder = new Intent(".friendly.activity.SubmitOrderActivity");
        down.setVisibility(View.GONE);
        // Order matters: setupDialog creates mList and the adapter that getAdsPlacePrice fills,
        // and getDayCount creates the day request objects without which solveAmount does nothing.
        setupDialog();
        getDayCount();

        // Edit path: load the ad first; place prices are fetched from its callback so positionType
        // and the city are already set when prices arrive.
        if (!mParam1.equals("")) {
            urlPath = "/editAd";
            getAdsInfoByHttpUrl();
            postPosition.setVisibility(View.VISIBLE);
            postPosition.setEnabled(false);

        } else {
            // Create path: prices are fetched at once outside mode 9, and today's date becomes the
            // default start, e.g. month index 0 is written as "1".
            if (mParam2 != 9) {
                getAdsPlacePrice();
            }
            postPosition.setEnabled(false);
            postPosition.setVisibility(View.VISIBLE);
            urlPath = "/ad";
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            startDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
            start.setText(startDate);
        }
        // Mode 9 hides the total, price and city rows, shows the warning text and uses a fixed
        // place label.
        if (mParam2 != 9) {
            allMoneyLay.setVisibility(View.VISIBLE);
            waringText.setVisibility(View.GONE);
            adsCityLayout.setVisibility(View.VISIBLE);
        } else {
            waringText.setVisibility(View.VISIBLE);
            allMoneyLay.setVisibility(View.GONE);
            adsCityLayout.setVisibility(View.GONE);
            postPosition.setText("社团广告");
        }
        // Upload progress dialog; cancelling it stops the compress task and the running upload,
        // and either may still be null if nothing started.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogP.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (bitmapCompressTask != null) {
                    bitmapCompressTask.cancel(true);
                }
                if (cancelable != null) {
                    cancelable.cancel();
                }
            }
        });

        // Called once the picked image has been uploaded. The returned URL becomes the pic of the
        // ad. An empty URL stops the post and enables the post button again.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imgPath) {
                MyLog.i("postActInfo", imgPath);
                if (!TextUtils.isEmpty(imgPath)) {
                    setupPostAds(imgPath);
                } else {
                    if (dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    postAds.setEnabled(true);
                }
            }
        });
        // The helper gets this fragment, so the picker result returns to onActivityResult here.
        getImagePathUtils = new GetImagePathUtils(this);
        // One date dialog serves both the start and the end field; each click swaps in a listener
        // that writes to the right field.
        dateDialog = new MyDateDialog(getContext());
        datePickerDialog = dateDialog.setupDateDialog();

        postAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: link, picked image, title, both dates, city (skipped in
                // mode 9), then loaded edit data; the first failure shows a toast and nothing is
                // sent.
                linkPath = link.getText().toString().trim();
                titleName = title.getText().toString().trim();
                if (TextUtils.isEmpty(linkPath)) {
                    link.requestFocus();
                    UrlPathUtils.setupToast(getContext(), "链接不可为空");

                } else if (isBackImg && (getImagePathUtils.mSelectPath == null || TextUtils.isEmpty(getImagePathUtils.mSelectPath.get(0)))) {
                    UrlPathUtils.setupToast(getContext(), "请选择图片");
                    if (dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                } else if (TextUtils.isEmpty(titleName)) {
                    title.requestFocus();
                    UrlPathUtils.setupToast(getContext(), "请输入标题");

                } else if (TextUtils.isEmpty(endDate) || TextUtils.isEmpty(startDate)) {
                    UrlPathUtils.setupToast(getContext(), "选择发布时段");
                } else if (mParam2 != 9 && TextUtils.isEmpty(areaArr[1])) {
                    UrlPathUtils.setupToast(getContext(), "选择发布城市");
                } else if (urlPath.equals("/editAd") && data == null) {
                    UrlPathUtils.setupToast(getContext(), "广告信息加载失败");
                } else {
                    // The button stays disabled until a failed upload or failed post turns it back
                    // on, so repeated taps cannot send duplicate posts.
                    dialogP.show();
                    postAds.setEnabled(false);

                    // A new image goes through compress, upload and the upload callback before it
                    // reaches setupPostAds; otherwise the stored backImg URL is posted directly.
                    if (isBackImg) {
                        setUpBitmap();
                        bitmapCompressTask.execute(getImagePathUtils.mSelectPath.get(0));
                    } else {
                        setupPostAds(backImg);
                    }
                }
            }
        });


    }

    /**
     * Posts the id to /adInfo and, on code 0, copies the ad into the views and the shared fields
     * used by the post request.
     */
    public void getAdsInfoByHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(
                new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String result) {
                        MyLog.i("adsDetails", "result:" + result);
                        AdsDetailsInfo adsDetailsInfo = JSONObject.parseObject(result, AdsDetailsInfo.class);
                        // A non-zero code leaves the form empty and data null, which blocks
                        // posting.
                        if (adsDetailsInfo.getCode() == 0) {
                            data = adsDetailsInfo.getData();
                            backImg = data.getPic();
                            UrlPathUtils.toSetAdsPic(img, backImg);
                            title.setText(data.getTitle());
                            link.setText(data.getLink());
                            start.setText(data.getStartDate());
                            startDate = data.getStartDate();
                            end.setText(data.getEndDate());
                            endDate = data.getEndDate();
                            postPosition.setText(data.getAd_place());
                            positionType = data.getAd_place();
                            // Writes into the shared areaArr, so the price and post requests use
                            // the loaded province and city.
                            areaArr[0] = data.getArea_province();
                            areaArr[1] = data.getArea_city();
                            mCitySelect.setText(data.getArea_name());

                            // Prices are fetched only after positionType is set, so
                            // getAdsPlacePrice can match the loaded place type.
                            if (mParam2 != 9) {
                                getAdsPlacePrice();
                            }
                        }
                    }
                });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/adInfo");
        requestParams.addBodyParameter("id", mParam1);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }


    /**
     * xUtils routes clicks on these five views here after ViewUtils.inject.
     */
    @OnClick({R.id.default_postAdsFrag, R.id.address_postAdsFrag, R.id.start_postAdsFrag, R.id.end_postAdsFrag, R.id.city_postAdsFrag})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.default_postAdsFrag:
                // 动态添加Android6.0权限

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                            showMessageOKCancel(getString(R.string.get_camera_permissions),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCameraPermission();
                                        }
                                    });
                            return;
                        }

                        requestCameraPermission();
                        return;
                    }
                }
                // Reached when the permission is already granted or the device is below API 23.
                getImagePathUtils.pickImage(true, 1);

                break;
            case R.id.address_postAdsFrag:
                // Place list dialog built in setupDialog.
                dialog.show();

                break;
            case R.id.start_postAdsFrag:
                dateDialog.setMListener(new MyDateDialog.OnBackDateListener() {
                    @Override
                    public void onBackData(String dateStr) {
                        start.setText(dateStr);
                        startDate = dateStr;
                        // A changed date recomputes the total, except in mode 9 where no price is
                        // shown.
                        if (mParam2 != 9) {
                            solveAmount();
                        }
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.end_postAdsFrag:
                dateDialog.setMListener(new MyDateDialog.OnBackDateListener() {
                    @Override
                    public void onBackData(String dateStr) {
                        end.setText(dateStr);
                        endDate = dateStr;
                        if (mParam2 != 9) {
                            solveAmount();
                        }
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.city_postAdsFrag:
                // Text such as "A-B" becomes {"A","B"} and is passed on as the previous choice.
                // The placeholder text, "-" and text without a separator leave areaName unchanged.
                String cityStr = mCitySelect.getText().toString();
                if (!cityStr.equals(getString(R.string.select_address)) && !cityStr.equals("-") && !(cityStr.split("-").length <= 1)) {
                    areaName = cityStr.split("-");
                    if (areaName.length == 1) {
                        String areaNameStr = areaName[0];
                        areaName = new String[]{areaNameStr, areaNameStr};
                    }
                }
                setAddress(mCitySelect);
                break;
        }
    }

    /**
     * Used in edit mode: posts the city and place type to /adPlace, takes data.amount as the unit
     * price, shows it and recomputes the total. Parse or lookup errors are caught and only logged.
     */
    private void getAlsoOrderAmount() {
        httpUtilsDownloadOrder = new HttpUtilsDownload(
                new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String result) {
                        try {
                            MyLog.i("AdsPrice", "adsInfo:" + result);
                            JSONObject jsonObject = JSON.parseObject(result);
                            if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                                JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                                amount = Float.parseFloat(jsonObject1.getString("amount"));
                                priceAds.setText("单价：" + String.valueOf(amount) + "元/天");
                                solveAmount(amount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        requestParamsOrder = UrlPathUtils.backUrlWithApi("/adPlace");
        requestParamsOrder.addBodyParameter("area_city", areaArr[1]);
        requestParamsOrder.addBodyParameter("type", positionType);
        httpUtilsDownloadOrder.downloadDataByNew(requestParamsOrder);
    }

    /**
     * Shared with the host and the address dialog; index 0 is sent as the province and index 1 as
     * the city, and an empty index 1 blocks posting outside mode 9.
     */
    private String[] areaArr = {"", "", ""};

    /**
     * Opens the address dialog with the current array and previous names, then hands it to the
     * host.
     */
    public void setAddress(TextView textView) {
        addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
        onButtonPressed(addressFragment, textView, areaArr, priceAds, positionType);
    }

    /**
     * Does nothing until getDayCount has created the day request. With both dates containing "-"
     * it asks /getDays for the day count, and the getDayCount callback turns that count into the
     * total.
     */
    private void solveAmount() {
        if (httpUtilsDownloadDay != null && requestParamsDays != null) {
            if (startDate != null && endDate != null &&
                    startDate.contains("-") && endDate.contains("-")) {

                requestParamsDays = UrlPathUtils.backUrlWithApi("/getDays");
                requestParamsDays.addBodyParameter("startDate", startDate);
                requestParamsDays.addBodyParameter("endDate", endDate);
                httpUtilsDownloadDay.downloadDataByNew(requestParamsDays);
            } else if (!isFirst) {
                UrlPathUtils.setupToast(getContext(), "发布日期选择错误");
                isFirst = false;
            }
        }
    }

    /**
     * Stores the new unit price before asking for days, so the callback multiplies by it rather
     * than the old value.
     */
    public void solveAmount(Float amount) {
        if (httpUtilsDownloadDay != null && requestParamsDays != null) {
            this.amount = amount;
            if (startDate != null && endDate != null &&
                    startDate.contains("-") && endDate.contains("-")) {

                requestParamsDays = UrlPathUtils.backUrlWithApi("/getDays");
                requestParamsDays.addBodyParameter("startDate", startDate);
                requestParamsDays.addBodyParameter("endDate", endDate);
                httpUtilsDownloadDay.downloadDataByNew(requestParamsDays);
            } else if (!isFirst) {
                UrlPathUtils.setupToast(getContext(), "发布日期选择错误");
                isFirst = false;
            }
        }
    }

    /**
     * Builds the /getDays client once; its callback is the only place where the total is computed.
     */
    private void getDayCount() {

        httpUtilsDownloadDay = new HttpUtilsDownload(
                new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String result) {
                        MyLog.i("adsDayInfo", "result:" + result + " " + String.valueOf(amount));

                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject != null) {
                            if (jsonObject.getInteger("code") == 0) {
                                // The total is days times unit price, e.g. 3 days at 2.5 shows
                                // 7.5.
                                float money1 = jsonObject.getInteger("data") * amount;
                                money.setText("" + money1);
                            } else {
                                UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                                // On a server error the end date is cleared, so posting stays
                                // blocked until a new end date is picked.
                                endDate = new String();
                                end.setText(endDate);
                            }

                        } else {
                            endDate = new String();
                            end.setText(endDate);
                        }
                    }
                });
        // Created here so solveAmount can run. Each call rebuilds it and adds the current startDate
        // and endDate before sending.
        requestParamsDays = UrlPathUtils.backUrlWithApi("/getDays");


    }


    /**
     * A fresh task is built for each post just before execute; its result path is uploaded with
     * dialogP, and a null path starts no upload.
     */
    public void setUpBitmap() {
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {

            @Override
            public void onBackImagePath(String path) {
                if (path != null) {
                    // Kept so cancelling dialogP can stop the upload.
                    cancelable = httpUtilsUpLoad.uploadPosterLoading(dialogP, path, getContext());
                }

            }
        });


    }

    private Callback.Cancelable cancelable;

    /**
     * Sends the form to urlPath with the given picture URL. On code 0, outside mode 9, it opens
     * the order screen with the total, ad id, title and picture, then finishes the host activity.
     */
    public void setupPostAds(final String postImgPath) {
        MyLog.i("postAdsInfo", "result:start");

        httpUtilsPostAds = new HttpUtilsDownload(
                new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String result) {
                        MyLog.i("postAdsInfo", "result:" + result);
                        JSONObject json = JSON.parseObject(result);
                        // A response without code 0 shows the server message only when JSON was
                        // parsed. The upload dialog is then closed and the post button enabled again.
                        if (json != null && json.getInteger("code") == 0) {
                            if (mParam2 != 9) {
                                intentOrder.putExtra("methodClass", "/buyAd");
                                intentOrder.putExtra("money", money.getText().toString().trim());
                                if (data != null) {
                                    // Edit mode reuses the loaded ad id; a new ad takes the id
                                    // returned in the response's data.
                                    intentOrder.putExtra("aid", data.getId());
                                } else {
                                    intentOrder.putExtra("aid", json.getString("data"));
                                }
                                intentOrder.putExtra("title", titleName);
                                intentOrder.putExtra("pic", postImgPath);
                                startActivity(intentOrder);
                            }
                            if (dialogP.isShowing()) {
                                dialogP.dismiss();
                            }
                            getActivity().finish();

                        } else {
                            if (json != null) {
                                UrlPathUtils.setupToast(getContext(), json.getString("errorMessage"));
                            }
                            if (dialogP.isShowing()) {
                                dialogP.dismiss();
                            }
                            postAds.setEnabled(true);
                        }
                    }
                });
        MyLog.i("postAdsDate", urlPath + "; " + startDate + " postAdsDate:" + endDate + ";" + titleName + ";" + linkPath + ";" + postImgPath + ";" + positionType);

        RequestParams requestParams = UrlPathUtils.backUrlWithApi(urlPath);
        // Only edit posts name the ad; data is non-null here because the click checks block edit
        // posts without it.
        if (urlPath.equals("/editAd")) {
            requestParams.addBodyParameter("id", data.getId());
        }
        // Mode 9 posts carry the stored communityId, or "" if none is saved.
        if (mParam2 == 9) {
            requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
            requestParams.addBodyParameter("is_community", "1");
        } else {
            requestParams.addBodyParameter("is_community", "0");
        }
        requestParams.addBodyParameter("title", titleName);
        requestParams.addBodyParameter("link", linkPath);
        requestParams.addBodyParameter("startDate", startDate);
        requestParams.addBodyParameter("endDate", endDate);
        // Either the URL returned by the upload or the existing backImg.
        requestParams.addBodyParameter("pic", postImgPath);
        requestParams.addBodyParameter("ad_place", positionType);
        requestParams.addBodyParameter("area_city", areaArr[1]);
        requestParams.addBodyParameter("area_province", areaArr[0]);

        httpUtilsPostAds.downloadDataByNew(requestParams);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1545 matches the code sent by requestCameraPermission.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImagePathUtils.pickImage(true, 1);
            } else {
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // A denial still opens the picker, with false as the first argument.
                getImagePathUtils.pickImage(false, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE with RESULT_OK carries the picked image paths
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {

            // The picker's list replaces any earlier one; only the first entry is used.
            getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            imgPath = getImagePathUtils.mSelectPath.get(0);

            if (imgPath != null && !imgPath.equals("")) {
                isBackImg = true;
                // The picture is scaled to a 640 by 360 bound and rotated for the preview only;
                // the post compresses the original path separately.
                Bitmap bitmap = BitmapCompressTools.getSmallBitmap(imgPath, 640.0f, 360.0f);
                bitmap = BitmapCompressTools.rotateBitmap(bitmap, imgPath);
                img.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Called only after the SDK_INT >= M check in setupOnClick.
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        // Fragment.requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1545);
    }

    private GetImagePathUtils getImagePathUtils;

    /**
     * Cancel only closes the dialog, so no permission request is made and the picker does not
     * open.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Each client is bound to one callback when created: order price, day count and post.
     */
    private HttpUtilsDownload httpUtilsDownloadOrder;
    private HttpUtilsDownload httpUtilsDownloadDay;
    private HttpUtilsDownload httpUtilsPostAds;
    private RequestParams requestParamsDays;

    /**
     * Fetches the place list with a GET to /ad_place and refills mList. It preselects the place at
     * index mParam2 unless that is -1, and in edit mode overrides the choice with the entry whose
     * type equals the loaded positionType. It then recomputes the total, and edit mode also asks
     * /adPlace for the unit price.
     */
    public void getAdsPlacePrice() {

        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/ad_place");
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means no cached result is used and the network answer decides.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                MyLog.i("adsPlace", mParam1 + " adsPlace:" + result);

                AdsPostPlaceInfo placeInfo = JSONObject.parseObject(result, AdsPostPlaceInfo.class);
                if (placeInfo.getCode() == 0) {
                    mList.clear();
                    mList.addAll(placeInfo.getData());
                    adsPlacePriceAdapter.notifyDataSetChanged();
                    if (mParam2 != -1) {
                        // mParam2 is read as a list position here, so a value outside the returned
                        // list would throw.
                        positionType = mList.get(mParam2).getType();
                        postPosition.setText(mList.get(mParam2).getAd_place());
                        priceAds.setText("单价：" + mList.get(mParam2).getAmount() + "元/天");
                        amount = Float.parseFloat(mList.get(mParam2).getAmount());
                    }
                    if (!TextUtils.isEmpty(mParam1)) {
                        // If several entries share the type, the last match sets the text and
                        // price.
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getType().equals(positionType)) {
                                postPosition.setText(mList.get(i).getAd_place());
                                priceAds.setText("单价：" + mList.get(i).getAmount() + "元/天");
                                amount = Float.parseFloat(mList.get(i).getAmount());
                            }
                        }
                    }
                    if (mParam2 != 9) {
                        solveAmount();
                    }
                    if (!mParam1.equals("")) {
                        getAlsoOrderAmount();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("adsPlace", "adsPlace Throwable:" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("adsPlace", "adsPlace onCancelled:");

            }

            @Override
            public void onFinished() {
                MyLog.i("adsPlace", "adsPlace onFinished:");
                // Runs after success, error or cancel, so the loading dialog closes in every case.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Picture URL of the loaded ad, posted unchanged when no new image is picked.
     */
    private String backImg;
    private MyDateDialog dateDialog;

    /**
     * Builds the place dialog around mList. A tap stores the unit price, place name and type and
     * puts the unit price into the money view until a /getDays answer replaces it with a total.
     */
    public void setupDialog() {
        AlertDialog.Builder context = new AlertDialog.Builder(getContext());
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_only_list, null);
        ListView listView = (ListView) inflate.findViewById(R.id.listV_listOnlyItem);
        mList = new ArrayList<>();
        adsPlacePriceAdapter = new AdsPlacePriceAdapter(mList, getContext());
        listView.setAdapter(adsPlacePriceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                price = mList.get((int) id).getAmount();
                postPosition.setText(mList.get((int) id).getAd_place());
                positionType = mList.get((int) id).getType();
                money.setText(price);
                dialog.dismiss();
            }
        });
        context.setView(inflate);
        dialog = context.create();
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentPostAdsListener {

        /**
         * Receives the address dialog, city view, shared area array, price view and current place
         * type.
         */
        void onFragmentPostAds(DialogAddressFragment dialogAddressFragment, TextView cityTv, String[] areaArr, TextView moneyTv, String positionType);

    }
}
