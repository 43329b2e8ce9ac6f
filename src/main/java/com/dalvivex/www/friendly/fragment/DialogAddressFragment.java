/*
 * A bottom-anchored dialog lets the user pick an area level by level (ids at indexes 0, 1 and 2)
 * from a list fetched from the server's /getArea endpoint. Tabs show the name chosen at each
 * level, and the RecyclerView lists the children of the selected tab's parent. Picking an item
 * writes its id into cityIdArr, renames the current tab, and, if the area has children, adds a
 * placeholder tab and requests those children. Every reply lands in the one HttpUtilsDownload
 * callback, which refills the list shared with the adapter. Save passes cityIdArr and the first
 * two tab names to the host activity, which must implement OnFragmentAreaDetailsListener.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AreaAdapter;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.AreaInfo;
import com.dalvivex.www.friendly.bean.AreaInfoData;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取省市区的Fragment
 */
public class DialogAddressFragment extends DialogFragment {
    /**
     * Bundle keys for the two arrays passed to newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Ids preset for the three levels; init copies indexes 0 to 2, so the array needs at least
     * three entries.
     */
    private String[] mParam1;
    /**
     * Names used as titles for the first two preset tabs; may be null, in which case no preset
     * tabs are built.
     */
    private String[] mParam2;

    /**
     * Host activity callback, set in onAttach and cleared in onDetach.
     */
    private OnFragmentAreaDetailsListener mListener;
    @ViewInject(R.id.tabLay_adsDialogFrag)
    private TabLayout tabLay;
    @ViewInject(R.id.recycler_adsDialogFrag)
    private RecyclerView recyclerView;
    @ViewInject(R.id.save_adsDialogFrag)
    private TextView save;

    private RequestParams params;
    /**
     * Request built by the latest setUpHttpUrl call; replaced on every call.
     */
    private org.xutils.http.RequestParams requestParams;
    /**
     * The adapter holds this same list instance, so replies change it in place and then notify
     * instead of reassigning it.
     */
    private List<AreaInfoData> lists;
    private AreaAdapter adapter;
    /**
     * Id the adapter marks as chosen; given at construction and updated when a tab is selected.
     */
    private String cityId = "";
    /**
     * Parent whose children a tab selection loads; empty for tab 0, which requests the top level.
     */
    private String parentId = "";
    /**
     * Chosen id per level, with index 0 for type "1", 1 for type "2" and 2 for type "3"; choosing
     * a level clears the level below it.
     */
    private String[] cityIdArr;
    /**
     * Index of the last tab the listener saw; stays -2 until a tab is selected, so item clicks
     * skip tab trimming until then.
     */
    private int tabPosition = -2;

    private HttpUtilsDownload httpUtilsDownload;

