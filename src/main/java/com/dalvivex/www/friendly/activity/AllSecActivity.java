/*
 * Shows one of several screens, chosen by the integer extra "currentFrag", and sets the title, the
 * end button's text and its visibility through setupFragment. It also wires the end button for
 * each screen. Two paths report back through the static MyItemClickListener set with
 * setOnListener: the club audit screen's publish button, and the confirm button of a warning
 * dialog shown before an activity's details are edited. When the notice fragment posts, the
 * activity opens the club main screen through an action intent and finishes.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ClubMemberData;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.fragment.AccModifyPhoneFragment;
import com.dalvivex.www.friendly.fragment.AddEditInfoFragment;
import com.dalvivex.www.friendly.fragment.AddTitleFragment;
import com.dalvivex.www.friendly.fragment.AllListFragment;
import com.dalvivex.www.friendly.fragment.ClubActivityDescribeFragment;
import com.dalvivex.www.friendly.fragment.ClubAuditFragment;
import com.dalvivex.www.friendly.fragment.ClubPostNoticeFragment;
import com.dalvivex.www.friendly.fragment.TaInfoFragment;
import com.dalvivex.www.friendly.utils.MyLog;

/*
第二个的活动，有第一个传输过来，然后在这里显示数据
 */

@ContentView(R.layout.activity_all_sec)
public class AllSecActivity extends BaseActivity implements AccModifyPhoneFragment.OnFragmentInteractionListener
        , AddEditInfoFragment.OnFragmentInteractionListener, AddTitleFragment.OnFragmentInteractionListener,
        AllListFragment.OnFragmentInteractionListener, ClubActivityDescribeFragment.OnFragmentInteractionListener,
        ClubAuditFragment.OnFragmentInteractionListener, ClubPostNoticeFragment.OnFragmentPostNoticeListener,
        TaInfoFragment.OnFragmentTaInfoListener {
    @ViewInject(R.id.title_allSecAct)
    private TextView title;
    @ViewInject(R.id.finish_allSecAct)
    private TextView end;
    private Fragment currFrag;
    private int fragId;
    private StringBuffer imgPath;
    public static AllSecActivity instance;
    /**
     * Static, so the caller sets it with setOnListener before the publish or continue-edit buttons
     * can call it.
     */
    private static MyItemClickListener mListener;

    //返回上一个界面
    private Intent intentClubMain;
    private Intent intentFindSec;

    //提示弹出框
    private Dialog dialog;
    private TextView textView;
    private TextView sure;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Implicit intents resolved by action name, so the target activities must declare intent
        // filters with these exact action strings.
        intentClubMain = new Intent(".friendly.activity.ClubMainActivity");
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this activity, so a newer instance keeps its
        // reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static void setOnListener(MyItemClickListener mListener) {
        AllSecActivity.mListener = mListener;
    }

    /**
     * Reads "currentFrag" and picks the fragment, the title, the end text and the end visibility;
     * unknown values leave the frame empty.
     */
    public void init(){
        fragmentManager = getSupportFragmentManager();
        fragId = getIntent().getIntExtra("currentFrag",-1);
        switch (fragId){
            // Both ids open the verification screen; a missing paramName is passed as an empty
            // string, and the end button finishes the activity.
            case 532:
            case R.id.add_bookFriendItem:
                //获取paramName
                String pNam = getIntent().getStringExtra("paramName");
                setupFragment(View.GONE, "验证信息", "完成", AddEditInfoFragment.newInstance(TextUtils.isEmpty(pNam) ? "" : pNam, ""));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 530:
            case R.id.avatar_recomFriendItem:
                setupFragment(View.GONE, "Ta的信息", "完成", TaInfoFragment.newInstance("",false));
                break;
            case 1556:
                //大事记
                setupFragment(View.GONE,"大事记","",ClubPostNoticeFragment.newInstance(getIntent().getStringExtra("actCategory"),""));

                break;
            // A ClubTitleInfoData with a non-empty id opens in edit mode under the edit title; a
            // null one, or one without an id, opens as a new title.
            case R.id.addTitle_clubEditFrag:
                //编辑头衔
                ClubTitleInfoData infoData = getIntent().getParcelableExtra("clubTitle");
                if(infoData!=null&&!TextUtils.isEmpty(infoData.getId())) {
                    setupFragment(View.GONE, "编辑头衔", "", AddTitleFragment.newInstance(infoData, ""));
                }else {
                    setupFragment(View.GONE, "添加头衔", "", AddTitleFragment.newInstance(null, ""));
                }

                break;
            case 515:
                //手机联系人
                setupFragment(View.GONE,"手机联系人","",AllListFragment.newInstance(515,""));
                break;
            case 1553:
                //验证新手机号
                setupFragment(View.GONE,"验证新手机号","完成",AccModifyPhoneFragment.newInstance("/renMobile",""));
                break;
            //社团的活动描述(可编辑)
            case 770:
                String actId = getIntent().getStringExtra("actId");
                MyLog.i("actDes",actId);
                //需要参数编辑与不编辑
                if(getIntent().getBooleanExtra("editActDetails",false)) {
                    //编辑前的提示弹框
                    waringMsgDialog();

                    setupFragment(View.VISIBLE, "活动详情", "编辑",ClubActivityDescribeFragment.newInstance(actId,getIntent().getIntExtra("actCategory",-1)));
                    end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    });
                }else{
                    setupFragment(View.GONE, "活动详情", "",ClubActivityDescribeFragment.newInstance(actId,getIntent().getIntExtra("actCategory",-1)));
                }
                break;
            //审核界面
            case R.id.recommend_clubMemItem:
                // A missing communityId or id is replaced by an empty string before reaching the
                // fragment; the publish button calls the listener with a null view and position
                // -1.
                ClubMemberData clubMemberData = getIntent().getParcelableExtra("member_club");
                String communityId = getIntent().getStringExtra("communityId");
                String id = getIntent().getStringExtra("id");
                setupFragment(View.VISIBLE,"社团认证", "发布",ClubAuditFragment.newInstance(clubMemberData,TextUtils.isEmpty(communityId)?new String():communityId,TextUtils.isEmpty(id)?new String():id));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.myItemClick(null,-1);

                    }
                });
                break;
        }
    }

    /**
     * Also sets the end button's text; replace keeps exactly one fragment in frame_allSecAct, and
     * currFrag remembers it.
     */
    public void setupFragment(int v1, String tv1, String tv2, Fragment frag) {
        end.setVisibility(v1);
        title.setText(tv1);
        end.setText(tv2);

        currFrag = frag;
        fragmentManager.beginTransaction().replace(R.id.frame_allSecAct,currFrag).commit();
    }


    @OnClick(R.id.back_allSecAct)
    public void setupOnClick(View v){
        switch (v.getId()){
            case R.id.back_allSecAct:
                finish();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentTaInfo(int uri) {

    }


    @Override
    public void onFragmentPostNotice(StringBuffer imgPath) {
        this.imgPath = imgPath;
        intentClubMain.putExtra("currentFrag",11);
        startActivity(intentClubMain);
        finish();
    }



    /**
     * Builds the pre-edit notice dialog without showing it; its confirm button dismisses it if
     * open and then passes the tapped view and -1 to the listener.
     */
    private void waringMsgDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_alert_audit,null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        textView.setText("此处只做简单修改，详细内容请在PC端修改。（示例平台www.portal.example）");
        sure.setText("继续编辑");
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                mListener.myItemClick(v,-1);
            }
        });
        dialog  = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
}
