package com.dalvivex.www.friendly.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.FinderSecActivity;
import com.dalvivex.www.friendly.adapter.SelectAreaGridVAdapter;
import com.dalvivex.www.friendly.adapter.TopDaysAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ActClassInfo;
import com.dalvivex.www.friendly.bean.ActClassInfoData;
import com.dalvivex.www.friendly.bean.ActDetailsInfoData;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.bean.TopDaysInfo;
import com.dalvivex.www.friendly.bean.TopDaysInfoData;
import com.dalvivex.www.friendly.bean.TopPriceInfo;
import com.dalvivex.www.friendly.dialog.MyDateDialog;
import com.dalvivex.www.friendly.dialog.MyTimeDialog;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 活动发布 Fragment
 */
public class FinderPosActsFragment extends Fragment {

    @ViewInject(R.id.text_postActsFrag)
    private TextView textPost;

    @ViewInject(R.id.default_postActsFrag)
    private ImageView poster;

    @ViewInject(R.id.inputTheme_postActFrag)
    private EditText inputTheme;

    @ViewInject(R.id.peopleNum_postActFrag)
    private EditText inputPeopleNum;

    @ViewInject(R.id.date_postActsFrag)
    private TextView dateSelect;

    @ViewInject(R.id.time_postActsFrag)
    private TextView timeSelect;

    @ViewInject(R.id.address_postActsFrag)
    private EditText address;

    @ViewInject(R.id.city_postActsFrag)
    private TextView citySelect;

    @ViewInject(R.id.actClass_postActFrag)
    private TextView actClass;

    @ViewInject(R.id.charges_posActsFrag)
    private LinearLayout chargeLay;

    @ViewInject(R.id.radioG_postActsFrag)
    private RadioGroup radioG;

    @ViewInject(R.id.days_postActsFrag)
    private android.widget.GridView daysGrid;

    @ViewInject(R.id.allP_postActFrag)
    private TextView allPeople;

    @ViewInject(R.id.area_postActsFrag)
    private TextView areaMoney;

    @ViewInject(R.id.total_actsFrag)
    private TextView total;

    @ViewInject(R.id.price_postActsFrag)
    private TextView price;

    @ViewInject(R.id.areaS_postActsFrag)
    private TextView areaS;

    @ViewInject(R.id.gridV_postActsFrag)
    private android.widget.GridView gridV;

    @ViewInject(R.id.content_postActsFrag)
    private EditText content;

    @ViewInject(R.id.contentLab_postActsFrag)
    private TextView contentLab;

    @ViewInject(R.id.post_postActsFrag)
    private Button postActs;

    /**
     * Rebuilt by setUpBitmap before each execute, because the post click calls execute on a new
     * instance each time; cancelled both from the progress dialog's cancel listener and from
     * onDestroyView.
     */
    private BitmapCompressTask bitmapCompressTask;

    /**
     * Shown while the poster is compressed and uploaded and the form is posted; postActsByUrl
     * dismisses it only when the server answers with code 0.
     */
    private ProgressDialog dialogP;

    /**
     * Shared by getPriceByUrl, getTopDayByUrl and postActsByUrl; each one replaces it with a new
     * instance that carries its own response callback.
     */
    private HttpUtilsDownload httpUtilsDownload;

    private HttpUtilsUpLoad httpUtilsUpLoad;

    private RequestParams requestParamsClass;

    private HttpUtilsDownload httpUtilsActClass;

    /**
     * Created in onViewCreated and built again from scratch in postActsByUrl for every submission.
     */
    private RequestParams requestParams;

    //图片框本地路径
    private GetImagePathUtils getImagePathUtils;

    //上传到服务器的图片名字
    private String posterUrl;

    //标题和描述
    private String title;

    private String details;

    //开始日期，开始时间和详细地址
    private String startDate;

    private String startTime;

    private String desAds;

