/*
 * Shows a recommendation's picture and reason and, when editing is allowed, lets the user replace
 * them. On creation it fetches the current data from "/getReference" and chooses between a WebView
 * and an EditText for the reason. A picked image is previewed locally. When the host activity
 * reports that editing is finished, a newly picked image is compressed, then uploaded, then posted
 * to "/editStoryReference"; an image already on the server is posted directly. The steps share
 * imgUrlPath, strReason and getImg.mSelectPath, and a successful post finishes the host activity.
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
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.RecommendInfo;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccRecommendFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccRecommendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccRecommendFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Zero means view-only: the image layout is disabled and the reason input is hidden. Any other
     * value enables picking a picture and, when no reason exists yet, typing one.
     */
    private int mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Replaced by setupHttpUrl and again by modifyRecommend, each time with its own callback, so
     * it always refers to the most recently started request.
     */
    private HttpUtilsDownload httpUtilsDownload;
    @ViewInject(R.id.default_accRecommFrag)
    private ImageView img;
    @ViewInject(R.id.webV_AccRecommFrag)
    private WebView webView;
    @ViewInject(R.id.rec_accRecFrag)
    private EditText inputRec;
    @ViewInject(R.id.imgLay_accRecomFrag)
    private FrameLayout imgLay;
    /**
     * Opens the image picker and holds mSelectPath, the list filled in by onActivityResult whose
     * first entry is the picked file.
     */
    private GetImagePathUtils getImg;
    private BitmapCompressTask bitmapCompressTask;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    /**
     * Server URL of the current picture. It stays null until the load succeeds, and is set to an
     * empty string when there is no server picture or a new local image was just picked. Either
     * null or empty sends editFinish down the compress-and-upload path.
     */
    private String imgUrlPath;
    private ProgressDialog dialogP;
    /**
     * Captured in editFinish and sent by modifyRecommend only while the reason input is visible.
     */
    private String strReason;

    public AccRecommendFragment() {
        // Required empty public constructor
    }


    /**
     * The values go into the argument bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static AccRecommendFragment newInstance(int param1, String param2) {
        AccRecommendFragment fragment = new AccRecommendFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 keeps its default of 0, so the fragment opens view-only.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything touches img, webView, inputRec or imgLay, which stay null until
        // injected.
        ViewUtils.inject(this, view);
        // This dialog is handed to the uploader and shown while compression and upload run;
        // touching outside it does not dismiss it.
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The task's callback reads httpUtilsUpLoad only when it fires. That happens after
        // compression, which starts from editFinish, by which time the uploader assigned at the
        // end of this method exists.
        setUpBitmap();
        getImg = new GetImagePathUtils(AccRecommendFragment.this);
        if (mParam1 == 0) {
            imgLay.setEnabled(false);
            inputRec.setVisibility(View.GONE);
        } else {
            imgLay.setEnabled(true);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Android M and above, without camera permission, a request is made first.
                    // If the system reports no rationale is needed, a custom OK/Cancel dialog is
                    // shown before requesting; otherwise the request is made immediately.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CAMERA)) {
                            showMessageOKCancel(getString(R.string.get_camera_permissions), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCameraPermission();
                                }
                            });
                        } else {
                            requestCameraPermission();
                        }
                    } else {
                        // Below M, or with the permission already granted, the picker opens with
                        // the same arguments as the granted branch of onRequestPermissionsResult.
                        getImg.pickImage(true, 1);
                    }
                }
            });
        }
        setupHttpUrl();
        AccMainActivity.setupListener(new EditFinishListener() {
            @Override
            public void editFinish(int result) {
                // A reason is only required while the input is shown, which happens only in edit
                // mode with no existing reason.
                if (inputRec.getVisibility() == View.VISIBLE) {
                    strReason = inputRec.getText().toString();
                    if (TextUtils.isEmpty(strReason)) {
                        UrlPathUtils.setupToast(getContext(), "请输入推荐理由");
                        inputRec.requestFocus();
                        return;
                    }
                }
                // An empty imgUrlPath means there is nothing on the server yet or a local image is
                // waiting. The upload starts only if a selected path exists; otherwise the user is
                // asked to pick a picture.
                if (TextUtils.isEmpty(imgUrlPath)) {
                    if (bitmapCompressTask != null && getImg != null &&
                            getImg.mSelectPath != null && !TextUtils.isEmpty(getImg.mSelectPath.get(0))) {
                        MyLog.i("postActInfo", "imgUrlPath is null");
                        if (!dialogP.isShowing()) {
                            dialogP.show();
                        }
                        // A new task object is built for every submit rather than running the
                        // earlier one again.
                        setUpBitmap();
                        bitmapCompressTask.execute(getImg.mSelectPath.get(0));
                    } else {
                        MyLog.i("postActInfo", "imgUrlPath is not null");
                        UrlPathUtils.setupToast(getContext(), "请选择图片");
                    }
                } else {
                    // The picture is unchanged, so its existing server URL is posted without
                    // uploading.
                    modifyRecommend(imgUrlPath);
                }
            }
        });
        // The URL returned by the upload is passed straight to modifyRecommend, which completes
        // the compress, upload and post chain.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imageUrl) {
                MyLog.i("postActInfo", imageUrl);
                modifyRecommend(imageUrl);
            }
        });
    }

    public void setUpBitmap() {
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String urlPath) {
                // Receives the compressed file's path and uploads it with the shared progress
                // dialog.
                httpUtilsUpLoad.uploadPosterLoading(dialogP, urlPath, getContext());
            }
        });
    }

    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("recommFrag", result);
                try {
                    RecommendInfo recommendInfo = JSONObject.parseObject(result, RecommendInfo.class);
                    // A nonzero code is ignored, and a parse failure is only printed, so the views
                    // keep their layout defaults.
                    if (recommendInfo.getCode() == 0) {
                        UrlPathUtils.toSetAdsPic(img, recommendInfo.getData().getProduct_pict());
                        // A null picture becomes an empty string, so a later submit demands a
                        // newly picked image.
                        if (recommendInfo.getData().getProduct_pict() != null) {
                            imgUrlPath = recommendInfo.getData().getProduct_pict();
                        } else {
                            imgUrlPath = new String();
                        }
                        // Empty reason text is replaced by fixed placeholder HTML in the WebView.
                        if (TextUtils.isEmpty(recommendInfo.getData().getRecommended_reason())) {
                            UrlPathUtils.backHtmlString(webView, "<html><p style=\"color:gray; line-height:35px\"; align=center>我不敢<br/>真的不敢写推荐<br/>因为……<br/>凡是我推荐的<br/>马上就火了</p> </html>");
                        } else {
                            UrlPathUtils.backHtmlString(webView, recommendInfo.getData().getRecommended_reason());
                        }
                        // For example, with mParam1 = 1 and an empty reason, the input is shown
                        // and the WebView hidden. With mParam1 = 0, or with a reason already
                        // present, the WebView is shown, and modifyRecommend then omits
                        // recommended_reason.
                        if (mParam1 != 0 && TextUtils.isEmpty(recommendInfo.getData().getRecommended_reason())) {
                            inputRec.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                        } else {
                            webView.setVisibility(View.VISIBLE);
                            inputRec.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getReference");
        httpUtilsDownload.downloadDataByNew(params);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Same request code that requestCameraPermission passes, so only that request is handled
        // here.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImg.pickImage(true, 1);
            }else{
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // After a denial the picker still opens, with false as its first argument instead
                // of true.
                getImg.pickImage(false, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code OK with REQUEST_IMAGE is handled. The first entry of select_result is
        // used for the preview and later for the upload.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The preview is built from the first selected path, scaled to the 150 by 93 dimension
            // resources and rotated by the helper.
            getImg.mSelectPath = data.getStringArrayListExtra("select_result");
            Bitmap bitmap = BitmapCompressTools.rotateBitmap(BitmapCompressTools.getSmallBitmap(getImg.mSelectPath.get(0),
                    getResources().getDimension(R.dimen.image_width_150), getResources().getDimension(R.dimen.image_height_93)),
                    getImg.mSelectPath.get(0));
            img.setImageBitmap(bitmap);
            // Clearing the server URL forces the next submit to upload this image instead of
            // reposting the old picture.
            imgUrlPath = new String();
        }
    }

    /**
     * Only reached from the Android M and above branch, where requestPermissions is available.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Posts whichever fields changed. On response code 0 the host activity finishes; any other
     * code shows a failure toast.
     */
    public void modifyRecommend(String url) {
        RequestParams params = UrlPathUtils.backUrlWithApi("/editStoryReference");
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("storyInfo", "result:" + result);
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    if (allBeanInfo.getCode() == 0) {
                        getActivity().finish();
                    } else {
                        UrlPathUtils.setupToast(getContext(), "修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With an empty URL the picture field is left out of the request.
        if (!TextUtils.isEmpty(url)) {
            params.addBodyParameter("product_pict", url);
        }
        // Mirrors the visibility rule set after loading, so the reason is sent only when it was
        // entered here.
        if (inputRec.getVisibility() == View.VISIBLE) {
            params.addBodyParameter("recommended_reason", strReason);
        }
        httpUtilsDownload.downloadDataByNew(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attaching throw.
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
        // Clearing the reference makes onButtonPressed do nothing after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
