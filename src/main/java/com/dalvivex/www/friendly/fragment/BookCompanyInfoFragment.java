/*
 * Edits or adds one company entry with optional photos, then saves the user's whole company list
 * to the server. newInstance packs the company (null when adding), its position in
 * CommonUseUtils.companies (-1 also means adding) and a view-only flag. onViewCreated fills the
 * form and registers a save listener with EditInfoActivity. It also wires an upload chain: the
 * listener compresses newly picked images, setUpBitmap's callback uploads the first, each
 * httpUtilsUpLoad callback starts the next, and after the last one setupHttpUrl posts the JSON
 * list to /api/editInfo. Industry and job are chosen in IndustryActivity and come back through
 * onActivityResult.
 */
package com.dalvivex.www.friendly.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.EditInfoActivity;
import com.dalvivex.www.friendly.activity.IndustryActivity;
import com.dalvivex.www.friendly.adapter.CompanyImageGridAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.myTask.BitmapCompressMultipleTask;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link BookCompanyInfoFragment.OnFragmentCompanyListener} interface
 * to handle interaction events.
 * Use the {@link BookCompanyInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookCompanyInfoFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Counts only the images picked in the last selection, not the stored ones. When it is zero,
     * saving skips compression and upload and goes straight to setupHttpUrl.
     */
    private int imgSize = 0;

    /**
     * Read by setupGridView to decide whether the add button shows and which background the grid
     * gets.
     */
    private boolean isAdd = false;

    /**
     * mParam1 is the company being edited, or null when adding; mParam2 is its index in
     * CommonUseUtils.companies, with -1 meaning append; mParam3 true means view-only.
     */
    private UserInfoCompany mParam1;
    private int mParam2;
    private boolean mParam3;

    @ViewInject(R.id.name_companyInfoFrag)
    private EditText companyName;
    @ViewInject(R.id.industry_companyInfoFrag)
    private TextView industry;
    @ViewInject(R.id.introduce_companyInfoFrag)
    private EditText introduce;

    @ViewInject(R.id.job_companyInfoFrag)
    private TextView jobSelect;

    @ViewInject(R.id.gridV_bookCompanyFrag)
    private GridView gridV;
    @ViewInject(R.id.addImg_bookCompanyFrag)
    private ImageView addImg;

    private GetImagePathUtils getImg;
    private CompanyImageGridAdapter adapter;
    /**
     * What the grid shows: the stored picture URLs first, then the local paths of newly picked
     * images.
     */
    private List<String> imgList;
    private OnFragmentCompanyListener mListener;

    private BitmapCompressMultipleTask bitmapCompressTask;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Compressed file paths returned by the compression task. They are uploaded one by one in list
     * order, using index.
     */
    private List<String> imgComPath;
    /**
     * URLs sent as "pic". It starts with the stored URLs, and the upload callback appends one URL
     * per uploaded image.
     */
    private List<String> resultImg;
    /**
     * These stay null until the user picks from IndustryActivity. When editing, setupHttpUrl falls
     * back to the stored industry and job while they are empty.
     */
    private String industryId;
    private String industryName;
    private String jobName;
    private String jobId;
    private Intent intentIndustry;
    /**
     * Remembers which picker was opened last ("0" industry, "1" job). Both pickers share one
     * request code, so onActivityResult uses this to know which field the result fills.
     */
    private String type = "1";
    private ProgressDialog dialogP;
    /**
     * Position in imgComPath of the next image to upload. It starts at 1 because the image at 0 is
     * uploaded by setUpBitmap's callback.
     */
    private int index = 1;
    private View dialogView;
    private RecyclerView recyclerView;

    public BookCompanyInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment BookCompanyInfoFragment.
     */
    public static BookCompanyInfoFragment newInstance(UserInfoCompany param1, int param2,boolean param3) {
        BookCompanyInfoFragment fragment = new BookCompanyInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2,param2);
        args.putBoolean(ARG_PARAM3,param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
            mParam3 = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_company_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);

        intentIndustry = new Intent(getContext(), IndustryActivity.class);

        imgList = new ArrayList<>();
        resultImg = new ArrayList<>();
        if(mParam1 != null){
            // Fills the name and moves the cursor to the end of the text.
            if(companyName != null && !companyName.equals("")){
                companyName.setText(mParam1.getName());
                companyName.setSelection(mParam1.getName().length());
            }
            industry.setText(mParam1.getIndustryName());
            introduce.setText(mParam1.getIntroduce());
            jobSelect.setText(mParam1.getJobName());
            imgList.clear();
            // Stored pictures go into both lists, so images the user keeps are shown and sent
            // again without being uploaded.
            if(mParam1.getPic() != null){
                imgList.addAll(mParam1.getPic());
                resultImg.addAll(mParam1.getPic());
            }
            isAdd = false;
        }else{
            isAdd = true;
        }

        // One progress dialog covers both the image uploads and the final save. It is shown when
        // saving starts and dismissed only in setupHttpUrl's reply callback.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Depends on EditInfoActivity.instance being set when this view is created; the activity
        // calls editFinish to trigger a save.
        EditInfoActivity.instance.setUpListener(new EditFinishListener() {
            @Override
            public void editFinish(int flag) {
                String name = companyName.getText().toString().trim();
                String intro = introduce.getText().toString().trim();

                // Validation runs in order: the name must not be empty, then the introduction must
                // have at least 6 characters after trimming. Only then is anything uploaded.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getContext(), "公司名不能为空", Toast.LENGTH_SHORT).show();
                    companyName.requestFocus();
                }else if(TextUtils.isEmpty(intro) || intro.length() < 6){
                    Toast.makeText(getContext(), "公司介绍不少于6个字符", Toast.LENGTH_SHORT).show();
                }else{
                    // A save while compression is still running is ignored, so the upload chain is
                    // not started twice.
                    if(bitmapCompressTask.getStatus() == AsyncTask.Status.RUNNING){
                        return;
                    }else{
                        if(imgSize > 0){
                            // An AsyncTask can be executed only once. So a task that already ran
                            // is replaced through setUpBitmap, and index is reset to 1 so the
                            // chain starts again from the first image.
                            if(bitmapCompressTask.getStatus() != AsyncTask.Status.PENDING){
                                setUpBitmap();
                                index = 1;
                                // The picks are uploaded again, so only the stored URLs are kept.
                                resultImg.retainAll(imgList);
                            }
                            // mSelectPath holds the paths chosen in the last image pick, set in
                            // onActivityResult.
                            bitmapCompressTask.execute(getImg.mSelectPath);
                        }else{
                            setupHttpUrl();
                        }
                        dialogP.show();
                    }
                }
            }
        });

        // View-only mode hides the add button and locks every field. Whatever the branch above
        // set, isAdd ends up as the inverse of mParam3, and setupGridView reads it at the end of
        // this method.
        if(mParam3){  //查看条件
            addImg.setVisibility(View.GONE);
            isAdd = false;
            jobSelect.setClickable(false);
            introduce.setEnabled(false);
            industry.setClickable(false);
            companyName.setEnabled(false);
        }else{
            addImg.setVisibility(View.VISIBLE);
            isAdd = true;
            jobSelect.setClickable(true);
            introduce.setEnabled(true);
            industry.setClickable(true);
            companyName.setEnabled(true);
        }

        getImg = new GetImagePathUtils(this);

        // The task must exist before the first save, because editFinish reads its status.
        setUpBitmap();

        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String path) {
                // Each finished upload appends its URL, then either saves or uploads the next
                // file. With imgSize 3: the reply for image 0 finds index 1, uploads path 1 and
                // moves to 2; the reply for image 1 uploads path 2 and moves to 3; the reply for
                // image 2 finds index equal to 3 and calls setupHttpUrl.
                MyLog.i("companyInfo", "imgUrl:"+path +" " + imgSize + " "+ index);
                resultImg.add(path);
                if(index == imgSize){
                    MyLog.i("companyInfo", "setupHttpUrl");
                    setupHttpUrl();
                }else{
                    MyLog.i("companyInfo", "imgPath: " + imgComPath.get(index));
                    File fileT = new File(imgComPath.get(index));
                    if(fileT.exists()){
                        httpUtilsUpLoad.uploadPosterLoading(dialogP, imgComPath.get(index), getContext());
                    }
                }
                index++;
            }
        });

        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_company_industry, null);
        recyclerView = (RecyclerView)dialogView.findViewById(R.id.recycler_companyDlg);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Called last, after isAdd has its final value and imgList has been seeded.
        setupGridView();
    }

    @OnClick({R.id.industry_companyInfoFrag, R.id.job_companyInfoFrag, R.id.addImg_bookCompanyFrag})
    public void setupOnClic(View v) {
        switch (v.getId()) {
            case R.id.industry_companyInfoFrag:
                type = "0";
                intentIndustry.putExtra("title", "选择行业");
                intentIndustry.putExtra("paramNum", 5);
                intentIndustry.putExtra("type", type);
                // Both pickers reuse request code 2321 and send type as an extra; the industry
                // picker also gets paramNum 5.
                startActivityForResult(intentIndustry, 2321);
                break;
            case R.id.job_companyInfoFrag:
                type = "1";
                intentIndustry.putExtra("title", "选择职位");
                intentIndustry.putExtra("type", type);
                startActivityForResult(intentIndustry, 2321);
                break;
            case R.id.addImg_bookCompanyFrag:

                // From API 23 on, the camera permission is checked at run time. When it is
                // missing, either an explanation dialog is shown first or the permission is
                // requested directly, depending on shouldShowRequestPermissionRationale. Below API
                // 23, or when already granted, the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            showMessageOKCancel(getString(R.string.get_camera_permissions),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCameraPermission();
                                        }
                                    });
                        } else {
                            requestCameraPermission();
                        }
                    }else{
                        getImg.pickImage(true,9);
                    }
                }else{
                    getImg.pickImage(true,9);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // imgList is rebuilt as stored pictures plus the new picks, while imgSize counts
                // only the new ones. With 2 stored and 3 picked, the grid shows 5 and imgSize is
                // 3, so 3 uploads run on save.
                getImg.mSelectPath = data.getStringArrayListExtra("select_result");
                imgList.clear();
                if(mParam1 != null && mParam1.getPic() != null){
                    imgList.addAll(mParam1.getPic());
                }
                imgList.addAll(getImg.mSelectPath);
                imgSize = getImg.mSelectPath.size();
                adapter.notifyDataSetChanged();
            }
        }else if(requestCode == 2321 && resultCode == 2322){
            Bundle bundle = data.getBundleExtra("bundle");
            if(type.equals("0")){
                industryId = bundle.getString("paramID");
                industryName = bundle.getString("paramName");
                industry.setText(industryName);
                MyLog.i("industry","industryId: " + industryId);
            }else{
                jobId = bundle.getString("paramID");
                jobName = bundle.getString("paramName");
                jobSelect.setText(jobName);
                MyLog.i("industry","jobId: " + jobId);
            }
        }
    }

    /**
     * Runtime permission requests exist from API 23; this is reached only after the SDK check in
     * setupOnClic.
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                1545);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1545 matches the request code used in requestCameraPermission; other codes go to the
        // superclass.
        if (requestCode == 1545) {
            // If granted, the picker opens with pickImage(true, 9). If refused, a toast is shown
            // and pickImage is called with (false, 1) instead.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getImg.pickImage(true,9);
            }else{
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                getImg.pickImage(false,1);
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * OK runs the given listener; Cancel closes the dialog without requesting anything.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void setupGridView(){
        // The grid is hidden only when there are no images and adding is not allowed. In every
        // other case it shows, with the add button and background following isAdd.
        if (imgList.size() <= 0 && !isAdd) {
            gridV.setVisibility(View.GONE);
        }else{
            gridV.setVisibility(View.VISIBLE);
            if(isAdd) {
                addImg.setVisibility(View.VISIBLE);
                gridV.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorFragBg));
            }else{
                addImg.setVisibility(View.GONE);
                gridV.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
            }
        }
        // A new adapter is built over imgList. onActivityResult later changes imgList and calls
        // notifyDataSetChanged on this adapter.
        adapter = new CompanyImageGridAdapter(
                getActivity(), imgList);
        gridV.setAdapter(adapter);
    }

    public void setUpBitmap() {
        // Receives the compressed paths, keeps them for the upload callback in imgComPath, and
        // starts the chain by uploading the first one.
        bitmapCompressTask = new BitmapCompressMultipleTask(new BitmapCompressMultipleTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(List<String> paths) {
                if (paths != null) {
                    imgComPath = paths;
                    MyLog.i("companyInfo", "imgPath: " + paths.get(0));
                    httpUtilsUpLoad.uploadPosterLoading(dialogP, paths.get(0), getContext());
                }
            }
        });
    }

    public void setupHttpUrl(){
        // The reply is parsed into AllBeanInfo. Code 0 shows the success string, dismisses the
        // dialog and finishes the activity; otherwise the dialog is dismissed and the failure
        // string shown, leaving the form open.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("companyInfo", result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if(allBeanInfo.getCode() == 0){
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_success));
                    if(dialogP.isShowing()){
                        dialogP.dismiss();
                    }
                    getActivity().finish();
                }else{
                    if(dialogP.isShowing()){
                        dialogP.dismiss();
                    }
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.post_failure));
                }
            }
        });

        String name = companyName.getText().toString().trim();
        String intro = introduce.getText().toString().trim();
        JSONArray array = new JSONArray();

        // Adding happens when there is no company or the index is -1. Every stored company is
        // copied as it is, and the form's values with resultImg are appended as a new last entry.
        if(mParam1 == null || mParam2 == -1){
            for (int i = 0;i < CommonUseUtils.companies.size();i++){
                UserInfoCompany userInfoCompany = CommonUseUtils.companies.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", userInfoCompany.getName());
                jsonObject.put("industry", userInfoCompany.getIndustry());
                jsonObject.put("industryName", userInfoCompany.getIndustryName());
                jsonObject.put("job", userInfoCompany.getJob());
                jsonObject.put("jobName", userInfoCompany.getJobName());
                jsonObject.put("introduce", userInfoCompany.getIntroduce());
                jsonObject.put("ohter", userInfoCompany.getOther());
                // For stored entries, "pic" is written only when the list has at least one URL.
                if(userInfoCompany.getPic() != null && userInfoCompany.getPic().size() > 0){
                    jsonObject.put("pic", userInfoCompany.getPic().toArray());
                }
                array.add(jsonObject);
            }
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("industry", industryId);
            object.put("job", jobId);
            object.put("introduce", intro);
            object.put("industryName", industryName);
            object.put("jobName", jobName);
            object.put("ohter", "");
            object.put("pic", resultImg.toArray());
            array.add(object);
        }else{
            // Editing copies the list in order and stops at the first null entry. The entry at
            // mParam2 is rebuilt from the form; every other entry is copied unchanged.
            for (int i = 0;i < CommonUseUtils.companies.size();i++){
                UserInfoCompany userInfoCompany = CommonUseUtils.companies.get(i);
                if(userInfoCompany == null)
                    break;
                JSONObject jsonObject = new JSONObject();
                if(i == mParam2){
                    jsonObject.put("name", name);
                    // With no new industry or job picked, the stored values are kept, so editing
                    // only the name or introduction does not clear them.
                    if(TextUtils.isEmpty(industryId) || TextUtils.isEmpty(industryName)){
                        jsonObject.put("industry", userInfoCompany.getIndustry());
                        jsonObject.put("industryName", userInfoCompany.getIndustryName());
                    }else{
                        jsonObject.put("industry", industryId);
                        jsonObject.put("industryName", industryName);
                    }

                    if(TextUtils.isEmpty(jobId) || TextUtils.isEmpty(jobName) || jobId.equals("")){
                        jsonObject.put("job", userInfoCompany.getJob());
                        jsonObject.put("jobName", userInfoCompany.getJobName());
                    }else{
                        jsonObject.put("job", jobId);
                        jsonObject.put("jobName", jobName);
                    }
                    jsonObject.put("introduce", intro);
                    jsonObject.put("ohter", "");
                    // resultImg holds the stored URLs that were kept plus any newly uploaded ones.
                    jsonObject.put("pic", resultImg.toArray());
                }else {
                    jsonObject.put("name", userInfoCompany.getName());
                    jsonObject.put("industry", userInfoCompany.getIndustry());
                    jsonObject.put("industryName", userInfoCompany.getIndustryName());
                    jsonObject.put("job", userInfoCompany.getJob());
                    jsonObject.put("jobName", userInfoCompany.getJobName());
                    jsonObject.put("introduce", userInfoCompany.getIntroduce());
                    jsonObject.put("ohter", userInfoCompany.getOther());
                    if (userInfoCompany.getPic() != null && userInfoCompany.getPic().size() > 0) {
                        jsonObject.put("pic", userInfoCompany.getPic().toArray());
                    }
                }
                array.add(jsonObject);
            }
        }
        MyLog.i("companyInfo", array.toString());
        // The whole company list goes as one JSON string in the "company" body field of the shared
        // request params.
        RequestParams params = CommonUseUtils.getRequestParams();
        params.addBodyParameter("company", array.toString());
        httpUtilsDownload.setupHttpUrl(params, "/api/editInfo");
    }


    /**
     * Forwards to the host only while it is attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentCompany(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentCompanyListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentCompanyListener) {
            mListener = (OnFragmentCompanyListener) context;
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
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentCompanyListener {
        void onFragmentCompany(String uri);
    }
}
