/*
 * Lets the user pick a picture, and handles it differently in each of four modes set by the flags.
 * Creating a club shows a default logo, and registering shows a default picture. Modifying a club
 * loads the existing logo and sets up a progress dialog, an uploader, an edit request and a
 * compress task: Save compresses, uploads, then posts the returned logo url to "/editCommunity"
 * and closes on success. Otherwise the picked path is saved as "photo_url" and uploaded as the
 * avatar. PictureSelectFragment supplies selectPicture, the selection listener and the layout
 * hook.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.fragment.basic.PictureSelectFragment;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends PictureSelectFragment {
    /**
     * Bundle keys for the reference string and the three mode flags.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    @Bind(R.id.main_frag_picture_iv) ImageView mPictureIv;
    @Bind(R.id.save_mainFrag) Button save;

    /**
     * mParam1 is the existing picture reference passed to UrlPathUtils.toSetLogoOrPic, and
     * utlPhoto holds the decoded local path of the picked picture.
     */
    private String mParam1;
    private String utlPhoto;
    /**
     * Checked in the order create, register, modify, and the first true flag picks the mode.
     */
    private boolean isRegister,isCreateClub,isModifyClub;
    private ProgressDialog dialogP;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    private HttpUtilsDownload editHttpUtils;
    private RequestParams editParams;
    private BitmapCompressTask bitmapCompressTask;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MainFragment.
     */
    // 区分不同的界面，做不同的处理。
    public static MainFragment newInstance(String param1, boolean isRegister,boolean isCreateClub,
                                           boolean isModifyClub) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2,isRegister);
        args.putBoolean(ARG_PARAM3,isCreateClub);
        args.putBoolean(ARG_PARAM4,isModifyClub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every flag stays false, which selects the avatar-edit mode.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            isRegister = getArguments().getBoolean(ARG_PARAM2);
            isCreateClub=getArguments().getBoolean(ARG_PARAM3);
            isModifyClub=getArguments().getBoolean(ARG_PARAM4);

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts empty so the non-empty check in the Save handler skips the upload when nothing
        // was picked.
        utlPhoto = new String();
        if (isCreateClub){
            mPictureIv.setImageResource(R.mipmap.club_logo);
        }else if (isRegister){
            mPictureIv.setImageResource(R.mipmap.default_picture);
        }else if(isModifyClub){
            // editClubPic must run before the upload callback fires, because that callback writes
            // into editParams and sends through editHttpUtils.
            UrlPathUtils.toSetLogoOrPic(mPictureIv, mParam1);
            editClubPic();
            dialogP = new ProgressDialog(getContext());
            dialogP.setCanceledOnTouchOutside(false);
            dialogP.setMessage("上传中……");
            dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The upload's image url becomes the "logo" body parameter of the edit request, which
            // is then sent.
            httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
                @Override
                public void backImageUrl(String result) {
                    MyLog.i("clubInfo", "imgUrl:" + result);
                    editParams.addBodyParameter("logo", result);
                    editHttpUtils.downloadDataByNew(editParams);
                }
            });
            // Created after httpUtilsUpLoad, which its callback uses.
            setUpBitmap();
        }else {
            UrlPathUtils.toSetLogoOrPic(mPictureIv, mParam1);
        }

    }


    /**
     * Layout hook called by the base class.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initEvents() {
        // Tapping the image opens the base class's picture selection.
        mPictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });


        setOnPictureSelectedListener(new OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(Uri fileUri, Bitmap bitmap) {
                mPictureIv.setImageBitmap(bitmap);
                // The encoded path is decoded, e.g. "/a%20b.jpg" becomes "/a b.jpg".
                String url = fileUri.getEncodedPath();
                String path = Uri.decode(url);
                utlPhoto =path;
                // The club modes also persist the path synchronously under "club_logo_url".
                if (isCreateClub||isModifyClub){
                    ApplicationUtils.spEditor.putString("club_logo_url",utlPhoto).commit();
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建或者编辑俱乐部的不会对photo_url这个字段做更改
                if (isModifyClub){
                    // The RUNNING check stops a second compress while one is in progress. The
                    // dialog is shown before starting, and Save is disabled afterwards.
                    if (bitmapCompressTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (!dialogP.isShowing()) {
                            dialogP.show();
                        }
                        bitmapCompressTask.execute(utlPhoto);
                        save.setClickable(false);
                    }
                }else if (isCreateClub){

                }else {
                    // Registering only stores the path. Editing the avatar also sets
                    // "refreshAccount" and uploads when a path was picked.
                    if (isRegister){
                        ApplicationUtils.spEditor.putString("photo_url",utlPhoto).apply();
                    }else {
                        ApplicationUtils.spEditor.putString("photo_url",utlPhoto).apply();
                        ApplicationUtils.spEditor.putBoolean("refreshAccount",true).apply();
                        if (!isRegister&&utlPhoto!=null&&!utlPhoto.equals("")){
                            // 进行上传服务器的任务
                            HttpUtilsUpLoad.uploadAvatar(getActivity(),"face",
                                    UrlPathUtils.backEditInfoRequest(),utlPhoto,true);

                        }

                    }
                }

                // finish() runs on every branch except modify, which closes the screen once the
                // edit request succeeds.
                if (!isModifyClub) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Prepares the edit callback and the request that the upload callback later completes with
     * "logo".
     */
    private void editClubPic() {
        editHttpUtils = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("clubInfo", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // A code of 0 toasts success, flags "refreshFriend", dismisses the dialog and
                    // closes the screen. Any other code shows the server's "errorMessage" and
                    // leaves the dialog open.
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        UrlPathUtils.setupToast(getContext(),getResources().getString(R.string.success));
                        ApplicationUtils.spEditor.putBoolean("refreshFriend",true).commit();
                        if (dialogP.isShowing()){
                            dialogP.dismiss();
                        }
                        getActivity().finish();
                    } else if (jsonObject != null) {
                        UrlPathUtils.setupToast(getContext(),jsonObject.getString("errorMessage"));
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    if (e != null) {
                        UrlPathUtils.setupToast(getContext(),e.getMessage());
                    }

                }
            }
        });
        // The community id comes from preferences and defaults to an empty string.
        editParams = UrlPathUtils.backUrlWithApi("/editCommunity");
        editParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
    }

    /**
     * The compressed file's path goes to uploadPosterLoading, which is handed the progress dialog.
     */
    public void setUpBitmap() {
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String path) {
                // 此处进行上传处理
                httpUtilsUpLoad.uploadPosterLoading(dialogP,path,getContext());
            }
        });

    }
}
