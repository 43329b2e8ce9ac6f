/*
 * Binds club members into list rows and handles two actions per member: choosing a title from a
 * bottom dialog and setting management permissions from a checklist dialog. A click records the
 * row index in mPos and the member id in memberId, then opens a dialog. The chosen values are
 * posted to the server, and the success callbacks write them back into mList.get(mPos). The
 * constructor fills the permission list before the permission dialog's adapter is built. One alert
 * dialog (textView, progressBar, sure) serves both the no-title notice and the permission-result
 * message.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ClubIsLockInfo;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Description: 社团中的成员列表
 */
public class MemberClubAdapter extends MyBaseAdapter<ClubMemberData>{

    /**
     * Both intents are created once and reused; each click overwrites their extras before starting
     * the activity.
     */
    private Intent intentTaDes, intentAllSec;
    /**
     * memberId, titleIdS, titleNameS and author hold a pending request's values between a dialog
     * choice and its server callback.
     */
    private String communityId,memberId,author,titleIdS,titleNameS;
    private RequestParams requestParamsMag;
    private HttpUtilsDownload httpUtilsDownload,httpUtilsSetMag;
    private MyDialogUtils myDialogUtils;
    private Dialog dialog,magDialog,dialogAlert;
    private TextView textView,sure,title;
    private ProgressBar progressBar;
    private ClubManagerListAdapter clubMagAdapter;
    private boolean isHaveTitle = true;
    /**
     * Row index of the member whose title or permissions are being changed; click handlers set it
     * and the response callbacks read it.
     */
    private int mPos;
    /**
     * Permission checklist shared by every row; its check flags are rewritten from a member's
     * authority each time that member's dialog opens.
     */
    private List<ClubIsLockInfo> magList = new ArrayList<>();

