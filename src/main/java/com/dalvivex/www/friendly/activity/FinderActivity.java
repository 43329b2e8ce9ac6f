/*
 * Shows one search or listing fragment chosen by the int extra "finderFragment", sets the title
 * and the "post" button for it, and prepares an intent for the secondary finder screen. That
 * intent's "currentFrag" extra tells the secondary screen what to open. init only records the
 * chosen fragment through setupFragTitle and commits it once after the switch. Fragments hand over
 * an address dialog, its TextView and a city id array, which onFragmentArea later fills. A dialog
 * handed over through onFragmentFinderDialog is closed by Back before the screen is left, and
 * onDestroy clears the xUtils3 image memory cache.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.FinderChangeFragment;
import com.dalvivex.www.friendly.fragment.FinderPostChangeFragment;
import com.dalvivex.www.friendly.fragment.SearchActFragment;
import com.dalvivex.www.friendly.fragment.SearchClubFragment;
import com.dalvivex.www.friendly.fragment.SearchFriendFragment;
import com.dalvivex.www.friendly.fragment.SearchSupplyFragment;
import com.dalvivex.www.friendly.utils.MyLog;

import org.xutils.x;

@ContentView(R.layout.activity_finder)
public class FinderActivity extends BaseActivity implements DialogAddressFragment.OnFragmentAreaDetailsListener, FinderChangeFragment.OnFragmentFinderChangeListener, FinderPostChangeFragment.OnFragmentPostChangeListener, SearchActFragment.OnFragmentActClubSupplyListener, SearchClubFragment.OnFragmentActClubSupplyListener, SearchFriendFragment.OnFragmentSearchFriendListener, SearchSupplyFragment.OnFragmentActClubSupplyListener {

    @ViewInject(R.id.title_finderAct)
    private TextView title;
    @ViewInject(R.id.postChange_finderAct)
    private TextView post;
    @ViewInject(R.id.add_finderMainAct)
    private ImageView add;

    private FragmentManager fragmentManager;
    private DialogAddressFragment addressFragment;
    private TextView address;
    private String[] cityIds;
    private Dialog dialog;

    private Fragment currentFrag;

    private int category;
    private Intent intentFindSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    public void init(){
        // One intent, built from an action string, is shared by the add button and the post
        // button; the switch below sets its "currentFrag" extra.
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        fragmentManager = getSupportFragmentManager();
        category = getIntent().getIntExtra("finderFragment",-1);
        switch (category){
            case R.id.participate_finderFrag:
            case R.id.searchAct_finderFrag:
                add.setVisibility(View.VISIBLE);
                // In the activity branch the add button is shown, the post button is hidden, and
                // the add button opens code 520.
                setupFragTitle("活动",ContextCompat.getColor(this, R.color.colorBlackTextAll),View.GONE, SearchActFragment.newInstance(1,""));
                intentFindSec.putExtra("currentFrag",520);
                break;
            case R.id.expert_finderFrag:
            case R.id.searchOrg_finderFrag:
                add.setVisibility(View.VISIBLE);
                setupFragTitle("社团",ContextCompat.getColor(this, R.color.colorBlackTextAll),View.GONE, SearchClubFragment.newInstance(2,""));
                intentFindSec.putExtra("currentFrag",521);
                break;
            // The literal 521 is matched alongside the dynamics button id. This branch hides the
            // add button and shows the post button instead.
            case 521:
            case R.id.change_finderFrag:
                add.setVisibility(View.GONE);
                setupFragTitle("动态",ContextCompat.getColor(this, R.color.colorBlackTextAll),View.VISIBLE, FinderChangeFragment.newInstance("",""));
                post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra is set again on every tap, so the post button always opens
                        // code 1796.
                        intentFindSec.putExtra("currentFrag",1796);
                        startActivity(intentFindSec);
                    }
                });
                break;
            case 517:
            case R.id.get_friend_finderFrag:
            case R.id.searchPerson_finderFrag:
                // This branch puts no "currentFrag" extra, and the add button stays hidden.
                add.setVisibility(View.GONE);
                setupFragTitle("搜索人脉", ContextCompat.getColor(this, R.color.colorBlackTextAll), View.GONE, SearchFriendFragment.newInstance(0,""));
                break;
            case R.id.post_finderFrag:
            case R.id.searchMsg_finderFrag:
                add.setVisibility(View.VISIBLE);
                setupFragTitle("供求",ContextCompat.getColor(this, R.color.colorBlackTextAll),View.GONE, SearchSupplyFragment.newInstance(3,""));
                intentFindSec.putExtra("currentFrag",1795);
                break;
            default:break;
        }
        // setupFragTitle only stores the fragment, so this single transaction attaches whichever
        // fragment the switch chose.
        fragmentManager.beginTransaction().replace(R.id.frame_finderAct,currentFrag).commit();
    }

    /**
     * @param titleStr
     * @param colorId
     * @param discoverVisibility
     * @param fragment
     * title set up
     */
    public void setupFragTitle(String titleStr,int colorId,int discoverVisibility,Fragment fragment){
        title.setText(titleStr);
        post.setTextColor(colorId);
        post.setVisibility(discoverVisibility);
        currentFrag = fragment;
    }

    @OnClick({R.id.back_finderAct,R.id.add_finderMainAct})
    public void setupOnClick(View view){
        switch (view.getId()){
            case R.id.back_finderAct:
                finish();
                break;
            case R.id.add_finderMainAct:
                // Uses whatever "currentFrag" extra init placed on the shared intent.
                startActivity(intentFindSec);
                break;
            default:break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.i("finder", "finder onPause");
    }
    @Override
    public void onBackPressed() {
        MyLog.i("onBackPressed", "finder onBackPressed");
        // A Back press while the dialog is showing only closes it. The screen is left on the next
        // Back, or on the first one when no dialog is showing.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentFinderChange(int frag) {

    }

    @Override
    public void onFragmentFinderDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFragmentPostChange(Uri imgUrl) {

    }


    @Override
    public void onFragmentSearchFriend(DialogAddressFragment addressFragment, TextView address, String[] cityIds) {
        this.address = address;
        this.addressFragment = addressFragment;
        this.cityIds = cityIds;
    }

    @Override
    public void onFragmentArea(String[] cityIdArr, String areas) {
        MyLog.i("accMain","result area:"+areas.toString());
        // An empty result, or one without a "-", is treated as no area, and three empty ids
        // replace the input. For "", cityIds[0], [1] and [2] all become "". cityIds must be at
        // least as long as the array being copied.
        if(TextUtils.isEmpty(areas)||!areas.contains("-")) {
            cityIdArr = new String[]{"", "", ""};
        }
        address.setText(areas);
        for (int i = 0; i < cityIdArr.length; i++) {
            cityIds[i] = cityIdArr[i];
            MyLog.i("accMain","result areaArr:"+cityIdArr[i].toString());
        }
        // Requires one of the handover callbacks to have set address, addressFragment and cityIds
        // first.
        addressFragment.dismiss();
    }

    @Override
    public void onFragmentActClubSupply(DialogAddressFragment addressFragment, TextView address, String[] cityIds) {
        this.address = address;
        this.addressFragment = addressFragment;
        this.cityIds = cityIds;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除xUtils3图片内存缓存
        x.image().clearMemCache();
    }
}
