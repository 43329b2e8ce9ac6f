/*
 * Shows one of three paged server lists in a swipe-to-refresh ListView, chosen by the category
 * number passed to newInstance: 12 loads /communityAnnounceList, 13 loads /communityActivityList
 * and 14 loads /adList. Each request is filtered by the communityId kept in
 * ApplicationUtils.sharedPreferences. onViewCreated injects the views and adds a footer row, then
 * runs the matching setup method, which builds the adapter, the request params, the HTTP callback
 * and the refresh listener. The fields page, isLoading and isHave are shared by the refresh,
 * resume and "more" paths: a refresh or resume resets to page 1 and replaces the list, while the
 * footer's "more" text requests the next page and appends it. Successful replies update the
 * adapter and switch between the list and the no-data view.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ClubMainActivity;
import com.dalvivex.www.friendly.adapter.ClubActMagAdapter;
import com.dalvivex.www.friendly.adapter.ClubAdsMagAdapter;
import com.dalvivex.www.friendly.adapter.ClubNoticeMagAdapter;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ActivityData;
import com.dalvivex.www.friendly.bean.ActivityInfoData;
import com.dalvivex.www.friendly.bean.AdsData;
import com.dalvivex.www.friendly.bean.AnnounceInfo;
import com.dalvivex.www.friendly.bean.AnnounceInfoData;
import com.dalvivex.www.friendly.bean.MineAdsInfo;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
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
 * {@link ClubManagerFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ClubManagerFragment extends Fragment {
	/**
	 * Key under which newInstance stores the category and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "category";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Selects which list is shown: 12, 13 or 14. It stays 0 when no arguments were set, and then
	 * no list is set up.
	 */
	private int category;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	/**
	 * Only the client for the chosen category is created; the other two stay null.
	 */
	private HttpUtilsDownload httpUtilsDownloadNotice,httpUtilsDownloadAct,httpUtilsDownloadAds;
	@ViewInject(R.id.listV_clubActMagFrag)
	private ListView listV;
	@ViewInject(R.id.noData_clubActManagerFrag)
	private LinearLayout noData;
	@ViewInject(R.id.swipe_clubMagFrag)
	private VpSwipeRefreshLayout swipeRefreshLayout;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	/**
	 * One-based number of the last page requested, shared by the refresh, resume and "more" paths
	 * of whichever list is active.
	 */
	private int page=1;
	/**
	 * isHave is true while more pages remain, isLoading is false when the next reply must replace
	 * rather than append, and isRefresh asks onResume to reload page 1.
	 */
	private boolean isHave=false,isLoading=false,isRefresh=false;
	private List<AdsData> adsList,adsOverList;
	private List<AnnounceInfoData> aceList;
	private List<ActivityInfoData> actList;
	private ClubNoticeMagAdapter adapterNotice;
	private ClubActMagAdapter adapterAct;
	private ClubAdsMagAdapter adsAdapter;
	private RequestParams noticeParams,actParams,adsRequestParams;
	private Intent intentBookClubSec,intentAllSec;
	private TextView more;
	private View footer;
	private Dialog dialog;
	private int mPosition;

	/**
	 * Packs the arguments into a Bundle so they survive recreation of the fragment; the category
	 * chosen here decides which list is loaded.
	 */
	public static ClubManagerFragment newInstance(int category,String param2) {
		ClubManagerFragment fragment = new ClubManagerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, category);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ClubManagerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, category stays 0 and mParam2 stays null.
		if (getArguments() != null) {
			category = getArguments().getInt(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_club_act_manager, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the @ViewInject fields from the inflated view; everything below uses listV, noData
		// and swipeRefreshLayout, so this must run first.
		ViewUtils.inject(this,view);
		setupDialog();
		// Implicit intents matched by action string; each is built once and reused for every
		// start.
		intentBookClubSec=new Intent(".friendly.activity.PhoneBookClubSecActivity");
		intentAllSec=new Intent(".friendly.activity.AllSecActivity");
		footer= LayoutInflater.from(getActivity()).inflate(R.layout.item_more_footer,null);
		more=(TextView) footer.findViewById(R.id.more_footerItem);
		// The footer counts in totalItemCount in onScroll, so the last visible item reaching the
		// total means the footer is on screen.
		listV.addFooterView(footer);
		//长按后刷新界面
		ClubMainActivity.setMyItemClickListener(new MyItemClickListener() {
			@Override
			public void myItemClick(View v,int resId) {
				isRefresh=true;
			}
		});
		// Each setup method assigns onRefreshListener, so this switch must run before the swipe
		// layout is configured below; for any other category the listener passed there stays null.
		switch (category){
			case 12:
				setupListVByNotices();
				break;
			case 13:
				setupListViewByAct();
				break;
			case 14:
				setupListVByAds();
				break;
			default:
				break;
		}
		CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout,onRefreshListener);
		listV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 20 rows plus the footer, totalItemCount is 21, and showing the
				// last 10 rows and the footer from index 11 gives 11+10=21, so the footer reads
				// "more" and is clickable if isHave, and shows the end text otherwise.
				if((firstVisibleItem+visibleItemCount)>=totalItemCount&&isHave){
					more.setText(getString(R.string.more));
					footer.setClickable(true);
				}else{
					more.setText(getString(R.string.footer));
					footer.setClickable(false);
				}
			}
		});
	}

	//设置活动
	public void setupListViewByAct(){
		// Replaces listV's layout params with full-size FrameLayout params that carry a small top
		// margin.
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		param.setMargins(0,(int)getResources().getDimension(R.dimen.padding_margin_small),0,0);
		listV.setLayoutParams(param);//给listView设置边距
		actList=new ArrayList<>();
		adapterAct=new ClubActMagAdapter(actList,getActivity());
		listSetAdapter(adapterAct);
		onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting isLoading makes the next reply clear actList before adding page 1;
				// "page" is removed first so the params hold a single page value.
				isLoading=false;page=1;
				actParams.removeParameter("page");
				actParams.addBodyParameter("page",""+page);
				httpUtilsDownloadAct.downloadDataByNew(actParams);
			}
		};
		httpUtilsDownloadAct=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
			@Override
			public void backInfo(String data) {
				MyLog.i("activityInfo","result:"+data);
				JSONObject object= JSON.parseObject(data);
				// Replies whose code is not 0 leave the list and the refresh spinner untouched.
				if(object!=null&&object.getInteger("code")==0){
					ActivityData activityData= JSON.parseObject(object.getString("data"),ActivityData.class);
					// The first reply after a reset replaces the list; later replies append, so
					// "more" grows the list page by page.
					if(!isLoading){actList.clear();isLoading=true;}
					actList.addAll(activityData.getData());
					// getPage() is used as the page count: at page 1 of 3, isHave is true; at page
					// 3 it turns false and the footer stops offering more.
					isHave=page<activityData.getPage();
					// Visibility here follows the reported page count, not the list size as in the
					// other two callbacks.
					if(activityData.getPage() > 0){
						noData.setVisibility(View.GONE);
						listV.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.VISIBLE);
						listV.setVisibility(View.GONE);
					}
					adapterAct.notifyDataSetChanged();
					if(swipeRefreshLayout.isRefreshing())
						swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		// Built after the callback exists and before the first download, which requests page 1.
		actParams= UrlPathUtils.backUrlWithApi("/communityActivityList");
		actParams.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
		actParams.addBodyParameter("page",""+page);
		httpUtilsDownloadAct.downloadDataByNew(actParams);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actParams.removeParameter("page");
				// page is increased before it is sent, so the first click asks for page 2.
				actParams.addBodyParameter("page",""+(++page));
				httpUtilsDownloadAct.downloadDataByNew(actParams);
			}
		});
		//点击跳转到活动详情界面
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id must fall within actList before it is used as an index, so rows outside
				// the list do not start the detail screen.
				if(id>=0&&id<actList.size()){
					// Fixed extra values read by the started activity, sent along with the chosen
					// item's aid.
					intentAllSec.putExtra("currentFrag",770);
					intentAllSec.putExtra("actCategory",2310);
					intentAllSec.putExtra("actId",actList.get((int)id).getAid());
					startActivity(intentAllSec);
				}
			}
		});
	}

	public void setupListVByAds(){
		// adsOverList is passed to the adapter alongside adsList and is cleared on every
		// successful reply.
		adsList=new ArrayList<>();adsOverList=new ArrayList<>();
		adsAdapter=new ClubAdsMagAdapter(adsList,adsOverList,getActivity());
		listSetAdapter(adsAdapter);
		// Created before the callback and the refresh listener, both of which use it.
		adsRequestParams= UrlPathUtils.backUrlWithApi("/adList");
		onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoading=false;page=1;
				adsRequestParams.removeParameter("page");
				adsRequestParams.addBodyParameter("page",""+page);
				httpUtilsDownloadAds.downloadDataByNew(adsRequestParams);
			}
		};
		httpUtilsDownloadAds=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
			@Override
			public void backInfo(String data) {
				MineAdsInfo mineAdsInfo= JSONObject.parseObject(data,MineAdsInfo.class);
				if(mineAdsInfo.getCode()==0){
					if(!isLoading){
						adsList.clear();isLoading=true;
					}
					adsOverList.clear();
					adsList.addAll(mineAdsInfo.getData());
					// The reply holds no page count. Ten ads are asked for per page, so a full page
					// may have more after it.
					isHave=mineAdsInfo.getData().size()>=10;
					if(adsList.size()>0){
						noData.setVisibility(View.GONE);
						listV.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.VISIBLE);
						listV.setVisibility(View.GONE);
					}
					adsAdapter.notifyDataSetChanged();
					if(swipeRefreshLayout.isRefreshing())
						swipeRefreshLayout.setRefreshing(false);
				}

			}
		});
		adsRequestParams.addBodyParameter("is_community","1");
		adsRequestParams.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
		adsRequestParams.addBodyParameter("page",""+page);
		// Ten per page, matching the isHave test in the callback.
		adsRequestParams.addBodyParameter("size","10");
		httpUtilsDownloadAds.downloadDataByNew(adsRequestParams);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adsRequestParams.removeParameter("page");
				adsRequestParams.addBodyParameter("page",""+(++page));
				httpUtilsDownloadAds.downloadDataByNew(adsRequestParams);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 of the active list once after the ClubMainActivity listener has fired;
		// clearing the flag keeps later resumes from reloading again.
		if(isRefresh){
			if(category==14){
				isLoading=false;page=1;
				adsRequestParams.removeParameter("page");
				adsRequestParams.addBodyParameter("page",""+page);
				httpUtilsDownloadAds.downloadDataByNew(adsRequestParams);
			}else if(category==12){
				isLoading=false;page=1;
				noticeParams.removeParameter("page");
				noticeParams.addBodyParameter("page",""+page);
				httpUtilsDownloadNotice.downloadDataByNew(noticeParams);
			}else if(category==13){
				isLoading=false;page=1;
				actParams.removeParameter("page");
				actParams.addBodyParameter("page",""+page);
				httpUtilsDownloadAct.downloadDataByNew(actParams);
			}
			isRefresh=false;
		}
	}

	/**
	 * Builds the long-press dialog once for each view creation; the delete entry only dismisses
	 * it.
	 */
	public void setupDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_long_touch,null);
		TextView deleteView=(TextView) view.findViewById(R.id.delete_longTouchDialog);
		TextView sureView=(TextView) view.findViewById(R.id.sure_longTouchDialog);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		builder.setView(view);
		dialog=builder.create();
		// getWindow() is available on the created dialog before it is shown, so the gravity is set
		// here.
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	public void setupListVByNotices() {
		FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		param.setMargins(0,(int)getResources().getDimension(R.dimen.padding_margin_small),0,0);
		listV.setLayoutParams(param);//给listView设置边距
		aceList = new ArrayList<>();
		adapterNotice = new ClubNoticeMagAdapter(aceList, getActivity());
		listSetAdapter(adapterNotice);
		// Same reset as the other lists: page 1, with isLoading false so the reply replaces
		// aceList.
		onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoading=false;page=1;
				noticeParams.removeParameter("page");
				noticeParams.addBodyParameter("page",""+page);
				httpUtilsDownloadNotice.downloadDataByNew(noticeParams);
			}
		};
		httpUtilsDownloadNotice = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
			@Override
			public void backInfo(String data) {
				AnnounceInfo announceInfo = JSONObject.parseObject(data, AnnounceInfo.class);
				if(announceInfo.getCode() == 0) {
					if(!isLoading){
						aceList.clear();isLoading=true;
					}
					aceList.addAll(announceInfo.getData().getData());
					//isHave为true就加载footer，为false就隐藏footer
					isHave=announceInfo.getData().getPage()>page;
					if(aceList.size()>0){
						noData.setVisibility(View.GONE);
						listV.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.VISIBLE);
						listV.setVisibility(View.GONE);
					}
					adapterNotice.notifyDataSetChanged();
					// Unlike the other callbacks, this stops the spinner without checking
					// isRefreshing.
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		// Must come after httpUtilsDownloadNotice is assigned, because setupHttpUrl starts the
		// first download with it.
		setupHttpUrl("/communityAnnounceList");
	}

	/**
	 * Builds noticeParams for the given path with the community id and current page, starts the
	 * download, and binds "more" to fetch the next page.
	 */
	public void setupHttpUrl(String url){
		noticeParams= UrlPathUtils.backUrlWithApi(url);
		noticeParams.addBodyParameter("communityId",ApplicationUtils.sharedPreferences.getString("communityId",""));
		noticeParams.addBodyParameter("page",""+page);
		httpUtilsDownloadNotice.downloadDataByNew(noticeParams);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeParams.removeParameter("page");
				noticeParams.addBodyParameter("page",""+(++page));
				httpUtilsDownloadNotice.downloadDataByNew(noticeParams);
			}
		});
	}

	/**
	 * Called after onViewCreated has added the footer, so the list shows the footer after the
	 * adapter's rows.
	 */
	public void listSetAdapter(ListAdapter listAdapter){
		listV.setAdapter(listAdapter);
	}

	/**
	 * Forwards the uri to the host activity while one is attached; does nothing after onDetach.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnFragmentInteractionListener, or attaching fails with
		// a RuntimeException.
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
		// Cleared so the fragment does not keep a reference to the detached activity.
		mListener = null;
	}

	/**
	 * Implemented by the host activity to receive uris from onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
