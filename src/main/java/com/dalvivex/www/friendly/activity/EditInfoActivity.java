/*
 * Shows one editing fragment chosen by the int extra "currentFrag", sets the header title and the
 * right-hand end button for it, and receives callbacks from those fragments. For the address
 * picker, a fragment first hands over its dialog, target TextView and id array through
 * onFragmentEditInfo. onFragmentArea later writes the choice into them and closes the dialog. Taps
 * on the end button go to the EditFinishListener given through setUpListener, and the static
 * instance field points to the live activity between onCreate and onDestroy.
 */
package com.dalvivex.www.friendly.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.fragment.BookCompanyInfoFragment;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.EditInfoFragment;
import com.dalvivex.www.friendly.fragment.UserModifyInfoFragment;
import com.dalvivex.www.friendly.utils.CommonUseUtils;

import java.util.ArrayList;

@ContentView(R.layout.activity_edit_info)
public class EditInfoActivity extends BaseActivity implements BookCompanyInfoFragment.OnFragmentCompanyListener, DialogAddressFragment.OnFragmentAreaDetailsListener, EditInfoFragment.OnFragmentEditInfoFragListener, UserModifyInfoFragment.OnFragmentModifyInfoListener {

    @ViewInject(R.id.previous_editInfoAct)
    private ImageView back;
    @ViewInject(R.id.title_editInfoAct)
    private TextView title;
    @ViewInject(R.id.end_editInfoAct)
    private TextView end;

    private FragmentManager fragmentManager;
    private Fragment currFrag;
    private DialogAddressFragment addressFragment;
    private TextView address;
    private String[] cityS;
    private int currFragId;
    private String paramsName;

    private Intent intent;

    private EditFinishListener mListener;

    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to this object, so
     * destroying an older screen does not clear a newer one's reference.
     */
    public static EditInfoActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init, since init uses back, title and end.
        ViewUtils.inject(this);
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    /**
     * @param listener
     * set up listener
     */
    public void setUpListener(EditFinishListener listener){
        this.mListener = listener;
    }


    public void init(){
        fragmentManager = getSupportFragmentManager();
        // With the default -1 no case matches, so no fragment is attached and the header stays as
        // laid out.
        currFragId = getIntent().getIntExtra("currentFrag",-1);
        switch (currFragId){
            case R.id.registerNext_registerAct:
                back.setVisibility(View.GONE);
                setupFragment("个人资料",View.GONE,"编辑", EditInfoFragment.newInstance("",""));
                break;
            // This branch passes the label, parameter name, current value and position (-1 when
            // absent) to the modify fragment. The end button gets the text "保存" but is left
            // hidden.
            case 1552:
                String userLab = getIntent().getStringExtra("userInfoLab");
                paramsName = getIntent().getStringExtra("paramName");
                int positionId = getIntent().getIntExtra("schoolInfoPosition",-1);
                String value = getIntent().getStringExtra("modifyValue");
                setupFragment(userLab,View.GONE,"保存",UserModifyInfoFragment.newInstance(userLab,paramsName,value,positionId));
                break;
            case R.id.company_taInfoFrag:
            case R.id.addCompany_accEditInfoFrag:
                UserInfoCompany infoCompany = getIntent().getParcelableExtra("companyInfo");
                // A missing isFriend extra counts as true, which hides the end button with empty
                // text and installs no click handler. False shows "完成" and wires it to the
                // listener.
                boolean isFriend = getIntent().getBooleanExtra("isFriend",true);
                // Each call stores a fresh empty list as the job and industry selection in
                // CommonUseUtils before the company fragment is built.
                CommonUseUtils.setSelectJob(new ArrayList<>());
                CommonUseUtils.setSelectIndustry(new ArrayList<>());
                if (isFriend){
                    setupFragment("公司信息",View.GONE,"",BookCompanyInfoFragment.newInstance(infoCompany,getIntent().getIntExtra("companyInfoPosition",-1),isFriend));
                }else {
                    setupFragment("公司信息",View.VISIBLE,"完成",BookCompanyInfoFragment.newInstance(infoCompany,getIntent().getIntExtra("companyInfoPosition",-1),isFriend));
                    end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Relies on setUpListener having been called before the tap; both
                            // end-button handlers here send 0.
                            mListener.editFinish(0);
                        }
                    });
                }

                break;
            default:break;
        }
    }

    /**
     * displayEnd is a View visibility constant. The fragment is kept as currFrag and replaces the
     * frame's content, tagged with its simple class name.
     */
    public void setupFragment(String title,int displayEnd,String endTitle,Fragment fragment){
        this.title.setText(title);
        end.setVisibility(displayEnd);
        end.setText(endTitle);
        currFrag = fragment;
        fragmentManager.beginTransaction().replace(R.id.frame_editInfoAct,fragment,fragment.getClass().getSimpleName()).commit();
    }

    /**
     * book company
     */
    private void setUpCompanyInfo(){
        setupFragment("公司信息",View.VISIBLE,"完成",BookCompanyInfoFragment.newInstance(null,-1,false));
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editFinish(0);
            }
        });
    }

    @OnClick(R.id.previous_editInfoAct)
    public void setupOnClick(View view){
        // The annotation binds only the back view, so this switch only ever finishes the screen.
        switch (view.getId()){
            case R.id.previous_editInfoAct:
                finish();
                break;
            default:break;
        }
    }

    /**
     * @param items
     * @param itemStr
     * get fragment area details
     */
    @Override
    public void onFragmentArea(String[] items,String itemStr) {
        // Needs onFragmentEditInfo to have run first, and cityS must have at least items.length
        // slots. Copying into the array, rather than replacing it, keeps the values in the same
        // array object the fragment handed over.
        address.setText(itemStr);
        for (int i = 0; i < items.length;i++){
            cityS[i] = items[i];
        }
        addressFragment.dismiss();
    }

    /**
     * @param addressFragment
     * @param address
     * @param cityS
     * get fragment data
     */
    @Override
    public void onFragmentEditInfo(DialogAddressFragment addressFragment, TextView address, String[] cityS) {
        // Only stores references; nothing changes on screen until onFragmentArea uses them.
        this.address = address;
        this.addressFragment = addressFragment;
        this.cityS = cityS;
    }

    /**
     * @param modifyInfo
     * get modify info
     */
    @Override
    public void onFragmentModifyInfo(String modifyInfo) {

    }

    /**
     * @param companyInfo
     * get company info
     */
    @Override
    public void onFragmentCompany(String companyInfo) {

    }
}
