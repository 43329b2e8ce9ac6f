/*
 * Shows one of several screens, chosen by the integer extra "currentFrag", by placing the matching
 * fragment in a single frame and setting the title and the right-hand end button through
 * setupFragment. For the advanced-publish screen it also links that fragment to the area picker:
 * onFragmentHighPost hands over the fragment's city list, grid adapter, dialog and total-count
 * view. onFragmentArea later adds the picked city to that same list, refreshes the grid and asks
 * the server for a new total. Results go out through the static EditFinishListener set with
 * setmListener. The static instance field points at the live activity until it is destroyed.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.SelectAreaGridVAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.bean.SupplyData;
import com.dalvivex.www.friendly.fragment.AccHighPublishFragment;
import com.dalvivex.www.friendly.fragment.AccManagerClubFragment;
import com.dalvivex.www.friendly.fragment.AccModifyPhoneFragment;
import com.dalvivex.www.friendly.fragment.AllListFragment;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.EnlistAuditFragment;
import com.dalvivex.www.friendly.fragment.SupplyMsgDesFragment;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

@ContentView(R.layout.activity_acc_sec)
public class AccSecActivity extends BaseActivity implements AccHighPublishFragment.OnFragmentHighPostListener,
 AccManagerClubFragment.OnFragmentInteractionListener, AccModifyPhoneFragment.OnFragmentInteractionListener,
 AllListFragment.OnFragmentInteractionListener, DialogAddressFragment.OnFragmentAreaDetailsListener,
 EnlistAuditFragment.OnFragmentInteractionListener, SupplyMsgDesFragment.OnFragmentInteractionListener{
    @ViewInject(R.id.title_accSecAct)
    private TextView title;
    @ViewInject(R.id.finish_accSecAct)
    private TextView end;

    private FragmentManager fragmentManager;
    private Fragment currFrag;
    /**
     * Static handle to the running activity; onDestroy clears it only while it still points here,
     * so a newer instance created before this one is destroyed keeps its reference.
     */
    public static AccSecActivity instance;
    /**
     * Taken from the launching intent; when the extra is missing it is -1, no case in init
     * matches, and the frame stays empty.
     */
    private int currFragId;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Holds the same list object the publish fragment passed in, not a copy, so cities appended in
     * onFragmentArea appear in that fragment's grid once the adapter is notified.
     */
    private List<HighCity> listTop;
    //判断城市是否存在flag
    private boolean isTop = false;
    /**
     * Set by the lookup loop in onFragmentArea; each pass overwrites it, so after the loop it is
     * true only if some city matched and broke the loop.
     */
    private boolean isHave = false;
    private DialogAddressFragment addressFragment;
    private SelectAreaGridVAdapter adapter;
    private TextView allPeople;
    /**
     * Static, so it outlives any one activity; it has to be set through setmListener before the
     * edit button, the total-count reply or the clear reply call it.
     */
    private static EditFinishListener mListener;

    //取消或者是删除申请加入的社团
    private Dialog dialog;
    /**
     * Turns true once the clear request answers, which switches the dialog's confirm button from
     * starting the request to closing the dialog.
     */
    private boolean isDismiss = false;
    private TextView textView;
    private TextView sure;
    private ProgressBar progressBar;

    public static void setmListener(EditFinishListener mListener) {
        AccSecActivity.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected title and end views are used by init, so injection has to run first.
        ViewUtils.inject(this);
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Routes on "currentFrag" to setupFragment, passing the title, the end-button visibility and a
     * fragment built from other extras such as userId, supplyId, actId, authority, pic, aid and
     * actCategory.
     */
    public void init(){
        fragmentManager = getSupportFragmentManager();
        currFragId = getIntent().getIntExtra("currentFrag",-1);
        switch (currFragId){
            case R.id.dynamic_taInfoFrag:
                //Ta的动态
                setupFragment(View.GONE,"Ta的动态",AllListFragment.newInstance(1,getIntent().getStringExtra("userId")));

                break;
            case R.id.privacy_accAnSafeFrag:
                //隐私策略
                setupFragment(View.GONE,"隐私策略",AllListFragment.newInstance(1537,""));

                break;
            case R.id.phone_accAnSafeFrag:
                //验证当前手机号
                setupFragment(View.GONE,"验证当前手机号",AccModifyPhoneFragment.newInstance("/sendCodeToPhone",""));

                break;
            // This case reads "supplyId" as a string, while case 1554 below reads a parcelable
            // SupplyData under the same key.
            case 1536:
                //供求详情
                setupFragment(View.GONE, "供求详情", SupplyMsgDesFragment.newInstance(getIntent().getStringExtra("supplyId"), null));
                break;
            case 1554:
                //供求信息起始的
                SupplyData supplyData = getIntent().getParcelableExtra("supplyId");
                // Only when editActDetails is true is the end button shown, as an edit button that
                // reports 0 to the listener.
                if(getIntent().getBooleanExtra("editActDetails",false)) {
                    //供求编辑（可编辑），同时只用于点击我的发布界面
                    end.setText("编辑");
                    setupFragment(View.VISIBLE, "供求详情", SupplyMsgDesFragment.newInstance("mine", supplyData));
                    end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mListener.editFinish(0);
                        }
                    });
                }else{
                    setupFragment(View.GONE, "供求详情", SupplyMsgDesFragment.newInstance("mine", supplyData));
                }
                break;
            case 1541:
                //报名管理
                setupFragment(View.GONE,"报名管理",EnlistAuditFragment.newInstance(getIntent().getStringExtra("actId"),""));

                break;
            case 1539:
                //我的申请加入(审核)
                setupFragment(View.GONE,"社团管理",AccManagerClubFragment.newInstance(getIntent().getStringExtra("actId"),
                        getIntent().getStringExtra("authority")));
                break;
            // Both ids open the same advanced-publish screen with the pic, aid and actCategory
            // extras.
            case 1542:
            case R.id.postHigh_itemAct:
                //高级发布
                MyLog.i("accInfo","info:" + getIntent().getStringExtra("pic"));
                setupFragment(View.GONE,"高级发布", AccHighPublishFragment.newInstance(getIntent().getStringExtra("pic"),
                        getIntent().getStringExtra("aid"),getIntent().getBooleanExtra("actCategory",false)));
                break;
        }
    }


    @OnClick(R.id.back_accSecAct)
    public void setupOnClick(View v){
        switch (v.getId()){
            case R.id.back_accSecAct:
                finish();
                break;
        }
    }

    /**
     * replace removes whatever the frame held, so one fragment is shown at a time; currFrag keeps
     * it for the instanceof check in onFragmentArea.
     */
    public void setupFragment(int visible, String titleTxt, Fragment frag){
        end.setVisibility(visible);
        title.setText(titleTxt);
        currFrag = frag;
        fragmentManager.beginTransaction().replace(R.id.frame_accSecAct,currFrag).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Stores the objects owned by the publish fragment so onFragmentArea and getAllPeople can
     * update them later; isTop records that this hand-over has happened.
     */
    @Override
    public void onFragmentHighPost(DialogAddressFragment fragment, SelectAreaGridVAdapter adapter, List<HighCity> highCityList,TextView textView) {

        //listTop用于设置点击完成之后，城市区域的展示；
        listTop = highCityList;
        addressFragment = fragment;
        this.adapter = adapter;
        allPeople = textView;
        isTop = true;
    }


    //高级发布的时候判断所选城市是否已存在，如果不存在则添加
    @Override
    public void onFragmentArea(String[] areaChecked, String address) {
        //点完成的时候对fragment进行判断，如果只是显示和返回，则不执行添加先前逻辑，如果是高级发布执行先前逻辑
        if(TextUtils.isEmpty(address)||!address.contains("-")){
            //如果address内容为空或者不是地名组成的字符串，省市区都置为空
            areaChecked = new String[]{"","",""};
        }
        // Only the advanced-publish screen updates the city list and count; every screen still
        // reaches the dismiss below.
        if(currFrag instanceof AccHighPublishFragment){
            if(listTop.size()>0){
                for (int i=0;i<listTop.size();i++){
                    //判断城市是否存在
                    if(listTop.get(i).getCity().contains(areaChecked[1])){
                        isHave = true;
                        break;
                    }else{
                        isHave = false;
                    }
                }
                // On no match, a new entry is built from the full address plus the picked province
                // and city and appended to the shared list.
                if(!isHave){
                    HighCity highCity1 = new HighCity();
                    highCity1.setName(address);
                    highCity1.setProvince(areaChecked[0]);
                    highCity1.setCity(areaChecked[1]);

                    listTop.add(highCity1);
                }

            }else if(listTop.size()==0){
                HighCity highCity1 = new HighCity();
                highCity1.setName(address);
                highCity1.setProvince(areaChecked[0]);
                highCity1.setCity(areaChecked[1]);
                listTop.add(highCity1);
            }
            // The grid is refreshed first, then the total is requested with the updated list,
            // because the request body is built from listTop.
            adapter.notifyDataSetChanged();
            getAllPeople();

        }
        addressFragment.dismiss();
    }


    //请求服务器确定总人数回显内部
    public void getAllPeople(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                JSONObject jsonObject = JSON.parseObject(info);
                // The null check covers a reply that parseObject turns into null, so it falls into
                // the failure branch.
                if(jsonObject!=null&&jsonObject.getInteger("code")==0){
                    //请求成功
                    allPeople.setText("总人数：" + jsonObject.getString("data") + "人");
                    mListener.editFinish(Integer.parseInt(jsonObject.getString("data")));

                }else {
                    //请求失败
                    if(listTop.size()==0){
                        allPeople.setText("总人数：0人");
                        mListener.editFinish(0);
                    }
                }
            }
        });
        RequestParams requestParams = CommonUseUtils.getRequestParams();
        requestParams.addBodyParameter("area",setTopAreaToJson());

        httpUtilsDownload.setupHttpUrl(requestParams,"/api/getTotalPerson2");
    }

    //设置转为Json格式
    private String setTopAreaToJson(){
        JSONArray jsonArray =  new JSONArray();
        for(int i = 0;i<listTop.size();i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("province",listTop.get(i).getProvince());
            jsonObject.put("city",listTop.get(i).getCity());
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }


    //清空我的申请加入的社团
    private void clearApplyJoinInClub(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                // Set before parsing, so after either success or failure the next tap on confirm
                // closes the dialog instead of resending.
                isDismiss = true;
                JSONObject jsonObject = JSON.parseObject(info);
                if(jsonObject!=null&&jsonObject.getInteger("code")==0){
                    //请求成功
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("已清空");
                    mListener.editFinish(-1);
                    sure.setClickable(true);
                }else {
                    textView.setText("清空失败");
                }
            }
        });
        org.xutils.http.RequestParams requestParams = UrlPathUtils.backUrlWithApi("/delAudit");
        httpUtilsDownload.downloadDataByNew(requestParams);
    }


    /**
     * Builds the confirm dialog without showing it; the first confirm tap shows the spinner, hides
     * the text, disables the button and starts the clear request.
     */
    private void rejustDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit,null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        builder.setView(view);
        textView.setText("确认清空已审核记录？");
        textView.setText(getString(R.string.is_audit));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isDismiss) {
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    sure.setClickable(false);
                    clearApplyJoinInClub();
                }else{
                    // The isShowing check keeps a second dismiss from running on a dialog that is
                    // already closed.
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onFragmentInteraction(int i) {

    }

}
