/*
 * Builds the account page: once its view exists it shows a loading dialog and, if the stored login
 * flag is set, requests "/getInfos" through getVipOrIs. That response decides VIP status, may
 * chain a "/vipInfo" request through getVipInfo, and fills the avatar and name according to the
 * shared flag field. Every request stores its handle in cancelable, which the progress dialog's
 * cancel listener and onDestroyView cancel. vipFinish and isVip gate the recharge and VIP taps.
 * Three expandable panels (VIP, home, activities) open and close with animations from
 * setupOnClick, and onResume collapses any that are still open.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.bean.MainVipInfo;
import com.dalvivex.www.friendly.bean.VipInfoData;
import com.dalvivex.www.friendly.dialog.MyQRDialog;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The app's account main interface.
 */
public class MainAccountFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @ViewInject(R.id.avatar_accountFrag)private ImageView avatar;
    @ViewInject(R.id.name_mainAccFrag)private TextView name;
    @ViewInject(R.id.vip_mainAccFrag)private TextView vipInfo;

    @ViewInject(R.id.vipMagLay_mainAccFrag)private LinearLayout vipMagLay;
    @ViewInject(R.id.vipMag_mainAccFrag)private TextView vipMag;
    @ViewInject(R.id.msgRecharge_mainAccFrag)private TextView msgRecharge;
    @ViewInject(R.id.secretaryRecharge_mainAccFrag)private TextView secretRecharge;
    @ViewInject(R.id.allLay_accMainFrag)private LinearLayout allLay;
    @ViewInject(R.id.avatar_accMainFrag)private RelativeLayout avatarLay;
    @ViewInject(R.id.nextVip_accFrag)private ImageView nextVip;

    @ViewInject(R.id.homeMagLay_mainAccFrag)private LinearLayout homeMagLay;
    @ViewInject(R.id.allHomeLay_mainAccFrag)private LinearLayout allHomeLay;
    @ViewInject(R.id.homeMag_mainAccFrag)private TextView home;
    @ViewInject(R.id.nextHome_accFrag)private ImageView nextHome;
    @ViewInject(R.id.actsMagLay_mainAccFrag)private LinearLayout actsMagLay;
    @ViewInject(R.id.allActLay_mainAccFrag)private LinearLayout allActLay;
    @ViewInject(R.id.nextAct_accFrag)private ImageView nextAct;
    /**
     * Filled from the "/getInfos" data. They keep their previous values when a response carries no
     * parsable data, and avatarUrl is what the avatar tap hands to CropPhotoActivity.
     */
    private String avatarUrl, nameUser;         //头像和姓名

    /**
     * Copied from the "isLogin" preference in onViewCreated, refreshInfo and onResume.
     * setupOnClick and the avatar listeners branch on it.
     */
    private boolean isLogin = false;

    /**
     * Open state of the three expandable panels. Opening one panel in setupOnClick clears the
     * other two, so at most one is true after a tap.
     */
    private boolean isVipLay = false;
    private boolean isHomeLay = false;
    private boolean isActsLay = false;
    /**
     * Values used in the shown code: 0 for the first load, 2 for the onResume reload, and -1 when
     * the VIP panel opens, which makes the getVipOrIs callback leave the avatar and name
     * untouched.
     */
    private int flag;           //访问getInfo接口的吧接口标志

    /**
     * vipFinish turns true once a response has settled the VIP state, and isVip holds that state.
     * The recharge and VIP cases in setupOnClick do nothing, or show the upgrade dialog, until
     * vipFinish is true.
     */
    private boolean vipFinish = false;
    private boolean isVip = false;

    private OnFragmentInteractionListener mListener;

    /**
     * httpUtilsDownload is created once in getVipOrIs and reused by every later "/getInfos"
     * request, so all of them land in the same callback that reads flag. httpUtilsVipS is
     * recreated on each getVipInfo call.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsVipS;

    private RequestParams requestParamsVip;

    private Intent intentAccMain;
    private Intent intentCropAct;

    private ProgressDialog progressDialog;

    /**
     * Overwritten by each new request, so it only ever holds the most recently started one.
     */
    private Callback.Cancelable cancelable;

    /**
     * Upgrade prompt built by sendBackDialog. It is shown when a confirmed non-VIP taps a recharge
     * entry, and textView and sure are its inner views.
     */
    private Dialog dialog;
    private TextView textView;
    private TextView sure;

    public MainAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Standard argument-bundle factory, which lets the framework recreate the fragment through the
     * empty constructor.
     */
    public static MainAccountFragment newInstance(String param1, String param2) {
        MainAccountFragment fragment = new MainAccountFragment();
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

        // The dialog ignores outside touches but can still be cancelled with back, which cancels
        // the pending request through cancelable.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelable!=null){
                    cancelable.cancel();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_account, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come first, because every line below that touches a view field depends on
        // it.
        ViewUtils.inject(this,view);
        if(progressDialog!=null){
            progressDialog.show();
        }

        // All three panels start collapsed, matching the false initial values of isVipLay,
        // isHomeLay and isActsLay.
        vipMagLay.setVisibility(View.GONE);
        homeMagLay.setVisibility(View.GONE);
        actsMagLay.setVisibility(View.GONE);

        // Built once and reused by setupOnClick, so extras put on it stay on it for later taps.
        intentAccMain=new Intent(".friendly.activity.AccMainActivity");
        intentCropAct=new Intent(getContext(), CropPhotoActivity.class);

        // Built before any request so that the dialog field exists before a recharge tap can show
        // it.
        sendBackDialog();
        isLogin=ApplicationUtils.sharedPreferences.getBoolean("isLogin",false);
        if(isLogin){
            // Flag 0 sends the callback into the branch that prefers a locally stored "photo_url"
            // image over avatarUrl.
            flag=0;
            getVipOrIs();
        }else{
            // When logged out, no request runs, so the loading dialog is closed right away.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }

        avatarLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out tap on the avatar area opens login, while a logged-in tap on the
                // avatar image itself opens cropping with avatarUrl.
                if(!isLogin){
                    startActivity(new Intent(".friendly.activity.LoginActivity"));
                }
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {          //开始裁切头像
                //当用户登陆
                if(isLogin){
                    intentCropAct.putExtra("user_photo_url",avatarUrl);
                    startActivity(intentCropAct);
                }
            }
        });

    }

    /**
     * Reuses the existing httpUtilsDownload so the response goes through the getVipOrIs callback
     * with the caller's flag, and builds it through getVipOrIs if it doesn't exist yet. It shows
     * no progress dialog of its own.
     */
    public void refreshInfo(int flag){
        isLogin = ApplicationUtils.sharedPreferences.getBoolean("isLogin", false);
        this.flag=flag;
        RequestParams params=UrlPathUtils.backUrlWithApi("/getInfos");
        if(httpUtilsDownload!=null){
            cancelable=httpUtilsDownload.downloadDataByNew(params);
        }else{
            getVipOrIs();
        }
    }

    public void getVipInfo(){
        // A code of 0 fills the remaining-count lines and the expiry date. Any other parsed code
        // resets them to plain labels without counts.
        httpUtilsVipS=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try{
                    JSONObject object=JSON.parseObject(result);
                    // If "code" is absent, getInteger yields null and unboxing throws, which lands
                    // in the catch and leaves vipFinish false.
                    if(object!=null&&object.getInteger("code")==0){
                        VipInfoData vipInfoData=JSON.parseObject(object.getString("data"), VipInfoData.class);
                        // Colouring starts at index 4, the opening bracket. For "短信充值（剩余12条）" that
                        // colours the "（剩余12条）" tail, and the secretary line below uses index 5
                        // for the same reason.
                        String msg="短信充值（剩余"+vipInfoData.getMessages_num()+"条）";
                        msgRecharge.setText(TextColorSizeUtils.setTextPartColorByNeed(msg,
                                4,msg.length(),ContextCompat.getColor(getContext(),R.color.colorGoldenAds)));

                        String secret="小秘书充值（剩余"+vipInfoData.getSecretary_num()+"次）";
                        secretRecharge.setText(TextColorSizeUtils.setTextPartColorByNeed(secret,5,
                                secret.length(), ContextCompat.getColor(getActivity(),R.color.colorGoldenAds)));

                        vipInfo.setText("VIP会员(截止"+vipInfoData.getExpiration()+")");
                    }else {
                        msgRecharge.setText("短信充值");
                        secretRecharge.setText("小秘书充值");
                        vipInfo.setText("目前您不是VIP会员");
                    }

                    // Set on any handled response, whether VIP data or not, and set back to false
                    // only when parsing throws.
                    vipFinish=true;
                }catch (Exception e){
                    e.printStackTrace();
                    vipFinish=false;
                }
                // Closes the loading dialog only if it is still up, since the "/getInfos" callback
                // may already have closed it.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        requestParamsVip=UrlPathUtils.backUrlWithApi("/vipInfo");
        cancelable=httpUtilsVipS.downloadDataByNew(requestParamsVip);
    }

    public void getVipOrIs(){

        // Handles every "/getInfos" response, whoever sent it, and branches on the current value
        // of flag.
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try{
                    MyLog.i("VipInfo","result:"+result);
                    JSONObject object= JSON.parseObject(result);
                    if(object!=null && object.getInteger("code")==0){
                        MainVipInfo mainVipInfo=null;
                        // When "data" arrives as a JSON string rather than an object, mainVipInfo
                        // stays null: the user is treated as non-VIP and the stored name and
                        // avatar are kept.
                        if(!object.get("data").getClass().equals(String.class)){
                            mainVipInfo=JSON.parseObject(object.getString("data"), MainVipInfo.class);
                        }
                        if(mainVipInfo!=null&&mainVipInfo.getIs_vip()!=null&&!mainVipInfo.getIs_vip().equals("")){
                            isVip=true;
                            getVipInfo();     //拿到是vip员之后再请求vip接口，由于是异步请求，所以不能在同一个请求接口里面
                        }else{
                            // A non-VIP needs no "/vipInfo" call, so the VIP state counts as
                            // settled here.
                            isVip=false;
                            vipFinish=true;
                        }

                        if(mainVipInfo!=null){
                            avatarUrl=mainVipInfo.getFace();
                            nameUser=mainVipInfo.getName();
                        }
                        // Nothing in the header changes when both values are empty or when flag is
                        // -1.
                        if((!TextUtils.isEmpty(nameUser)||!TextUtils.isEmpty(avatarUrl))&&flag!=-1){
                            // The onResume reload always shows the server avatar and ignores any
                            // local "photo_url" file.
                            if(flag==2){
                                UrlPathUtils.toSetLogoOrPic(avatar,avatarUrl);
                                if(!TextUtils.isEmpty(nameUser)){
                                    name.setText(nameUser);
                                }else {
                                    name.setText(ApplicationUtils.sharedPreferences.getString("mobile",""));
                                }
                            }else{
                                // "photo_url" is treated as a local file path. It is shown once
                                // and then cleared, so the next non-2 response loads avatarUrl
                                // instead.
                                if(TextUtils.isEmpty(ApplicationUtils.sharedPreferences.getString("photo_url",""))){
                                    UrlPathUtils.toSetLogoOrPic(avatar,avatarUrl);
                                }else{
                                    ImageOptions options = new ImageOptions.Builder()
                                            .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setLoadingDrawableId(R.mipmap.default_picture)
                                            .setFailureDrawableId(R.mipmap.default_picture)
                                            .setUseMemCache(true)
                                            .setIgnoreGif(false).build();
                                    x.image().bind(avatar,
                                            new File(ApplicationUtils.sharedPreferences.getString("photo_url","")).toString(),
                                            options);

                                    ApplicationUtils.spEditor.putString("photo_url","").apply();
                                }
                                // Falls back to the stored "mobile" value when the server sends no
                                // name.
                                if(!TextUtils.isEmpty(nameUser)){
                                    name.setText(nameUser);
                                }else {
                                    name.setText(ApplicationUtils.sharedPreferences.getString("mobile",""));
                                }
                            }
                        }

                    }else {
                        // A non-zero code shows zero counts and non-VIP text. The header resets to
                        // the logged-out look unless flag is -1.
                        msgRecharge.setText(TextColorSizeUtils.
                                setTextPartColorByNeed("短信充值（剩余0条）",4,"短信充值（剩余0条）".length(),
                                        ContextCompat.getColor(getActivity(),R.color.colorGoldenAds)));
                        secretRecharge.setText(TextColorSizeUtils.
                                setTextPartColorByNeed("小秘书充值（剩余0次）",5,"小秘书充值（剩余0次）".length(),
                                        ContextCompat.getColor(getActivity(),R.color.colorGoldenAds)));
                        vipInfo.setText("目前您不是VIP会员");
                        if (flag != -1) {
                            avatar.setImageResource(R.mipmap.default_picture);
                            name.setText("请先登录");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    vipFinish=false;
                }

                // Runs after the try/catch, so vipFinish ends true for every response here, even
                // after an exception set it false.
                vipFinish=true;
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });

        RequestParams params=UrlPathUtils.backUrlWithApi("/getInfos");
        cancelable=httpUtilsDownload.downloadDataByNew(params);
    }


    /**
     * Depends on httpUtilsDownload already existing. If it is null, the resulting exception is
     * caught and printed, and no request is sent.
     */
    public void initUserInfo(int flag){
        this.flag=flag;
        RequestParams params = null;
        try {
            params = UrlPathUtils.backUrlWithApi("/getInfos");
            cancelable=httpUtilsDownload.downloadDataByNew(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.i("accountInfo", "refresh:" + ApplicationUtils.sharedPreferences.getBoolean("refreshAccount", false));
        // "refreshAccount" is a one-shot signal. It is cleared before reloading so later resumes
        // don't reload again.
        if(ApplicationUtils.sharedPreferences.getBoolean("refreshAccount", false)) {
            ApplicationUtils.spEditor.putBoolean("refreshAccount", false).apply();

            isLogin=ApplicationUtils.sharedPreferences.getBoolean("isLogin",false);
            // Logged out since the last visit, so the header goes back to the defaults with no
            // request.
            if(!isLogin){
                avatar.setImageResource(R.mipmap.default_picture);
                name.setText("请登录");
            }else{
                if(progressDialog!=null){
                    progressDialog.show();
                }
                // Flag 2 makes the callback show the server avatar and name directly.
                flag=2;
                RequestParams params=UrlPathUtils.backUrlWithApi("/getInfos");
                if(httpUtilsDownload!=null){
                    cancelable=httpUtilsDownload.downloadDataByNew(params);
                }else{
                    getVipOrIs();
                }
            }
        }else{
            // Without a reload, the header is synced from the "userName" and "user_photo_url"
            // preferences when the shown name differs from the stored one. For example, a stored
            // "Amy" against a shown "Bob" rewrites both the avatar and the name.
            if(isLogin && !name.getText().toString().equals(ApplicationUtils.sharedPreferences.getString("userName",""))) {
                UrlPathUtils.toSetLogoOrPic(avatar,ApplicationUtils.sharedPreferences.getString("user_photo_url",""));
                name.setText(ApplicationUtils.sharedPreferences.getString("userName",""));
            }
        }

        // Each panel left open is collapsed on return with the same duration it opened with: 300
        // ms for home, 200 ms for activities, and the animation default for VIP.
        if(isHomeLay){
            Animation animationHide= AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
            animationHide.setDuration(300);
            homeMagLay.setAnimation(animationHide);

            Animation animationTran= AnimationUtils.loadAnimation(getContext(),R.anim.tran_home);
            allHomeLay.setAnimation(animationTran);

            isHomeLay=false;
            homeMagLay.setVisibility(View.GONE);
            nextHome.setImageResource(R.mipmap.next);
        }
        if(isActsLay){
            Animation animationHide= AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
            animationHide.setDuration(200);
            actsMagLay.setAnimation(animationHide);

            Animation animationTran= AnimationUtils.loadAnimation(getContext(),R.anim.tran_act);
            allActLay.setAnimation(animationTran);

            isActsLay=false;
            actsMagLay.setVisibility(View.GONE);
            nextAct.setImageResource(R.mipmap.next);
        }
        if(isVipLay){
            Animation animationHide= AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
            vipMagLay.setAnimation(animationHide);

            Animation animationTran= AnimationUtils.loadAnimation(getContext(),R.anim.tran);
            allLay.setAnimation(animationTran);

            isVipLay=false;
            vipMagLay.setVisibility(View.GONE);
            nextVip.setImageResource(R.mipmap.next);
        }
    }

    @OnClick({R.id.ads_accMainFrag, R.id.vip_mainAccFrag, R.id.msgRecharge_mainAccFrag, R.id.secretaryRecharge_mainAccFrag, R.id.qr_accMainFrag, R.id.takeIn_mainAccFrag, R.id.story_accMainFrag, R.id.recommend_accMainFrag,
            R.id.post_mainAccFrag, R.id.takeIn_mainAccFrag, R.id.collect_mainAccFrag, R.id.infoSet_accMainFrag, R.id.homeMag_mainAccFrag, R.id.actsMag_mainAccFrag, R.id.accAndSafe_accMainFrag, R.id.secretary_accountFrag, R.id.vipMag_mainAccFrag,
            R.id.msgLay_accMainFrag})
    public void setupOnClick(final View V){
        //用户登录后才能点击相应的选项，否则跳转到登录页面
        if(!isLogin){
            startActivity(new Intent(".friendly.activity.LoginActivity"));
        }else{
            switch (V.getId()){
                case R.id.vipMag_mainAccFrag:         //展示vip详情

                    MyLog.i("acc","f3 "+(float)vipMagLay.getHeight()/allLay.getHeight());

                    // Opening the VIP panel closes the other two, requests "/vipInfo", and
                    // re-requests "/getInfos" with flag -1 to refresh the VIP state without
                    // touching the header. If that response reports VIP, its callback issues
                    // another "/vipInfo" request.
                    if(!isVipLay){
                        Animation animationShow= AnimationUtils.loadAnimation(getContext(),R.anim.expand_ani);
                        vipMagLay.setAnimation(animationShow);

                        isVipLay=true;
                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran_up);
                        allLay.setAnimation(animationTran);
                        vipMagLay.setVisibility(View.VISIBLE);
                        nextVip.setImageResource(R.mipmap.down);

                        getVipInfo();
                        homeMagLay.setVisibility(View.GONE);
                        isHomeLay=false;
                        actsMagLay.setVisibility(View.GONE);
                        isActsLay=false;

                        flag=-1;
                        RequestParams params=UrlPathUtils.backUrlWithApi("/getInfos");
                        // Uses the httpUtilsDownload created by getVipOrIs, and cancelable ends up
                        // holding this request rather than the "/vipInfo" one.
                        cancelable=httpUtilsDownload.downloadDataByNew(params);

                    }else {
                        Animation animationHide=AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
                        vipMagLay.setAnimation(animationHide);

                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran);
                        allLay.setAnimation(animationTran);
                        isVipLay=false;
                        vipMagLay.setVisibility(View.GONE);
                        nextVip.setImageResource(R.mipmap.next);
                    }
                    break;

                case R.id.homeMag_mainAccFrag:   //家政管理


                    MyLog.i("acc","f "+(float)homeMagLay.getHeight()/allHomeLay.getHeight());

                    // Same toggle pattern as the VIP panel but with 300 ms animations and no
                    // requests.
                    if(!isHomeLay){
                        Animation animationShow= AnimationUtils.loadAnimation(getContext(),R.anim.expand_ani);
                        animationShow.setDuration(300);
                        homeMagLay.setAnimation(animationShow);

                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran_home_up);
                        allHomeLay.setAnimation(animationTran);
                        isHomeLay=true;
                        homeMagLay.setVisibility(View.VISIBLE);
                        nextHome.setImageResource(R.mipmap.down);

                        vipMagLay.setVisibility(View.GONE);
                        isVipLay=false;
                        actsMagLay.setVisibility(View.GONE);
                        isActsLay=false;
                    }else{
                        Animation animationHide=AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
                        animationHide.setDuration(300);
                        homeMagLay.setAnimation(animationHide);

                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran_home);
                        allHomeLay.setAnimation(animationTran);
                        isHomeLay=false;
                        homeMagLay.setVisibility(View.GONE);
                        nextHome.setImageResource(R.mipmap.next);
                    }
                    break;
                // The three cases share code by falling through. For a message tap by a VIP with
                // vipFinish true, neither check fires, the secretary checks also pass, and control
                // reaches the VIP case, which opens AccMainActivity with the tapped id. A known
                // non-VIP gets the upgrade dialog, and an unsettled state does nothing.
                case R.id.msgRecharge_mainAccFrag:       //需要判断是否vip会员

                    if(vipFinish&&!isVip){
                        dialog.show();
                        return;
                    }else if(!vipFinish){
                        break;
                    }
                case R.id.secretaryRecharge_mainAccFrag:
                    if(vipFinish&&!isVip){
                        dialog.show();
                        return;
                    }else if(!vipFinish){
                        return;
                    }
                case R.id.vip_mainAccFrag:
                    // "isRequest" is always -1 here, and "isVip" passes on the settled VIP state.
                    if(vipFinish){
                        intentAccMain.putExtra("currentFrag",V.getId());
                        intentAccMain.putExtra("isRequest",-1);
                        intentAccMain.putExtra("isVip",isVip);
                        startActivity(intentAccMain);
                    }
                    break;
                case R.id.actsMag_mainAccFrag:     //活动管理

                    float heightRatio=(float)actsMagLay.getHeight()/allActLay.getHeight();

                    // Same toggle pattern as the other panels with 200 ms animations.
                    if(!isActsLay){
                        Animation animationShow= AnimationUtils.loadAnimation(getContext(),R.anim.expand_ani);
                        animationShow.setDuration(200);
                        actsMagLay.setAnimation(animationShow);

                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran_act_up);
                        allActLay.setAnimation(animationTran);

                        isActsLay=true;
                        actsMagLay.setVisibility(View.VISIBLE);
                        nextAct.setImageResource(R.mipmap.down);

                        homeMagLay.setVisibility(View.GONE);
                        isHomeLay=false;
                        vipMagLay.setVisibility(View.GONE);
                        isVipLay=false;
                    }else{
                        Animation animationHide=AnimationUtils.loadAnimation(getContext(),R.anim.shrinkage_ani);
                        animationHide.setDuration(200);
                        actsMagLay.setAnimation(animationHide);

                        Animation animationTran=AnimationUtils.loadAnimation(getContext(),R.anim.tran_act);
                        allActLay.setAnimation(animationTran);
                        isActsLay=false;
                        actsMagLay.setVisibility(View.GONE);
                        nextAct.setImageResource(R.mipmap.next);
                    }
                    break;

                case R.id.qr_accMainFrag:
                    MyQRDialog.getDialog(getContext()).show();
                    break;

                // Any other listed id opens AccMainActivity on the page named by its id, together
                // with whatever extras earlier taps left on the shared intent.
                default:
                    intentAccMain.putExtra("currentFrag",V.getId());
                    startActivity(intentAccMain);
                    break;
            }
        }
    }

    /**
     * The confirm listener refers to dialog before it is assigned, which works because a tap can
     * only happen after create has run.
     */
    private void sendBackDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit,null);
        textView=(TextView)view.findViewById(R.id.text_alertDialog);
        sure=(TextView)view.findViewById(R.id.sure_auditDialog);

        textView.setText("请先升级为VIP会员！");
        builder.setView(view);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        dialog=builder.create();

        // The window exists only after create, which is why gravity is set last.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Passes the uri to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the listener fails immediately with a
        // RuntimeException.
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
        // Dropped on detach so the fragment doesn't keep a reference to the old host.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the request whose handle is currently stored in cancelable.
        if(cancelable!=null){
            cancelable.cancel();
        }
    }

    /**
     * This interface must be implemented by the context this fragment is
     * attached to.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback the host activity receives through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
