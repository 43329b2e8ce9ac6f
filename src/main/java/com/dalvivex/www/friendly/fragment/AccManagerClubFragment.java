/*
 * Shows the management menu of one club as six fixed rows, and each row is unlocked only when the
 * authority string from the arguments contains that row's keyword. Tapping an unlocked row opens
 * the club main activity with the club id and a screen number from 9 to 14. Tapping a locked row
 * shows a single no-permission dialog. Each time the page resumes, it requests the club title for
 * mParam1 and saves it through CommonUseUtils. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubManagerListAdapter;
import com.dalvivex.www.friendly.bean.ClubIsLockInfo;
import com.dalvivex.www.friendly.bean.ClubTitleInfo;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccManagerClubFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccManagerClubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
/**
 * 账户-我的-社团管理对应的页面
 */
public class AccManagerClubFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";//社团id
    private static final String ARG_PARAM2 = "param2";//权限
    /**
     * mParam1 is the club id, sent in the title request and on the launch intent; a null authority
     * locks every row.
     */
    private String mParam1,authority;
    @ViewInject(R.id.listV_clubMFrag)
    private ListView listV;
    private List<ClubIsLockInfo> list;
    private OnFragmentInteractionListener mListener;
    /**
     * One intent is reused for every row; putExtra overwrites the previous values, so each launch
     * carries the latest screen number and club id.
     */
    private Intent intentClubMain;//这里跳转到不同的用来展示社团管理的fragment
    /**
     * Built once by setupDialog and reused; it is shown only when it is not already showing, so
     * repeated taps don't stack copies.
     */
    private Dialog dialog;
    private HttpUtilsDownload getHttpUtilsDownload;

    public AccManagerClubFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is the club id and param2 the authority string whose keywords unlock the rows.
     */
    public static AccManagerClubFragment newInstance(String param1,String param2) {
        AccManagerClubFragment fragment = new AccManagerClubFragment();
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
            authority = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manager_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        // setupDialog runs before setupListView so that the dialog exists before any row can be
        // tapped.
        intentClubMain=new Intent(".friendly.activity.ClubMainActivity");
        setupDialog();
        setupListView();
    }

    @Override
    public void onResume() {
        /**
         * 每次回到页面时重新获取社团标题
         */
        super.onResume();
        // onResume runs after onViewCreated, so mParam1 is already read; the title is fetched
        // again on every return to this page.
        getTitleByUrl();
    }

    /**
     * 初始化listView
     */
    public void setupListView(){
        // The order of the rows here must match the cases of the click switch: rows 0 to 5 check
        // set, member, party_building, bulletin, activity and ad.
        list=new ArrayList<>();
        //从父页面获取权限,
        // 根据权限对文字上色
        if (authority!=null){
            if (authority.contains("set")){
                list.add(new ClubIsLockInfo("社团设置",true));
            }else {
                list.add(new ClubIsLockInfo("社团设置",false));
            }
            if (authority.contains("member")){
                list.add(new ClubIsLockInfo("成员管理",true));
            }else {
                list.add(new ClubIsLockInfo("成员管理",false));
            }
            if (authority.contains("party_building")){
                list.add(new ClubIsLockInfo("党建管理",true));
            }else {
                list.add(new ClubIsLockInfo("党建管理",false));
            }
            if (authority.contains("bulletin")){
                list.add(new ClubIsLockInfo("公告管理",true));
            }else {
                list.add(new ClubIsLockInfo("公告管理",false));
            }
            if (authority.contains("activity")){
                list.add(new ClubIsLockInfo("活动管理",true));
            }else {
                list.add(new ClubIsLockInfo("活动管理",false));
            }
            if (authority.contains("ad")){
                list.add(new ClubIsLockInfo("广告管理",true));
            }else {
                list.add(new ClubIsLockInfo("广告管理",false));
            }
        }else {//没有权限的时候列表文字全灰
            list.add(new ClubIsLockInfo("社团设置",false));
            list.add(new ClubIsLockInfo("成员管理",false));
            list.add(new ClubIsLockInfo("党建管理",false));
            list.add(new ClubIsLockInfo("公告管理",false));
            list.add(new ClubIsLockInfo("活动管理",false));
            list.add(new ClubIsLockInfo("广告管理",false));
        }
        ClubManagerListAdapter adapter=new ClubManagerListAdapter(list,getActivity(),false);
        listV.setAdapter(adapter);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MyLog.i("test","club "+i+"l "+l);
                // 无权限时弹出提示框
                switch ((int) l){
                    case 0:
                        if (authority!=null&&authority.contains("set")){
                            setupIntent(9);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                    case 1:
                        if (authority!=null&&authority.contains("member")){
                            setupIntent(10);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                    case 2:
                        if (authority!=null&&authority.contains("party_building")){
                            setupIntent(11);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                    case 3:
                        if (authority!=null&&authority.contains("bulletin")){
                            setupIntent(12);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                    case 4:
                        if (authority!=null&&authority.contains("activity")){
                            setupIntent(13);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                    case 5:
                        if (authority!=null&&authority.contains("ad")){
                            setupIntent(14);
                        }else {
                            if (!dialog.isShowing()){dialog.show();}
                        }
                        break;
                }

            }
        });
    }

    /**
     * 根据情况跳转到对应的fragment
     */
    public void setupIntent(int fragNum){
        intentClubMain.putExtra("currentFrag",fragNum);
        intentClubMain.putExtra("communityId",mParam1);
        startActivity(intentClubMain);
    }

    public void getTitleByUrl(){
        getHttpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("communityInfoEdit", "result;" + result);
                // On a non-zero code nothing is saved, and any title saved earlier stays.
                ClubTitleInfo titleInfo=JSONObject.parseObject(result,ClubTitleInfo.class);
                if (titleInfo.getCode()==0){
                    //根据所在社团接口数据设置该标题文字信息
                    CommonUseUtils.saveClubTitle(titleInfo.getData());
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityTitleInfo");
        // mParam1 is null if the fragment was created without arguments.
        params.addBodyParameter("communityId",mParam1);
        getHttpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * Stores the dialog in the field as well as returning it; the layout is inflated with a null
     * parent because the builder attaches it through setView.
     */
    public Dialog setupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_audit, null);
        TextView reason= (TextView) dialogView.findViewById(R.id.text_alertDialog);
        reason.setText(getString(R.string.no_permissions));
        final TextView sureButton = (TextView) dialogView.findViewById(R.id.sure_auditDialog);
        builder.setView(dialogView);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the field, which builder.create() assigns before the dialog
                // can be shown.
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Forwards to the host only while it is attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