    /**
     * Created in setupGridView with pattern "0.00", so the totals always show two decimals, e.g. 3
     * × 2 × 1.5 = 9.0 gives "9.00". The total listeners run only after setupGridView has set it.
     */
    private DecimalFormat decimalFormat;

    //取消上传图片的标识
    private Callback.Cancelable cancelable;
    //人数，选中的活动id,时间，金额计算
    private int topDay = 0;

    /**
     * Text of the head-count field, read on the post click and sent as people_num. It is separate
     * from peopleNum, which only drives the price total.
     */
    private String people;

    /**
     * Unit price parsed from "/getPrice"; it stays 0 if that request fails or its data is not a
     * number.
     */
    private float priceSingle;

    private String topDayId;

    /**
     * Formatted total that is passed as the "money" extra to the order screen; it stays null until
     * one of the total listeners has run.
     */
    private String allMoney;

    /**
     * Backing list of daysAdapter; getTopDayByUrl clears and refills it in place, so the adapter
     * keeps the same list.
     */
    private List<TopDaysInfoData> mList;

    //Dialog类，选中的时间、
    private MyTimeDialog timeDialog;

    private MyDateDialog dateDialog;

    /**
     * Promotion areas for paid mode, shared with SelectAreaGridVAdapter and handed to the host by
     * onButtonPressed; setTopAreaToJson serialises it for the "area" parameter.
     */
    private List<HighCity> listTop;

    private SelectAreaGridVAdapter adapter;

    private TopDaysAdapter daysAdapter;

    /**
     * Toggled by the high-post button; it decides whether the senior parameters are sent and which
     * screen opens after a successful post.
     */
    private boolean isCharge = false;

    private Intent intentOrder;

    /**
     * Non-null means an existing activity is being edited; the fragment then posts its id and
     * keeps its content.
     */
    private ActDetailsInfoData actData;

    /**
     * Set from the existing activity or from the class dialog callback; the post click stops with
     * a toast while it is empty.
     */
    private String classId;

    //地址区域
    private String[] areaArr = {"", "", ""};

    /**
     * Current city label split on "-", handed to the address dialog along with areaArr.
     */
    private String[] areaName;

    //分拥有权限的地区
    private String[] topArr = {"", "", ""};

    //区域设置Dialog
    private DialogAddressFragment addressFragment;

    //设置dialog，和对应的活动类别
    private MyDialogUtils myDialogUtils;

    private Dialog classDialog;

    private Dialog dialog;

    private Dialog dialogD;

    private Dialog dialogT;

    private Intent intentAccMain;

    // fragment初始化参数
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Year, zero-based month and day from the arguments; -1 in any of them selects today's date
     * instead.
     */
    private int mParam1;
    private int mParam2;
    private int mParam3;

    /**
     * Head count reported by the EditFinishListener callbacks and used only in the total.
     */
    private int peopleNum;

    private OnFragmentPostActsListener mListener;

