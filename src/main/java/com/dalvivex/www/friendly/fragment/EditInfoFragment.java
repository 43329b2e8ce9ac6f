/*
 * Lets the user edit basic profile data (Chinese and English name, sex, avatar, residence and
 * native place) and submit it to /api/editInfo. The avatar path is read back from the shared
 * preference "photo_url", which this fragment clears when the view is created and when it is
 * destroyed. On submit, a present photo is compressed by BitmapCompressTask and uploaded by
 * HttpUtilsUpLoad, whose returned URL triggers uploadInfo; without a photo, uploadInfo runs
 * directly. Address labels open DialogAddressFragment and hand the dialog, the label and its id
 * array to the host activity through OnFragmentEditInfoFragListener.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

/**
 * 修改用户的基本信息
 */
public class EditInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @ViewInject(R.id.avatar_editInfoFrag)
    private ImageView avatar;
    @ViewInject(R.id.sexGroup_editInfoFrag)
    private RadioGroup radioGroup;
    /**
     * Sent as-is; "1" until the radio group reports the other button.
     */
    private String sex = "1";

    @ViewInject(R.id.nameEn_editInfoFrag)
    private EditText nameEnInput;
    @ViewInject(R.id.name_editInfoFrag)
    private EditText nameInput;
    /**
     * Both are captured on the submit click, before uploadInfo reads them.
     */
    private String name;
    private String nameEn;
    //居住地址弹出框
    private DialogAddressFragment addressFragment;
    /**
     * Its text is sent as "place"; nativePlace's text is sent as "native".
     */
    @ViewInject(R.id.provinceLab_editInfoFrag)
    private TextView nowPlace;
    @ViewInject(R.id.cityLab_editInfoFrag)
    private TextView nativePlace;
    private String nativeAds;

    /**
     * Replaced by setUpBitmap, because one AsyncTask instance can execute only once.
     */
    private BitmapCompressTask bitmapCompressTask;
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsUpLoad httpUtilsUpLoad;

    private OnFragmentEditInfoFragListener mListener;
    private GetImagePathUtils getImagePathUtils;
    private Intent intentCropAct;
    /**
     * Local photo path from preferences; empty means no new avatar to upload.
     */
    private String photoUrl = new String();
    /**
     * Shown while the photo is compressed and uploaded, and handed to the upload helper.
     */
    private ProgressDialog dialogP;

    /**
     * Residence ids [province, city, district], given to the dialog and the listener and sent by
     * uploadInfo; areaArrNative does the same for the native place.
     */
    private String[] areaArr = new String[]{"", "", ""};
    private String[] areaArrNative = new String[]{"", "", ""};
    private String now;
    /**
     * Shared by both address labels and never reset, so a label still showing the select text
     * reuses the previous split, or null if none.
     */
    private String[] areaName;

    public static EditInfoFragment newInstance(String param1, String param2) {
        EditInfoFragment fragment = new EditInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditInfoFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be injected before the setup below uses them.
        ViewUtils.inject(this, view);
        getImagePathUtils = new GetImagePathUtils(this);
        intentCropAct = new Intent(getContext(), CropPhotoActivity.class);
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Chains the upload result into the profile request with the returned image URL.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String url) {
                uploadInfo(url);
            }
        });
        // Created here so the submit branch can call getStatus on a non-null task.
        setUpBitmap();
        setupRadioGroup();

        //清空photo_url
        ApplicationUtils.spEditor.putString("photo_url", "").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on return from CropPhotoActivity and shows the saved file if one was stored.
        photoUrl = ApplicationUtils.sharedPreferences.getString("photo_url", "");
        if(!photoUrl.equals(""))
            avatar.setImageBitmap(BitmapFactory.decodeFile(photoUrl));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the path again when the fragment is destroyed; apply writes it asynchronously.
        ApplicationUtils.spEditor.putString("photo_url", "").apply();
    }

    @OnClick({R.id.avatar_editInfoFrag, R.id.provinceLab_editInfoFrag, R.id.cityLab_editInfoFrag, R.id.completeReg_editInfoFrag})
    public void setupOnClick(View view){
        switch (view.getId()){
            case R.id.avatar_editInfoFrag:
                intentCropAct.putExtra("user_photo_url", "");
                intentCropAct.putExtra("isRegister", true);
                startActivity(intentCropAct);
                break;
            case R.id.provinceLab_editInfoFrag:
                // A label such as "A-B" splits into ["A", "B"], which the dialog uses as tab
                // names.
                now = nowPlace.getText().toString().trim();
                if(!now.equals(getResources().getString(R.string.select_text))) {
                    areaName = now.split("-");
                }
                setAddress(nowPlace, false);
                break;
            case R.id.cityLab_editInfoFrag:
                nativeAds = nativePlace.getText().toString().trim();
                if(!nativeAds.equals(getResources().getString(R.string.select_text))) {
                    areaName = nativeAds.split("-");
                }
                setAddress(nativePlace, true);
                break;
            case R.id.completeReg_editInfoFrag:
                name = nameInput.getText().toString().trim();
                nameEn = nameEnInput.getText().toString().trim();
                nativeAds = nativePlace.getText().toString().trim();
                now = nowPlace.getText().toString().trim();
                // Checks run in order (Chinese name, residence, native place) and the first
                // failure only toasts; the English name may be empty.
                if(TextUtils.isEmpty(name)) {
                    UrlPathUtils.setupToast(getContext(), "中文名不能为空");
                    nameInput.requestFocus();
                }else if(now.equals(getResources().getString(R.string.select_text))) {
                    UrlPathUtils.setupToast(getContext(), "选择居住地");
                }else if(nativeAds.equals(getResources().getString(R.string.select_text))) {
                    UrlPathUtils.setupToast(getContext(), "选择籍贯");
                }else if(bitmapCompressTask.getStatus() != AsyncTask.Status.RUNNING){
                    if(photoUrl == null || photoUrl.equals("")){
                        uploadInfo("");
                    }else{
                        if(!dialogP.isShowing())
                            dialogP.show();
                        //AsyncTask只能执行一次，已执行过则重新创建
                        if(bitmapCompressTask.getStatus() == AsyncTask.Status.FINISHED)
                            setUpBitmap();
                        // Compression hands its output path to onBackImagePath, the upload
                        // follows, and backImageUrl calls uploadInfo.
                        bitmapCompressTask.execute(photoUrl);
                    }
                }
                break;
        }
    }

    //设置RadioGroup监听
    public void setupRadioGroup(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves sex unchanged.
                switch (checkedId){
                    case R.id.sexB_editInfoFrag:
                        sex = "1";
                        break;
                    case R.id.sexG_editInfoFrag:
                        sex = "2";
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code is handled here: granted calls pickImage(true, 1), denied shows a
        // toast and calls pickImage(false, 1).
        if(requestCode == 1545){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getImagePathUtils.pickImage(true, 1);
            else {
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                getImagePathUtils.pickImage(false, 1);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only updates the preview; photoUrl still comes from the "photo_url" preference.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            Bitmap bit = BitmapFactory.decodeFile(getImagePathUtils.mSelectPath.get(0));
            avatar.setImageBitmap(bit);
        }
    }

    //回调给压缩图片
    public void setUpBitmap(){
        // Uploads the compressed file while dialogP shows progress.
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String imgPath) {
                httpUtilsUpLoad.uploadPosterLoading(dialogP, imgPath, getContext());
            }
        });
    }

    //上传数据
    public void uploadInfo(String headUrl){
        // On code 0, starts MainActivity, sets isLogin to false, starts LoginActivity and finishes
        // the host; any other code does nothing.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String registerInfo) {
                MyLog.i("registerInfo", "result:" + registerInfo);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(registerInfo, AllBeanInfo.class);
                if(allBeanInfo.getCode() == 0){
                    startActivity(new Intent(getContext(), MainActivity.class));
                    ApplicationUtils.spEditor.putBoolean("isLogin", false).commit();
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                }
            }
        });
        // Label texts are sent together with the per-level ids; "face" is added only when an image
        // URL came back.
        RequestParams construct = CommonUseUtils.getRequestParams();
        construct.addBodyParameter("name", name);
        construct.addBodyParameter("english_name", nameEn);
        construct.addBodyParameter("sex", sex);
        construct.addBodyParameter("place", now);
        construct.addBodyParameter("area_province", areaArr[0]);
        construct.addBodyParameter("area_city", areaArr[1]);
        construct.addBodyParameter("area_country", areaArr[2]);
        construct.addBodyParameter("native", nativeAds);
        construct.addBodyParameter("native_province", areaArrNative[0]);
        construct.addBodyParameter("native_city", areaArrNative[1]);
        construct.addBodyParameter("native_country", areaArrNative[2]);
        if(!headUrl.equals(""))
            construct.addBodyParameter("face", headUrl);
        httpUtilsDownload.setupHttpUrl(construct, "/api/editInfo");
    }

    //flag  false为居住地址  true为籍贯地址
    public void setAddress(TextView textView, boolean flag){
        // true opens the dialog for the native place, false for residence; the dialog is shown and
        // then passed to the host with the label and that address's id array.
        if(flag){
            addressFragment = DialogAddressFragment.newInstance(areaArrNative, areaName);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, textView, areaArrNative);
        }else {
            addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
            addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
            onButtonPressed(addressFragment, textView, areaArr);
        }
    }

    public void onButtonPressed(DialogAddressFragment addressFragment, TextView textView, String[] stringArr) {
        // Does nothing while detached.
        if (mListener != null) {
            mListener.onFragmentEditInfo(addressFragment, textView, stringArr);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without this interface throws at attach time.
        if (context instanceof OnFragmentEditInfoFragListener) {
            mListener = (OnFragmentEditInfoFragListener) context;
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

    public interface OnFragmentEditInfoFragListener {
        /**
         * Receives the open dialog, the label to update and the id array for that address.
         */
        void onFragmentEditInfo(DialogAddressFragment addressFragment, TextView textView, String[] stringArr);
    }
}
