/*
 * Collects what is needed to create a club and submits it. When the create button is pressed, the
 * fragment checks a logo, name, category, province and city, introduction and up to two proof
 * images, then compresses and uploads the images one after another before posting the form. The
 * logo path comes from the club_logo_url preference, reread in onResume, while the proof images
 * come back from an image picker result routed by imgCategory. Each upload answer re-enters one
 * callback, where the flags isLogoUrl, isProve and isProveUpload decide which image goes next, and
 * the last answer posts the form. A result dialog then shows the server's answer, and closing it
 * finishes the host activity.
 */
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
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.activity.OutLookWindowActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ClubClassInfo;
import com.dalvivex.www.friendly.bean.ClubClassInfoData;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AccCreateClubFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context mContext;
    private String mParam1;
    private String mParam2;
    /**
     * Host callback set in onAttach and cleared in onDetach; while it is null, onButtonPressed
     * does nothing.
     */
    private OnFragmentCreateClubListener mListener;
    @ViewInject(R.id.avatar_createClubFrag)
    private ImageView clubLogo;
    @ViewInject(R.id.address_createClubFrag)
    private TextView addressClub;
    @ViewInject(R.id.class_createClubFrag)
    private TextView clubClass;
    @ViewInject(R.id.inputClub_createClubFrag)
    private EditText inputClubName;
    @ViewInject(R.id.introduce_createClubFrag)
    private EditText introduceClub;
    @ViewInject(R.id.clubProve_createClubFrag)
    private ImageView proveImg;
    @ViewInject(R.id.originProve_createClubFrag)
    private ImageView organizeImg;
    @ViewInject(R.id.radioG_createClubFrag)
    private RadioGroup radioGroup;
    @ViewInject(R.id.clubFile_accCreateFrag)
    private TextView clubFile;

    @ViewInject(R.id.create_createClubFrag)
    private Button create;

    /**
     * Opens the crop screen for the logo; the chosen logo path is not returned here but read from
     * the club_logo_url preference in onResume.
     */
    private Intent intentCropAct;
    /**
     * Set only by the radio group; while false, the create button shows a toast instead of
     * validating.
     */
    private boolean isAgree = false;
    /**
     * Stays null until the category list has loaded, so a category click before that does nothing.
     */
    private Dialog dialog;
    private HttpUtilsDownload getClubClass;
    private List<ClubClassInfoData> mList;
    private MyDialogUtils myDialogUtils;
    private String classId;
    /**
     * Replaced by a new empty list on each address click; uploadCreateClub reads the province from
     * index 0 and the city from index 1.
     */
    private List<String> cityArr;
    private DialogAddressFragment addressFragment;
    private Intent intentOutWeb;
    private ProgressDialog progressDialog;
    private String introduce;
    private String clubName;
    /**
     * True while the logo path may still change: onResume reloads it, and the next upload answer
     * is taken as the logo's. The first upload answer sets it false.
     */
    private boolean isLogoUrl = true;
    /**
     * True while the chain is on the logo or proof step; set false once the proof answer is
     * stored, so the next answer is treated as the organization image.
     */
    private boolean isProve = true;
    /**
     * Marks that the proof step has started, so the next upload answer is stored as the proof's
     * rather than starting that step again.
     */
    private boolean isProveUpload = false;
    private boolean isOrigainUpload = false;
    /**
     * These three hold local file paths until the chain runs, then the strings returned by the
     * uploads, which uploadCreateClub sends.
     */
    private String logoUrlPath;
    private String proveUrl;
    private String organizeUrl;
    private ProgressDialog dialogP;
    /**
     * 1 sends the picked image to the proof slot, 2 to the organization slot; set by the click
     * just before the picker opens.
     */
    private int imgCategory;
    private GetImagePathUtils getImageUtils;
    private HttpUtilsDownload httpUtilsDownload;
    private Dialog dialogReasult;
    private TextView shared, inviste, createResult;
    private ImageView delete;
    private HttpUtilsUpLoad httpUtilsLogo;
    /**
     * One compress task per image, each ending in an upload through httpUtilsLogo; all three are
     * rebuilt by the setUp methods after a failed create.
     */
    private BitmapCompressTask bitmapCompressTask;
    private BitmapCompressTask bitmapCompressTaskProve;
    private BitmapCompressTask bitmapCompressTaskOrigian;

    public AccCreateClubFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle so onCreate can read them back, also when the
     * fragment is recreated.
     */
    public static AccCreateClubFragment newInstance(String param1, String param2) {
        AccCreateClubFragment fragment = new AccCreateClubFragment();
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_create_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: the @ViewInject fields stay null until it runs, and the setup below uses
        // them.
        ViewUtils.inject(this, view);
        mContext = getContext();
        intentCropAct = new Intent(getContext(), CropPhotoActivity.class);
        intentCropAct.putExtra("isCreateClub", true);
        // Horizontal progress dialog shown for the whole upload chain; its message is changed at
        // each step.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        // The compress tasks are built before httpUtilsLogo exists; this is fine because their
        // callbacks read that field only when they fire.
        setUpBitmap();
        setUpBitmapProve();
        setUpBitmapOrigian();
        getAllClubFile();
        // Builds the result dialog now so createResult exists before any create answer arrives.
        showBuyDialog();
        // Upload chain. Example with a logo and only an organization image: the first answer
        // stores the logo and starts the proof step; proveUrl is empty, so the callback calls
        // itself with "", which stores "" as proveUrl and uploads the organization image; that
        // answer sets organizeUrl and posts the form.
        httpUtilsLogo = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String url) {
                if (isLogoUrl) {
                    logoUrlPath = url;
                    isLogoUrl = false;
                }
                MyLog.i("createClub","isProve:"+isProve+" isProveUpload:"+isProveUpload+" isOrigainUpload:"+isOrigainUpload+" ");
                if (isProve) {
                    if (!isProveUpload){
                        dialogP.setMessage("上传社团形象……");
                        isProveUpload=true;
                        // An empty proof path skips the upload by feeding "" straight back into
                        // this callback as the proof answer.
                        if (TextUtils.isEmpty(proveUrl)) backImageUrl(""); else bitmapCompressTaskProve.execute(proveUrl);
                    }else{
                        MyLog.i("createClub","proveUrl:"+url);
                        isProve = false;
                        // From here proveUrl holds the upload answer, or "" when the proof image
                        // was skipped.
                        proveUrl = url;
                        dialogP.setMessage("上传组织证明……");
                        if (TextUtils.isEmpty(organizeUrl)) backImageUrl(""); else bitmapCompressTaskOrigian.execute(organizeUrl);
                    }
                }else{
                    organizeUrl=url;
                    // Last step: both proof answers are stored, so the form is posted with the
                    // uploaded logo.
                    uploadCreateClub(logoUrlPath);
                }
            }
        });
        setupRadioGroup();
        getImageUtils = new GetImagePathUtils(this);
        setUpClubClass();
    }

    @OnClick({R.id.avatar_createClubFrag, R.id.class_createClubFrag, R.id.address_createClubFrag, R.id.clubProve_createClubFrag,
            R.id.originProve_createClubFrag, R.id.clubFile_accCreateFrag, R.id.create_createClubFrag})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_createClubFrag:
                // The logo is chosen on the crop screen; its path comes back through onResume.
                startActivity(intentCropAct);
                break;
            case R.id.class_createClubFrag:
                // Shows the category dialog only once setUpClubClass has loaded the list.
                if (dialog != null) dialog.show();
                break;
            case R.id.address_createClubFrag:
                setAddress(addressClub);
                break;
            case R.id.clubProve_createClubFrag:
                // imgCategory must be set before the picker opens, because onActivityResult uses
                // it to route the picked path.
                imgCategory = 1;
                setupUploadImage();
                break;
            case R.id.originProve_createClubFrag:
                imgCategory = 2;
                setupUploadImage();
                break;
            case R.id.clubFile_accCreateFrag:
                startActivity(intentOutWeb);
                break;
            case R.id.create_createClubFrag:
                // Checks run in order and the first failure shows a toast and stops; either proof
                // image is enough, but not neither.
                if (isAgree) {
                    clubName = inputClubName.getText().toString().trim();
                    introduce = introduceClub.getText().toString().trim();
                    if (TextUtils.isEmpty(logoUrlPath)) {
                        UrlPathUtils.setupToast(mContext, "请选择社团Logo");
                        return;
                    } else if (TextUtils.isEmpty(clubName)) {
                        UrlPathUtils.setupToast(mContext, "请输入社团名字");
                        inputClubName.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(classId)) {
                        UrlPathUtils.setupToast(mContext, "请选择社团分类");
                        return;
                    } else if (cityArr == null || cityArr.isEmpty()) {
                        UrlPathUtils.setupToast(mContext, "请选择社团所在地");
                        return;
                    } else if (TextUtils.isEmpty(introduce)) {
                        UrlPathUtils.setupToast(mContext, "请输入社团简介");
                        introduceClub.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(proveUrl)&&TextUtils.isEmpty(organizeUrl)) {
                        UrlPathUtils.setupToast(mContext, "请上传社团证明或请上传组织证明");
                        return;
                    }
                    // Starts the chain with the logo. isLogoUrl is set true so the first upload
                    // answer is stored as the logo, and the button is disabled so a second chain
                    // cannot start.
                    if (bitmapCompressTask != null) {
                        if (!dialogP.isShowing()) {
                            dialogP.show();
                        }
                        bitmapCompressTask.execute(logoUrlPath);
                        isLogoUrl=true;
                        create.setClickable(false);
                    }
                } else {
                    UrlPathUtils.setupToast(mContext, "请选择遵守社团规定");
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The logo path is reread from preferences on each resume until the logo upload has
        // answered, so a path stored while another
        // screen was in front is picked up. An empty string means no logo has been chosen.
        if (!isLogoUrl) return;
        logoUrlPath = ApplicationUtils.sharedPreferences.getString("club_logo_url", "");
        MyLog.i("createClub","logo_onResume:"+logoUrlPath);
        if (!logoUrlPath.equals("")) {
            clubLogo.setImageBitmap(BitmapFactory.decodeFile(logoUrlPath));
        }
    }

    /**
     * Compresses the logo and hands the compressed path to the shared upload helper, whose answer
     * arrives in backImageUrl as the first step.
     */
    public void setUpBitmap() {
        //压缩图片
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            //url为压缩之后的path
            @Override
            public void onBackImagePath(String url) {
                httpUtilsLogo.uploadPosterLoading(dialogP, url, getContext());
            }
        });
    }

    /**
     * Starts the proof upload through the same helper, so its answer re-enters backImageUrl as the
     * proof step.
     */
    public void setUpBitmapProve() {
        //压缩图片
        bitmapCompressTaskProve = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            //url为压缩之后的path
            @Override
            public void onBackImagePath(String url) {
                httpUtilsLogo.uploadPosterLoading(dialogP, proveUrl, getContext());
            }
        });
    }

    /**
     * Starts the organization upload through the same helper; its answer is the last one in the
     * chain.
     */
    public void setUpBitmapOrigian() {
        //压缩图片
        bitmapCompressTaskOrigian = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            //url为压缩之后的path
            @Override
            public void onBackImagePath(String url) {
                httpUtilsLogo.uploadPosterLoading(dialogP, organizeUrl, getContext());
            }
        });
    }

    /**
     * Each call replaces cityArr, so an earlier choice is dropped. The picker is shown as a child
     * fragment and the host receives it, the address view and the new list.
     */
    public void setAddress(TextView view) {
        cityArr = new ArrayList<>();
        String[] strings = new String[3];
        addressFragment = DialogAddressFragment.newInstance(strings, null);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
        onButtonPressed(addressFragment, view, cityArr);
    }

    //社团分类
    public void setUpClubClass() {
        // Loads categories from /community_class through the cached download; only code 0 builds
        // the dialog, so on other codes the category click has no effect.
        getClubClass = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                ClubClassInfo clubClass = JSONObject.parseObject(result, ClubClassInfo.class);
                if (clubClass.getCode() == 0) {
                    mList = clubClass.getData();
                    setupDialog();
                }
            }
        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/community_class");
        getClubClass.downloadDataByNewWithCache(requestParams);
    }

    /**
     * Picking a category stores its id for the form and shows its title on the screen.
     */
    public void setupDialog() {
        myDialogUtils = new MyDialogUtils(getContext(), new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String title, String id) {
                classId = id;
                clubClass.setText(title);
            }
        });
        dialog = myDialogUtils.setupClubClassDialog(mList);
    }

    /**
     * On Android 6 and above without camera permission, the picker waits for the permission
     * result. If no rationale is due (first request or permanently denied), an explanation dialog
     * asks first; otherwise the permission is requested directly. Below 6, or when already
     * granted, the picker opens at once.
     */
    public void setupUploadImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没有拍照权限
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                showMessageOKCancel(getString(R.string.get_camera_permissions),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestCameraPermission();
                            }
                        });
                return;
            }
            // 请求拍照权限
            requestCameraPermission();
            return;
        }
        getImageUtils.pickImage(true, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 0x0609 equals 1545, the request code used by requestCameraPermission.
        if (requestCode == 0x0609) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageUtils.pickImage(true, 1);
            } else {
                //权限被拒绝
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // On denial the picker still opens, with false as its first argument.
                getImageUtils.pickImage(false, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_IMAGE with RESULT_OK is handled. The first selected path goes to the image
        // that imgCategory names. Any other imgCategory value is ignored.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            //返回图片路径
            getImageUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            MyLog.i("createClub","imagePath:"+getImageUtils.mSelectPath.get(0));
            switch (imgCategory) {
                case 1:
                    proveUrl = getImageUtils.mSelectPath.get(0);
                    showImage(proveImg, proveUrl);
                    break;
                case 2:
                    organizeUrl = getImageUtils.mSelectPath.get(0);
                    showImage(organizeImg, organizeUrl);
                    break;
            }
        }
    }

    /**
     * Shows a compressed preview while the progress dialog is up; the slot keeps the original
     * path, which the upload chain compresses again later.
     */
    private void showImage(final ImageView imageView, String path) {
        progressDialog.show();
        BitmapCompressTask bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String url) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(url));
                progressDialog.dismiss();
            }
        });
        bitmapCompressTask.execute(path);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Called on the fragment, so the result comes back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    /**
     * Cancel only closes the dialog, so no permission is requested and the picker does not open.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Agreeing colors the agreement link and allows create; refusing greys it and blocks create
     * again.
     */
    public void setupRadioGroup() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.agree_createClubFrag:
                        isAgree = true;
                        clubFile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
                        break;
                    case R.id.refuse_createClubFrag:
                        isAgree = false;
                        clubFile.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrayTextAll));
                        break;
                }
            }
        });
    }

    /**
     * Posts the form to /api/addCommunity; the proof answer fills both pic and prove, and cityArr
     * needs at least two entries. Code 0 clears the saved logo path; any other code shows the
     * server message and rebuilds the compress tasks. The result dialog is shown in both cases.
     */
    private void uploadCreateClub(String url) {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("createClub","result:"+result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    createResult.setText("恭喜您的社团已创建完成，\n可在通讯录点击社团名称进入管理界面！");
                    //清空提交的logo地址
                    ApplicationUtils.spEditor.putString("club_logo_url", "").apply();
                } else {
                    createResult.setText(allBeanInfo.getErrorMessage());
                    setUpBitmap();
                    setUpBitmapProve();
                    setUpBitmapOrigian();
                }
                dialogReasult.show();
            }
        });
        com.lidroid.xutils.http.RequestParams requestParams = CommonUseUtils.getRequestParams();
        requestParams.addBodyParameter("categoryId", classId);
        requestParams.addBodyParameter("info", introduce);
        requestParams.addBodyParameter("name", clubName);
        requestParams.addBodyParameter("logo", url);
        requestParams.addBodyParameter("pic", proveUrl);
        requestParams.addBodyParameter("prove", proveUrl);
        requestParams.addBodyParameter("organization", organizeUrl);
        requestParams.addBodyParameter("area_province", cityArr.get(0));
        requestParams.addBodyParameter("area_city", cityArr.get(1));
        httpUtilsDownload.setupHttpUrl(requestParams, "/api/addCommunity");
    }

    /**
     * Builds the result dialog once. Touching outside does not close it, but the close icon or a
     * back-press cancel finishes the host activity.
     */
    private void showBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_club, null);
        shared = (TextView) dialogView.findViewById(R.id.share_createClubDia);
        inviste = (TextView) dialogView.findViewById(R.id.invite_createClubDia);
        delete = (ImageView) dialogView.findViewById(R.id.delete_createClubDia);
        createResult = (TextView) dialogView.findViewById(R.id.result_createClubDia);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReasult.dismiss();
                getActivity().finish();
            }
        });
        builder.setView(dialogView);
        dialogReasult = builder.create();
        dialogReasult.setCanceledOnTouchOutside(false);
        dialogReasult.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

    }

    /**
     * Prepares the agreement page intent opened by the agreement text.
     */
    private void getAllClubFile() {
        intentOutWeb = new Intent(getContext(), OutLookWindowActivity.class);
        intentOutWeb.putExtra("type", "2");
        intentOutWeb.putExtra("title", "优聚官方社团协议");
    }

    /**
     * Forwards the address picker to the host only while one is attached.
     */
    public void onButtonPressed(DialogAddressFragment fragment, TextView view, List<String> strings) {
        if (mListener != null) {
            mListener.onFragmentCreateClub(fragment, view, strings);
        }
    }

    /**
     * Throws if the host does not implement OnFragmentCreateClubListener, so address selection
     * always has a receiver while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentCreateClubListener) {
            mListener = (OnFragmentCreateClubListener) context;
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
    public void onDestroy() {
        super.onDestroy();
        //清空提交的logo地址
        ApplicationUtils.spEditor.putString("club_logo_url", "").apply();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentCreateClubListener {
        /**
         * Gets the address dialog, the view that shows the chosen place, and the list that
         * uploadCreateClub reads.
         */
        void onFragmentCreateClub(DialogAddressFragment fragment, TextView view, List<String> strings);
    }
}
