/*
 * Shows a form for creating or editing a supply-or-demand post, with an optional paid promotion
 * section. The host activity must implement OnFragmentPostSupplyListener, because address picking
 * through DialogAddressFragment is handed to it. The unit price and the promotion day options are
 * fetched from the server when the view is created. On submit the fields are validated; a newly
 * picked image is compressed and uploaded first, and the URL it returns is posted with the form to
 * /supply, while an existing poster URL skips the upload. The promotion total is people count
 * times days times unit price, recomputed whenever any of the three changes.
 */
package com.dalvivex.www.friendly.fragment;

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
import com.dalvivex.www.friendly.bean.ActClassInfoData;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.bean.SupplyDesInfoData;
import com.dalvivex.www.friendly.bean.TopDaysInfo;
import com.dalvivex.www.friendly.bean.TopDaysInfoData;
import com.dalvivex.www.friendly.bean.TopPriceInfo;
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
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link FinderPostSupplyFragment.OnFragmentPostSupplyListener} interface
 * to handle interaction events.
 * Use the {@link FinderPostSupplyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinderPostSupplyFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    /**
     * Non-null only when an existing post is being edited. It supplies the id sent with the update
     * and prefills the form in init.
     */
    private SupplyDesInfoData mParam2;
    private OnFragmentPostSupplyListener mListener;
    @ViewInject(R.id.titleArea_postSupplyFrag)
    private TextView top;
    @ViewInject(R.id.default_postSupplyFrag)
    private ImageView poster;
    @ViewInject(R.id.area_postSupplyFrag)
    private TextView area;

    @ViewInject(R.id.theme_supplyFrag)
    private EditText inputTheme;
    @ViewInject(R.id.class_supplyFrag)
    private TextView classSupply;
    @ViewInject(R.id.postPay_postSupplyFrag)
    private LinearLayout linearLay;
    @ViewInject(R.id.gridV_postSupplyFrag)
    private GridView gridV;
    @ViewInject(R.id.highPost_postSupplyFrag)
    private TextView highPost;
    @ViewInject(R.id.days_postSupplyFrag)
    private GridView daysGrid;
    @ViewInject(R.id.price_supplyFrag)
    private TextView price;
    @ViewInject(R.id.post_supplyFrag)
    private Button postSupply;
    private String classId;
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    private RequestParams requestParams;
    /**
     * True while the paid promotion panel is open. It decides whether postSupplyByUrl sends the
     * promotion fields and which screen opens after success.
     */
    private boolean isPay = false;
    /**
     * Province, city and country values of the post's own location, sent as area_province,
     * area_city and area_country. Edit mode fills only the first two, so the third stays "" unless
     * the address dialog changes it.
     */
    private String[] areaArr = new String[]{"", "", ""};
    /**
     * Reset to three empty values each time the promotion-area dialog opens, so that dialog never
     * starts from an earlier choice.
     */
    private String[] topArr = new String[]{"", "", ""};
    /**
     * Location names split from the displayed "a-b-c" text, passed to the address dialog to
     * preselect the current choice. It stays null until a real location is shown.
     */
    private String[] areaName;
    private DialogAddressFragment addressFragment;
    private ProgressDialog dialogP;
    private Intent intentAccMain, intentOrder;
    /**
     * Promotion areas chosen through the host activity. setTopAreaToJson serialises them and the
     * grid adapter displays them.
     */
    private List<HighCity> listTop;
    private SelectAreaGridVAdapter adapter;
    /**
     * peopleNum and topDay, together with priceSingle, are the three factors of the promotion
     * total. Each starts at 0, so the total reads 0.00 until all three are set.
     */
    private int peopleNum, topDay;
    private TopDaysAdapter daysAdapter;
    private List<TopDaysInfoData> mList;
    private String topDayId;
    @ViewInject(R.id.allPeople_postSupplyFrag)
    private TextView allPeople;
    @ViewInject(R.id.total_supplyFrag)
    private TextView total;
    /**
     * Unit price per day per person from /getPrice. It stays 0 if that request fails or its value
     * cannot be parsed.
     */
    private float priceSingle;
    private List<ActClassInfoData> supplyList;
    private MyDialogUtils myDialogUtils;
    /**
     * Two-entry picker for the post type, built once in setupSupplyClassDailog and shown from the
     * class row.
     */
    private Dialog classDialog;

    @ViewInject(R.id.cityArea_supplyFrag)
    private TextView cityArea;
    @ViewInject(R.id.keyWord_supplyFrag)
    private EditText keyWord;
    @ViewInject(R.id.contentLab_supplyFrag)
    private TextView contentLab;
    @ViewInject(R.id.content_supplyFrag)
    private EditText content;
    @ViewInject(R.id.tel_supplyFrag)
    private EditText tel;
    /**
     * Server URL of the poster. A non-empty value is sent as is on submit. An empty or null value
     * makes submit compress and upload the picked image first.
     */
    private String posterUrl;
    private DecimalFormat decimalFormat;
    /**
     * Last formatted total, reused as the money extra when the order screen opens.
     */
    private String allMoney;
    private BitmapCompressTask bitmapCompressTask;
    /**
     * Handle of the running upload, cancelled together with the compression task when the progress
     * dialog is cancelled.
     */
    private Callback.Cancelable cancelable;
    /**
     * Set only when the company-info preference is false. While it exists, every form click shows
     * it instead of doing its own action.
     */
    private Dialog dialogAct;
    private GetImagePathUtils getImagePathUtils;
    private TextView textViewSure, sure;
    private String keyWordS, details, title, telNum;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FinderPostSupplyFragment.
     */
    public static FinderPostSupplyFragment newInstance(String param1, SupplyDesInfoData param2) {
        // Passing null as param2 creates a new post; passing a SupplyDesInfoData opens that post
        // for editing.
        FinderPostSupplyFragment fragment = new FinderPostSupplyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putParcelable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that mParam2 is ready before onViewCreated calls init, which
        // prefills from it.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getParcelable(ARG_PARAM2);
        }
        // The dialog is only built here, not shown. setUpOnClick shows it on the first tap on any
        // form field.
        if (!ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
            waringAlertDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finder_post_supply, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Both screens are opened by action string. intentAccMain is also used by the company-info
        // dialog built in onCreate, which can only be shown after this line has run.
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        intentOrder = new Intent(".friendly.activity.SubmitOrderActivity");
        intentOrder.putExtra("methodClass", "/buySupply");
        intentOrder.putExtra("title", "供求高级发布");
        decimalFormat = new DecimalFormat("0.00");
        // Registers a static listener on FinderSecActivity so that a people count entered there
        // recomputes the total. For example, 3 people × 7 days × 0.5 gives 10.5, formatted as
        // "10.50". Offsets 0 and 3 span the three-character label 合计：, which is given the gray
        // color.
        FinderSecActivity.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int num) {
                peopleNum = num;
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3, ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));

            }
        });
        // Unit price request is sent before init, which sends the day-options request. Both
        // replies arrive later through callbacks.
        getPriceByUrl();
        init();
    }

    public void init() {
        // setupSupplyClassDailog must run before the edit-mode block below, because that block
        // reads supplyList.get(0) or get(1).
        setUpTopDay();
        setupPayArea();

        setupSupplyClassDailog();

        // Called by the uploader with the server URL of the uploaded image. It continues straight
        // into the form post, so compress, upload and post form one chain.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String poster) {
                MyLog.i("postSupplyInfo", poster);
                postSupplyByUrl(poster);
            }
        });

        // Shown while the image is compressed and uploaded. It is dismissed in postSupplyByUrl
        // once the server replies.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


        getImagePathUtils = new GetImagePathUtils(this);
        // Cancelling the dialog stops whichever step of the chain is running. Either reference can
        // still be null if that step never started.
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
        requestParams = UrlPathUtils.backUrlWithApi("/supply");
        // Edit mode: prefills the form from the post. The content editor is hidden, so details
        // keeps the post's original content and the details check on submit is skipped.
        if (mParam2 != null) {
            requestParams.addBodyParameter("id", mParam2.getId());
            classId = mParam2.getType();
            // Type "2" maps to the second picker entry and any other type to the first, matching
            // the ids "1" and "2" in supplyList.
            if (mParam2.getType().equals("2")) {
                classSupply.setText(getString(R.string.supply_class) + "\t" + supplyList.get(1).getTitle());
            } else {
                classSupply.setText(getString(R.string.supply_class) + "\t" + supplyList.get(0).getTitle());
            }
            // Keeping the existing picture URL lets an edit be submitted without choosing a new
            // image.
            posterUrl = mParam2.getPic();
            UrlPathUtils.toSetAdsPic(poster, posterUrl);
            cityArea.setText(mParam2.getArea_name());
            areaArr[0] = mParam2.getArea_province();
            areaArr[1] = mParam2.getArea_city();
            inputTheme.setText(mParam2.getTitle());
            keyWord.setText(mParam2.getTags());
            content.setVisibility(View.GONE);
            contentLab.setVisibility(View.GONE);
            tel.setText(mParam2.getTel());
            details = mParam2.getContent();
        }
    }

    @OnClick({R.id.keyWord_supplyFrag, R.id.area_postSupplyFrag, R.id.class_supplyFrag, R.id.post_supplyFrag, R.id.default_postSupplyFrag, R.id.theme_supplyFrag, R.id.cityArea_supplyFrag, R.id.tel_supplyFrag,
            R.id.content_supplyFrag})
    public void setUpOnClick(View view) {
        // While the company-info dialog exists, all listed views only reopen it, so none of the
        // form actions below can run.
        if (dialogAct != null) {
            if (!dialogAct.isShowing()) {
                dialogAct.show();
            }
        } else {
            switch (view.getId()) {
                case R.id.default_postSupplyFrag:
                    // Camera permission is checked at runtime only on API 23 and above; earlier
                    // versions go straight to the picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When the system says no rationale is needed, an OK/Cancel explanation
                        // dialog is shown and the request runs only on OK. Otherwise the
                        // permission is requested directly.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                            showMessageOKCancel(getString(R.string.get_camera_permissions), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCameraPermission();
                                }
                            });

                            break;
                        }
                        requestCameraPermission();
                    } else {
                        getImagePathUtils.pickImage(true, 1);
                    }
                    break;
                case R.id.class_supplyFrag:
                    classDialog.show();
                    break;
                case R.id.cityArea_supplyFrag:
                    // Keeps any shown location as split names for preselection, but not the
                    // placeholder text.
                    if (!cityArea.getText().toString().equals(getString(R.string.select_address))) {
                        areaName = cityArea.getText().toString().split("-");
                    }
                    // Passing the TextView selects the post-location mode of setAddress; passing
                    // null selects the promotion-area mode.
                    setAddress(cityArea);
                    break;
                case R.id.area_postSupplyFrag:
                    setAddress(null);
                    break;

                case R.id.post_supplyFrag:
                    // Validation order is tel, title, details (new posts only), keywords, then
                    // class. The first empty value shows a toast, focuses its field where there is
                    // one, and leaves the switch without posting.
                    title = inputTheme.getText().toString().trim();
                    keyWordS = keyWord.getText().toString();
                    if (mParam2 == null) {
                        details = content.getText().toString();
                    }
                    telNum = tel.getText().toString().trim();
                    if (TextUtils.isEmpty(telNum)) {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.tel_empty));
                        tel.requestFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(title)) {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.title_empty));
                        inputTheme.requestFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(details) && mParam2 == null) {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.details_content));
                        content.requestFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(keyWordS)) {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.keyword));
                        keyWord.requestFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(classId)) {
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.select_class));
                        break;
                    }


                    // An empty posterUrl means either no picture was ever chosen or a new one was
                    // picked in onActivityResult. In the second case the picked file must be
                    // compressed and uploaded before posting.
                    if (TextUtils.isEmpty(posterUrl)) {
                        if (!(getImagePathUtils.mSelectPath == null || TextUtils.isEmpty(getImagePathUtils.mSelectPath.get(0)))) {
                            dialogP.show();
                            // A fresh task is built for each submit, since an AsyncTask-style task
                            // can be executed only once.
                            setUpBitmap();
                            bitmapCompressTask.execute(getImagePathUtils.mSelectPath.get(0));
                        } else {
                            UrlPathUtils.setupToast(getContext(), "请选择图片");
                        }
                    } else {
                        postSupplyByUrl(posterUrl);
                    }

                    break;
            }
        }
    }

    public void setUpBitmap() {
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String backUrl) {
                // A non-null compression result only allows the upload to start. The upload is
                // given the first selected path itself, not backUrl.
                if (backUrl != null) {
                    cancelable = httpUtilsUpLoad.uploadPosterLoading(dialogP, getImagePathUtils.mSelectPath.get(0), getContext());
                }
            }
        });

    }

    public void postSupplyByUrl(final String poster) {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("postSupplyInfo", "result:" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {

                    // Code 0 means success. The progress dialog is dismissed on either path.
                    if (jsonObject.getInteger("code") == 0) {
                        dialogP.dismiss();
                        UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_success));

                        // Paid posts go on to order payment. The aid extra is the edited post's
                        // id, or, for a new post, the id the server returns in data.
                        if (isPay) {
                            intentOrder.putExtra("pic", poster);
                            intentOrder.putExtra("money", allMoney);
                            if (mParam2 != null) {
                                intentOrder.putExtra("aid", mParam2.getId());
                            } else {
                                intentOrder.putExtra("aid", jsonObject.getString("data"));
                            }
                            startActivity(intentOrder);
                        } else {
                            intentAccMain.putExtra("currentFrag", 0x600);
                            // Type "1" opens supply category 0 on the account screen; any other
                            // type opens category 1.
                            if (classId.equals("1")) {
                                intentAccMain.putExtra("supplyCategory", 0);
                            } else {
                                intentAccMain.putExtra("supplyCategory", 1);
                            }
                            startActivity(intentAccMain);
                        }
                        // The stored flag is read elsewhere to refresh lists. commit writes it
                        // synchronously before the activity finishes.
                        ApplicationUtils.spEditor.putBoolean("onRefresh", true).commit();
                        getActivity().finish();

                    } else {
                        dialogP.dismiss();
                        // Uses the server's errorMessage when present and a generic failure text
                        // otherwise.
                        if (TextUtils.isEmpty(jsonObject.getString("errorMessage"))) {
                            UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_failure));
                        } else {
                            UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                        }
                    }
                }
            }
        });

        // requestParams is rebuilt for every submit from this view.
        requestParams = UrlPathUtils.backUrlWithApi("/supply");
        if (mParam2 != null) {
            requestParams.addBodyParameter("id", mParam2.getId());
        }
        // Fields are added in a fixed set whether the post is new or edited. The promotion fields
        // are added only when isPay is set.
        requestParams.addBodyParameter("type", classId);
        requestParams.addBodyParameter("area_province", areaArr[0]);
        requestParams.addBodyParameter("area_city", areaArr[1]);
        requestParams.addBodyParameter("area_country", areaArr[2]);
        if (isPay) {
            requestParams.addBodyParameter("senior", "on");
            // top_time is the day count from the chosen day option, 0 if none was chosen. area is
            // the JSON array built from listTop.
            requestParams.addBodyParameter("top_time", topDay + "");
            requestParams.addBodyParameter("area", setTopAreaToJson());

        }
        requestParams.addBodyParameter("title", title);
        requestParams.addBodyParameter("tags", keyWordS);
        requestParams.addBodyParameter("tel", telNum);
        requestParams.addBodyParameter("content", details);
        requestParams.addBodyParameter("pic", poster);
        httpUtilsDownload.downloadDataByNew(requestParams);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1545 is the code used by requestCameraPermission, so only that request's results are
        // handled here.
        if (requestCode == 1545) {
            // Received permission result for camera permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImagePathUtils.pickImage(true, 1);
            } else {
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // When the camera is refused, the picker still opens, with false instead of true
                // as its first argument.
                getImagePathUtils.pickImage(false, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with REQUEST_IMAGE and RESULT_OK are handled; anything else leaves the
        // current picture alone.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns its selection under the "select_result" extra. Only the first
            // path is used.
            getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            if (!(getImagePathUtils == null || getImagePathUtils.mSelectPath == null)) {
                // The picked file is decoded into a preview scaled by the 640 by 360 values, so
                // the full-size image is not loaded into the view.
                Bitmap bitmap = BitmapCompressTools.getSmallBitmap(getImagePathUtils.mSelectPath.get(0), 640.0F, 360.0F);
                poster.setImageBitmap(bitmap);
                // Emptying posterUrl makes the next submit compress and upload this new picture
                // instead of reusing an earlier URL.
                posterUrl = new String();
            }

        }
    }


    @TargetApi(23)
    private void requestCameraPermission() {
        requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                1545);
    }

    public void setupSupplyClassDailog() {
        supplyList = new ArrayList<>();
        supplyList.add(new ActClassInfoData("1", "供（销售）"));
        supplyList.add(new ActClassInfoData("2", "求（求购）"));
        // The picker reports the chosen entry's title and id. The id becomes classId, which is
        // sent as type and checked on submit.
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {

            @Override
            public void onBackTitleClub(String clubName, String club) {
                classId = club;
                classSupply.setText(getString(R.string.supply_class) + "\t" + clubName);

            }
        });
        classDialog = myDialogUtils.setupActClassDialog(supplyList);
    }

    /**
     * Explains why the camera is needed; only OK continues to the permission request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()

                .show();
    }

    public void setupPayArea() {
        setupGridView();

        // The promotion panel starts hidden, which matches isPay starting false.
        linearLay.setVisibility(View.GONE);
        highPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isPay, shows or hides the panel with an animation, and switches
                // the button label between the paid and free wording.
                if (!isPay) {
                    Animation animationShow = AnimationUtils.loadAnimation(getContext(), R.anim.expand_ani);
                    linearLay.setAnimation(animationShow);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_post_up);
                    postSupply.setAnimation(animation);
                    postSupply.setText("发布");
                    linearLay.setVisibility(View.VISIBLE);
                    isPay = true;

                } else {
                    Animation animationHide = AnimationUtils.loadAnimation(getContext(), R.anim.shrinkage_ani);
                    linearLay.setAnimation(animationHide);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_post);
                    postSupply.setAnimation(animation);
                    postSupply.setText("免费发布");
                    linearLay.setVisibility(View.GONE);
                    isPay = false;

                }
            }
        });


    }

    /**
     * Produces a JSON array with one object per chosen area, each holding province and city, for
     * example [{"province":"p","city":"c"}]. An empty list gives [].
     */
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

    public void setupGridView() {
        listTop = new ArrayList<>();
        // The adapter reports the people count for the chosen areas through this listener, and the
        // total is recomputed the same way as in onViewCreated.
        adapter = new SelectAreaGridVAdapter(listTop, getContext(), allPeople, new EditFinishListener() {
            @Override
            public void editFinish(int num) {
                peopleNum = num;
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3, ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));
            }
        });
        gridV.setAdapter(adapter);

    }

    /**
     * With null, opens the dialog for promotion areas, and the host fills listTop through the
     * adapter. With a TextView, opens it for the post's own location, and the host writes into
     * areaArr and that view.
     */
    public void setAddress(TextView tv) {
        if (tv == null) {
            topArr = new String[]{"", "", ""};
            addressFragment = DialogAddressFragment.newInstance(topArr, null);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, adapter, listTop);
        } else {
            addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, tv, areaArr);
        }

    }

    /**
     * Replaces the day options with the server list on code 0; any other code shows the server's
     * message. It also asks UrlPathUtils to fill the price view.
     */
    public void getTopDayByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // The reply is parsed twice: once generically to read code, and once into
                // TopDaysInfo to get the option list.
                if (jsonObject.getInteger("code") == 0) {
                    TopDaysInfo daysInfo = JSONObject.parseObject(result, TopDaysInfo.class);
                    mList.clear();
                    mList.addAll(daysInfo.getData());
                    daysAdapter.notifyDataSetChanged();
                } else {
                    UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                }

            }
        });
        RequestParams daysParam = UrlPathUtils.backUrlWithApi("/getDay");
        httpUtilsDownload.downloadDataByNew(daysParam);
        UrlPathUtils.getPriceByUrl(price);

    }

    public void setUpTopDay() {
        // Clears the shared selected-day index so no option starts as selected. The click handler
        // below sets it to the tapped row.
        ApplicationUtils.selectDays = -1;
        mList = new ArrayList<TopDaysInfoData>();
        daysAdapter = new TopDaysAdapter(mList, getContext());
        daysGrid.setAdapter(daysAdapter);
        getTopDayByUrl();
        daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into mList. The chosen day count feeds the
                // total, for example 2 people × 5 days × 1.2 gives "12.00".
                topDayId = mList.get((int) id).getId() + "";
                topDay = mList.get((int) id).getDay();
                ApplicationUtils.selectDays = (int) id;
                allMoney = decimalFormat.format(peopleNum * topDay * priceSingle);
                total.setText(TextColorSizeUtils.setTextPartColorByNeed("合计：￥" + allMoney, 0, 3, ContextCompat.getColor(getActivity(), R.color.colorGrayPublish)));
                // Redraws the grid so the newly selected option is drawn from the updated
                // selectDays.
                daysAdapter.notifyDataSetChanged();

            }
        });

    }

    private void getPriceByUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // Only a number format error is caught. A non-numeric price leaves priceSingle at
                // 0, so totals show 0.00.
                try {
                    TopPriceInfo priceInfo = JSONObject.parseObject(result, TopPriceInfo.class);
                    if (priceInfo.getCode() == 0) {
                        priceSingle = Float.parseFloat(priceInfo.getData());
                        // Displays the raw server string rather than the parsed float, so the
                        // shown price keeps the server's own formatting.
                        price.setText("单价：" + priceInfo.getData() + "元/天/人");

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getPrice");
        httpUtilsDownload.downloadDataByNew(params);
    }

    private void waringAlertDialog() {
        //实列化一个AlertDialog.Builder,设置弹出框信息
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A custom layout supplies both the message and the single action button; the builder only
        // wraps it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        textViewSure.setText(getString(R.string.complete_info));
        sure.setText("去完善");
        builder.setView(view);//设置详细信息
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account screen on the page identified by avatar_accMainFrag so the
                // company details can be completed.
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                startActivity(intentAccMain);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });
        dialogAct = builder.create();//创建AlertDialog
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        // Touches outside do not close it, but the back key still can, since only outside touches
        // are disabled.
        dialogAct.setCanceledOnTouchOutside(false);
    }

    /**
     * Both overloads forward to the host activity, which receives the dialog together with the
     * targets it should fill. Nothing happens if the fragment is detached.
     */
    public void onButtonPressed(DialogAddressFragment fragment, TextView tv, String[] areaS) {
        if (mListener != null) {
            mListener.onFragmentPostSupply(fragment, tv, areaS);
        }
    }

    public void onButtonPressed(DialogAddressFragment fragment, SelectAreaGridVAdapter adapter, List<HighCity> list) {
        if (mListener != null) {
            mListener.onFragmentPostSupply(fragment, adapter, list, allPeople);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails as soon as the fragment is attached,
        // not later on the first address pick.
        if (context instanceof OnFragmentPostSupplyListener) {
            mListener = (OnFragmentPostSupplyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference after detach makes onButtonPressed do nothing from then on.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentPostSupplyListener {

        /**
         * Post-location mode: the host fills nameArr and shows the picked location in tv.
         */
        void onFragmentPostSupply(DialogAddressFragment fragment, TextView tv, String[] nameArr);

        /**
         * Promotion-area mode: the host adds the picked areas to list, notifies adapter and
         * updates allPeople.
         */
        void onFragmentPostSupply(DialogAddressFragment fragment, SelectAreaGridVAdapter adapter, List<HighCity> list, TextView allPeople);
    }
}