    /**
     * Packs the date parts and the optional existing activity into the arguments. The month is
     * zero-based, as in Calendar, because onViewCreated adds 1 before showing it.
     */
    public static FinderPosActsFragment newInstance(int year, int month, int day, ActDetailsInfoData param4) {
        FinderPosActsFragment fragment = new FinderPosActsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, year);
        args.putInt(ARG_PARAM2, month);
        args.putInt(ARG_PARAM3, day);
        args.putParcelable(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    public FinderPosActsFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the arguments before any view exists, so that onViewCreated can choose between the
     * new-post and edit paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
            actData = getArguments().getParcelable(ARG_PARAM4);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finder_post_acts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any @ViewInject field is used; it also binds setupOnClick to the ids
        // listed in its @OnClick annotation.
        ViewUtils.inject(this, view);

        //获取当日的单价信息
        getPriceByUrl();
        // Prepared here; the pic, aid and money extras are added only when a paid post succeeds.
        intentOrder = new Intent(".friendly.activity.SubmitOrderActivity");
        intentOrder.putExtra("methodClass", "/buyActivity");
        intentOrder.putExtra("title","活动高级发布");
        requestParams = UrlPathUtils.backUrlWithApi("/activity");
        //获取上页界面传过来的时间
        if (actData == null) {
            if (mParam1 != -1 && mParam2 != -1 && mParam3 != -1) {
                if (mParam2 + 1 < 10 || mParam3 < 10) {
                    String monthStr = mParam2 + 1 < 10 ? "0" + (mParam2 + 1) : "" + (mParam2 + 1);
                    String dayStr = mParam3 < 10 ? "0" + mParam3 : "" + mParam3;
                    dateSelect.setText(mParam1 + "-" + monthStr + "-" + dayStr);
                } else {
                    dateSelect.setText(mParam1 + "-" + (mParam2 + 1) + "-" + mParam3);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                dateSelect.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            }
        } else if (actData != null) {
            //隐藏编辑有关内容
            content.setVisibility(View.GONE);
            contentLab.setVisibility(View.GONE);
            // The id is attached here. postActsByUrl rebuilds requestParams for each post and
            // attaches it again, alongside the other fields.
            requestParams.addBodyParameter("id", actData.getId());
            classId = actData.getClass_id();
            posterUrl = actData.getPic();
            UrlPathUtils.toSetAdsPic(poster, posterUrl);
            inputTheme.setText(actData.getTitle());
            inputPeopleNum.setText(actData.getPeople_num());
            dateSelect.setText(actData.getStart_date());
            timeSelect.setText(actData.getStart_time());
            address.setText(actData.getAddress());
            citySelect.setText(actData.getArea_name());
            areaArr[0] = actData.getArea_province();
            areaArr[1] = actData.getArea_city();
            //快速报名设置
            if (actData.getAudit().equals("0")) {
                RadioButton radioNo = (RadioButton) radioG.getChildAt(1);
                radioNo.setChecked(true);
            } else {
                RadioButton radioYes = (RadioButton) radioG.getChildAt(0);
                radioYes.setChecked(true);
            }
            details = actData.getContent();
        }
       // Runs after both paths, so the dialogs, grids and requests are set up the same way for new
       // and edited posts.
       init();
    }

    //初始化
    public void init() {
        //设置dialog
        dateDialog = new MyDateDialog(getContext());
        dialogD = dateDialog.setupDateDialog();
        dateDialog.setMListener(new MyDateDialog.OnBackDateListener() {
            @Override
            public void onBackData(String dateStr) {
                dateSelect.setText(dateStr);
                dialogD.dismiss();
            }
        });

        timeDialog = new MyTimeDialog(getContext());
        dialogT = timeDialog.setupTimeDialog();
        timeDialog.setMListener(new MyTimeDialog.OnBackTimeListener() {
            @Override
            public void onBackTime(String timeStr) {
                MyLog.i("postActsInfo", "timeStr result:" + timeStr);
                timeSelect.setText(timeStr);
                dialogT.dismiss();
            }
        });

        dialogP = new ProgressDialog(getContext());
        // 点击外部不可取消
        dialogP.setCanceledOnTouchOutside(false);
        // 设置提示信息
        dialogP.setMessage("上传中……");
        // 设置类型
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 关闭对话框时调用接口取消任务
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

        setupActClass();

        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        // Bound to this fragment; the REQUEST_IMAGE result it triggers is handled in
        // onActivityResult.
        getImagePathUtils = new GetImagePathUtils(FinderPosActsFragment.this);

        //初始金额和文本设置
        chargeLay.setVisibility(View.GONE);
        areaMoney.setVisibility(View.VISIBLE);
        postActs.setText("免费发布");
        setupGridView();
        setupDialog();
        // Registers a static listener on FinderSecActivity so that head-count edits made there
        // also recompute and recolour the total.
        FinderSecActivity.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int people) {
                peopleNum = people;
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3,
                        ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));
            }
        });

        // A finished upload chains straight into postActsByUrl with the server's image URL.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String url) {
                postActsByUrl(url);
            }
        });
        //设置天数选择
        setUpTopDay();
        //获取天数价位
        getTopDayByUrl();

    }

    public void setUpBitmap() {
        // When the compression callback returns a null path no upload starts, so postActsByUrl is
        // never reached for that attempt.
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String imagePath) {
                if (imagePath != null) {
                    cancelable = httpUtilsUpLoad.uploadPosterLoading(dialogP, imagePath, getContext());
                }
            }
        });
    }

    /**
     * 先将图片上传到服务端，把返回的名字赋给这个地址
     */
    public void postActsByUrl(final String posterImageUrl) {
        MyLog.i("postActInfo", "result:start");
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {

            @Override
            public void backInfo(String result) {
                MyLog.i("postActInfo", "result:"+result);
                JSONObject object = JSON.parseObject(result);
                if (object != null) {
                    if (object.getInteger("code") == 0) {
                        dialogP.dismiss();
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_success));
                        // Paid posts go to the order screen; the activity id is the edited
                        // activity's id, or for a new post the "data" field of the response.
                        if (isCharge) {
                            intentOrder.putExtra("pic", posterImageUrl);
                            if (actData != null) {
                                intentOrder.putExtra("aid", actData.getId());
                            } else {
                                intentOrder.putExtra("aid", object.getString("data"));
                            }
                            intentOrder.putExtra("money", allMoney);
                            startActivity(intentOrder);
                        } else {
                            intentAccMain.putExtra("currentFrag", 1544);
                            startActivity(intentAccMain);
                        }
                        ApplicationUtils.spEditor.putBoolean("onRefresh", true).commit();
                        getActivity().finish();
                    } else {
                        if (TextUtils.isEmpty(object.getString("errorMessage"))) {
                            UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_failure));
                        } else {
                            UrlPathUtils.setupToast(getContext(), object.getString("errorMessage"));
                        }
                    }
                }
            }
        });

        // Built anew on each call, so that repeated submissions do not pile up duplicate body
        // parameters on one object.
        requestParams = UrlPathUtils.backUrlWithApi("/activity");
        if (actData != null) {
            requestParams.addBodyParameter("id", actData.getId());
        }
        requestParams.addBodyParameter("title", title);
        requestParams.addBodyParameter("area_province", areaArr[0]);
        requestParams.addBodyParameter("area_city", areaArr[1]);
        requestParams.addBodyParameter("area_country", areaArr[2]);
        requestParams.addBodyParameter("address", desAds);
        requestParams.addBodyParameter("start_date", startDate);
        requestParams.addBodyParameter("start_time", startTime);
        requestParams.addBodyParameter("class_id", classId);
        requestParams.addBodyParameter("people_num", people);

        // Audit is "1" only when the yes button is checked; the post click has already stopped
        // when no button is checked.
        if (radioG.getCheckedRadioButtonId() == R.id.yes_postActsFrag) {
            requestParams.addBodyParameter("audit", "1");
        } else {
            requestParams.addBodyParameter("audit", "0");
        }

        // The senior fields are sent only in paid mode: top_time is the selected day count, and
        // area is the JSON of listTop.
        if (isCharge) {
            requestParams.addBodyParameter("senior", "on");
            requestParams.addBodyParameter("top_time", "" + topDay);
            requestParams.addBodyParameter("area", setTopAreaToJson());
        }
        requestParams.addBodyParameter("content", details);
        requestParams.addBodyParameter("pic", posterImageUrl);

        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * 用来产生Dialog类，同时获取到地址的时候再刷新，这样可以为了方便
     * 不用在上一级判断再产生不同的Dialog
     *
     * @param textView
     */
    public void setAddress(TextView textView) {
        if (textView == null) {
            topArr = new String[]{"", "", ""};
            addressFragment = DialogAddressFragment.newInstance(topArr, null);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, adapter, listTop);
        } else {
            addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, textView, areaArr);
        }
    }

    /**
     * 静态数据请求，获取下活动类的标题，方便点击相应的标题的时候能够对应地设置活动类的ID
     */
    public void setupActClass() {
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String titleClub, String id) {
                classId = id;
                actClass.setText("活动类别\t" + titleClub);

            }
        });

        httpUtilsActClass = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ActClassInfo actClassInfo = JSONObject.parseObject(result, ActClassInfo.class);
                if (actClassInfo.getCode() == 0) {
                    classDialog = myDialogUtils.setupActClassDialog(actClassInfo.getData());
                    if (actData != null) {
                        for (int i = 0; i < actClassInfo.getData().size(); i++) {
                            if (actData.getClass_id().equals(((ActClassInfoData) actClassInfo.getData().get(i)).getId())) {
                                actClass.setText("活动类别\t" + ((ActClassInfoData) actClassInfo.getData().get(i)).getTitle());
                            }
                        }
                    }
                }
            }
        });
        requestParamsClass = UrlPathUtils.backUrlWithApi("/getActivityClass");
        httpUtilsActClass.downloadDataByNewWithCache(requestParamsClass);
    }

    /**
     * 将选择的区域输出Json格式的字符串
     */
    @NonNull
    private String setTopAreaToJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < listTop.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("province", listTop.get(i).getProvince());
            jsonObject.put("city", listTop.get(i).getCity());
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    @OnClick({R.id.actClass_postActFrag, R.id.post_postActsFrag, R.id.date_postActsFrag, R.id.time_postActsFrag, R.id.city_postActsFrag, R.id.default_postActsFrag, R.id.highPost_postActsFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.default_postActsFrag:
                // On Android M and later the camera permission is checked first. Without it the
                // code returns, showing an explanation dialog only when
                // shouldShowRequestPermissionRationale is false, and onRequestPermissionsResult
                // opens the picker later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            showMessageOKCancel(getString(R.string.get_camera_permissions),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCameraPermission();// 请求相机权限
                                        }
                                    });

                            return;
                        }
                        requestCameraPermission();// 请求相机权限
                        return;
                    }
                    getImagePathUtils.pickImage(true, 1);
                } else {
                    getImagePathUtils.pickImage(true, 1);
                }

                break;
            case R.id.actClass_postActFrag:
                // Reuses the dialog built by setupActClass; when that is not built yet, the class
                // list is requested again with the same callback.
                if (classDialog != null) {
                    classDialog.show();
                } else {
                    httpUtilsActClass = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                        @Override
                        public void backInfo(String result) {
                            ActClassInfo actClassInfo = JSONObject.parseObject(result, ActClassInfo.class);
                            if (actClassInfo.getCode() == 0) {
                                classDialog = myDialogUtils.setupActClassDialog(actClassInfo.getData());
                                if (actData != null) {
                                    for (int i = 0; i < actClassInfo.getData().size(); i++) {
                                        if (actData.getClass_id().equals(((ActClassInfoData) actClassInfo.getData().get(i)).getId())) {
                                            actClass.setText("活动类别\t" + ((ActClassInfoData) actClassInfo.getData().get(i)).getTitle());
                                        }
                                    }
                                }
                            }
                        }
                    });
                    requestParamsClass = UrlPathUtils.backUrlWithApi("/getActivityClass");
                    httpUtilsActClass.downloadDataByNewWithCache(requestParamsClass);
                }
                MyDialogUtils.setFullWidth(classDialog, Gravity.CENTER);
                break;
            case R.id.date_postActsFrag:
                dialogD.show();
                break;
            case R.id.time_postActsFrag:
                dialogT.show();
                break;
            case R.id.city_postActsFrag:
                // Unless the label still shows the placeholder, it is split on "-" for the dialog:
                // "A-B" gives ["A","B"], and a single name "A" is doubled to ["A","A"].
                if (!citySelect.getText().toString().equals(getString(R.string.select_address))) {
                    areaName = citySelect.getText().toString().split("-");
                    if (areaName.length == 1) {
                        areaName = new String[]{areaName[0], areaName[0]};
                    }
                }
                setAddress(citySelect);
                break;
            case R.id.highPost_postActsFrag:
                // Switches between paid and free mode, animates the charge panel and renames the
                // post button; areaMoney stays visible in both modes.
                if (!isCharge) {
                    chargeLay.setVisibility(View.VISIBLE);
                    areaMoney.setVisibility(View.VISIBLE);
                    Animation animationC = AnimationUtils.loadAnimation(getContext(), R.anim.expand_ani);
                    chargeLay.setAnimation(animationC);
                    Animation animationT = AnimationUtils.loadAnimation(getContext(), R.anim.anim_post_up);
                    postActs.setAnimation(animationT);
                    postActs.setText("发布");
                    isCharge = true;
                } else {
                    Animation animationS = AnimationUtils.loadAnimation(getContext(), R.anim.shrinkage_ani);
                    chargeLay.setAnimation(animationS);
                    chargeLay.setVisibility(View.GONE);
                    areaMoney.setVisibility(View.VISIBLE);
                    Animation animationT = AnimationUtils.loadAnimation(getContext(), R.anim.anim_post);
                    postActs.setAnimation(animationT);
                    postActs.setText("免费发布");
                    isCharge = false;
                }
                break;
            case R.id.post_postActsFrag:
                // An audit choice is required; the reminder dialog built by setupDialog is shown
                // instead of posting.
                if (radioG.getCheckedRadioButtonId() == -1) {
                    dialog.show();
                    break;
                }
                // The inputs are checked in this order: area, title, date, time, address, content
                // (new posts only), class, poster. The date and time fail when they still hold
                // their placeholder texts.
                title = inputTheme.getText().toString().trim();
                startDate = dateSelect.getText().toString().trim();
                startTime = timeSelect.getText().toString().trim();
                desAds = address.getText().toString().trim();
                if (actData == null) {
                    details = content.getText().toString();
                }
                people = inputPeopleNum.getText().toString().trim();
                //检验是否填写正确
                if (TextUtils.isEmpty(areaArr[0])) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.address_empty));
                    return;
                } else if (TextUtils.isEmpty(title)) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.title_empty));
                    inputTheme.requestFocus();
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else if (TextUtils.isEmpty(startDate) || startDate.equals(getResources().getString(R.string.select_date))) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.select_date));
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else if (TextUtils.isEmpty(startTime) || startTime.equals(getResources().getString(R.string.select_time))) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.select_time));
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else  if (TextUtils.isEmpty(desAds)) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.details_address));
                    address.requestFocus();
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else if (TextUtils.isEmpty(details) && actData == null) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.details_content));
                    content.requestFocus();
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else if (TextUtils.isEmpty(classId)) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.select_class));
                    if(dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    return;
                } else if(TextUtils.isEmpty(posterUrl)){
                    if (getImagePathUtils.mSelectPath!= null && !TextUtils.isEmpty(getImagePathUtils.mSelectPath.get(0))) {
                        dialogP.show();
                        setUpBitmap();
                        bitmapCompressTask.execute(getImagePathUtils.mSelectPath.get(0));
                    } else {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.select_pic));
                    }
                    break;
                }else {
                    postActsByUrl(posterUrl);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1545:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 获取相机权限
                    getImagePathUtils.pickImage(true, 1);
                } else {// 权限被拒绝
                    Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                    getImagePathUtils.pickImage(false, 1);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE results carry the chosen paths in "select_result". Only the first path is
        // used, and it is decoded within 640×360 for the preview.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
                Bitmap bitmap = BitmapCompressTools.getSmallBitmap(getImagePathUtils.mSelectPath.get(0), 640f, 360f);
                poster.setImageBitmap(bitmap);
                // Emptying the URL forces the next post click to upload the new image instead of
                // reusing an earlier server picture.
                posterUrl = new String();
            }
        }
    }

    /**
     * 请求拍照权限
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener oKListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", oKListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * 图表的设置区域和判断价格
     */
    public void setupGridView() {
        decimalFormat = new DecimalFormat("0.00");
        listTop = new ArrayList<>();
        adapter = new SelectAreaGridVAdapter(listTop, getContext(), allPeople, new EditFinishListener() {
            @Override
            public void editFinish(int people) {
                peopleNum = people;
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3,
                        ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));
            }
        });
        gridV.setAdapter(adapter);
        areaS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddress(null);
            }
        });
    }

    /**
     * 设置一个对话框用来显示状态
     */
    private Dialog setupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_alert_audit, null);
        TextView alertText = (TextView) dialogView.findViewById(R.id.text_alertDialog);
        TextView sureView = (TextView) dialogView.findViewById(R.id.sure_auditDialog);
        builder.setView(dialogView);
        alertText.setText(getString(R.string.is_audit));
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Both overloads forward to the host only while it is attached; after onDetach they do
     * nothing.
     */
    public void onButtonPressed(DialogAddressFragment dialogAddressFragment, TextView textAddress, String[] titles) {
        if (mListener != null) {
            mListener.onFragmentPostActs(dialogAddressFragment, textAddress, titles);
        }
    }

    public void onButtonPressed(DialogAddressFragment dialogAddressFragment, SelectAreaGridVAdapter adapter, List<HighCity> list) {
        if (mListener != null) {
            mListener.onFragmentPostActs(dialogAddressFragment, adapter, list, allPeople);
        }
    }

    /**
     * 获取对应的天数和价格，同时选择天数
     * 价格 调接口去获取,并且判断点击选中的
     */
    public void getTopDayByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getInteger("code") == 0) {
                    TopDaysInfo topDaysInfo = JSONObject.parseObject(result, TopDaysInfo.class);
                    mList.clear();
                    mList.addAll(topDaysInfo.getData());
                    daysAdapter.notifyDataSetChanged();
                } else {
                    UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                }
            }
        });
        RequestParams pathParams = UrlPathUtils.backUrlWithApi("/getDay");
        httpUtilsDownload.downloadDataByNew(pathParams);
        //获取每日价格
        UrlPathUtils.getPriceByUrl(price);
    }

    /**
     * The shared static selection index is reset to -1 before the adapter is created; each click
     * stores the tapped position there and redraws the grid.
     */
    public void setUpTopDay() {
        //置为默认
        ApplicationUtils.selectDays = -1;
        mList = new ArrayList<>();
        daysAdapter = new TopDaysAdapter(mList, getContext());
        daysGrid.setAdapter(daysAdapter);
        daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这样每次存的是item的ID，而不是position
                topDayId = "" + mList.get((int) id).getId();
                topDay = mList.get((int) id).getDay();
                ApplicationUtils.selectDays = position;
                // E.g. 10 people × 3 days × 2.5 per day per person = 75.0, shown as "合计：￥75.00"
                // with its first three characters coloured.
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3,
                        ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));
                daysAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取当日单价
     */
    private void getPriceByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    TopPriceInfo topPriceInfo = JSONObject.parseObject(result, TopPriceInfo.class);
                    if (topPriceInfo.getCode() == 0) {
                        priceSingle = Float.parseFloat(topPriceInfo.getData());
                        price.setText("单价：" + topPriceInfo.getData() + "元/天/人");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/getPrice");
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending compression once the view is gone, so that its callback does not start
        // an upload for a destroyed view.
        if (bitmapCompressTask != null) {
            bitmapCompressTask.cancel(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentPostActsListener) {
            mListener = (OnFragmentPostActsListener) context;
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
     * The first method receives the address dialog with the city text view and areaArr; the second
     * receives the promotion-area dialog with the grid adapter, listTop and the allPeople text
     * view.
     */
    public interface OnFragmentPostActsListener {
        void onFragmentPostActs(DialogAddressFragment dialogAddressFragment, TextView textAddress, String[] titles);

        void onFragmentPostActs(DialogAddressFragment dialogAddressFragment, SelectAreaGridVAdapter adapter,
                                List<HighCity> list, TextView textTopCity);
    }

}
