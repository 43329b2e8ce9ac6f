/*
 * Hosts a club screen with three tabs (address book, notices, activities) chosen through a radio
 * group, all kept in one frame container and shown or hidden rather than recreated. onCreate reads
 * the club id and manager flag from the launching intent, removes tab fragments a recreated
 * FragmentManager may still hold, builds fresh tab instances and then calls init to wire the radio
 * group and the back button. Checking the first radio button fires the radio group listener, so
 * the address book tab is attached at startup. currFrag records the visible tab and is shared by
 * switchContent and both back handlers.
 */
package com.dalvivex.www.friendly.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.fragment.ClubActivityFragment;
import com.dalvivex.www.friendly.fragment.ClubBookFragment;
import com.dalvivex.www.friendly.fragment.ClubManagerFragment;
import com.dalvivex.www.friendly.fragment.ClubNoticeFragment;
import com.dalvivex.www.friendly.utils.MyLog;

import org.xutils.x;

@ContentView(R.layout.activity_phone_book_club)
public class PhoneBookClubActivity extends BaseActivity implements ClubActivityFragment.OnFragmentInteractionListener, ClubBookFragment.OnFragmentInteractionListener, ClubManagerFragment.OnFragmentInteractionListener, ClubNoticeFragment.OnFragmentNoticeListener {


    private FragmentManager fragM;

    /**
     * Starts as a plain Fragment that is never added, so the first switchContent call always sees
     * a different fragment and performs a transaction.
     */
    private Fragment currFrag;

    @ViewInject(R.id.phoneB_clubAct)
    private RadioButton phoneB;
    @ViewInject(R.id.nav_clubMainAct)
    private RadioGroup radioG;

    @ViewInject(R.id.title_clubAct)
    private TextView theme;

    private ClubBookFragment clubBookFrag;
    private ClubNoticeFragment clubNoticeFrag;
    private ClubActivityFragment clubActFrag;

    /**
     * When true, both back paths put currFrag back into the frame instead of leaving the screen.
     */
    private boolean isBulletinList = false;
    @ViewInject(R.id.back_clubAct)
    private ImageView back;

    private String clubId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The club id comes from the "actId" extra, and only the address book tab receives it,
        // together with the manager flag.
        clubId = getIntent().getStringExtra("actId");
        String isManager = getIntent().getStringExtra("isManager");
        MyLog.i("clubInfo","isManager:" + isManager);
        if (savedInstanceState != null) {
            // Tab fragments restored from saved state are dropped, since fresh instances are added below.
            FragmentManager restoredFm = getSupportFragmentManager();
            FragmentTransaction clear = restoredFm.beginTransaction();
            // These tags match the class-name tags that switchContent uses when it adds a tab, so
            // restored copies can be found by tag.
            for (Class<?> c : new Class<?>[]{ClubBookFragment.class, ClubNoticeFragment.class, ClubActivityFragment.class}) {
                Fragment old = restoredFm.findFragmentByTag(c.getName());
                if (old != null) {
                    clear.remove(old);
                }
            }
            // The removal is committed before new instances are built, so restored copies do not
            // stay in the container beside the new ones.
            clear.commit();
        }
        clubBookFrag = ClubBookFragment.newInstance(clubId, isManager);
        clubNoticeFrag = ClubNoticeFragment.newInstance("notice", "");
        clubActFrag = ClubActivityFragment.newInstance("activity", "");
        currFrag = new Fragment();
        // init must run after the tab fields are assigned, because setupRadioGroup checks a button
        // and that immediately calls switchContent with clubBookFrag.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void init() {
        fragM = getSupportFragmentManager();
        setupRadioGroup();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBulletinList) {
                    fragM.beginTransaction().
                            replace(R.id.frame_clubBookAct, currFrag).commit();
                    isBulletinList = false;
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the frame content with currFrag when the flag is set, and otherwise uses the
        // default back behaviour.
        if (isBulletinList) {
            fragM.beginTransaction().
                    replace(R.id.frame_clubBookAct, currFrag).commit();
        } else {
            super.onBackPressed();
        }
    }

    public void setupRadioGroup() {
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.phoneB_clubAct:
                        theme.setText("社团通讯录");
                        switchContent(clubBookFrag);
                        break;
                    case R.id.note_clubAct:
                        theme.setText("社团公告");
                        switchContent(clubNoticeFrag);
                        break;
                    case R.id.act_clubAct:
                        theme.setText("社团活动");
                        switchContent(clubActFrag);
                        break;
                    default:
                        break;
                }
            }
        });
        // Called after the listener is registered, so checking the button runs the address book
        // case and shows that tab on launch.
        phoneB.setChecked(true);
    }

    /**
     * Hides the current tab and then either adds the target with its class name as tag on first
     * use or shows it if it is already added. The identity check skips the transaction when the
     * same tab is selected again. Example: the first call hides the placeholder and adds
     * clubBookFrag; a later return from notices hides clubNoticeFrag and shows clubBookFrag.
     */
    public void switchContent(Fragment tagFragment) {
        if (currFrag != tagFragment) {
            FragmentTransaction transaction = fragM.beginTransaction();
            if (!tagFragment.isAdded()) {
                transaction
                        .hide(currFrag)
                        .add(R.id.frame_clubBookAct, tagFragment, tagFragment.getClass().getName())
                        .commit();
            } else {
                transaction
                        .hide(currFrag)
                        .show(tagFragment)
                        .commit();
            }
            // Recorded so that the next switch hides this tab.
            currFrag = tagFragment;
        }
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentNotice(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the xUtils image memory cache when the screen is destroyed.
        x.image().clearMemCache();
    }
}
