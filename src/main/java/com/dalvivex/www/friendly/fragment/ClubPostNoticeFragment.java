/*
 * Lets a user write a post with a title, a body and one picture, then sends it in three
 * asynchronous stages: compress the picked image, upload it, and submit the form with the image
 * URL the upload returns. The first argument picks the mode. "memorabilia" hides the audience
 * section and targets /addPartyMemorabilia; any other value builds a grid of club titles, with a
 * radio group choosing all or selected titles, and targets /communityAddAnnounce. The progress
 * dialog, the compression task and the upload handle are shared, so cancelling the dialog stops
 * compression and upload and re-enables the post button. One alert dialog serves as both the
 * no-club-title notice and the success or failure message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.PostNoticeGridAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.myTask.BitmapCompressTask;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 a simple {@link Fragment} subclass.
 Activities that contain this fragment must implement the
 {@link ClubPostNoticeFragment.OnFragmentPostNoticeListener} interface
 to handle interaction events.
 Use the {@link ClubPostNoticeFragment#newInstance} factory method to
 create an instance of this fragment.
 */
public class ClubPostNoticeFragment extends Fragment {
    /**
     * Static reference assigned to this fragment each time its view is created.
     */
    public static ClubPostNoticeFragment instance;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Chooses the mode in onViewCreated: "memorabilia" gives the memorabilia post, and any other
     * value, null included, gives the announcement.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentPostNoticeListener mListener;

    @ViewInject(R.id.title_clubPostNoticeFrag)
    private EditText inputTitle;
    @ViewInject(R.id.content_clubPostNoticeFrag)
    private EditText inputContent;

    private String title;
    private String content;
    /**
     * Local path of the one picked picture. It stays empty until onActivityResult sets it, and
     * posting is refused while it is empty.
     */
    private String imgPaths;
    @ViewInject(R.id.post_postNoticeFrag)
    private Button postNotice;
    private GetImagePathUtils getImageUtils;
    @ViewInject(R.id.partyImg_partyManFrag)
    private ImageView img;

    @ViewInject(R.id.radioG_postNoticeFrag)
    private RadioGroup radioG;
    /**
     * Audience code sent with announcements: the radio listener sets "0" for all titles and "1"
     * for selected titles.
     */
    private String type;
    /**
     * Maps each club title id to whether it is ticked. The grid adapter also gets this map, so
     * each change here is followed by notifyDataSetChanged.
     */
    private Map<String,Boolean> mSelect;

    @ViewInject(R.id.gridV_clubPostNoticeFrag)
    private GridView gridV;
    private PostNoticeGridAdapter adapter;
    private List<ClubTitleInfoData> titleList;

    /**
     * Comma-joined ids of ticked titles, rebuilt in setupPostNotice only when type is "1".
     */
    private StringBuffer sb;

    private Dialog dialogAlert;//提示dialog
    private TextView textView;//提示文字
    private TextView sure;//确定

    @ViewInject(R.id.text_clubPostNoticeFrag)
    private TextView textImage;//添加图片的TextView

    @ViewInject(R.id.toObject_clubPostFrag)
    private LinearLayout toObject;//发布对象布局

    /**
     * Endpoint path set in onViewCreated. setupPostNotice also compares it with
     * "/communityAddAnnounce" to decide which parameters to send.
     */
    private String postUrl;

    /**
     * Rebuilt by setUpBitmap before each post, and kept here so the progress dialog's cancel
     * listener can stop it.
     */
    private BitmapCompressTask bitmapCompressTask;
    private HttpUtilsUpLoad httpUtilsUpLoad;

    private Callback.Cancelable cancelable;//上传请求，可取消

    private HttpUtilsDownload httpUtilsDownload;

    /**
     * Shown from the moment post is pressed and dismissed by whichever stage ends the post:
     * compression failure, the server response, or the empty-audience check.
     */
    private ProgressDialog dialogP;

    public ClubPostNoticeFragment() {
        // Required empty public constructor
    }

