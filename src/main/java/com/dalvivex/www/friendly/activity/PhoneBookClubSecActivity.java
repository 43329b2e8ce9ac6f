/*
 * Hosts a single frame that shows one detail or edit page, chosen by the integer "currentFrag"
 * extra: an activity description, a notice or memorabilia detail, a forward page, an administrator
 * list or a party leader page. init reads the extra and sends each case through setupFragment,
 * which sets the title and the down-arrow visibility and then replaces the frame content. A
 * listener registered through setMyTabListener receives the submit click on the forward page, and
 * onFragmentToForward greys out that button afterwards.
 */
package com.dalvivex.www.friendly.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyTabChangeListener;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.fragment.AllListFragment;
import com.dalvivex.www.friendly.fragment.ClubActivityDescribeFragment;
import com.dalvivex.www.friendly.fragment.ClubNoticeDesFragment;
import com.dalvivex.www.friendly.fragment.PartyLeaderAddFragment;
import com.dalvivex.www.friendly.fragment.ToForwardFragment;

import org.xutils.x;

@ContentView(R.layout.activity_phone_book_club_sec)
public class PhoneBookClubSecActivity extends BaseActivity implements AllListFragment.OnFragmentInteractionListener,ClubActivityDescribeFragment.OnFragmentInteractionListener,
        ClubNoticeDesFragment.OnFragmentInteractionListener,PartyLeaderAddFragment.OnFragmentInteractionListener,ToForwardFragment.OnFragmentToForwardListener {
    /**
     * This is assigned in onCreate and points to the most recently created instance until it is
     * destroyed.
     */
    public static PhoneBookClubSecActivity instance;
    private Fragment currFrag;
    /**
     * Registered from outside through setMyTabListener and used only by the forward page's submit
     * click, so it has to be set before that button is tapped.
     */
    private MyTabChangeListener mListener;
    private FragmentManager fragM;
    /**
     * Defaults to -1 when the extra is absent. That value falls into the default branch, which
     * leaves the frame empty with only the back button wired.
     */
    private int currFragId;
    @ViewInject(R.id.title_clubSecAct)
    private TextView title;
    @ViewInject(R.id.down_clubPbSecAct)
    private ImageView down;
    @ViewInject(R.id.submit_clubPbSecAct)
    private TextView submit;
    @ViewInject(R.id.back_bookClubSecAct)
    private ImageView back;

    public void setMyTabListener(MyTabChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;
        init();
    }

    public void init(){
        fragM = getSupportFragmentManager();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        currFragId = getIntent().getIntExtra("currentFrag", -1);
        // the page to show is chosen by the caller's "currentFrag" code
        switch (currFragId) {
            // Numeric codes and resource ids share cases, so either value from the caller selects
            // the same page.
            case 768:
            case R.id.actsRelate_actsListItem:
                // The "name" extra becomes the title, and the "actId" extra is passed to the
                // description fragment together with 0.
                setupFragment(View.GONE, getIntent().getStringExtra("name"),
                        ClubActivityDescribeFragment.newInstance(getIntent().getStringExtra("actId"), 0));
                break;
            case 769:
            case R.layout.item_club_notices_list:
                // Notice and memorabilia details use the same fragment and differ only in the API
                // path they pass.
                setupFragment(View.GONE, "公告详情", ClubNoticeDesFragment.newInstance(getIntent().
                        getStringExtra("actId"), "/communityAnnounceInfo"));
                break;
            case 773:
                setupFragment(View.GONE, "大事记详情", ClubNoticeDesFragment.newInstance(getIntent().
                        getStringExtra("actId"), "/memorabiliaInfo"));
                break;
            case 263:
                // The submit button is made visible only in this branch.
                submit.setVisibility(View.VISIBLE);

                ForwardInfo info = getIntent().getParcelableExtra("paramID");
                // When no "paramID" parcel is supplied, an empty ForwardInfo is used so the
                // fragment always receives an object.
                if (info == null) {
                    info = new ForwardInfo();
                }

                setupFragment(View.GONE, "转发", ToForwardFragment.newInstance(getIntent().
                        getBooleanExtra("isAct", false),info));
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards -1 to the registered tab listener.
                        mListener.onChangeSelect(-1);
                    }
                });
                break;
            case 514:
                setupFragment(View.GONE, "全部管理员",
                        AllListFragment.newInstance(
                                514,
                                getIntent().getStringExtra("communityId")));
                break;
            case 536:
                // May be null when the "leaderParty" extra is absent; it is passed on unchanged
                // together with the isAddLeaderParty flag.
                PartyLeaderInfoData parLea = getIntent().
                                getParcelableExtra("leaderParty");

                setupFragment(View.GONE, "添加党建领导人", PartyLeaderAddFragment.
                                newInstance(getIntent().getBooleanExtra("isAddLeaderParty", false), parLea
                ));
                break;
            default:
                break;
        }
    }

    /**
     * replace removes whatever frame_clubSecAct held before. Every caller in init passes View.GONE
     * for the down arrow.
     */
    public void setupFragment(int downVisi, String theme, Fragment fragment) {
        down.setVisibility(downVisi);
        title.setText(theme);
        currFrag = fragment;
        fragM.beginTransaction().
                replace(R.id.frame_clubSecAct, currFrag).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentToForward(int position) {
        // Disables submit and turns its text grey, so it cannot be pressed again after the
        // fragment reports a forward.
        submit.setEnabled(false);
        submit.setClickable(false);
        submit.setTextColor(ContextCompat.getColor(this, R.color.colorGrayTextAll));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only if it still points to this activity, so a newer instance
        // that was created first keeps its reference.
        if (instance == this) {
            instance = null;
        }
        x.image().clearMemCache();
    }
}
