package com.dalvivex.www.friendly.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.SelectAreaGridVAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ActDetailsInfoData;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.bean.SupplyDesInfoData;
import com.dalvivex.www.friendly.fragment.AccCreateClubFragment;
import com.dalvivex.www.friendly.fragment.ApplyJoinClubFragment;
import com.dalvivex.www.friendly.fragment.DialogAddressFragment;
import com.dalvivex.www.friendly.fragment.FinderPosActsFragment;
import com.dalvivex.www.friendly.fragment.FinderPostAdsFragment;
import com.dalvivex.www.friendly.fragment.FinderPostChangeFragment;
import com.dalvivex.www.friendly.fragment.FinderPostSupplyFragment;
import com.dalvivex.www.friendly.fragment.SearchActResultFragment;
import com.dalvivex.www.friendly.fragment.SearchClubResultFragment;
import com.dalvivex.www.friendly.fragment.SearchFriendResultFragment;
import com.dalvivex.www.friendly.fragment.SearchSupplyResultFragment;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements every hosted fragment's listener interface so any of them can call back into this
 * activity; several of the callbacks do nothing.
 */
@ContentView(R.layout.activity_finder_sec)
public class FinderSecActivity extends BaseActivity implements AccCreateClubFragment.OnFragmentCreateClubListener,
        ApplyJoinClubFragment.OnFragmentInteractionListener,
        DialogAddressFragment.OnFragmentAreaDetailsListener,
        FinderPosActsFragment.OnFragmentPostActsListener,
        FinderPostAdsFragment.OnFragmentPostAdsListener,
        FinderPostChangeFragment.OnFragmentPostChangeListener,
        FinderPostSupplyFragment.OnFragmentPostSupplyListener,
        SearchActResultFragment.OnFragmentSearchResultListener,
        SearchClubResultFragment.OnFragmentSearchResultListener,
        SearchFriendResultFragment.OnFragmentSearchResultListener,
        SearchSupplyResultFragment.OnFragmentSearchResultListener {


    @ViewInject(R.id.title_finderSecAct)
    private TextView title;
    @ViewInject(R.id.post_finderSecAct)
    private TextView post;
    @ViewInject(R.id.bar_finderSecAct)
    private RelativeLayout barMine;


    /**
     * Grid adapter registered in top-area mode; onFragmentArea refreshes it after adding to
     * listTop.
     */
    private SelectAreaGridVAdapter adapter;
    /**
     * Views registered by a fragment: onFragmentArea writes the picked address into addressClub,
     * and the ad price callback writes the unit price into priceAdsTv.
     */
    private TextView addressClub, priceAdsTv;
    /**
     * Mode code read from the intent; it is -1 when the extra is absent, which matches no case.
     */
    private int fragId;

    /**
     * Array owned by the registering fragment and filled in place by onFragmentArea; it must be at
     * least as long as the region array received, which is three after an empty or dashless
     * address.
     */
    private String[] citys;
    /**
     * List from the club-creation fragment; each pick appends two entries, province then city,
     * without clearing earlier ones.
     */
    private List<String> cityArr;
    /**
     * Last unit price parsed from the ad price response; it stays 0 until a response with code 0
     * arrives.
     */
    private Float amount = 0.00f;
    /**
     * Scratch result of the duplicate scan in onFragmentArea; the scan sets it again each time the
     * list has entries.
     */
    private boolean isHave = false;
    /**
     * Selects how onFragmentArea uses a pick: true after the list-based registration overloads,
     * false after the text-view ones.
     */
    private boolean isTop = false;
    private FragmentManager fragmentManager;
    private Fragment currentFrag;
    private DialogAddressFragment addressFragment;
    /**
     * Ad price request built in init with empty area_city and type, which onFragmentArea replaces
     * before each send.
     */
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;
    private List<HighCity> listTop;
    /**
     * Ad position type passed by the ads fragment and sent as the type parameter of the price
     * request.
     */
    private String positionType;


    /**
     * Assigned in onCreate and cleared in onDestroy, so it refers to the most recently created
     * instance while that instance is alive.
     */
    public static FinderSecActivity instance;
    private TextView allPeople;

    /**
     * Static, so it is shared by all instances and kept after this activity is destroyed;
     * getAllPeople reports the person total to it.
     */
    private static EditFinishListener mListener;
    public static void setmListener(EditFinishListener mListener) {
        FinderSecActivity.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        instance = this;

        // init reads the injected views, so it must run after ViewUtils.inject.
        init();
    }

    public void init() {
        fragmentManager = getSupportFragmentManager();

        // Each case below shows its fragment through setupFragTitle; an unmatched code shows
        // nothing and leaves currentFrag null.
        fragId = getIntent().getIntExtra("currentFrag", -1);
        switch (fragId) {
            case 520:
                ActDetailsInfoData postInfoDes = getIntent().getParcelableExtra("postInfoDes");
                // A passed activity record opens the fragment with that record and -1 for year,
                // month and day. Otherwise the date extras, each -1 when absent, are passed with
                // no record.
                if (postInfoDes != null) {
                    setupFragTitle("发布活动", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                            View.GONE, FinderPosActsFragment.newInstance(-1, -1, -1, postInfoDes));
                } else {
                    int datePlanYearEdit = getIntent().getIntExtra("datePlanYear", -1);
                    int datePlanMonthEdit = getIntent().getIntExtra("datePlanMonth", -1);
                    int datePlanDayEdit = getIntent().getIntExtra("datePlanDay", -1);

                    setupFragTitle("发布活动", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                            View.GONE, FinderPosActsFragment.newInstance(datePlanYearEdit, datePlanMonthEdit, datePlanDayEdit, null));
                }
                break;

            case 1797:
                String actIdPost = getIntent().getStringExtra("actId");
                setupFragTitle("编辑广告", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, FinderPostAdsFragment.newInstance(actIdPost, -1));

                // The callback parses data.amount, shows it as the unit price and hands it to the
                // ads fragment. It needs onFragmentPostAds to have registered priceAdsTv. A
                // missing code, missing data or non-numeric amount ends in the catch and leaves
                // the price unchanged.
                httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String backInfo) {
                        try {
                            MyLog.i("AdsPrice", "adsInfo:" + backInfo);
                            JSONObject jsonAdsPrice = JSON.parseObject(backInfo);

                            if ((jsonAdsPrice != null) && jsonAdsPrice.getInteger("code") == 0) {
                                JSONObject jsonData = JSON.parseObject(jsonAdsPrice.getString("data"));

                                amount = Float.parseFloat(jsonData.getString("amount"));
                                priceAdsTv.setText("单价：" + String.valueOf(amount) + "元/天");
                                ((FinderPostAdsFragment) currentFrag).solveAmount(amount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Placeholder values; nothing is sent until onFragmentArea fills in the city and
                // position type.
                requestParams = UrlPathUtils.backUrlWithApi("/adPlace");
                requestParams.addBodyParameter("area_city", "");
                requestParams.addBodyParameter("type", "");
                break;

            case 521:
                setupFragTitle("创建新社团", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, AccCreateClubFragment.newInstance("", ""));
                break;

            case 1795:
                SupplyDesInfoData supplyDesInfoData = getIntent().getParcelableExtra("supplyInfoDes");
                setupFragTitle("发布供求", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, FinderPostSupplyFragment.newInstance("", supplyDesInfoData));

                post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

            case 1796:
                // This mode hides the bar and is the only case that shows the post button.
                barMine.setVisibility(View.GONE);

                setupFragTitle("发布动态", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.VISIBLE, FinderPostChangeFragment.newInstance("", ""));
                break;

            // Two view ids share this mode. It matches the 1797 setup except for the empty ad id
            // and the postAdsPlace extra, which defaults to -1.
            case R.id.postAds_finderFrag:
            case R.id.postAds_msgAddFriendFrag:
                setupFragTitle("发布广告", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, FinderPostAdsFragment.newInstance("", getIntent().getIntExtra("postAdsPlace", -1)));

                httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String backInfo) {
                        try {
                            MyLog.i("AdsPrice", "adsInfo:" + backInfo);
                            JSONObject jsonAdsPrice = JSON.parseObject(backInfo);

                            if ((jsonAdsPrice != null) && jsonAdsPrice.getInteger("code") == 0) {
                                JSONObject jsonData = JSON.parseObject(jsonAdsPrice.getString("data"));

                                amount = Float.parseFloat(jsonData.getString("amount"));
                                priceAdsTv.setText("单价：" + String.valueOf(amount) + "元/天");
                                ((FinderPostAdsFragment) currentFrag).solveAmount(amount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                requestParams = UrlPathUtils.backUrlWithApi("/adPlace");
                requestParams.addBodyParameter("area_city", "");
                requestParams.addBodyParameter("type", "");
                break;

            // Same ads fragment, but postAdsPlace defaults to 10 and no price request is prepared.
            case 1798:
                setupFragTitle("发布社团广告", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, FinderPostAdsFragment.newInstance("", getIntent().getIntExtra("postAdsPlace", 10)));
                break;

            case 2048:
                String  clubIdApply = getIntent().getStringExtra("communityId");

                setupFragTitle("申请加入社团", ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText), View.GONE,
                        ApplyJoinClubFragment.newInstance(clubIdApply, ""));
                break;

            // The four search modes take their title from the clubTitle extra and pass urlPath,
            // keyword, the name array and the story flag (default false) to the matching result
            // fragment.
            case 531:
                setupFragTitle(getIntent().getStringExtra("clubTitle"), ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, SearchFriendResultFragment.newInstance(getIntent().getStringExtra("urlPath"),
                                getIntent().getStringExtra("keyword"),
                                getIntent().getStringArrayExtra("name"),
                                getIntent().getBooleanExtra("story", false)));
                break;

            case 535:
                setupFragTitle(getIntent().getStringExtra("clubTitle"), ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, SearchClubResultFragment.newInstance(getIntent().getStringExtra("urlPath"),
                                getIntent().getStringExtra("keyword"),
                                getIntent().getStringArrayExtra("name"),
                                getIntent().getBooleanExtra("story", false)));
                break;

            case 533:
                setupFragTitle(getIntent().getStringExtra("clubTitle"), ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, SearchActResultFragment.newInstance(getIntent().getStringExtra("urlPath"),
                                getIntent().getStringExtra("keyword"),
                                getIntent().getStringArrayExtra("name"),
                                getIntent().getBooleanExtra("story", false)));
                break;

            case 534:
                setupFragTitle(getIntent().getStringExtra("clubTitle"), ContextCompat.getColor(FinderSecActivity.this, R.color.colorCyanBtnText),
                        View.GONE, SearchSupplyResultFragment.newInstance(getIntent().getStringExtra("urlPath"),
                                getIntent().getStringExtra("keyword"),
                                getIntent().getStringArrayExtra("name"),
                                getIntent().getBooleanExtra("story", false)));
                break;
        }
    }


    /**
     * mViVi is a View visibility constant for the post button. Storing the fragment in currentFrag
     * before the commit lets callbacks identify and cast it, and replace drops any earlier
     * fragment in the frame.
     */
    public void setupFragTitle(String mTitle, int mColor, int mViVi, Fragment mFrag) {
        title.setText(mTitle);
        post.setTextColor(mColor);
        post.setVisibility(mViVi);

        currentFrag = mFrag;
        fragmentManager.beginTransaction().replace(R.id.frame_finderSecAct, currentFrag).commit();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFragmentSearchResult(Uri uri) {
    }

    /**
     * Registration from the ads fragment; with isTop false, the next pick fills the address view
     * and sends a price request.
     */
    @Override
    public void onFragmentPostAds(DialogAddressFragment mAddressFragment, TextView mAddressClub,
                                  String[] mCity, TextView mPriceAdsTv, String mPositionType) {
        this.addressClub = mAddressClub;
        this.addressFragment = mAddressFragment;
        this.citys = mCity;
        this.priceAdsTv = mPriceAdsTv;
        this.positionType = mPositionType;
        isTop = false;
    }

    @Override
    public void onFragmentArea(String[] mRegion, String address) {
        // An empty address, or one without a dash, becomes three empty region parts so the reads
        // of index 0 and 1 below stay in bounds.
        if (TextUtils.isEmpty(address) || !address.contains("-")) {
            mRegion = new String[]{"", "", ""};
        }

        if (currentFrag instanceof FinderPosActsFragment || currentFrag instanceof FinderPostAdsFragment) {
            // Top-area mode adds the picked city unless some entry's city already contains it as a
            // substring. Example: with an entry "Hangzhou City", picking "Hangzhou" is skipped.
            // Because contains("") is true, an empty city part is skipped whenever the list
            // already has entries.
            if (isTop) {
                // add the city to the top-area list unless it is already there
                if (listTop.size() > 0) {
                    for (int i = 0; i < listTop.size(); i++) {
                        if (listTop.get(i).getCity().contains(mRegion[1])) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }

                    if (!isHave) {
                        HighCity city = new HighCity();

                        city.setName(address);
                        city.setProvince(mRegion[0]);
                        city.setCity(mRegion[1]);

                        listTop.add(city);
                    }
                } else {
                    // Reached only when the list is empty, so the first pick is always added.
                    if (listTop.size() == 0) {
                        HighCity city = new HighCity();

                        city.setName(address);
                        city.setProvince(mRegion[0]);
                        city.setCity(mRegion[1]);

                        listTop.add(city);
                    }
                }

                // After the list changes, the grid is redrawn and the total is fetched again for
                // the whole list.
                adapter.notifyDataSetChanged();
                getAllPeople();
            } else {
                addressClub.setText(address);
                // Copies into the fragment's own array, so the fragment sees the pick without
                // another callback.
                for (int i = 0; i < mRegion.length; i++) {
                    citys[i] = mRegion[i];
                }

                // reload the ad price for the chosen city
                if (currentFrag instanceof FinderPostAdsFragment) {
                    // Each parameter is removed before it is added again, so it holds only the
                    // latest value instead of piling up across picks.
                    requestParams.removeParameter("type");
                    requestParams.addBodyParameter("type", positionType);
                    requestParams.removeParameter("area_city");
                    requestParams.addBodyParameter("area_city", mRegion[1]);

                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            }
        } else if (currentFrag instanceof FinderPostSupplyFragment) {
            // Supply mode repeats the same top-list and single-address logic but sends no price
            // request.
            if (isTop) {
                if (listTop.size() > 0) {
                    for (int i = 0; i < listTop.size(); i++) {
                        if (listTop.get(i).getCity().contains(mRegion[1])) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }

                    if (!isHave) {
                        HighCity city = new HighCity();

                        city.setName(address);
                        city.setProvince(mRegion[0]);
                        city.setCity(mRegion[1]);

                        listTop.add(city);
                    }
                } else {
                    if (listTop.size() == 0) {
                        HighCity city = new HighCity();

                        city.setName(address);
                        city.setProvince(mRegion[0]);
                        city.setCity(mRegion[1]);

                        listTop.add(city);
                    }
                }

                adapter.notifyDataSetChanged();
                getAllPeople();
            } else {
                addressClub.setText(address);
                for (int i = 0; i < mRegion.length; i++) {
                    citys[i] = mRegion[i];
                }
            }
        } else {
            // Any other fragment, such as the club form, gets the address text, and province and
            // city are appended to cityArr.
            addressClub.setText(address);

            cityArr.add(mRegion[0]);
            cityArr.add(mRegion[1]);
        }

        // The dialog closes after every pick whichever branch ran, so addressFragment must have
        // been registered first.
        addressFragment.dismiss();
    }

    /**
     * Each posting fragment has two overloads. This one registers a text view and an array for a
     * single address; the next registers the top-area grid, list and total view.
     */
    @Override
    public void onFragmentPostActs(DialogAddressFragment mAddressFragment, TextView mAddressClub, String[] mCity) {
        this.addressClub = mAddressClub;
        this.addressFragment = mAddressFragment;
        this.citys = mCity;
        isTop = false;
    }

    @Override
    public void onFragmentPostActs(DialogAddressFragment mAddressFragment, SelectAreaGridVAdapter mAdapter, List<HighCity> listTops, TextView allPeopleTv) {
        this.listTop = listTops;
        this.addressFragment = mAddressFragment;
        this.adapter = mAdapter;
        isTop = true;

        this.allPeople = allPeopleTv;
    }

    /**
     * Leaves isTop as it is, since the fallback branch of onFragmentArea does not read it.
     */
    @Override
    public void onFragmentCreateClub(DialogAddressFragment mAddressFragment, TextView mAddressClub, List<String> mCity) {
        this.addressClub = mAddressClub;
        this.addressFragment = mAddressFragment;
        this.cityArr = mCity;
    }

    @Override
    public void onFragmentPostSupply(DialogAddressFragment mAddressFragment, TextView mAddressClub, String[] mCity) {
        this.addressClub = mAddressClub;
        this.addressFragment = mAddressFragment;
        this.citys = mCity;
        isTop = false;
    }

    @Override
    public void onFragmentPostSupply(DialogAddressFragment mAddressFragment, SelectAreaGridVAdapter mAdapter, List<HighCity> listTops, TextView allPeopleTv) {
        this.listTop = listTops;
        this.addressFragment = mAddressFragment;
        this.adapter = mAdapter;
        this.allPeople = allPeopleTv;
        isTop = true;
    }

    @Override
    public void onFragmentPostChange(Uri uri) {
    }

    /**
     * Only the back view is bound, and it closes the activity.
     */
    @OnClick({R.id.back_finderSecAct})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_finderSecAct:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the image loader's memory cache when the activity is destroyed.
        x.image().clearMemCache();

        // The static reference is cleared only if it still points here, so a newer instance that
        // already replaced it is kept.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Builds a new downloader, stored in the shared httpUtilsDownload field, whose callback reads
     * data as the person count.
     */
    public void getAllPeople() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String backInfo) {
                JSONObject jsonBack = JSON.parseObject(backInfo);

                // On code 0 the data string is shown as the total and parsed to an int for the
                // listener. On any other code, 0 is reported only when listTop is empty; otherwise
                // the display keeps its last value.
                if ((jsonBack != null) && (jsonBack.getInteger("code") == 0)) {
                    allPeople.setText("总人数：" + jsonBack.getString("data") + "人");
                    mListener.editFinish(Integer.parseInt(jsonBack.getString("data")));
                } else if (listTop.size() == 0) {
                    allPeople.setText("总人数：" + 0 + "人");
                    mListener.editFinish(0);
                }
            }
        });

        com.lidroid.xutils.http.RequestParams params = CommonUseUtils.getRequestParams();

        // The area body parameter is the JSON array from setTopAreaToJson, posted to
        // /api/getTotalPerson2.
        params.addBodyParameter("area", setTopAreaToJson());
        httpUtilsDownload.setupHttpUrl(params, "/api/getTotalPerson2");
    }

    /**
     * Serialises listTop as a JSON array with one object per entry holding its province and city;
     * an empty list gives an empty array.
     */
    private String setTopAreaToJson() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < listTop.size(); i++) {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("province", listTop.get(i).getProvince());
            jsonObject.put("city", listTop.get(i).getCity());

            jsonArray.add(jsonObject);
        }

        return jsonArray.toString();
    }

}
