/*
 * Shows a club's profile and its party record from the server, with a two-tab area listing party
 * memorabilia (paged) and party leaders. onCreate builds a progress dialog and onViewCreated shows
 * it, then starts the club and party requests. A party response with object data stores the party
 * id and calls setupTabLayout, which starts the memorabilia and leader requests with that id. The
 * dialog is dismissed when the party response has no usable data or fails, or when the memorabilia
 * response arrives. Responses fill lists that adapters render, and the host activity must
 * implement OnFragmentPartyClubListener to receive the club logo.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ClubMainActivity;
import com.dalvivex.www.friendly.adapter.ClubPartyLeaderAdapter;
import com.dalvivex.www.friendly.adapter.ClubPartyMAdapter;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ClubPartyInfo;
import com.dalvivex.www.friendly.bean.ClubPartyInfoData;
import com.dalvivex.www.friendly.bean.CommunityInfo;
import com.dalvivex.www.friendly.bean.CommunityInfoData;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.MemorabiliaInfo;
import com.dalvivex.www.friendly.bean.MemorabiliaInfoData;
import com.dalvivex.www.friendly.bean.PartyLeaderInfo;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ClubPartyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned by both getClubInfo and getPartyInfo; setupHttpUrl reads this field at call time,
     * so each request must be sent right after its own assignment or it would go out with the
     * other callback.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsDownloadM;

    private HttpUtilsDownload httpUtilsDownloadLeader;
    /**
     * The host activity must implement this; onAttach throws if it does not, and the club logo is
     * passed through it once the club info loads.
     */
    public interface OnFragmentPartyClubListener {
        void onFragmentPartyClub(String logo);
    }

    private boolean isLeader = false;
    @ViewInject(R.id.logoClub_clubPartyFrag)
    private ImageView clubLogo;
    @ViewInject(R.id.name_clubPartyFrag)
    private TextView nameClub;
    @ViewInject(R.id.webV_clubPartyFrag)
    private WebView webView;
    @ViewInject(R.id.imageClub_clubPartyFrag)
    private ImageView imageClub;
    @ViewInject(R.id.v_clubPartyFrag)
    private ImageView verify;
    @ViewInject(R.id.readAllParty_clubPartyMagFrag)
    private TextView readAllParty;
    @ViewInject(R.id.content_clubPartyFrag)
    private TextView partyDes;
    @ViewInject(R.id.title_clubPartyFrag)
    private TextView titleParty;
    @ViewInject(R.id.img_clubPartyFrag)
    private ImageView img;
    @ViewInject(R.id.noData_clubPartyFrag)
    private TextView noData;
    @ViewInject(R.id.clubPartyLay_header)
    private RelativeLayout layout;
    @ViewInject(R.id.tab_clubMagFrag)
    private TabLayout tabLay;
    @ViewInject(R.id.listV_clubPartyFrag)
    private ListView listView;
    @ViewInject(R.id.scroll_clubPartyFrag)
    private ScrollView scrollV;
    @ViewInject(R.id.listVL_clubPartyFrag)
    private ListView listVL;
    private boolean isAllDesClub = false;
    /**
     * True while the party description is expanded; flipped each time the read-all control is
     * clicked.
     */
    private boolean isAllDesParty = false;
    /**
     * Set from the party response and sent as "id" in the memorabilia and leader requests, which
     * are only started after it is set.
     */
    private String partyIdC;
    private Intent intentPBClubSec;
    private ForwardInfo forwardInfo;
    private ClubPartyMAdapter adapter;
    private ClubPartyLeaderAdapter adapterLeader;
    private List<MemorabiliaInfoData> listMemorabilia;
    private List<PartyLeaderInfoData> listLeader;

    private String mParam1;
    private String mParam2;
    /**
     * True only while the latest memorabilia response reported more pages than pageM; the scroll
     * listener clears it before requesting, so repeated scroll events at the end do not request
     * the same page twice.
     */
    private boolean isHaveM = false;
    private boolean isHaveL = false;
    /**
     * Stays false until the first successful memorabilia response, which clears the list once;
     * every later response appends instead.
     */
    private boolean isLoading = false;
    private boolean isLoadingL = false;
    /**
     * Current memorabilia page, starting at 1 and incremented by the scroll listener before each
     * further request.
     */
    private int pageM = 1;
    private int pageL = 1;
    private OnFragmentPartyClubListener mListener;
    /**
     * Kept in a field so the scroll listener can reuse the same request and only replace its page
     * parameter.
     */
    private RequestParams requestParamsM;
    private RequestParams requestParamsLeader;

    /**
     * Held in a field so the close icon's click listener in setupDialog can dismiss a dialog that
     * is created after the listener is set.
     */
    private Dialog dialog;


    private ProgressDialog progressDialog;


    public ClubPartyFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment re-creation; param1 is
     * sent as communityId in every request made here.
     */
    public static ClubPartyFragment newInstance(String param1, String param2) {
        ClubPartyFragment fragment = new ClubPartyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, leaving
        // mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Built here but first shown in onViewCreated; getContext() is usable because onAttach has
        // already run.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_party, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to run before any request starts, since every callback writes to the
        // injected views.
        ViewUtils.inject(this, view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The intent is prepared once; the click listener registered in the club callback adds
        // forwardInfo to it just before starting it.
        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        intentPBClubSec.putExtra("currentFrag", 0X107);
        forwardInfo = new ForwardInfo();
        // Both requests are started before the lists and adapters below are created;
        // setupTabLayout, reached from the party callback, depends on those lists and adapters.
        getClubInfo();
        getPartyInfo();

         listMemorabilia = new ArrayList<>();
         listLeader = new ArrayList<>();

        adapterLeader = new ClubPartyLeaderAdapter(listLeader, getContext());
        listVL.setAdapter(adapterLeader);
        adapter = new ClubPartyMAdapter(listMemorabilia,getContext());
        listView.setAdapter(adapter);
        setUpListView();

    }

    /**
     * On code 0 it passes the logo to the host, fills the logo, name, HTML description in the
     * WebView, banner picture and approved badge, then fills forwardInfo and registers a click
     * listener on ClubMainActivity that opens the secondary page with it. Any parse or null error
     * is caught and only printed, leaving the views as they were.
     */
    public void getClubInfo() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String s) {
                MyLog.i("partyInfo", "club result:" + s);
                try {
                    CommunityInfo communityInfo = JSONObject.parseObject(s, CommunityInfo.class);
                    if (communityInfo.getCode() == 0) {
                        final CommunityInfoData communityInfoData = communityInfo.getData();
                        onButtonPressed(communityInfoData.getLogo());
                        UrlPathUtils.toSetLogoOrPic(clubLogo,communityInfoData.getLogo());
                        nameClub.setText(communityInfoData.getName());

                        UrlPathUtils.backHtmlString(webView,communityInfoData.getInfo());
                        UrlPathUtils.toSetAdsPic(imageClub,communityInfoData.getPic());

                        // The badge shows only when approve is exactly "1"; a null approve throws
                        // here, is caught, and skips the forwardInfo and listener steps below.
                        if (communityInfoData.getApprove().equals("1")) {
                            verify.setVisibility(View.VISIBLE);
                        } else
                            verify.setVisibility(View.GONE);
                        forwardInfo.setPic(communityInfoData.getLogo());
                        forwardInfo.setTitle(communityInfoData.getName());
                        forwardInfo.setId(communityInfoData.getId());
                        forwardInfo.setAddress(communityInfoData.getArea());
                        forwardInfo.setType("community");
                        // The listener reads forwardInfo and intentPBClubSec only when clicked, so
                        // it sends the values filled in just above.
                        ClubMainActivity.setMyItemClickListener(new MyItemClickListener() {
                            @Override
                            public void myItemClick(View view, int position) {
                                intentPBClubSec.putExtra("paramID", forwardInfo);
                                startActivity(intentPBClubSec);

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/communityInfo");
        requestParams.addBodyParameter("communityId", mParam1);
        setupHttpUrl(requestParams);
    }

    /**
     * Sends with whichever HttpUtilsDownload was last assigned to httpUtilsDownload, using its
     * cached download variant.
     */
    private void setupHttpUrl(RequestParams requestParams) {
        httpUtilsDownload.downloadDataByNewWithCache(requestParams);
    }

    /**
     * Parses the response as a raw JSONObject first so the type of data can be checked before
     * binding the whole response to ClubPartyInfo. It also wires the read-all toggle, which works
     * on the description once the response fills it.
     */
    public void getPartyInfo() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String s) {
                MyLog.i("partyInfo", "result:" + s);
                try {
                    ClubPartyInfo partyInfo = new ClubPartyInfo();
                    JSONObject jsonObject = JSON.parseObject(s);
                    // A missing code makes getInteger return null and unboxing throws, which lands
                    // in the catch block below.
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        partyInfo.setCode(jsonObject.getInteger("code"));
                        partyInfo.setErrorMessage(jsonObject.getString("errorMessage"));
                        // Only object-valued data counts as a party; any other type, such as an
                        // array or string, takes the no-data branch, and a missing data field
                        // throws and is caught.
                        if (jsonObject.get("data").getClass().equals(JSONObject.class)) {
                            //有数据，显示
                            layout.setVisibility(View.VISIBLE);
                            partyInfo = JSONObject.parseObject(s, ClubPartyInfo.class);
                            ClubPartyInfoData list = partyInfo.getData();
                            partyIdC = list.getId();
                            // The party id is also saved in shared preferences under "partyId"
                            // with commit(), which writes synchronously; the no-data branches
                            // below overwrite it with an empty string.
                            ApplicationUtils.spEditor.putString("partyId",list.getId()).commit();

                            UrlPathUtils.toSetAdsPic(img,list.getPic());
                            titleParty.setText(list.getTitle());
                            partyDes.setText(list.getContent());

                            // Example: a 150-character description shows the read-all control,
                            // while one of 100 characters or fewer hides it; a null description
                            // throws and is caught.
                            if (list.getContent().length()>100){
                                readAllParty.setVisibility(View.VISIBLE);
                            }else{
                                readAllParty.setVisibility(View.GONE);
                            }
                            // Starts the memorabilia and leader requests, so it must run after
                            // partyIdC is set above.
                            setupTabLayout();
                        } else {
                            //无数据，隐藏
                            ApplicationUtils.spEditor.putString("partyId","").commit();
                            layout.setVisibility(View.GONE);
                            noData.setVisibility(View.GONE);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        ApplicationUtils.spEditor.putString("partyId","").commit();
                        layout.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a non-empty exception message is shown as a toast; the progress dialog
                    // is dismissed either way.
                    if (e !=null && !TextUtils.isEmpty(e.getMessage())){
                        UrlPathUtils.setupToast(getContext(),e.getMessage());
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/partyInfo");
        requestParams.addBodyParameter("communityId", mParam1);
        setupHttpUrl(requestParams);
        // Switches between expanded (up to 100 lines) and collapsed (exactly 2 lines), swapping
        // the label text each time.
        readAllParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllDesParty) {
                    partyDes.setMaxLines(100);
                    readAllParty.setText("收起");
                    isAllDesParty = true;
                } else {
                    partyDes.setLines(2);
                    readAllParty.setText("阅读全文");
                    isAllDesParty = false;
                }
            }
        });

    }
    /**
     * Adds endless scrolling to the memorabilia list: reaching the bottom requests the next page
     * through the request kept in requestParamsM, and the memorabilia callback appends it.
     */
    private void setUpListView(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: pageM 1 with a server page count of 3 sets isHaveM; reaching the end
                // requests page 2, whose response keeps isHaveM true (2 < 3); page 3 gives 3 < 3,
                // false, so further scrolling sends nothing.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && isHaveM) {
                    isHaveM = false;
                    //先删除原来的参数然后重新添加上去
                    requestParamsM.removeParameter("page");
                    requestParamsM.addBodyParameter("page",""+(++pageM));
                    httpUtilsDownloadM.downloadDataByNew(requestParamsM);
                }
            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer, null);
        TextView footerTextView = (TextView) footerView.findViewById(R.id.more_footerItem);
        footerTextView.setText(getString(R.string.footer));
    }
    /**
     * Rebuilds the two tabs from scratch, starts both list loads, selects the first tab, and only
     * then adds the selection listener that swaps which list is visible.
     */
    public void setupTabLayout(){
        tabLay.removeAllTabs();
        tabLay.addTab(tabLay.newTab().setText("大事记"));
        tabLay.addTab(tabLay.newTab().setText("党建领导"));
        tabLay.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
        tabLay.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorBlackTextAll),ContextCompat.getColor(getContext(),R.color.colorCyanBtnText));
        setupMemorabilia();
        setupListViewLeader();
        // The selection listener is added after this call, so it does not run for this initial
        // selection and both lists keep their layout-defined visibility.
        tabLay.getTabAt(0).select();
        tabLay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the memorabilia list and position 1 the leader list, matching the
                // order the tabs were added above.
                switch (tab.getPosition()) {
                    case 0:
                            listVL.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                            listVL.setVisibility(View.VISIBLE);
                            adapterLeader.notifyDataSetChanged();
                            listView.setVisibility(View.GONE);

                        break;
                }
                // After either switch the ScrollView scrolls to the tab strip's y position so the
                // newly shown list starts just under the tabs.
                scrollV.smoothScrollTo(0,(int) tabLay.getY());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    //查询党派领导
    public void setupListViewLeader(){
        /**
         * 定义用于处理返回结果的接口回调
         */
        httpUtilsDownloadLeader = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String s) {
                try {
                    MyLog.i("partyLeader", "result:" + s);
                    PartyLeaderInfo partyLeaderInfo = JSONObject.parseObject(s, PartyLeaderInfo.class);
                    if (partyLeaderInfo.getCode() == 0) {
                        // Only the first successful response clears the list; every later one
                        // appends to it.
                        if (!isLoadingL) {
                            listLeader.clear();
                            isLoadingL = true;
                        }
                        listLeader.addAll(partyLeaderInfo.getData());
                        adapterLeader.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
     /*1、首先创建一个RequestParams对象*/
        requestParamsLeader = UrlPathUtils.backUrlWithApi("/partyLeaderInfo");
     /*2、其次，requestParams对象用addBodyParameter()方法不断去添加参数：*/
        requestParamsLeader.addBodyParameter("id", partyIdC);
        requestParamsLeader.addBodyParameter("communityId", mParam1);
     /*3、最后调用HttpUtilsDownload的downloadDataByNew()，开始下载数据*/
        httpUtilsDownloadLeader.downloadDataByNew(requestParamsLeader);
    }
    /**
     * Requests the memorabilia page given by pageM for partyIdC and the community. The callback
     * updates isHaveM, appends the page's items and always dismisses the progress dialog.
     */
    private void setupMemorabilia(){
        httpUtilsDownloadM = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String s) {
                MyLog.i("memorabilia", "result:" + s);
                    try {
                        MemorabiliaInfo memorabiliaInfo = JSONObject.parseObject(s, MemorabiliaInfo.class);
                        if (memorabiliaInfo.getCode() == 0) {

                            if (!isLoading) {
                                listMemorabilia.clear();
                                isLoading = true;
                            }
                            // Compares the page just loaded with the total page count in the
                            // response data; more pages keep the scroll listener armed.
                            isHaveM = (pageM < memorabiliaInfo.getData().getPage()) ? true : false;
                            listMemorabilia.addAll(memorabiliaInfo.getData().getData());

                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Outside the try block, so the dialog also closes on error codes and parse
                // failures.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        /**
         * 创建 RequestParams对象*/
        requestParamsM = UrlPathUtils.backUrlWithApi("/partyMemorabiliaInfo");
      /*  其次，requestParams对象用addBodyParameter()方法不断去添加参数：*/
        requestParamsM.addBodyParameter("id", partyIdC);
        requestParamsM.addBodyParameter("communityId", mParam1);
        requestParamsM.addBodyParameter("page", "" + pageM);
        httpUtilsDownloadM.downloadDataByNew(requestParamsM);

    }
    /**
     * Builds an alert dialog from a custom layout showing str, with a close icon that dismisses
     * it. Gravity is set after show() through the dialog's window, and the shown dialog is also
     * stored in the dialog field.
     */
    public Dialog setupDialog(String  str){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_leader_club,null);
        TextView textV = (TextView) view.findViewById(R.id.result_clubDialog);
        ImageView delete = (ImageView) view.findViewById(R.id.delete_clubDialog);
        builder.setView(view);
        textV.setText(str);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }
    /**
     * Forwards the logo path to the host; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentPartyClub(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails immediately with a RuntimeException
        // at attach time.
        if (context instanceof OnFragmentPartyClubListener) {
            mListener = (OnFragmentPartyClubListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so network callbacks that arrive after detaching do not reach the old host
        // through onButtonPressed.
        mListener = null;
    }
}