    public MemberClubAdapter(List<ClubMemberData> dataList, Context context, String communityId) {
        super(dataList, context);
        this.communityId = communityId;
        intentTaDes = new Intent(mContext,BookTaDescribeListActivity.class);
        // Implicit intent that names its target by action string rather than by class.
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        getManagerLockList();
        setupMagDialog();
        myDialogUtils = new MyDialogUtils(mContext);
        // When a title is picked, its name and id are stored so the success callback can update
        // the row. The request goes out for the member that the last title-button click stored in
        // memberId.
        myDialogUtils = new MyDialogUtils(mContext,
                new MyDialogUtils.OnBackTitleClubListener() {
            @Override
            public void onBackTitleClub(String titleName, String titleId) {
                titleIdS = titleId;
                titleNameS = titleName;
                setupTitleMember(titleId, memberId);
            }
        });
        //检测社团中是否已有头衔，用于显示提示
        if (CommonUseUtils.getClubTitle().size()>0){//已有社团头衔，显示设置头衔框
            isHaveTitle = true;
        }else{//暂无头衔，显示提示本社团暂未设置头衔
            isHaveTitle = false;
        }
        // The title dialog is built from the same title list that was checked above.
        dialog = myDialogUtils.setupDialog(CommonUseUtils.getClubTitle());
        alertClubTitleDialog();
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("memberInfo", "result:" + result);
                AllBeanInfo bookList = JSONObject.parseObject(result, AllBeanInfo.class);
                // Only code 0 replaces the row's title name and id, sets the refreshFriend
                // preference to true and redraws the list; any other code shows a toast and leaves
                // the row unchanged.
                if (bookList.getCode() == 0) {//成功
                    mList.get(mPos).setTitle(titleNameS);
                    mList.get(mPos).setTitleId(titleIdS);
                    ApplicationUtils.spEditor.putBoolean("refreshFriend",true).apply();
                    notifyDataSetChanged();
                } else {
                    UrlPathUtils.setupToast(mContext,"设置头衔失败");
                }
            }
        });
    }

    @Override
    public View getView(final int mPosition, View view, ViewGroup viewGroup) {
        final ClubMemberData data = mList.get(mPosition);
        ViewHolderMember vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_member_club, viewGroup, false);
            vh = new ViewHolderMember(view);
        } else {
            vh = (ViewHolderMember) view.getTag();
        }
        //头像
        UrlPathUtils.toSetLogoOrPic(vh.avatar,data.getFace());
        vh.name.setText(data.getName());
        if (data.getTitle() != null)
            vh.titleClub.setText(data.getTitle());
        // When company data exists, an empty name or job still shows its label with nothing after
        // it. When company is null, neither text is set.
        if (data.getCompany()!=null){
            if (!TextUtils.isEmpty(data.getCompany().getName())){
                vh.company.setText("公司：" +data.getCompany().getName());
            }else{
                vh.company.setText("公司：");
            }
            if (!TextUtils.isEmpty(data.getCompany().getJobName())){
                vh.job.setText("职位：" + data.getCompany().getJobName());
            }else{
                vh.job.setText("职位：");
            }
        }
        vh.btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With titles available, the row and member are remembered and the title dialog
                // opens full width at the bottom. Otherwise the no-title message is set again,
                // because the permission flow may have replaced that text, and the alert is shown.
                if(isHaveTitle){
                    mPos = mPosition;
                    memberId = data.getId();
                    dialog.show();
                    MyDialogUtils.setFullWidth(dialog,Gravity.BOTTOM);
                }else{//提示用户暂无社团头衔
                    textView.setText(mContext.getString(R.string.no_club_title));
                    dialogAlert.show();
                }
            }
        });
        //推荐好友
        vh.recomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentFrag carries this button's view id; the whole member object, the
                // community id and the member's uid go along as extras.
                intentAllSec.putExtra("currentFrag",R.id.recommend_clubMemItem);
                intentAllSec.putExtra("member_club",data);
                intentAllSec.putExtra("communityId",communityId);
                intentAllSec.putExtra("id",data.getUid());
                mContext.startActivity(intentAllSec);
            }
        });
        //跳转到个人中心
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId",data.getUid());
                mContext.startActivity(intentTaDes);
            }
        });
        //权限设置
        if (data.getUid().equals(ApplicationUtils.sharedPreferences.getString(
                "userId",""))){
            vh.setManager.setVisibility(View.GONE);
        }else{
            vh.setManager.setVisibility(View.VISIBLE);
        }
        vh.setManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the dialog opens, each permission is checked when the member's authority
                // string contains its id. For authority "set,member", the set and member entries
                // become checked and the other four unchecked; a null authority unchecks all six.
                for (int i=0;i<magList.size();i++){
                    if (data.getAuthority()!=null
                            && data.getAuthority().contains(magList.get(i).getNameId())){
                        magList.get(i).setLockIs(true);
                    }else {
                        magList.get(i).setLockIs(false);
                    }
                }
                // clubMagAdapter wraps magList, so it must be refreshed after the flags change.
                clubMagAdapter.notifyDataSetChanged();
                memberId = data.getId();
                mPos = mPosition;
                magDialog.show();
            }
        });
        return view;
    }

    /**
     * @Description: 俱乐部成员换头衔
     */
    public void setupTitleMember(String titleId,String memberId){
        // Posts the communityId from shared preferences, not the constructor's communityId,
        // together with the member id and title id. The reply is handled by the httpUtilsDownload
        // callback built in the constructor.
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/communityTitleSetUp");
            requestParams.addBodyParameter("communityId",
                    ApplicationUtils.sharedPreferences.getString("communityId",""));
            requestParams.addBodyParameter("id",memberId);
            requestParams.addBodyParameter("titleId",titleId);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * Looks up the row views once; the constructor stores the holder as the view's tag so getView
     * can read it back from recycled views.
     */
    public class ViewHolderMember {
        public ImageView avatar;
        public TextView name, job, company,titleClub;
        public Button recomBtn,btnTitle,setManager;
        public RelativeLayout layout;

        public ViewHolderMember(View v) {
            v.setTag(this);
            avatar = (ImageView) v.findViewById(R.id.avatar_clubMemItem);
            name = (TextView) v.findViewById(R.id.name_clubMemItem);
            titleClub = (TextView) v.findViewById(R.id.titleClub_clubMemItem);
            job = (TextView) v.findViewById(R.id.job_clubMemItem);
            company = (TextView) v.findViewById(R.id.company_clubMemItem);
            btnTitle = (Button) v.findViewById(R.id.setTitle_clubMemItem);
            recomBtn = (Button) v.findViewById(R.id.recommend_clubMemItem);
            setManager = (Button) v.findViewById(R.id.manager_clubMemItem);
            layout = (RelativeLayout) v.findViewById(R.id.layout_memberClubItem);
        }
    }
    /**
     * @name 设置头衔提示框
     */
    private void alertClubTitleDialog(){
        // Builds the centered alert and keeps its text view, progress bar and confirm button in
        // fields, so the permission flow can reuse them for progress and results. The confirm
        // button only dismisses the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit,null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        textView.setText(mContext.getString(R.string.no_club_title));
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAlert.isShowing()){
                    dialogAlert.dismiss();
                }
            }
        });
        dialogAlert = builder.create();
        dialogAlert.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 设置设置权限列表框
     */
    private void setupMagDialog(){
        httpUtilsSetMag = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("setMagInfo","result:" + result);
                // Confirm is enabled again once any response arrives. Code 0 stores the sent
                // authority in the row's data; any other code shows the server's errorMessage. If
                // parsing yields null, set_failure is shown. In every case the progress bar gives
                // way to the message.
                sure.setEnabled(true);
                JSONObject object = JSON.parseObject(result);
                if (object != null){
                    int code = object.getInteger("code");
                    if (code == 0){
                        mList.get(mPos).setAuthority(author);
                        textView.setText(mContext.getString(R.string.set_success));
                    }else{
                        textView.setText(object.getString("errorMessage"));
                    }
                }else{//设置失败
                    textView.setText(mContext.getString(R.string.set_failure));
                }
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        });
        requestParamsMag = UrlPathUtils.backUrlWithApi("/communityManagerSetUp");
        requestParamsMag.addBodyParameter("communityId",
                ApplicationUtils.sharedPreferences.getString("communityId",""));
        //列表框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.quick_option_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_mag_list,null);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(params);
        ListView listView = (ListView) view.findViewById(R.id.listV_listDialogItem);
        Button submit = (Button) view.findViewById(R.id.submit_listDialogItem);
        // The adapter is built over magList itself, which is why getManagerLockList must run
        // before this method.
        clubMagAdapter = new ClubManagerListAdapter(magList,mContext,true);
        listView.setAdapter(clubMagAdapter);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit sends the request, closes the checklist and shows the alert in its
                // loading state, with confirm disabled until the callback re-enables it.
                setManagerByUrl();
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                sure.setEnabled(false);//网络请求成功时再按设置
                if (magDialog.isShowing()){
                    magDialog.dismiss();
                }
                if (!dialogAlert.isShowing()){
                    dialogAlert.show();
                }
            }
        });
        builder.setView(view);
        magDialog = builder.create();
    }

    //设置管理员
    private void setManagerByUrl(){
        // A new RequestParams is built on each submit, so parameters from an earlier submit do not
        // carry over.
        requestParamsMag = UrlPathUtils.backUrlWithApi("/communityManagerSetUp");
        requestParamsMag.addBodyParameter("communityId",
                ApplicationUtils.sharedPreferences.getString("communityId",""));
        requestParamsMag.addBodyParameter("id",memberId);
        StringBuffer buffer = new StringBuffer();
        if (magList != null){
            // Joins the ids of checked entries with commas and drops the trailing one. Checking
            // set and ad gives "set,ad," and then "set,ad"; with nothing checked, authority is an
            // empty string.
            for (int i=0;i<magList.size();i++){
                if (magList.get(i).isLockIs()){
                    buffer.append(magList.get(i).getNameId() + ",");
                }
            }
            if (buffer.toString().endsWith(",")) {
                author = buffer.toString().substring(0, buffer.toString().length() - 1);
            } else {
                author = buffer.toString();
            }
            requestParamsMag.addBodyParameter("authority",author);
            httpUtilsSetMag.downloadDataByNew(requestParamsMag);
        }
    }
    /**
     * @Description: 获取权限列表
     */
    private void getManagerLockList(){
        // Six fixed permissions, each an id (the value sent in authority) plus a text, all
        // starting unchecked.
        magList.add(new ClubIsLockInfo("set","社团设置",false));
        magList.add(new ClubIsLockInfo("member","成员管理",false));
        magList.add(new ClubIsLockInfo("party_building","党建管理",false));
        magList.add(new ClubIsLockInfo("bulletin","公告管理",false));
        magList.add(new ClubIsLockInfo("activity","活动管理",false));
        magList.add(new ClubIsLockInfo("ad","广告管理",false));
    }
}
