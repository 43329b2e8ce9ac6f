/*
 * Lets the user write a text post with up to nine picked images and publish it. Tapping post with
 * images starts BitmapCompressMultipleTask, hands each compressed path to httpUtilsUpLoad, and
 * gathers the returned URLs into sb through the callback built in uploadImage. When the last
 * image's result arrives, postDynamic sends the content and the comma-joined URLs to
 * "/releaseUpdates". With no images it posts the text directly. The shared state is listS (picked
 * paths), sb (collected URLs), index (results counted so far) and the progress dialog, whose
 * cancel stops both the compression task and the publish request.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.PostDynamicImageAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.myTask.BitmapCompressMultipleTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Both the grid picker and the camera-permission flow feed listS, and the post flow reads it;
 * setupGridView and uploadImage must run in onViewCreated before any click is handled.
 */
public class FinderPostChangeFragment extends Fragment {
    @ViewInject(value = R.id.post_postDynamicFrag)
    private TextView post;
    @ViewInject(value = R.id.back_postDynamicFrag)
    private ImageView back;
    @ViewInject(value = R.id.content_postDynamicFrag)
    private EditText contentEt;
    private String content;
    private GetImagePathUtils getImageUtils;
    private List<String> listS;
    /**
     * Counts upload results for the current post and decides when the last URL has been appended;
     * it is reset to 0 at the start of each post.
     */
    private int index = 0;
    private BitmapCompressMultipleTask bitmapCompressTask;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    private ProgressDialog dialogP;
    /**
     * Holds the handle returned by the publish request in postDynamic, so cancelling the dialog
     * can abort it.
     */
    private Callback.Cancelable cancelable;
    @ViewInject(value = R.id.grid_finderPostChangeFrag)
    private GridView gridV;
    private PostDynamicImageAdapter gridAdapter;
    /**
     * Accumulates uploaded image URLs as "u0,u1,u2", which becomes the "pic" body parameter.
     */
    private StringBuffer sb;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentPostChangeListener mListener;

    public FinderPostChangeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FinderPostChangeFragment.
     */
    public static FinderPostChangeFragment newInstance(String param1, String param2) {
        FinderPostChangeFragment fragment = new FinderPostChangeFragment();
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
        return inflater.inflate(R.layout.fragment_finder_post_change, container, false);
    }

    /**
     * Forwards the URI to the hosting activity only while attached, since onDetach clears
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentPostChange(uri);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Places the cursor after any prefilled text.
        contentEt.setSelection(contentEt.getText().length());
        getImageUtils = new GetImagePathUtils(this);
        setupGridView();
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog stops compression and any publish request not already cancelled;
        // upload calls already started by the compression callback are not reached from here.
        dialogP.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (bitmapCompressTask != null) {
                    bitmapCompressTask.cancel(true);
                }
                if (cancelable != null && !cancelable.isCancelled()) {
                    cancelable.cancel();
                }
            }

        });
        // Only builds the upload helper and its result callback; nothing is uploaded until the
        // post button starts compression.
        uploadImage();
    }

    @OnClick(value = {R.id.back_postDynamicFrag, R.id.post_postDynamicFrag})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_postDynamicFrag:
                getActivity().finish();
                break;
            case R.id.post_postDynamicFrag:
                content = contentEt.getText().toString();
                // Images take priority: when any are picked, the text is sent later by postDynamic
                // from the upload callback, and empty text is allowed.
                if (listS.size() > 0) {
                    index = 0;
                    // Clears URLs left from an earlier attempt so they are not posted twice.
                    sb.setLength(0);
                    // A new compression task is built for every post, and its result listener
                    // starts the uploads.
                    setUpBitmap();
                    bitmapCompressTask.execute(listS);
                    dialogP.show();
                } else if (TextUtils.isEmpty(content)) {
                    contentEt.requestFocus();
                    UrlPathUtils.setupToast(getContext(), "请选择图片或者输入文字");
                } else {
                    postDynamic();
                }
                break;
        }
    }

    public void setupGridView() {
        listS = new ArrayList<>();
        sb = new StringBuffer();
        gridAdapter = new PostDynamicImageAdapter(getActivity(), listS);
        gridV.setAdapter(gridAdapter);
        gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the extra "add" cell sits after the last picked image
                if (listS.size() < 9 && id == listS.size())
                    setupGetImagePath();
            }
        });
    }

    private HttpUtilsDownload httpUtilsDownload;

    public void postDynamic() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo bean = JSONObject.parseObject(result, AllBeanInfo.class);
                // Code 0 is success: the screen closes and the "refreshDynamic" flag is saved so
                // another screen can reload its list; any other code only shows a failure toast.
                if (bean.getCode() == 0) {
                    UrlPathUtils.setupToast(getContext(), "发布成功");
                    getActivity().finish();
                    ApplicationUtils.spEditor.putBoolean("refreshDynamic", true).commit();
                } else {
                    UrlPathUtils.setupToast(getContext(), "发布失败");
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/releaseUpdates");
        params.addBodyParameter("content", content);
        // Holds the URLs joined by the upload callback; with no images it holds whatever sb
        // contains.
        params.addBodyParameter("pic", sb.toString());
        cancelable = httpUtilsDownload.downloadDataByNew(params);
    }

    public void setUpBitmap() {
        bitmapCompressTask = new BitmapCompressMultipleTask(new BitmapCompressMultipleTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(List<String> listPath) {
                if (listPath != null) {
                    // Each compressed path is uploaded separately with the shared progress dialog,
                    // and each result comes back through the callback from uploadImage.
                    for (int i = 0; i < listPath.size(); i++) {
                        MyLog.i("companyInfo", "imgPath: " + listPath.get(i));
                        httpUtilsUpLoad.uploadPosterLoading(dialogP, listPath.get(i), getContext());
                    }
                }
            }
        });
    }

    public void uploadImage() {
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imageUrl) {
                MyLog.i("dynamicImg", "sb:" + imageUrl);
                // A failure result appends nothing but still advances index, so index counts
                // responses, not successful uploads.
                if (!imageUrl.equals("失败")) {
                    // Worked example with three images: results 0 and 1 append "u0," and "u1,",
                    // and result 2 equals size-1, appends "u2" and publishes "u0,u1,u2".
                    if (index < listS.size() - 1) {
                        sb.append(imageUrl + ",");
                    } else if (index == listS.size() - 1) {
                        // last image uploaded: publish with all collected urls
                        sb.append(imageUrl);
                        postDynamic();
                        MyLog.i("dynamicImg", "sb:" + sb.toString());
                    }
                }
                index++;
            }
        });
    }

    private void setupGetImagePath() {
        // Below API 23 no runtime permission is needed, so the picker opens right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getImageUtils.pickImage(true, 9);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the system says no rationale is needed, an explanation dialog is shown
                // first and the request is sent only if the user presses OK; otherwise the request
                // is sent directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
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
                getImageUtils.pickImage(true, 9);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 1545 matches the code used in requestCameraPermission.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageUtils.pickImage(true, 9);
            } else {
                Toast.makeText(getContext(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // A denied camera permission still opens the picker, but with false as the first
                // argument instead of true.
                getImageUtils.pickImage(false, 9);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker result replaces the whole selection rather than adding to it, so listS
            // always mirrors the latest pick.
            getImageUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            listS.clear();
            listS.addAll(getImageUtils.mSelectPath);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    private void showMessageOKCancel(String message,
                                     DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentPostChangeListener) {
            mListener = (OnFragmentPostChangeListener) context;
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
     * to the activity.
     */
    public interface OnFragmentPostChangeListener {
        void onFragmentPostChange(Uri uri);
    }
}
