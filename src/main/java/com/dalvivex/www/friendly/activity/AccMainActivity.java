/*
 * Hosts one account-section screen at a time, chosen by the integer extra "currentFrag", and keeps
 * the header title and right-hand text button in step with it. onCreate publishes the static
 * instance, builds two reusable implicit intents and hands the id to init, which routes every
 * branch through setupFragment. The VIP-related branches may first ask the server for VIP status
 * and only build their fragment when the reply arrives. Hosted fragments call back through the
 * listener interfaces to open other screens, swap in the profile editor, or submit an area choice.
 * setupListener must have been called before the add or edit buttons are pressed, because their
 * handlers call the static listener directly.
 */
package com.dalvivex.www.friendly.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.MainVipInfo;
import com.dalvivex.www.friendly.fragment.AccAndSafeFragment;
import com.dalvivex.www.friendly.fragment.AccEditInfoFragment;
import com.dalvivex.www.friendly.fragment.AccListFragment;
import com.dalvivex.www.friendly.fragment.AccMessageFragment;
import com.dalvivex.www.friendly.fragment.AccRecommendFragment;
import com.dalvivex.www.friendly.fragment.AccStoryFragment;
import com.dalvivex.www.friendly.fragment.AccVipFragment;
import com.dalvivex.www.friendly.fragment.CollectionListFragment;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.SystemAdvisoryFragment;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * The layout is bound through ViewUtils.inject in onCreate. The class implements each hosted
 * fragment's listener interface so that any of them can call back into this activity.
 */
@ContentView(R.layout.activity_acc_main)
public class AccMainActivity extends BaseActivity implements AccAndSafeFragment.OnFragmentSafeAndAccListener, AccEditInfoFragment.OnFragmentInteractionListener, AccListFragment.OnFragmentAccListListener, AccMessageFragment.OnFragmentInteractionListener, AccRecommendFragment.OnFragmentInteractionListener, AccStoryFragment.OnFragmentInteractionListener, AccVipFragment.OnFragmentInteractionListener, CollectionListFragment.OnFragmentInteractionListener, DialogAddressFragment.OnFragmentAreaDetailsListener, SystemAdvisoryFragment.OnFragmentInteractionListener {

    /**
     * Holds the fragment most recently passed to setupFragment.
     */
    private Fragment currFrag;
    /**
     * Both intents are reused across clicks, so each putExtra of "currentFrag" overwrites the
     * value put by the previous click.
     */
    private Intent intentAccSec, intentFindSec;
    /**
     * Set in onCreate and cleared in onDestroy, and only while it still points at the activity
     * being destroyed.
     */
    public static AccMainActivity instance;
    private FragmentManager fragmentManager;
    @ViewInject(R.id.title_accMainAct)
    private TextView title;
    @ViewInject(R.id.finish_accMainAct)
    private TextView end;
    @ViewInject(R.id.add_accMainAct)
    private ImageView addAccMain;
    /**
     * addressFragment, address and isNative are filled by
     * onFragmentInteraction(DialogAddressFragment, ...) and read later by onFragmentArea, so the
     * dialog must register itself before an area is chosen.
     */
    private DialogAddressFragment addressFragment;

    private int currFragId;
    /**
     * Shared by the story and recommend edit buttons. The first press sets it and switches to edit
     * mode, and later presses report completion. Nothing shown resets it to false.
     */
    private boolean isStory = false;
    private boolean isVip = false;
    private TextView address;
    private boolean isNative;
    /**
     * Static, so the listener outlives any single activity instance and is replaced whenever
     * setupListener is called again.
     */
    private static EditFinishListener mListener;
    private HttpUtilsDownload httpUtilsDownload;
    private String vCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;

        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
        fragmentManager = getSupportFragmentManager();
        // Defaults to -1 when the extra is absent. No case in init matches -1, so the frame stays
        // empty.
        currFragId = getIntent().getIntExtra("currentFrag", -1);