    public static DialogAddressFragment newInstance(String[] param1, String[] param2) {
        DialogAddressFragment fragment = new DialogAddressFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PARAM1, param1);
        args.putStringArray(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DialogAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getStringArray(ARG_PARAM1);
            mParam2 = getArguments().getStringArray(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before the DialogFragment sets this view as the
        // dialog content, because window features must be requested before content is added.
        Window dialog = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // The window content view is given as the parent only for layout params; attachToRoot is
        // false because DialogFragment attaches the view itself.
        View view = inflater.inflate(
                R.layout.fragment_address_details,
                (ViewGroup) dialog.findViewById(android.R.id.content),
                false);
        dialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setWindowAnimations(R.style.BottomDialog);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before init, which uses tabLay, recyclerView and save.
        ViewUtils.inject(this, view);
        init();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the width from the display metrics and anchors the window to the bottom;
        // setAttributes applies the changed params.
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();//为了获取屏幕宽、高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = displayMetrics.widthPixels;
        p.gravity = Gravity.BOTTOM;

        getDialog().getWindow().setAttributes(p);     //设置生效
    }

    public void init(){
        // A fresh array, so picks do not write into mParam1.
        cityIdArr = new String[]{"", "", ""};
        cityIdArr[0] = mParam1[0];
        cityIdArr[1] = mParam1[1];
        cityIdArr[2] = mParam1[2];
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only once a second tab exists that is not the placeholder; for tabs "A",
                // "B" the label is "A - B".
                if(tabLay.getTabAt(1)!=null && !tabLay.getTabAt(1).getText().equals("请选择")) {
                    mListener.onFragmentArea(cityIdArr, tabLay.getTabAt(0).getText() + " - " + tabLay.getTabAt(1).getText());
                }
            }
        });
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String infosResult) {
                try {
                    MyLog.i("areaInfo", infosResult);
                    // Only code 0 replaces the list; a parse failure is printed and the list is
                    // left unchanged.
                    AreaInfo areaInfo = JSONObject.parseObject(infosResult, AreaInfo.class);
                    if(areaInfo.getCode() == 0){
                        lists.clear();
                        lists.addAll(areaInfo.getData());
                        adapter.notifyDataSetChanged();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Tabs are built before the RecyclerView, so a preset request may be sent before lists and
        // adapter exist; its reply uses them from the callback.
        setupTabLayout("请选择");
        setupRecyclerView();
        params = CommonUseUtils.getRequestParams();
        // With no preset province id or no names, the top level is loaded; otherwise
        // setupTabLayout has already requested the children of mParam1[0].
        if (mParam1[0] == null || mParam1[0].equals("") || mParam2 == null)
            setUpHttpUrl("");
    }

    public void setUpHttpUrl(String parentAreaId){
        MyLog.i("areaInfo", "parentId" + parentAreaId);
        // An empty parent sends no parentId, which this code uses for the top-level list.
        requestParams = UrlPathUtils.backUrlWithApi("/getArea");
        if(!parentAreaId.equals(""))
            requestParams.addBodyParameter("parentId", parentAreaId);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    @OnClick({})
    public void setupOnClick(View view){
        switch (view.getId()){

        }
    }

    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        lists = new ArrayList<>();
        adapter = new AreaAdapter(lists, cityId);
        adapter.setUpMListener(new MyItemClickListener() {
            @Override
            public void myItemClick(View view, int position) {
                // The position indexes the current contents of lists, which the latest reply
                // replaced.
                AreaInfoData areaInfoData = lists.get(position);

                // The type string picks the level. For a type "1" item with id "11", cityIdArr
                // becomes ["11", "", old third], and the tabs are rebuilt with its name as the
                // only tab, which also re-adds the tab listener.
                if (areaInfoData.getType().equals("1")) {
                    cityIdArr[0] = areaInfoData.getId();
                    cityIdArr[1] = "";
                    setupTabLayout(areaInfoData.getName());
                } else if (areaInfoData.getType().equals("2")) {
                    cityIdArr[1] = areaInfoData.getId();
                    cityIdArr[2] = "";
                } else if (areaInfoData.getType().equals("3")) {
                    cityIdArr[2] = areaInfoData.getId();
                }
                //设置Tab
                tabLay.getTabAt(tabLay.getSelectedTabPosition()).setText(lists.get(position).getName());

                // Drops the tab after the last selected one, and the tab at index 2 if any; for
                // tabs [P, C, D] with tabPosition 1, D is removed.
                if (tabPosition >= 0 && tabLay.getTabAt(tabPosition + 1) != null) {
                    tabLay.removeTabAt(tabPosition + 1);
                    if (tabLay.getTabAt(2) != null)
                        tabLay.removeTabAt(2);
                }
                //判断是否有文件夹，有就弹出一个
                if (areaInfoData.getIsFolder() == 1 && tabLay.getSelectedTabPosition() < 1) {
                    tabLay.addTab(tabLay.newTab().setText("请选择"), tabLay.getSelectedTabPosition() + 1, true);
                    setUpHttpUrl(lists.get(position).getId());
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * With the placeholder name, a preset province id and names, two tabs from mParam2 are built,
     * the second is selected, and the children of mParam1[0] are requested. With a preset id but
     * null names, no tab is added. Any other case yields one selected tab with the given name.
     */
    private void setupTabLayout(String name){
        tabLay.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorBlackTextAll),
                ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
        tabLay.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorCyanBtnText));
        tabLay.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is added again below: without this, each province pick stacked one more,
        // and the rebuilt first tab reloaded the provinces, which could land after the cities.
        tabLay.clearOnTabSelectedListeners();
        tabLay.removeAllTabs();
        if (name.equals("请选择")) {

            if (mParam1[0] != null && !mParam1[0].equals("")) {
                if (mParam2 != null) {
                    tabLay.addTab(tabLay.newTab().setText(mParam2[0]), false);
                    tabLay.addTab(tabLay.newTab().setText(mParam2[1]), true);
                    if (!mParam1[0].equals(mParam1[1])) {}
                    cityId = mParam1[1];

                    setUpHttpUrl(mParam1[0]);
                }
            } else{
                tabLay.addTab(tabLay.newTab().setText(name), true);
            }
        }else
            tabLay.addTab(tabLay.newTab().setText(name), true);

        // Added after the tabs, so selecting tabs while building does not fire it. Selecting tab 1
        // with cityIdArr ["11", "1101", ""] sets parent "11", marks "1101" in the adapter, and
        // loads the children of "11".
        tabLay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MyLog.i("areaInfo", "position:" + tab.getPosition());
                tabPosition = tab.getPosition();
                if (tab.getPosition() > 0)
                    parentId = cityIdArr[tab.getPosition() - 1];
                else
                    parentId = "";
                cityId = cityIdArr[tab.getPosition()];
                adapter.setupCity(cityId);
                setUpHttpUrl(parentId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface throws at once.
        if (context instanceof OnFragmentAreaDetailsListener) {
            mListener = (OnFragmentAreaDetailsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentAreaDetailsListener {
        /**
         * Receives the per-level id array and the "first - second" tab label.
         */
        void onFragmentArea(String[] cityText, String text);
    }
}
