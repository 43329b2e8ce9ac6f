/*
 * Shows a searchable, paged feed of posts fetched from "/friendUpdates" and lets the user comment
 * on a post through a bottom dialog that posts to "/commentUpdates". onViewCreated injects the
 * views and builds the comment dialog, then init calls setupListView, which sets up the adapter,
 * the feed fetcher and the first request. All feed requests reuse one RequestParams whose "lastId"
 * and "keyword" values are swapped before each send. The loading flag decides whether a response
 * replaces or extends the list, and isLast gates the scroll-triggered next page. dynaPosition ties
 * a comment response back to the post it belongs to.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.FinderChangeListAdapter;
import com.dalvivex.www.friendly.api.MyCommentToListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.DynamicCommendIndoData;
import com.dalvivex.www.friendly.bean.DynamicCommendInfo;
import com.dalvivex.www.friendly.bean.DynamicComment;
import com.dalvivex.www.friendly.bean.DynamicInfo;
import com.dalvivex.www.friendly.bean.DynamicInfoData;
import com.dalvivex.www.friendly.bean.DynamicInfoDataList;
import com.dalvivex.www.friendly.bean.DynamicRecommend;
import com.dalvivex.www.friendly.bean.DynamicUserInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.customView.DividerItemDecoration;
import com.dalvivex.www.friendly.customView.FullyLinearLayoutManager;
import com.dalvivex.www.friendly.customView.NoAlphaItemAnimator;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyDialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.http.RequestParams;

/**
 * Feed fragment; the hosting context must implement OnFragmentFinderChangeListener or onAttach
 * throws.
 */
