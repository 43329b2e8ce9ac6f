/*
 * Shows a club's profile for editing and sends picture changes back to the server. onViewCreated
 * builds the helpers in order: the upload callback, the club-info request, the title list, the
 * edit request and the shared alert dialog. onResume then loads a locally cropped logo and fetches
 * or re-fetches the title list. The club-info response sets isVerify, which decides whether taps
 * on the cover picture and logo open editing or show the alert. A new cover picture goes through
 * several steps: it is picked, previewed and compressed, then uploaded, and the returned URL is
 * written into editParams and posted to the edit endpoint.
 */
package com.dalvivex.www.friendly.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ClubMainActivity;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.adapter.ClubEditListTitleAdapter;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ClubTitleInfo;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.bean.CommunityInfo;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.customView.FullListView;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ClubInfoEditFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ClubInfoEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClubInfoEditFragment extends Fragment{
    /**
     * Host activity, cast in onAttach and cleared in onDetach; onButtonPressed calls it only while
     * it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * These views are filled by ViewUtils.inject in onViewCreated and are null before that call.
     */
    @ViewInject(R.id.nameClub_clubEditFrag)private TextView nameClub;
    @ViewInject(R.id.addTitle_clubEditFrag)private TextView addTitle;
    @ViewInject(R.id.editImage_clubInfoFrag)private TextView editImage;
    @ViewInject(R.id.listV_clubEditFrag)private FullListView listV;
    @ViewInject(R.id.introduce_clubInfoFrag)private WebView introduce;
    @ViewInject(R.id.isVerify_clubInfoFrag)private ImageView verifyImg;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //网络访问相关
    private Intent intentAllSec;
    /**
     * Crop screen intent, created once with "isModifyClub" set to true; each logo tap overwrites
     * its "club_logo_url" extra.
     */
    private Intent intentCropAct;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Title request helper; it stays null until getTitleByUrl first runs, and onResume uses that
     * to choose between creating it and resending titleParams.
     */
    private HttpUtilsDownload getHttpUtilsDownload;
    private RequestParams titleParams;
    /**
     * Edit request helper and its params, created in editClubPic; the upload callback sets "pic"
     * before each send.
     */
    private HttpUtilsDownload editHttpUtils;
    private RequestParams editParams;
    //ListView相关
    private List<ClubTitleInfoData> clubTitleList;
    private ClubEditListTitleAdapter adapter;
    //Image相关
    @ViewInject(R.id.default_editInfoFrag)private ImageView imgClub;
    @ViewInject(R.id.avatar_clubInfoFrag)private ImageView logoClub;
    @ViewInject(R.id.default_editInfoFrag)private ImageView defaultPic;
    /**
     * Local file path that the crop screen leaves in shared preferences under "club_logo_url"; an
     * empty string means there is no new logo to show.
     */
    private String logoUrlPath;

    private String mParam1;
    private String mParam2;
    /**
     * Picker helper bound to this fragment; onActivityResult stores the chosen paths in its
     * mSelectPath, and the compression callback reads them later.
     */
    private GetImagePathUtils getImagePathUtils;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    /**
     * Upload progress dialog; it is shown before compression and dismissed on compression failure
     * or when the edit response arrives.
     */
    private ProgressDialog dialogP;
    private BitmapCompressTask bitmapCompressTask;
    private Dialog dialog;
    /**
     * Stays false until a club-info response reports approve "1"; while true, cover and logo taps
     * only show the alert.
     */
    private boolean isVerify = false;
    /**
     * Views from the alert layout built in modifyCluIDialog; callers overwrite textView's text
     * before each show, so the message depends on who opened the dialog.
     */
    private TextView textView;
    private TextView sure;
    private ProgressBar progressBar;

    public ClubInfoEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClubInfoEditFragment.
     */
    public static ClubInfoEditFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments Bundle so onCreate can restore them after the
        // fragment is recreated.
        ClubInfoEditFragment fragment = new ClubInfoEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments set, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_info_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before any helper below touches an injected view.
        ViewUtils.inject(this,view);
        // One intent built from an action string and reused for every title screen; each click
        // overwrites its extras.
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentCropAct = new Intent(getContext(),CropPhotoActivity.class);
        intentCropAct.putExtra("isModifyClub",true);
        getImagePathUtils = new GetImagePathUtils(this);
        // Registers with ClubMainActivity a listener whose callback does nothing.
        ClubMainActivity.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void myItemClick(View view, int viewID) {

            }
        });
        // Horizontal-style progress dialog that a touch outside cannot cancel.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        getImagePathUtils = new GetImagePathUtils(this);
        // Runs with the URL of the uploaded image. Removing "pic" first means a second upload
        // replaces the earlier value instead of adding another one; the edit request then goes out
        // with it.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imagePath) {
                MyLog.i("postActInfo",imagePath);
                editParams.removeParameter("pic");
                editParams.addBodyParameter("pic",imagePath);
                editHttpUtils.downloadDataByNew(editParams);

            }
        });
        // Order matters: setupListView creates the list and adapter that the title response fills,
        // editClubPic creates editParams before any upload can finish, and modifyCluIDialog
        // creates the dialog that click handlers show.
        setupHttpUrl();
        setupListView();
        editClubPic();
        modifyCluIDialog();
        // The intro cannot be edited here; a tap puts a message pointing to the desktop client
        // into the shared dialog and shows it.
        introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setText("修改社团简介，请使用推呀PC端。");
                // Showing only when hidden keeps repeated taps from re-showing a dialog that is
                // already open.
                if (!dialog.isShowing()){
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty value means the crop screen saved a new logo file. The setupHttpUrl response
        // later clears this key after loading the server logo.
        logoUrlPath = ApplicationUtils.sharedPreferences.getString("club_logo_url", "");
        if (!logoUrlPath.equals("")) {
            // The decoded file is shown at once, then x.image rebinds it with circular cropping
            // and a placeholder on failure; dip2px(0f) gives 0 for both size values.
            logoClub.setImageBitmap(BitmapFactory.decodeFile(logoUrlPath));
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(0f), DensityUtil.dip2px(0f))
                    .setCircular(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.mipmap.default_picture)
                    .setFailureDrawableId(R.mipmap.default_picture)
                    .setUseMemCache(true)
                    .setIgnoreGif(true)
                    .build();
            // The local path becomes a file URI string, the form x.image loads from disk.
            x.image().bind(logoClub, new File(logoUrlPath).toURI().toString(), imageOptions);
        }
        // On the first resume getTitleByUrl builds the helper and sends the request. Later
        // resumes, for example after returning from the title screen, resend the saved titleParams
        // to refresh the list.
        if (getHttpUtilsDownload != null){
            getHttpUtilsDownload.downloadDataByNew(titleParams);
        }else{
            getTitleByUrl();
        }

    }

    /**
     * Binds the shared list to the adapter; a row tap opens the title screen for that entry.
     */
    public void setupListView(){
        clubTitleList = new ArrayList<>();
        listV.setVisibility(View.VISIBLE);
        adapter = new ClubEditListTitleAdapter(clubTitleList,getActivity());
        listV.setAdapter(adapter);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and used as the index into clubTitleList to pick the
                // title passed along.
                intentAllSec.putExtra("currentFrag", R.id.addTitle_clubEditFrag);
                intentAllSec.putExtra("clubTitle",clubTitleList.get((int) id));
                startActivity(intentAllSec);
            }
        });
    }

    /**
     * Opens the same title screen as a row tap, but with a new empty ClubTitleInfoData, so the
     * screen starts with a blank title.
     */
    @OnClick(R.id.addTitle_clubEditFrag)
    public void setupOnClick(View v){
        switch (v.getId()){
            case R.id.addTitle_clubEditFrag://打开新增称号页面
                intentAllSec.putExtra("currentFrag", R.id.addTitle_clubEditFrag);
                intentAllSec.putExtra("clubTitle", new ClubTitleInfoData());
                startActivity(intentAllSec);
                break;
        }
    }
    /**
     * 获取网络数据，并在成功后显示
     */
    public void setupHttpUrl(){
        // Only responses with code 0 are bound. A parse error or a null field throws, the
        // exception is printed, and the views keep what they had.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String backInfo) {
                try {
                    CommunityInfo communityInfo = JSONObject.parseObject(backInfo, CommunityInfo.class);
                    if (communityInfo.getCode() == 0) {
                        final CommunityInfoData data = communityInfo.getData();
                        UrlPathUtils.toSetLogoOrPicCircle(logoClub, data.getLogo());
                        // approve "1" marks the club as verified: the badge shows and isVerify
                        // blocks picture and logo edits.
                        if (data.getApprove().equals("1")) {
                            isVerify = true;
                            verifyImg.setVisibility(View.VISIBLE);
                        } else {
                            isVerify = false;
                            verifyImg.setVisibility(View.GONE);
                        }
                        // This listener is set only after a successful response, so taps on the
                        // cover picture do nothing until then.
                        defaultPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isVerify) {
                                    // On API 23 and up, a missing camera grant leads to a
                                    // permission request. Below 23 the ternary yields false and
                                    // the picker opens directly.
                                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != (PackageManager.PERMISSION_GRANTED)) : false) {
                                        // When the system would not show its own rationale, an
                                        // explanation dialog runs first and its OK button requests
                                        // the permission. Otherwise the request is made right
                                        // away.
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
                                    } else {
                                        // The picked image returns through onActivityResult with
                                        // REQUEST_IMAGE.
                                        getImagePathUtils.pickImage(true, 1);
                                    }
                                }else {
                                    textView.setText("社团已认证，无法修改！");
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                }
                            }
                        });
                        // A logo tap sends the current server logo URL to the crop screen, which
                        // hands its result back through the "club_logo_url" preference read in
                        // onResume.
                        logoClub.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isVerify) {
                                    intentCropAct.putExtra("club_logo_url", data.getLogo());
                                    startActivity(intentCropAct);
                                }else {
                                    textView.setText("社团已认证，无法修改！");
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                }
                            }
                        });
                        nameClub.setText(data.getName());
                        UrlPathUtils.backHtmlString(introduce, data.getInfo());
                        editImage.setVisibility(View.GONE);
                        UrlPathUtils.toSetAdsPic(imgClub, data.getPic());
                        // Clearing the preference stops a later onResume from laying an old local
                        // file over the server logo just loaded.
                        ApplicationUtils.spEditor.putString("club_logo_url", "").apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // communityId comes from shared preferences and is an empty string when it was never
        // stored.
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityInfo");
        params.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * A parse error leaves clubTitleInfo null, and that case shares the failure toast with a
     * non-zero code. On success the shared list is refilled, saved through CommonUseUtils and
     * redrawn.
     */
    public void getTitleByUrl(){
        getHttpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String backInfo) {
                ClubTitleInfo clubTitleInfo = null;
                try {
                    clubTitleInfo = JSONObject.parseObject(backInfo,ClubTitleInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (clubTitleInfo != null && clubTitleInfo.getCode() == 0 ){
                    clubTitleList.clear();
                    clubTitleList.addAll(clubTitleInfo.getData());
                    CommonUseUtils.saveClubTitle(clubTitleList);
                    adapter.notifyDataSetChanged();
                }else {
                    UrlPathUtils.setupToast(getContext(),getString(R.string.failed));
                }
            }
        });
        // Kept in a field so onResume can resend the same request without rebuilding it.
        titleParams = UrlPathUtils.backUrlWithApi("/communityTitleInfo");
        titleParams.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
        getHttpUtilsDownload.downloadDataByNew(titleParams);
    }

    /**
     * A fresh task is built before each execute. The returned path only decides whether to upload;
     * the file sent is the first path in mSelectPath.
     */
    public void setUpBitmap(){
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String imagePath) {
                // A null result from compression means no upload starts. The progress dialog is
                // then closed and the failure text shown.
                if (imagePath != null){
                    httpUtilsUpLoad.uploadPosterLoading(dialogP,getImagePathUtils.mSelectPath.get(0),getContext());
                } else {
                    dialogP.dismiss();
                    UrlPathUtils.setupToast(getContext(),getString(R.string.failed));
                }
            }
        });

    }

    //提交修改参数
    private void editClubPic(){
        // The progress dialog closes before parsing. Code 0 gives the success toast, other codes
        // show the server's errorMessage, and a missing code fails unboxing and ends in the catch
        // with the failure toast.
        editHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String backInfo) {
                try {
                    dialogP.dismiss();
                    JSONObject josObj = JSON.parseObject(backInfo);
                    if (josObj != null && josObj.getInteger("code") == 0){
                        UrlPathUtils.setupToast(getContext(),getResources().getString(R.string.success));
                    }else {
                        UrlPathUtils.setupToast(getContext(),josObj != null ? josObj.getString("errorMessage") : getString(R.string.failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e != null)
                        UrlPathUtils.setupToast(getContext(),getString(R.string.failed));
                }
            }
        });
        MyLog.i("communityInfoEdit","mParam1 del;" + ApplicationUtils.sharedPreferences.getString("communityId",""));
        // The base edit request holds only communityId; the upload callback adds "pic" before each
        // send.
        editParams = UrlPathUtils.backUrlWithApi("/editCommunity");
        editParams.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
    }

    /**
     * Builds one centered dialog that the whole fragment reuses. Its progress bar stays hidden,
     * the text starts as the verified-club message, and the sure button closes it.
     */
    private void modifyCluIDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View architectView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_alert_audit, null);

        textView = (TextView) architectView.findViewById(R.id.text_alertDialog);
        sure = (TextView) architectView.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) architectView.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        textView.setText("社团已认证，无法修改！");

        dialogBuilder.setView(architectView);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }
    /**
     * 1545 is the request code that requestCameraPermission uses. The picker opens either way,
     * with true after a grant and false after a refusal, which also shows a toast. Other codes go
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Boolean isSucc;
        if (requestCode == 1545) {
            // Request for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isSucc = true;
                getImagePathUtils.pickImage(isSucc, 1);
            } else {

                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                isSucc = false;
                getImagePathUtils.pickImage(isSucc, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the "select_result" list and previews the first image, decoded by getSmallBitmap with
     * bounds of 640 by 320. A non-empty path shows the progress dialog and starts compression; an
     * empty one finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_IMAGE with RESULT_OK is handled. Other results are ignored.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == getActivity().RESULT_OK) {
            getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            Bitmap bitmap = BitmapCompressTools.getSmallBitmap(getImagePathUtils.mSelectPath.get(0),640f,320f);
            imgClub .setImageBitmap(bitmap);
            if (getImagePathUtils.mSelectPath != null && !getImagePathUtils.mSelectPath.get(0).equals("")) {
                dialogP.show();
                setUpBitmap();
                bitmapCompressTask.execute(getImagePathUtils.mSelectPath.get(0));
            }else {
                getActivity().finish();
            }
        }
    }
    /**
     * Annotated for API 23 because runtime requestPermissions exists only there; it is called only
     * from the branch that checked SDK_INT >= M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(){
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }
    /**
     * Cancel has no listener, so it only closes the dialog; OK runs okListener.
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
     * Forwards the Uri to the host activity only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attachment fail with
        // a RuntimeException.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