    /**
     Use this factory method to create a new instance of
     this fragment using the provided parameters.

     @param param1 Parameter 1.
     @param param2 Parameter 2.
     @return A new instance of fragment ClubPostNoticeFragment.
     */
    public static ClubPostNoticeFragment newInstance(String param1, String param2) {
        ClubPostNoticeFragment fragment = new ClubPostNoticeFragment();
        Bundle args = new Bundle();
        // Passing "memorabilia" as param1 selects the memorabilia mode.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_post_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick method from the inflated view; every
        // later step uses these fields.
        ViewUtils.inject(this, view);
        instance = this;

        // An empty string means no picture has been chosen yet, and the post button checks for
        // exactly that.
        imgPaths = new String();
        getImageUtils = new GetImagePathUtils(this);

        dialogP = new ProgressDialog(getContext());
        dialogP.setCanceledOnTouchOutside(false);
        dialogP.setMessage("上传中……");
        dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Outside touches are disabled, so only a cancel such as the back key reaches this. It
        // stops compression if it is running, cancels the upload request if one was started, and
        // lets the user post again.
        dialogP.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (bitmapCompressTask != null) {
                    bitmapCompressTask.cancel(true);
                }
                if (cancelable != null) {
                    cancelable.cancel();
                }
                postNotice.setClickable(true);
            }
        });

        // The uploader hands back the server's image URL, which starts the final form submission.
        httpUtilsUpLoad = new HttpUtilsUpLoad(new HttpUtilsUpLoad.BackImageUrlPath() {
            @Override
            public void backImageUrl(String imageUrl) {
                setupPostNotice(imageUrl);
            }
        });

        // Built before the mode branch because both the radio listener and the submit callback
        // show this dialog.
        alertClubTitleDialog();

        // setupGridView must run before setupRadioGroup: checking the first radio button fires the
        // listener at once, and the listener reads titleList and mSelect and refreshes the
        // adapter.
        if (mParam1 != null && mParam1.equals("memorabilia")){//大事记：隐藏对象布局
            toObject.setVisibility(View.GONE);
            postUrl = "/addPartyMemorabilia";
        }else{
            //设置gridV
            setupGridView();
            //对象
            setupRadioGroup();
            //发布公告
            postUrl = "/communityAddAnnounce";
        }

        //发布
        postNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("postNotice", "result: postNotice");
                // Inputs are trimmed, so a title or body of only spaces counts as empty. The
                // checks run in order (title, content, picture), and the first that fails shows a
                // toast and stops the post.
                title = inputTitle.getText().toString().trim();
                content = inputContent.getText().toString().trim();
                if (TextUtils.isEmpty(title)){
                    UrlPathUtils.setupToast(getContext(), "标题不能为空");
                    inputTitle.requestFocus();
                }else if (TextUtils.isEmpty(content)){
                    UrlPathUtils.setupToast(getContext(), "内容不能为空");
                    inputContent.requestFocus();
                }else if (TextUtils.isEmpty(imgPaths)) {
                    UrlPathUtils.setupToast(getContext(), "请选择图片");
                }else{
                    // A new compression task is built for every post before it runs. The button
                    // stays unclickable until the post ends, fails or is cancelled, so one post runs at a time.
                    dialogP.show();
                    setUpBitmap();
                    // Gets the single picked path; the listener set in setUpBitmap carries the
                    // post on to the upload.
                    bitmapCompressTask.execute(imgPaths);
                    postNotice.setClickable(false);
                }
            }
        });

    }

    /**
     * Tapping the picture view is the only bound click; it starts the permission check and the
     * image picker.
     */
    @OnClick(R.id.partyImg_partyManFrag)
    public void setupOnClick(View v){
        switch (v.getId()){
            case R.id.partyImg_partyManFrag:
                setupGetImagePath();
                break;
        }
    }

    private void setupGetImagePath() {
        // On API 23 and up without camera permission, permission is requested. If no rationale is
        // called for, an OK/Cancel explanation is shown first, and only OK sends the request. With
        // permission, or below API 23, the picker opens with its flag set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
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
            requestCameraPermission();
        }else {
            getImageUtils.pickImage(true, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 1545 is the request code sent by requestCameraPermission; other codes go to super. A
        // denial still opens the picker, but with the flag set to false.
        if (requestCode == 1545) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageUtils.pickImage(true, 1);
            } else {
                // 权限被拒绝
                Toast.makeText(getContext(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                getImageUtils.pickImage(false, 1);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its paths under "select_result" and only the first is kept. A reduced
        // bitmap of it replaces the placeholder, and the add-picture hint is hidden.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            getImageUtils.mSelectPath = data.getStringArrayListExtra("select_result");
            MyLog.i("postNotice", "select act:" + getImageUtils.mSelectPath);
            if (getImageUtils.mSelectPath.size() > 0) {
                imgPaths = getImageUtils.mSelectPath.get(0);
                //缩略图
                Bitmap bitmap = BitmapCompressTools.getSmallBitmap(imgPaths, 640f, 320f);
                img.setImageBitmap(bitmap);
                textImage.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                1545);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void setUpBitmap(){
        // A null path means compression failed: the progress dialog closes, a failure toast shows
        // and posting is re-enabled. Otherwise the compressed file is uploaded, and the returned
        // handle is stored so the dialog's cancel can stop it.
        bitmapCompressTask = new BitmapCompressTask(new BitmapCompressTask.OnBackImagePathListener() {
            @Override
            public void onBackImagePath(String path) {
                if (path != null) {
                    //上传
                    cancelable = httpUtilsUpLoad.uploadPosterLoading(dialogP, path, getContext());
                } else {
                    if (dialogP.isShowing()) {
                        dialogP.dismiss();
                    }
                    UrlPathUtils.setupToast(getContext(), getString(R.string.post_failure));
                    postNotice.setClickable(true);
                }
            }
        });
    }

    //对象人群
    public void setupRadioGroup(){

        // Checking "all" sets type to "0" and ticks every title. Checking "selected" sets type to
        // "1" and unticks every title, but only when titles exist; with none, the no-club-title
        // alert shows and type keeps its previous value. The grid is redrawn in every case.
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.all_postNoticeFrag){
                    type = "0";
                    for (int i = 0; i < mSelect.size(); i++) {
                        String key = titleList.get(i).getId();
                        mSelect.remove(key);
                        mSelect.put(key,true);
                    }
                }else if (checkedId == R.id.select_postNoticeFrag){
                    if (titleList.size() > 0) {
                        type = "1";
                        for (int i = 0; i < mSelect.size(); i++) {
                            String key = titleList.get(i).getId();
                            mSelect.remove(key);
                            mSelect.put(key,false);
                        }
                    }else{//未加入俱乐部
                        if (!dialogAlert.isShowing()) {
                            dialogAlert.show();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Checking the first button here fires the listener right away, so the starting audience
        // comes from the first radio button.
        RadioButton button = (RadioButton) radioG.getChildAt(0);
        button.setChecked(true);
    }

    //发布对象
    public void setupGridView() {
        // When CommonUseUtils returns null, no keys are added and mSelect stays empty. Every title
        // starts unticked.
        titleList = CommonUseUtils.getClubTitle();
        mSelect = new HashMap<>();
        if (titleList != null) {
            for (int i = 0; i < titleList.size(); i++) {
                String key = titleList.get(i).getId();
                mSelect.put(key, false);
            }
        }
        adapter = new PostNoticeGridAdapter(getActivity(),titleList,mSelect);
        gridV.setAdapter(adapter);
    }

    /**
     * 提示dialog
     */
    private void alertClubTitleDialog(){
        // The alert is built once with a custom layout. Its text view is later rewritten with the
        // success or failure message, and its confirm button only dismisses it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.dialog_alert_audit,null);

        textView = (TextView) root.findViewById(R.id.text_alertDialog);
        sure = (TextView) root.findViewById(R.id.sure_auditDialog);

        textView.setText(getContext().getString(R.string.no_club_title));

        dialogBuilder.setView(root);

        //确定
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAlert.isShowing()) {
                    dialogAlert.dismiss();
                }
            }
        });
        dialogAlert = dialogBuilder.create();
        dialogAlert.getWindow().setGravity(Gravity.CENTER);
    }

    //上传后
    public void setupPostNotice(String path){
        //请求网络
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                if (dialogP.isShowing()) {
                    dialogP.dismiss();
                }

                AllBeanInfo suggestionInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (suggestionInfo.getCode() == 0){
                    textView.setText(getString(R.string.post_success));
                    if (!postUrl.equals("/communityAddAnnounce")) {
                        ApplicationUtils.spEditor.putBoolean("refreshMember",true).apply();
                    }
                    onButtonPressed(null);
                }else{
                    textView.setText(getString(R.string.post_failure));
                }
                if (!dialogAlert.isShowing()) {
                    dialogAlert.show();
                }
                postNotice.setClickable(true);
            }
        });
        //设置参数
        RequestParams params = CommonUseUtils.getRequestParams();
        if (postUrl.equals("/communityAddAnnounce")) {
            params.addBodyParameter("type",type);
            //选择
            if (type.equals("1")) {
                sb = new StringBuffer();
                for (int i = 0; i < mSelect.size(); i++) {
                    String key = titleList.get(i).getId();
                    if (mSelect.get(key)) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(key);
                    }
                }
                MyLog.i("postNotice","params titleId:" + sb.toString());
                //设置参数
                params.addBodyParameter("titleId",sb.toString());
            }
        }else{
            params.addBodyParameter("id",ApplicationUtils.sharedPreferences.getString("partyId",""));
        }
        params.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
        params.addBodyParameter("title",title);
        params.addBodyParameter("content",content);
        params.addBodyParameter("pic",path);

        //判断
        if (postUrl.equals("/communityAddAnnounce") && type.equals("1") && sb.toString().equals("")){
            //未选择发布对象
            UrlPathUtils.setupToast(getContext(),"选择发布对象");
            if (dialogP.isShowing()) {
                dialogP.dismiss();
            }
            postNotice.setClickable(true);
        }else{
            // The request path is "/api" plus postUrl, for example "/api/communityAddAnnounce".
            httpUtilsDownload.setupHttpUrl(params, "/api"+postUrl);
        }
    }

    /**
     * Forwards to the host only while attached; after a successful post it is called with null.
     */
    public void onButtonPressed(StringBuffer sb) {
        if (mListener != null) {
            mListener.onFragmentPostNotice(sb);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentPostNoticeListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentPostNoticeListener) {
            mListener = (OnFragmentPostNoticeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that onButtonPressed skips the host call for responses that arrive
        // afterwards.
        mListener = null;
    }

    /**
     this interface must be implemented by activities that contain this
     fragment to allow an interaction in this fragment to be communicated
     to the activity and potentially other fragments contained in that
     activity.
     */
    public interface OnFragmentPostNoticeListener {
        void onFragmentPostNotice(StringBuffer sb);
    }
}
