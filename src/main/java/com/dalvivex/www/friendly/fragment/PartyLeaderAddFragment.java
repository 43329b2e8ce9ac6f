/*
 * Shows a form that creates or edits a party leader from a name, a duty and an avatar, then posts
 * it to the server. The add/edit mode and the existing record come from the arguments set by
 * newInstance, and edit mode prefills the fields. Tapping the avatar checks camera permission and
 * opens the image picker; the picked image empties the stored picture URL. On submit, a newly
 * picked picture is compressed and uploaded, and the upload callback passes the returned server
 * URL to addPartyLeader; an unchanged picture goes straight to addPartyLeader. On success a
 * shared-preference flag asks for a member refresh and the host activity closes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PartyLeaderAddFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PartyLeaderAddFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartyLeaderAddFragment extends Fragment {
    /**
     * Bundle keys for the mode flag and the leader record; newInstance and onCreate must use the
     * same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean mParam1;//true：添加，false：修改
    /**
     * Record being edited; when mParam1 is false it must be non-null, because onViewCreated and
     * addPartyLeader read it without a check.
     */
    private PartyLeaderInfoData mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**快捷绑定*/
    @ViewInject(R.id.img_partyLeaderFrag)
    private ImageView avatar;
    @ViewInject(R.id.name_partyLeaderFrag)
    private EditText nameInput;
    @ViewInject(R.id.job_partyLeaderFrag)
    private EditText jobInput;
    @ViewInject(R.id.add_partyLeaderFrag)
    private Button addOrModify;

    /**
     * Trimmed form values captured on each submit click; addPartyLeader reads them later,
     * including when it runs from the upload callback.
     */
    private String name;
    private String job;
    /**
     * Server URL of the current picture: non-empty means it can be sent as is, empty means a newly
     * picked local image must be uploaded first.
     */
    private String imgUrlPath;
    /**
     * Taken from the record in edit mode and from shared preferences in add mode; addPartyLeader
     * closes the screen without a request if either is empty.
     */
    private String partyId;
    private String clubId;

    /**
     * Shown while a new picture is compressed and handed to the upload helper.
     */
    private ProgressDialog dialogP;
    private GetImagePathUtils getImagePathUtils;
    private BitmapCompressTask bitmapCompressTask;
    private HttpUtilsUpLoad httpUtilsUpLoad;
    private HttpUtilsDownload httpUtilsDownload;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PartyLeaderAddFragment.
     */
    public static PartyLeaderAddFragment newInstance(boolean param1, PartyLeaderInfoData param2) {
        // The Parcelable record may be null in add mode; onCreate reads both values back from
        // these arguments.
        PartyLeaderAddFragment fragment = new PartyLeaderAddFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putParcelable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays false, so the fragment takes the edit path with a null
        // record.
        if (getArguments() != null) {
            mParam1 = getArguments().getBoolean(ARG_PARAM1);
            mParam2 = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_party_leader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick handler; it must run before any view field
        // below is touched.
        ViewUtils.inject(this, view);
        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Edit mode keeps the existing picture URL, so submitting without a new image skips the
        // upload.
        if (!mParam1) {
            /**
             * 修改
             */
            imgUrlPath = mParam2.getPic();
            partyId = mParam2.getParty_id();
            clubId = mParam2.getCommunityId();
            UrlPathUtils.toSetLogoOrPic(avatar, imgUrlPath);
            nameInput.setText(mParam2.getName());
            jobInput.setText(mParam2.getDuties());
            addOrModify.setText("确认修改");
        } else {
            // Add mode reads the ids from shared preferences; PartyManagerFragment writes
            // "partyId" there when branch info loads.
            partyId = ApplicationUtils.sharedPreferences.getString("partyId", "");
            clubId = ApplicationUtils.sharedPreferences.getString("communityId", "");
        }
        getImagePathUtils = new GetImagePathUtils(this);
        // The upload callback receives the server URL of the uploaded picture and submits the form
        // with it.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imgUrlPath) {
                addPartyLeader(imgUrlPath);
            }
        });
        // Builds an initial compress task; the submit branch builds another before each run.
        setUpBitmap();
    }

    @OnClick({R.id.img_partyLeaderFrag, R.id.add_partyLeaderFrag})
    private void setUpOnClick(View view) {
        switch (view.getId()) {
            case R.id.img_partyLeaderFrag:
                // On Android 6.0 and above without camera permission, ask first; on older
                // versions, or once granted, the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // When no rationale is suggested, an explanation dialog appears and the
                    // request follows only if OK is pressed; otherwise the request is made
                    // directly.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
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
                    // Same arguments as the granted path in onRequestPermissionsResult.
                    getImagePathUtils.pickImage(true, 1);
                }
                break;
            case R.id.add_partyLeaderFrag:
                // Checks run in order (name, duty, picture); the first failure shows a toast and
                // stops the submit.
                name = nameInput.getText().toString().trim();
                job = jobInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.name_empty));
                    nameInput.requestFocus();
                } else if (TextUtils.isEmpty(job)) {
                    UrlPathUtils.setupToast(getContext(), getResources().getString(R.string.job_empty));
                    jobInput.requestFocus();
                } else if (TextUtils.isEmpty(imgUrlPath)) {
                    if (getImagePathUtils.mSelectPath == null || TextUtils.isEmpty(getImagePathUtils.mSelectPath.get(0))) {
                        UrlPathUtils.setupToast(getContext(), "请设置头像");
                    } else {
                        dialogP.show();
                        // A new task is created for each submission instead of reusing the earlier
                        // instance.
                        setUpBitmap();
                        bitmapCompressTask.execute(getImagePathUtils.mSelectPath.get(0));
                    }
                } else {
                    // The picture is already on the server, so the form is sent at once with its
                    // URL.
                    addPartyLeader(imgUrlPath);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1545 must match the code passed in requestCameraPermission.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImagePathUtils.pickImage(true, 1);
            } else {
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                // Even when refused, the picker still opens, with false as the first argument
                // instead of true.
                getImagePathUtils.pickImage(false, 1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE and the "select_result" key must match what the image picker returns.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The selection list lives on the helper, where the submit check and the compress
            // callback read index 0.
            getImagePathUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            // A 90x90 preview only for the avatar view; the selected file itself is what gets
            // compressed and uploaded.
            Bitmap bitmap = BitmapCompressTools.getSmallBitmap(getImagePathUtils.mSelectPath.get(0), 90.0F, 90.0F);
            avatar.setImageBitmap(bitmap);
            // Emptying the URL forces the next submit through the compress-and-upload branch, so
            // the new image replaces the old one.
            imgUrlPath = new String();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Only called from the API 23+ branch of the click handler.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1545);
    }

    /**
     * 6.0以上获取相机权限时的提示对话框
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        // Cancel only closes the dialog, so no request is made and the picker does not open.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * 异步压缩图片，完成后上传
     */
    public void setUpBitmap() {
        // When compression finishes, uploads the first selected path with the progress dialog; the
        // server URL then arrives at the callback set up in onViewCreated.
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String url) {
                httpUtilsUpLoad.uploadPosterLoading(dialogP, getImagePathUtils.mSelectPath.get(0), getContext());
            }
        });
    }

    private void addPartyLeader(String poster) {
        // Response code 0 means saved: the refreshMember flag is written and the host activity
        // closes; any other code shows the server's error message.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String string) {
                AllBeanInfo info = JSONObject.parseObject(string, AllBeanInfo.class);
                if (info.getCode() == 0) {
                    ApplicationUtils.spEditor.putBoolean("refreshMember", true).apply();
                    getActivity().finish();
                } else {
                    UrlPathUtils.setupToast(getContext(), info.getErrorMessage());
                }
            }
        });
        RequestParams requestParams;
        // Without both ids no request is sent and the screen just closes.
        if (TextUtils.isEmpty(partyId) || TextUtils.isEmpty(clubId)) {
            getActivity().finish();
            return;
        }
        // Add posts under the party id; edit posts under the leader's own id from the record.
        if (mParam1) {
            /**
             * 添加
             */
            requestParams = UrlPathUtils.backUrlWithApi("/addPartyLeader");
            requestParams.addBodyParameter("id", partyId);
        } else {
            /**
             * 修改
             */
            requestParams = UrlPathUtils.backUrlWithApi("/editLeader");
            requestParams.addBodyParameter("id", mParam2.getId());
        }
        // The remaining fields are the same for both endpoints; poster is either the existing URL
        // or the one just returned by the upload.
        requestParams.addBodyParameter("communityId", clubId);
        requestParams.addBodyParameter("pic", poster);
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("duties", job);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        // Dropping the host reference makes onButtonPressed do nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
