/*
 * Serves several list screens from one layout, chosen by the listType argument. setupAdapter
 * creates the list and adapter for the type, loadData fetches the matching data, and showList
 * refreshes the adapter and switches between the list and the no-data view. Most types go through
 * the generic loadList, which posts a request and replaces a target list with the reply's "data"
 * array converted to a bean class. The dynamics type parses its own reply shape. The contacts type
 * first checks the contacts permission, then reads the phone book through MyTaskAsync and passes
 * the numbers to loadList. setupAdapter must run before loadData, because the lists the callbacks
 * fill are created there.
 */
package com.dalvivex.www.friendly.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AccPrivacyAdapter;
import com.dalvivex.www.friendly.adapter.ClubManagerAdapter;
import com.dalvivex.www.friendly.adapter.MobileContactsAdapter;
import com.dalvivex.www.friendly.adapter.MsgFeedbackAdapter;
import com.dalvivex.www.friendly.adapter.OfficialRecommendAdapter;
import com.dalvivex.www.friendly.adapter.TaDynamicAdapter;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ContactRegisterInfoData;
import com.dalvivex.www.friendly.bean.ManagerInfoData;
import com.dalvivex.www.friendly.bean.QuestionsInfo;
import com.dalvivex.www.friendly.bean.ResultActInfoData;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;
import com.dalvivex.www.friendly.myTask.MyTaskAsync;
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
 * One list screen chosen by listType: 1 "Ta的动态" (a user's dynamics, param2 the user id), 1537
 * the privacy setting, 515 phone contacts who use the app, 1280 the official recommendations, 262
 * help and feedback (common questions and sending advice), 514 a club's managers (param2 the club
 * id).
 * Activities that contain this fragment must implement the
 * {@link AllListFragment.OnFragmentInteractionListener} interface.
 * Use the {@link AllListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AllListFragment extends Fragment {
    /**
     * Bundle keys; the screen type is stored as an int, the extra id as a string.
     */
    private static final String ARG_PARAM1 = "listType";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the contacts permission prompt; onRequestPermissionsResult matches on it to
     * pick out this prompt's answer.
     */
    private static final int REQUEST_CONTACTS = 1546;

    private int listType;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @ViewInject(R.id.listV_allListFrag)
    private ListView listV;
    @ViewInject(R.id.swipe_allListFrag)
    private VpSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.noData_allListFrag)
    private LinearLayout noData;
    @ViewInject(R.id.adviceLay_allListFrag)
    private LinearLayout adviceLay;
    @ViewInject(R.id.advice_allListFrag)
    private EditText advice;

    /**
     * Held as BaseAdapter so showList can refresh whichever adapter setupAdapter chose.
     */
    private BaseAdapter adapter;
    /**
     * Shown before the first load for most types and dismissed in showList.
     */
    private ProgressDialog progressDialog;

    /**
     * Only the lists for the current type are created in setupAdapter; the rest stay null, and
     * type 1280 uses the three result lists together.
     */
    private List<String> dynamicList;
    private List<ContactRegisterInfoData> contactsList;
    private List<QuestionsInfo> questionList;
    private List<ManagerInfoData> managerList;
    private List<ResultClubInfoData> clubList;
    private List<ResultActInfoData> actList;
    private List<ResultSupplyInfoData> supplyList;

    public AllListFragment() {
        // Required empty public constructor
    }

    public static AllListFragment newInstance(int listType, String param2) {
        AllListFragment fragment = new AllListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, listType);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        // The loading dialog cannot be dismissed by tapping outside it.
        progressDialog.setCanceledOnTouchOutside(false);
        // Pull-to-refresh reruns loadData for the current type; each loader clears its list before
        // filling it, so a refresh replaces rows instead of duplicating them.
        CommonUseUtils.setupSwipeRefreshLayout(swipeRefreshLayout, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Must come before loadData, since the loaders fill the lists created here.
        setupAdapter();
        listV.setAdapter(adapter);
        if (listType == 1537) {
            // The privacy row needs no download.
            swipeRefreshLayout.setEnabled(false);
        } else {
            // The phone book is read under MyTaskAsync's own dialog.
            if (listType != 515) {
                progressDialog.show();
            }
            loadData();
        }
    }

    private void setupAdapter() {
        switch (listType) {
            case 1:
                dynamicList = new ArrayList<>();
                adapter = new TaDynamicAdapter(dynamicList, getActivity());
                break;
            case 1537:
                // Stored "isOpen" value, "0" when absent; a stored empty string is also turned
                // into "0" below.
                String checked = ApplicationUtils.sharedPreferences.getString("isOpen", "0");
                AccPrivacyAdapter privacyAdapter = new AccPrivacyAdapter(new ArrayList<String>(), getActivity(),
                        TextUtils.isEmpty(checked) ? "0" : checked);
                // The adapter calls back when a row is picked; here the fragment only shows a
                // toast and closes the activity.
                privacyAdapter.setupMyItemListener(new MyItemClickListener() {
                    @Override
                    public void myItemClick(View view, int position) {
                        UrlPathUtils.setupToast(getContext(), "设置成功");
                        getActivity().finish();
                    }
                });
                adapter = privacyAdapter;
                break;
            case 515:
                contactsList = new ArrayList<>();
                adapter = new MobileContactsAdapter(contactsList, getActivity());
                break;
            case 1280:
                clubList = new ArrayList<>();
                actList = new ArrayList<>();
                supplyList = new ArrayList<>();
                // One adapter receives all three result lists.
                adapter = new OfficialRecommendAdapter(clubList, actList, supplyList, getActivity());
                break;
            case 262:
                questionList = new ArrayList<>();
                adapter = new MsgFeedbackAdapter(questionList, getActivity());
                // Only the feedback type shows the advice input row.
                adviceLay.setVisibility(View.VISIBLE);
                break;
            case 514:
                managerList = new ArrayList<>();
                adapter = new ClubManagerAdapter(managerList, getActivity());
                break;
        }
    }

    /**
     * Type 1537 has no case here, so nothing is loaded for it; an unlisted type does nothing
     * either.
     */
    public void loadData() {
        switch (listType) {
            case 1:
                loadDynamics();
                break;
            case 515:
                readContacts();
                break;
            case 1280:
                // Three independent requests, and each reply calls showList, so the list is
                // refreshed up to three times and the dialog closes on the first reply.
                loadList(officialParams(UrlPathUtils.OFFICIAL_TYPE_C), ResultClubInfoData.class, clubList);
                loadList(officialParams(UrlPathUtils.OFFICIAL_TYPE_A), ResultActInfoData.class, actList);
                loadList(officialParams(UrlPathUtils.OFFICIAL_TYPE_S), ResultSupplyInfoData.class, supplyList);
                break;
            case 262:
                loadList(UrlPathUtils.backUrlWithApi(UrlPathUtils.FEEDBACK_URL), QuestionsInfo.class, questionList);
                break;
            case 514:
                // For this type mParam2 is the club id.
                RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.COMMUNITY_MANAGER_MEMBER_URL);
                params.addBodyParameter(UrlPathUtils.PARAM_COMMUNITY_ID, mParam2);
                loadList(params, ManagerInfoData.class, managerList);
                break;
        }
    }

    private RequestParams officialParams(String type) {
        RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.OFFICIAL_RECOMMEND_URL);
        params.addBodyParameter(UrlPathUtils.PARAM_NAME_TYPE, type);
        return params;
    }

    /**
     * Posts params and replaces target with the reply's "data" array, read as clazz.
     */
    private <T> void loadList(RequestParams params, final Class<T> clazz, final List<T> target) {
        // A new HttpUtilsDownload per call, so concurrent loads, such as the three for type 1280,
        // do not share a callback.
        new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("allListFrag", "result:" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getInteger("code") == 0) {
                        // Cleared only on a success code; on failure the old rows stay and the
                        // server's errorMessage is shown.
                        target.clear();
                        // An empty list may come back as a string instead of an array.
                        if (jsonObject.get("data") instanceof JSONArray) {
                            // Each array element is converted to clazz, e.g. for type 262 each
                            // object becomes a QuestionsInfo.
                            target.addAll(jsonObject.getJSONArray("data").toJavaList(clazz));
                        }
                    } else {
                        UrlPathUtils.setupToast(getContext(), jsonObject.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the spinner and dialog end even when parsing throws.
                showList();
            }
        }).downloadDataByNew(params);
    }

    /**
     * The user's posts from /friendUpdates; each row keeps the post's text.
     */
    private void loadDynamics() {
        RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.FIND_UPDATES_URL);
        params.addBodyParameter(UrlPathUtils.PARAM_LAST_ID, "");
        params.addBodyParameter(UrlPathUtils.PARAM_KEYWORD, "");
        params.addBodyParameter(UrlPathUtils.PARAM_NAME_UID, mParam2);
        new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("allListFrag", "result:" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getInteger("code") == 0) {
                        dynamicList.clear();
                        // "list" comes back as a string when there are no posts.
                        Object list = jsonObject.getJSONObject("data").get("list");
                        if (list instanceof JSONArray) {
                            for (int i = 0; i < ((JSONArray) list).size(); i++) {
                                // Each row keeps only a post's "content" string; the post's other
                                // fields are dropped.
                                dynamicList.add(((JSONArray) list).getJSONObject(i).getString("content"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any outcome, success, error code or exception, so the loading state
                // always ends.
                showList();
            }
        }).downloadDataByNew(params);
    }

    /**
     * Reads the phone book's numbers and asks which of them belong to users.
     */
    private void readContacts() {
        // Without the permission it asks and returns; onRequestPermissionsResult calls back here
        // once the user answers.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
            return;
        }
        // MyTaskAsync hands all numbers over in one StringBuffer, which is posted as the mobile
        // field unchanged.
        new MyTaskAsync(getActivity(), new MyTaskAsync.BackContactsListener() {
            @Override
            public void backContacts(StringBuffer buffer) {
                RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.FRIEND_REGISTER_BY_CONTACTS_URL);
                params.addBodyParameter(UrlPathUtils.PARAM_MOBILE, buffer.toString());
                loadList(params, ContactRegisterInfoData.class, contactsList);
            }
        }).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS) {
            // An empty grantResults, as when the prompt is cancelled, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContacts();
            } else {
                UrlPathUtils.setupToast(getContext(), "读取联系人权限被拒绝");
                // showList still runs so the refresh spinner stops and the no-data view appears.
                showList();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // Visibility follows the adapter's own count, which for type 1280 is whatever
        // OfficialRecommendAdapter reports across its three lists.
        if (adapter.getCount() > 0) {
            listV.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            listV.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        // Dismissed only if showing, since it is never shown for type 515 or on a pull-to-refresh.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 提交意见
     */
    @OnClick(R.id.send_allListFrag)
    public void setupOnClick(View view) {
        // Empty or all-space advice shows a toast and sends nothing.
        String content = advice.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UrlPathUtils.setupToast(getContext(), "请输入您的意见或建议");
            return;
        }
        RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.FEEDBACK_ADD_URL);
        params.addBodyParameter(UrlPathUtils.PARAM_CONTENT, content);
        new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("allListFrag", "advice:" + result);
                try {
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    if (allBeanInfo.getCode() == 0) {
                        UrlPathUtils.setupToast(getContext(), "提交成功");
                        // The box is cleared only on success, so a failed send keeps the text for
                        // another try.
                        advice.setText("");
                    } else {
                        UrlPathUtils.setupToast(getContext(), allBeanInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).downloadDataByNew(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // listener.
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
        // Dropped on detach so the fragment stops holding the host activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
