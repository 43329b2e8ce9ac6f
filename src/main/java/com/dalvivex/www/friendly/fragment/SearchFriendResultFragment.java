/*
 * Shows a paged list of people matching a search, fetching each page over HTTP and appending it
 * when the user scrolls to the end of the list. newInstance stores the endpoint path, keyword,
 * filter array and a flag as arguments that onCreate reads. onViewCreated injects views, shows the
 * progress dialog, calls setupFriendResultList to bind the adapter and send the first request,
 * then attaches the scroll listener. The callback built in getResultSearchByUrl parses the JSON by
 * hand into ResultFriendInfoData items, updates the paging flags and the no-data view, and
 * dismisses the dialog. Load-more requests reuse the same urlParams and downloader, and onPause
 * cancels the stored handler.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.SearchResultListAdapter;
import com.dalvivex.www.friendly.bean.ResultFriendInfoData;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFriendResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFriendResultFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * urlPath is appended to "/api" for every request and also decides whether native_city is
     * sent.
     */
    private String urlPath,keyword;
    private boolean isStory;
    @ViewInject(R.id.recycler_searchResultFrag)
    private RecyclerView recyclerV;
    private SearchResultListAdapter adapter;
    private List<ResultFriendInfoData> resultList;
    @ViewInject(R.id.noData_searchResultFrag)
    private LinearLayout layout;
    /**
     * Holds the handler returned by the first request; onPause cancels it.
     */
    private HttpHandler cancelable;
    private HttpUtilsDownload httpUtilsDownload;
    private ProgressDialog progressDialog;
    /**
     * Created once in getResultSearchByUrl and resent with a new page value on each load-more.
     */
    private RequestParams urlParams;
    /**
     * Optional filter values read by getResultSearchByUrl; a non-null array needs at least five
     * entries.
     */
    private String[] params;
    /**
     * isLoading turns true after the first successful response so later ones append; isHave means
     * more pages remain; isShow allows one end-of-list toast.
     */
    private boolean isLoading=false,isHave=false,isShow=false;
    /**
     * page is the 1-based page last requested; total is the page count from the latest successful
     * response.
     */
    private int page=1,total;

    private OnFragmentSearchResultListener mListener;

    public SearchFriendResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFriendResultFragment.
     */
    public static SearchFriendResultFragment newInstance(String param1, String param2,String[] params,boolean isStory2) {
        // Keys param1 to param4 carry the path, keyword, filter array and flag in that order,
        // matching the reads in onCreate.
        SearchFriendResultFragment fragment = new SearchFriendResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArray(ARG_PARAM3, params);
        args.putBoolean(ARG_PARAM4, isStory2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            urlPath = getArguments().getString(ARG_PARAM1);
            keyword = getArguments().getString(ARG_PARAM2);
            params = getArguments().getStringArray(ARG_PARAM3);
            isStory = getArguments().getBoolean(ARG_PARAM4);
        }

        // Created before the view exists so it can be shown in onViewCreated and on load-more, and
        // dismissed by the response callback.
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds recyclerV and layout; this must come before any use of them below.
        ViewUtils.inject(this,view);

        if(progressDialog!=null){
            progressDialog.show();
        }

        recyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerV.addItemDecoration(new DividerItemDecoration(getContext(),1));

        // Sends the first request before the listener is registered; the listener needs the
        // httpUtilsDownload and urlParams that this call creates.
        setupFriendResultList();

        recyclerV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Evaluated only when scrolling settles; with an empty adapter both sides of the
                // comparison below are -1, so an idle empty list also counts as being at the end.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
                    int lastVisibleItem=-1;
                    if(manager instanceof LinearLayoutManager){
                        lastVisibleItem=((LinearLayoutManager)manager).findLastVisibleItemPosition();
                    }

                    if(lastVisibleItem==(recyclerView.getLayoutManager().getItemCount()-1)){

                            // This listener never sets isLoading; appending instead of replacing
                            // depends on the flag the callback sets after the first successful
                            // response.
                            if(isHave){
                                if(progressDialog!=null){
                                    progressDialog.show();
                                }
                                // Incremented before sending, so after page 1 the request asks for
                                // page=2.
                                page++;
                                urlParams.addBodyParameter("page",""+page);
                                //继续执行加载更多
                                httpUtilsDownload.setupHttpUrl(urlParams,"/api"+urlPath);

                            }else{
                                // isShow is armed only by a last-page response and cleared here,
                                // so the toast shows once per such response.
                                if(isShow){
                                    UrlPathUtils.setupToast(getContext(),"已经到底部了");
                                    isShow=false;
                                }
                            }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setupFriendResultList(){

        resultList=new ArrayList<>();
        adapter=new SearchResultListAdapter(resultList,getContext());
        recyclerV.setAdapter(adapter);

        getResultSearchByUrl();
    }

    /**
     * 取得各列表项的信息
     */
    public void getResultSearchByUrl(){
        // Builds the downloader and its callback, then the first-page params, and sends them; the
        // same downloader and params are reused for later pages.
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("searchInfo","result:"+result);
                    JSONObject resultJSON= JSON.parseObject(result);

                    // getInteger returns a boxed value; a missing code makes the unboxing throw,
                    // and the catch then shows the no-data view.
                    int code=resultJSON.getInteger("code");
                    if(code==0){
                        JSONObject dataJSON=resultJSON.getJSONObject("data");

                        // data.page arrives as a string holding the page count; with total 3,
                        // responses for pages 1 and 2 set isHave, and page 3 clears it and arms
                        // the end toast. A non-numeric value throws into the catch.
                        total=Integer.parseInt(dataJSON.getString("page"));
                        if(page<total){
                            isHave=true;
                        }else{
                            isHave=false;
                            isShow=true;
                        }

                        // Only the first successful response clears the list and sets isLoading,
                        // so every later page is appended.
                        if(!isLoading){
                            resultList.clear();
                            isLoading=true;
                        }

                        JSONArray arrayJSON=dataJSON.getJSONArray("data");
                        ResultFriendInfoData resultInfo;
                        UserInfoCompany company;
                        JSONObject theFriendJSON,theCompanyJSON;
                        // Each item is copied field by field; a field absent from the item gives
                        // null from getString.
                        for(int i=0;i<arrayJSON.size();i++){
                            resultInfo=new ResultFriendInfoData();
                            theFriendJSON=arrayJSON.getJSONObject(i);

                            resultInfo.setId(theFriendJSON.getString("id"));
                            resultInfo.setAccount(theFriendJSON.getString("account"));
                            resultInfo.setName(theFriendJSON.getString("name"));
                            resultInfo.setEnglish_name(theFriendJSON.getString("english_name"));
                            resultInfo.setFace(theFriendJSON.getString("face"));

                            //判断是否有公司信息
                            if(!theFriendJSON.get("company").getClass().equals(JSONArray.class)&&!theFriendJSON.get("company").getClass().equals(String.class)){
                                // Company data is read only when company is neither a JSONArray
                                // nor a String, for example an object; a missing company key makes
                                // get return null and getClass throw, which sends the whole
                                // response into the catch.
                                company=new UserInfoCompany();
                                theCompanyJSON=theFriendJSON.getJSONObject("company");
                                company.setName(theCompanyJSON.getString("name"));
                                company.setOther(theCompanyJSON.getString("ohter"));
                                company.setIntroduce(theCompanyJSON.getString("introduce"));
                                company.setIndustry(theCompanyJSON.getString("industry"));
                                company.setIndustryName(theCompanyJSON.getString("industryName"));
                                company.setJob(theCompanyJSON.getString("job"));
                                company.setJobName(theCompanyJSON.getString("jobName"));

                                resultInfo.setCompany(company);
                            }

                            //判断学校信息
                            if(!theFriendJSON.get("school").getClass().equals(JSONArray.class)){
                                // school is stored only when it is not a JSONArray; as with
                                // company, a missing key throws into the catch.
                                resultInfo.setSchool(theFriendJSON.getString("school"));
                            }

                            resultList.add(resultInfo);
                        }

                        // The no-data view follows the server page count, not the list size: a
                        // total of 0 shows it even if items were appended earlier.
                        if(total!=0){
                            layout.setVisibility(View.GONE);
                        }else{
                            layout.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any parse failure shows the no-data view, even over items already in the
                    // list, and the adapter is not notified on this path.
                    layout.setVisibility(View.VISIBLE);
                }

                // Dismissed after both success and failure, so a handled response always closes
                // the dialog.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });
        // Params come from CommonUseUtils rather than from the path; the path is passed separately
        // to setupHttpUrl.
        urlParams= CommonUseUtils.getRequestParams();

        urlParams.addBodyParameter("keyword",keyword);
        // Filter indices map to fields: 0 area_city, 1 native_city (only for /forewardUser), 2
        // industry, 3 job, 4 story.
        if(params!=null){
            urlParams.addBodyParameter("area_city",params[0]);
            //自己的老家
            if(urlPath.equals("/forewardUser")){
                urlParams.addBodyParameter("native_city",params[1]);
            }

            urlParams.addBodyParameter("industry",params[2]);
            urlParams.addBodyParameter("job",params[3]);
            urlParams.addBodyParameter("story",params[4]);
        }

        urlParams.addBodyParameter("page",page+"");

        MyLog.i("searchFriend","native:"+(params!=null?params[2]:null));

        // Only this first handler is stored, so onPause cancels this request.
        cancelable=httpUtilsDownload.setupHttpUrl(urlParams,"/api"+urlPath);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentSearchResult(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws.
        if (context instanceof OnFragmentSearchResultListener) {
            mListener = (OnFragmentSearchResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentSearchResultListener {
        void onFragmentSearchResult(Uri uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the stored request whenever the fragment pauses; page, flags and list keep their
        // values.
        if(cancelable!=null){
            cancelable.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