        init(currFragId);
    }

    public static void setupListener(EditFinishListener listener) {
        mListener = listener;
    }

    public void setInfoSetFrag() {
        setupFragment(View.GONE, "编辑资料", "", AccEditInfoFragment.newInstance("", ""));
    }

    public static AccMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void init(int fragId) {
        // Several cases pair a literal number with a view id, so callers may pass either value to
        // reach the same screen.
        switch (fragId) {
            case R.id.story_accMainFrag:
                setupFragment(View.VISIBLE, "我的故事", "编辑", AccStoryFragment.newInstance(0, ""));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First press: reload the story fragment in mode 1 and change the button
                        // text to "完成". Second press: pass 0 to the listener instead of reloading.
                        if (!isStory) {
                            isStory = true;
                            setupFragment(View.VISIBLE, "我的故事", "完成", AccStoryFragment.newInstance(1, ""));
                        } else {
                            mListener.editFinish(0);
                        }
                    }
                });
                break;
            case R.id.ads_accMainFrag:
                setupFragment(View.GONE, "我发布的广告", "", AccListFragment.newInstance(5, ""));
                break;
            case 1544:
            case R.id.post_mainAccFrag:
                // The add icon is shown only for these branches. Its handler first calls
                // editFinish(-1) and then opens the finder screen with currentFrag 520.
                addAccMain.setVisibility(View.VISIBLE);
                addAccMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.editFinish(-1);
                        intentFindSec.putExtra("currentFrag", 520);
                        startActivity(intentFindSec);
                    }
                });
                setupFragment(View.GONE, "我发布的活动", "", AccListFragment.newInstance(1, ""));
                break;
            case 771:
            case R.id.takeIn_mainAccFrag:
                setupFragment(View.GONE, "我参与的活动", "", AccListFragment.newInstance(2, ""));
                break;
            case R.id.collect_mainAccFrag:
                setupFragment(View.GONE, "我的收藏", "", CollectionListFragment.newInstance(0, ""));
                break;
            case R.id.recommend_accMainFrag:
                setupFragment(View.VISIBLE, "我的推荐", "编辑", AccRecommendFragment.newInstance(0, ""));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isStory) {
                            isStory = true;
                            setupFragment(View.VISIBLE, "我的推荐", "完成", AccRecommendFragment.newInstance(1, ""));
                        } else {
                            mListener.editFinish(0);
                        }
                    }
                });
                break;
            case R.id.recommend_finderFrag:
                setupFragment(View.GONE, "发现更多", "", AccListFragment.newInstance(3, ""));
                break;
            case R.id.infoSet_accMainFrag:
                setupFragment(View.GONE, "编辑资料", "", AccEditInfoFragment.newInstance("", ""));
                break;
            case 1536:
            case R.id.msgLay_accMainFrag:
                addAccMain.setVisibility(View.VISIBLE);
                addAccMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.editFinish(-1);
                        intentFindSec.putExtra("currentFrag", 1795);
                        startActivity(intentFindSec);
                    }
                });
                // The supply category extra is forwarded as-is. It is -1 when the extra is absent.
                int category = getIntent().getIntExtra("supplyCategory", -1);
                setupFragment(View.GONE, "我发布的供求", "", AccMessageFragment.newInstance(category, ""));
                break;
            case R.id.accAndSafe_accMainFrag:
                setupFragment(View.GONE, "账号与安全", "", AccAndSafeFragment.newInstance("", ""));
                break;
            case 2049:
            case R.id.secretary_accountFrag:
                setupFragment(View.GONE, "咨询客服", "", SystemAdvisoryFragment.newInstance("advisory", ""));
                break;
            case R.id.avatar_accMainFrag:
                setupFragment(View.GONE, "个人资料", "编辑", AccEditInfoFragment.newInstance("false", ""));
                break;
            // Each of the three recharge/VIP branches differs only in the title and the type
            // string passed down to AccVipFragment.
            case 9:
            case R.id.vip_mainAccFrag:
                msgSecretSetup("Vip信息", "vip");
                break;
            case R.id.msgRecharge_mainAccFrag:
                msgSecretSetup("短信充值", "msg");
                break;
            case 1543:
            case R.id.secretaryRecharge_mainAccFrag:
                msgSecretSetup("小秘书充值", "secret");
                break;

        }

    }

    /**
     * Any "isRequest" value other than -1 makes it ask the server for VIP status. Otherwise it
     * trusts the "isVip" extra, which defaults to false, and shows the fragment at once.
     */
    private void msgSecretSetup(String title, String type) {
        isVip = getIntent().getBooleanExtra("isVip", false);
        if (getIntent().getIntExtra("isRequest", -1) != -1) {
            getVipOrIs(title, type);
        } else {
            setupFragment(View.GONE, title, "", AccVipFragment.newInstance(isVip, type, ""));
        }
    }

    public void getVipOrIs(final String title, final String type) {
        // A missing code is replaced by an empty string, so AccVipFragment never receives null for
        // it.
        vCode = getIntent().getStringExtra("code");
        if (TextUtils.isEmpty(vCode)) {
            vCode = new String();
        }
        MyLog.i("VipInfo", "vCode accMain:" + vCode);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    JSONObject resultObject = JSON.parseObject(result);
                    // If the reply has no "code", unboxing the null Integer throws, and the catch
                    // below treats the reply as not VIP.
                    if (resultObject != null && resultObject.getInteger("code") == 0) {
                        MainVipInfo allInfo = JSON.parseObject(resultObject.getString("data"), MainVipInfo.class);
                        // Any non-empty is_vip value counts as VIP. For example "1" gives true,
                        // while null or "" gives false.
                        if (allInfo.getIs_vip() != null && !allInfo.getIs_vip().equals("")) {
                            isVip = true;
                        } else {
                            isVip = false;
                        }
                    } else {
                        isVip = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isVip = false;
                }
                // Runs whatever the outcome, so the fragment is always shown once the reply is
                // handled, with the fetched code passed along.
                setupFragment(View.GONE, title, "", AccVipFragment.newInstance(isVip, type, vCode));
            }
        });
        /**
         * 得到VIP认证信息
         */
        RequestParams param = UrlPathUtils.backUrlWithApi("/getInfos");
        // Only sends the request. The fragment appears later, from backInfo.
        httpUtilsDownload.downloadDataByNew(param);
    }


    /**
     * Uses replace, so the frame holds at most one fragment, and the header always matches the
     * last fragment set. The VIP lookup's reply may come after the screen has been left, so the
     * commit allows state loss.
     */
    public void setupFragment(int end_v, String title, String end_text, Fragment fragment) {
        this.end.setVisibility(end_v);
        this.end.setText(end_text);
        this.title.setText(title);
        // Kept so the transaction below and later callers refer to the same fragment.
        currFrag = fragment;
        fragmentManager.beginTransaction()
                .replace(R.id.frame_accMainAct, currFrag)
                .commitAllowingStateLoss();
    }


    @OnClick({R.id.back_accMainAct})
    public void setupOnClick(View v) {
        // Only the back button is bound here, and it closes the screen without other cleanup.
        switch (v.getId()) {
            case R.id.back_accMainAct:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentSafeAndAcc(int id) {
        // The password entry opens ForgetPasswordActivity with currentFrag 1554. Any other id is
        // forwarded unchanged as currentFrag to AccSecActivity.
        switch (id) {
            case R.id.password_accAnSafeFrag:
                Intent intent = new Intent(".friendly.activity.ForgetPasswordActivity");
                intent.putExtra("currentFrag", 1554);
                startActivity(intent);
                break;
            default:
                intentAccSec.putExtra("currentFrag", id);
                startActivity(intentAccSec);
                break;
        }
    }

    @Override
    public void onFragmentArea(final String[] areaParts, final String area) {
        // On a reply with code 0, it writes the area text into the TextView registered by the
        // dialog and closes the dialog. On any other code the dialog stays open and the text is
        // unchanged.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allInfo.getCode() == 0) {
                    address.setText(area);
                    addressFragment.dismiss();
                }
            }
        });
        MyLog.i("accMain", "result acc:" + isNative);
        com.lidroid.xutils.http.RequestParams params = CommonUseUtils.getRequestParams();
        // isNative selects which profile fields are edited: the native_* fields or the area_*
        // fields. areaParts must hold at least three entries, province, city and county-level, in
        // that order.
        if (isNative) {
            params.addBodyParameter("native_province", areaParts[0]);
            params.addBodyParameter("native_city", areaParts[1]);
            params.addBodyParameter("native_country", areaParts[2]);
        } else {
            params.addBodyParameter("area_province", areaParts[0]);
            params.addBodyParameter("area_city", areaParts[1]);
            params.addBodyParameter("area_country", areaParts[2]);
        }
        // Posts the edit. The UI change happens only in the callback above.
        httpUtilsDownload.setupHttpUrl(params, "/api/editInfo");
    }

    @Override
    public void onFragmentInteraction(DialogAddressFragment frag, TextView textView, boolean isNative) {
        // Records which dialog and TextView the next onFragmentArea reply should update, and
        // whether it concerns the native place.
        address = textView;
        addressFragment = frag;
        this.isNative = isNative;
    }

    @Override
    public void onFragmentAccList(int i) {
        // Only value 1 is acted on. It replaces the current fragment with the profile editor
        // opened in "false" mode.
        if (i == 1) {
            setupFragment(View.GONE, "个人资料", "编辑", AccEditInfoFragment.newInstance("false", ""));
        }
    }
}