public class FinderChangeFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Clear-search icon, shown only while the search box holds text.
     */
    @ViewInject(R.id.delMobile_findChangeFrag)
    private ImageView delete;
    @ViewInject(R.id.input_dynamicFrag)
    private EditText input;
    /**
     * The annotation applies to both declared fields; submit is the view whose click runs a search
     * from the first page.
     */
    @ViewInject(R.id.limit_finderChangeFrag)
    private TextView limit, submit;
    @ViewInject(R.id.swipe_finderChangeFrag)
    private VpSwipeRefreshLayout swipeLay;
    @ViewInject(R.id.list_finderChangeFrag)
    private RecyclerView recyclerView;
    @ViewInject(R.id.noData_findChangeFrag)
    private LinearLayout noData;

    private String mParam1;
    private String mParam2;

    private OnFragmentFinderChangeListener mListener;

    /**
     * httpUtilsDynamic loads feed pages, httpUtilsComment posts a new comment, and
     * httpUtilsDownload is built only inside getSingleCommend.
     */
    private HttpUtilsDownload httpUtilsDownload, httpUtilsDynamic, httpUtilsComment;
    /**
     * Both are built once in setupListView and then mutated in place before every request, so they
     * are null until init has run.
     */
    private RequestParams requestParams, requestParamsCommend;
    private FinderChangeListAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener mRefreshLister;
    /**
     * keyword mirrors the search box text; contentCommend keeps the last submitted comment text so
     * the success callback can insert it locally without refetching.
     */
    private String keyword = new String(), contentCommend;
    /**
     * False means the next feed response clears the list before adding items; the first response
     * after a reset sets it to true, so later pages append.
     */
    private boolean loading = false;
    /**
     * Adapter position of the post being commented on; -1 until the first comment button is
     * clicked.
     */
    private int dynaPosition = -1;
    private Dialog dialog;
    /**
     * Assigned in onViewCreated; it hides and toggles the soft keyboard for both the search box
     * and the comment dialog.
     */
    public static InputMethodManager manager;
    private InputMethodManager searchManager;
    private String commentId;
    private List<DynamicInfoDataList> dynamicList;
    private List<DynamicComment> comments;
    /**
     * Paging cursor: the id of the last item currently in the list, and "" to ask for the first
     * page.
     */
    private String lastId = "";
    /**
     * True only after a response whose lastone was nonzero; cleared as soon as a next-page request
     * is sent.
     */
    private boolean isLast = false;
    /**
     * A one-thread scheduler used only to delay the keyboard toggle; it is shut down in
     * onDestroyView.
     */
    private ScheduledExecutorService singleThreadExecutor;

    public FinderChangeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle, so onCreate can read them back after the
     * fragment is recreated.
     */
    public static FinderChangeFragment newInstance(String param1, String param2) {
        FinderChangeFragment fragment = new FinderChangeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the no-argument constructor is used directly; both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finder_change, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 将本类注入view
        ViewUtils.inject(this, view);
        /**初始化评论dialog**/
        dialog = MyDialogUtils.getCommentDialog(getContext(), new MyDialogUtils.OnBackCommentListener() {
            @Override
            public void onBackTitleClub(String content) {
                contentCommend = content;
                dynamicToComment(commentId, content);
            }
        });
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        singleThreadExecutor = Executors.newScheduledThreadPool(1);
        // On every dismissal, whether after a successful post or by the user, the keyboard is
        // hidden from whichever view holds focus.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                View focus = getActivity().getCurrentFocus();
                if (focus != null) {
                    manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });
        // Must run after the inject call, because init and setupListView use the injected views.
        init();
    }

    /**
     * 评论
     */
    public void dynamicToComment(String id, String content) {
        requestParamsCommend.removeParameter("id");
        requestParamsCommend.addBodyParameter("id", id);
        requestParamsCommend.removeParameter("content");
        requestParamsCommend.addBodyParameter("content", content);
        httpUtilsComment.downloadDataByNew(requestParamsCommend);
    }

    /**
     * setupListView runs first because it creates requestParams and httpUtilsDynamic, which the
     * refresh, clear and search listeners below all use.
     */
    public void init() {
        setupListView();
        // Pull-to-refresh resets the cursor and the loading flag, so the response replaces the
        // list with the first page for the current keyword.
        mRefreshLister = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId = "";
                loading = false;
                requestParams.removeParameter("lastId");
                requestParams.addBodyParameter("lastId", lastId);
                requestParams.removeParameter("keyword");
                requestParams.addBodyParameter("keyword", keyword);
                httpUtilsDynamic.downloadDataByNew(requestParams);
            }
        };
        CommonUseUtils.setupSwipeRefreshLayout(swipeLay, mRefreshLister);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates keyword and the clear icon; no request is sent until submit is
                // clicked.
                if (s.length() > 0) {
                    keyword = s.toString();
                    delete.setVisibility(View.VISIBLE);
                } else {
                    keyword = "";
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting empty text also clears keyword through the watcher; the request asks for the
        // unfiltered first page, and loading is reset so the list is replaced.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                loading = false;
                requestParams.removeParameter("lastId");
                requestParams.addBodyParameter("lastId", "");
                requestParams.removeParameter("keyword");
                requestParams.addBodyParameter("keyword", "");
                httpUtilsDynamic.downloadDataByNew(requestParams);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting lastId and loading makes the search start from the first page and
                // replace, not append to, the current list.
                lastId = "";
                loading = false;
                requestParams.removeParameter("lastId");
                requestParams.addBodyParameter("lastId", lastId);
                requestParams.removeParameter("keyword");
                requestParams.addBodyParameter("keyword", keyword);
                httpUtilsDynamic.downloadDataByNew(requestParams);
                // Flag 1 is HIDE_IMPLICIT_ONLY, so the keyboard is hidden only if it was not shown
                // explicitly.
                manager.hideSoftInputFromWindow(v.getWindowToken(), 1);
            }
        });
    }

    /**
     * 底部条跳转【添加】
     */
    @OnClick({R.id.addDynamic_finderFrag})
    public void setupOnClick(View v) {
        // Passes the clicked view id to the host, which decides where to go.
        mListener.onFragmentFinderChange(v.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the shared "refreshDynamic" flag is true, the first page is reloaded with the
        // current keyword and the flag is then written back as false, so the reload happens once
        // per setting.
        if (ApplicationUtils.sharedPreferences.getBoolean("refreshDynamic", false)) {
            lastId = "";
            loading = false;
            requestParams.removeParameter("lastId");
            requestParams.addBodyParameter("lastId", lastId);
            requestParams.removeParameter("keyword");
            requestParams.addBodyParameter("keyword", keyword);
            httpUtilsDynamic.downloadDataByNew(requestParams);
            ApplicationUtils.spEditor.putBoolean("refreshDynamic", false).commit();
        }
    }

    /**
     * Wires the list, its adapter and both network callbacks, and sends the first feed request
     * through setUpHttpUrlDynamic.
     */
    public void setupListView() {
        dynamicList = new ArrayList<>();
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new FinderChangeListAdapter(dynamicList, getActivity(), new MyCommentToListener() {
            @Override
            public void onBackImagePath(String id, int position) {
                commentId = id;
                input.clearFocus();
                /**如果重复点击相同条目，不清空评论框**/
                if (dynaPosition != position) {
                    MyDialogUtils.commend.setText("");
                }
                dynaPosition = position;
                // Keeps the commented post on screen while the dialog covers the bottom of the
                // window.
                recyclerView.scrollToPosition(dynaPosition);
                /**评论**/
                mListener.onFragmentFinderDialog(dialog);
                dialog.show();
                MyDialogUtils.setFullWidth(dialog, Gravity.BOTTOM);
                MyDialogUtils.commend.requestFocus();
                // The keyboard is toggled 50 ms later, on the executor thread, after the dialog
                // has been shown and its input focused.
                singleThreadExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 50, TimeUnit.MILLISECONDS);
            }
        });
        recyclerView.setAdapter(adapter);
        setUpHttpUrlDynamic();
        /**设置RecyclerView滑动到底部，有加载更多**/
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // childCount is the adapter item count, not the visible child count; with 20 items
                // and position 19 visible, 20 == 19 + 1 triggers the check.
                int childCount = layoutManager.getItemCount();
                int lastpos = layoutManager.findLastVisibleItemPosition();
                // A page request is sent only when the last item is visible and the last response
                // had a nonzero lastone.
                if (childCount == (lastpos + 1) && isLast) {
                    if (httpUtilsDynamic != null) {
                        // isLast is cleared before sending, so further scroll events send nothing
                        // until the response sets it again; loading stays true, so the page is
                        // appended.
                        isLast = false;
                        requestParams.removeParameter("lastId");
                        requestParams.addBodyParameter("lastId", lastId);
                        httpUtilsDynamic.downloadDataByNew(requestParams);
                    }
                }
            }
        });
        // On code 0, the new comment is put first in the post's comment list, built from the
        // stored userId, userName and contentCommend; the count then goes up by one, so "4"
        // becomes "5" and an empty count becomes "1".
        httpUtilsComment = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo commitInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (commitInfo.getCode() == 0) {
                    dynamicList.get(dynaPosition).getComment().
                            add(0, new DynamicComment(ApplicationUtils.sharedPreferences.getString("userId", ""),
                                    ApplicationUtils.sharedPreferences.getString("userName", ""), contentCommend));
                    if (dynamicList.get(dynaPosition) != null && !TextUtils.isEmpty(dynamicList.get(dynaPosition).getComment_num())) {
                        int commNum = Integer.parseInt(dynamicList.get(dynaPosition).getComment_num());
                        commNum = commNum + 1;
                        dynamicList.get(dynaPosition).setComment_num(commNum + "");
                    } else {
                        dynamicList.get(dynaPosition).setComment_num("1");
                    }
                    // Only the commented row is rebound, then the dialog text is cleared and the
                    // dialog dismissed; on any other code the dialog stays open with its text.
                    adapter.notifyItemChanged(dynaPosition);
                    manager.hideSoftInputFromWindow(MyDialogUtils.commend.getWindowToken(), 0);
                    if (MyDialogUtils.commend != null) {
                        MyDialogUtils.commend.setText("");
                    }
                    dialog.dismiss();
                }
            }
        });
        // Endpoint for new comments; id and content are added per call in dynamicToComment.
        requestParamsCommend = UrlPathUtils.backUrlWithApi("/commentUpdates");
    }

    /**
     * Builds the feed fetcher, whose callback parses each response by hand into dynamicList, then
     * sends the first request with an empty lastId and keyword.
     */
    private void setUpHttpUrlDynamic() {
        httpUtilsDynamic = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("dynamicInfo", "result:" + result);
                try {
                    // The first response after any reset empties the list; every later one appends
                    // until a refresh, search or clear resets loading.
                    if (!loading) {
                        dynamicList.clear();
                        loading = true;
                    }
                    JSONObject jsonObject = JSON.parseObject(result);
                    DynamicInfo info = new DynamicInfo();
                    info.setCode(jsonObject.getInteger("code"));
                    info.setErrorMessage(jsonObject.getString("errorMessage"));
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    DynamicInfoData data = new DynamicInfoData();
                    data.setLastone(dataJson.getInteger("lastone"));
                    // When "list" is sent as a string instead of an array, no items are added and
                    // lastId keeps its previous value.
                    if (!dataJson.get("list").getClass().equals(String.class)) {
                        JSONArray jsonArrayList = dataJson.getJSONArray("list");
                        for (int i = 0; i < jsonArrayList.size(); i++) {
                            DynamicInfoDataList list = new DynamicInfoDataList();
                            JSONObject jsonList = jsonArrayList.getJSONObject(i);
                            list.setId(jsonList.getString("id"));
                            list.setType(jsonList.getString("type"));
                            list.setContent(jsonList.getString("content"));
                            list.setPic(jsonList.getString("pic"));
                            list.setLike_num(jsonList.getString("like_num"));
                            list.setComment_num(jsonList.getString("comment_num"));
                            list.setAddtime(jsonList.getString("addtime"));
                            DynamicUserInfo userInfo = new DynamicUserInfo();
                            JSONObject userInfoJson = jsonList.getJSONObject("userInfo");
                            userInfo.setUid(userInfoJson.getString("uid"));
                            userInfo.setFace(userInfoJson.getString("face"));
                            userInfo.setName(userInfoJson.getString("name"));
                            // Company details are read only when "company" is a JSON object; null,
                            // string and array values leave the user without a company.
                            if (userInfoJson.get("company") != null && !userInfoJson.get("company").getClass().equals(String.class) &&
                                    !userInfoJson.get("company").getClass().equals(JSONArray.class)) {
                                JSONObject companyJson = userInfoJson.getJSONObject("company");
                                UserInfoCompany company = new UserInfoCompany();
                                String name = companyJson.getString("name");
                                // An empty or missing name is stored as "", so the adapter never
                                // gets null here.
                                if (!TextUtils.isEmpty(name)) {
                                    company.setName(name);
                                } else {
                                    company.setName("");
                                }
                                if (companyJson.getString("jobName") != null) {
                                    company.setJobName(companyJson.getString("jobName"));
                                } else {
                                    company.setJobName("");
                                }
                                userInfo.setCompany(company);
                            }
                            list.setUserInfo(userInfo);
                            DynamicRecommend recommend = new DynamicRecommend();
                            // A "recommend" array leaves the post with an empty DynamicRecommend
                            // rather than null.
                            if (!jsonList.get("recommend").getClass().equals(JSONArray.class)) {
                                JSONObject recommendJson = jsonList.getJSONObject("recommend");
                                recommend.setId(recommendJson.getString("id"));
                                recommend.setPic(recommendJson.getString("pic"));
                                recommend.setName(recommendJson.getString("name"));
                                recommend.setApprove(recommendJson.getString("approve"));
                                if (recommendJson.get("company") != null && !recommendJson.get("company").getClass().equals(String.class)
                                        && !recommendJson.get("company").getClass().equals(JSONArray.class)) {
                                    JSONObject companyJson = recommendJson.getJSONObject("company");
                                    UserInfoCompany company = new UserInfoCompany();
                                    if (companyJson.getString("name") != null) {
                                        company.setName(companyJson.getString("name"));
                                    } else {
                                        company.setName("");
                                    }
                                    if (companyJson.getString("jobName") != null) {
                                        company.setJobName(companyJson.getString("jobName"));
                                    } else {
                                        company.setJobName("");
                                    }
                                    recommend.setCompany(company);
                                }
                            }
                            list.setRecommend(recommend);
                            List<DynamicComment> comments = new ArrayList<>();
                            // Comments are read only when "comment" is an array; otherwise the
                            // post gets an empty list, so later code can add to it.
                            if (jsonList.get("comment").getClass().equals(JSONArray.class)) {
                                JSONArray commentJsonArray = jsonList.getJSONArray("comment");
                                for (int j = 0; j < commentJsonArray.size(); j++) {
                                    JSONObject commentJson = commentJsonArray.getJSONObject(j);
                                    DynamicComment comment = new DynamicComment();
                                    comment.setId(commentJson.getString("id"));
                                    comment.setUid(commentJson.getString("uid"));
                                    comment.setUname(commentJson.getString("uname"));
                                    comment.setContent(commentJson.getString("content"));
                                    comments.add(comment);
                                }
                            }
                            list.setComment(comments);
                            dynamicList.add(list);
                        }
                        // The cursor is taken from the last item of the whole list, so after
                        // appending page two it points at the end of page two.
                        lastId = dynamicList.get(dynamicList.size() - 1).getId();
                    }
                    data.setList(dynamicList);
                    // lastone 0 means no further page is requested on scroll; any other value
                    // re-enables paging.
                    if (data.getLastone() == 0) {
                        isLast = false;
                    } else {
                        isLast = true;
                    }
                    info.setData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The empty-state view shows whenever the list ends up empty, including after a
                // failed parse on the first page.
                if (dynamicList.size() > 0) {
                    noData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // Stops the pull-to-refresh spinner once any feed response has been handled.
                if (swipeLay.isRefreshing()) {
                    swipeLay.setRefreshing(false);
                }
            }
        });
        // Endpoint for the feed; lastId and keyword start empty, so the first request asks for the
        // unfiltered first page.
        requestParams = UrlPathUtils.backUrlWithApi("/friendUpdates");
        requestParams.addBodyParameter("lastId", lastId);
        requestParams.addBodyParameter("keyword", keyword);
        httpUtilsDynamic.downloadDataByNew(requestParams);
    }

    /**
     * Fetches the comments of the post in commentId from "/getComment"; on code 0 it replaces that
     * post's comment list with the returned ones, adds one to its count and closes the dialog.
     */
    private void getSingleCommend() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("dynamicCommend", "result:" + result);
                DynamicCommendInfo info = JSONObject.parseObject(result, DynamicCommendInfo.class);
                if (info.getCode() == 0) {
                    MyDialogUtils.commend.setText("");
                    MyDialogUtils.commend.clearFocus();
                    input.clearFocus();
                    comments = dynamicList.get(dynaPosition).getComment();
                    comments.clear();
                    // Integer.parseInt throws on an empty or non-numeric comment_num, which the
                    // comment-post callback handles as "1" instead.
                    int commend = Integer.parseInt(dynamicList.get(dynaPosition).getComment_num());
                    dynamicList.get(dynaPosition).setComment_num((commend + 1) + "");
                    comments.addAll(info.getData().getList());
                    adapter.notifyItemChanged(dynaPosition);
                    manager.hideSoftInputFromWindow(MyDialogUtils.commend.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getComment");
        params.addBodyParameter("id", commentId);
        httpUtilsDownload.downloadDataByNew(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a keyboard toggle still waiting on the executor; a new executor is created in
        // the next onViewCreated.
        singleThreadExecutor.shutdownNow();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, since the add button and the comment dialog both
        // call mListener without a null check.
        if (context instanceof OnFragmentFinderChangeListener) {
            mListener = (OnFragmentFinderChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached host; clicks after this point
        // would fail.
        mListener = null;
    }

    /**
     * Implemented by the host: onFragmentFinderChange receives the clicked view id, and
     * onFragmentFinderDialog receives the comment dialog just before it is shown.
     */
    public interface OnFragmentFinderChangeListener {
        void onFragmentFinderChange(int id);

        void onFragmentFinderDialog(Dialog dialog);
    }
}
