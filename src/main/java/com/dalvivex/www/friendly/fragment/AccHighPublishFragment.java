/*
 * Builds the form for paying to pin a post, where mParam3 chooses between the activity and supply
 * endpoints. It shows the poster, loads the pin durations and a daily unit price from the server,
 * and takes people counts through area and edit callbacks. peopleNum, topDay and priceSingle are
 * shared fields, and each callback that changes one of them recomputes allMoney as their product
 * and redraws the total. Submit checks the input, posts the post id, the days and the area JSON,
 * and on success opens the order screen with allMoney and finishes the host activity. Area picking
 * goes through a dialog that is handed to the host activity's listener.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccSecActivity;
import com.dalvivex.www.friendly.adapter.SelectAreaGridVAdapter;
import com.dalvivex.www.friendly.adapter.TopDaysAdapter;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.bean.TopDaysInfo;
import com.dalvivex.www.friendly.bean.TopDaysInfoData;
import com.dalvivex.www.friendly.bean.TopPriceInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The host activity must implement OnFragmentHighPostListener, or onAttach throws.
 */
public class AccHighPublishFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String mParam1;
    private String aId;
    private boolean mParam3;//是不是活动
    @ViewInject(R.id.poster_highFrag)
    private ImageView poster;
    @ViewInject(R.id.days_accHighFrag)
    private GridView daysGrid;
    @ViewInject(R.id.total_accHighFrag)
    private TextView total;
    @ViewInject(R.id.allPeople_highFrag)
    private TextView allPeople;
    @ViewInject(R.id.area_highPostFrag)
    private TextView area;
    @ViewInject(R.id.gridV_highPostFrag)
    private GridView gridV;
    @ViewInject(R.id.price_highFrag)
    private TextView price;
    @ViewInject(R.id.sure_highPublishFrag)
    private Button submit;
    private SelectAreaGridVAdapter adapter;
    /**
     * Areas picked through the address dialog and shown by the grid adapter; the submit handler
     * refuses an empty list, and setTopAreaToJson serializes it for the request.
     */
    private List<HighCity> listTop;
    private DialogAddressFragment addressFragment;
    private String[] topArr={"","",""};//高评弹窗的默认数据
    private OnFragmentHighPostListener mListener;
    /**
     * Each request method replaces this field, so it only refers to the downloader of the most
     * recent request.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private int peopleNum=0;
    /**
     * Two-decimal text, e.g. 3 people, 7 days and 1.5 per day give 3*7=21, then 21*1.5=31.5,
     * formatted as "31.50"; the two ints are multiplied before the float.
     */
    private String allMoney;//人数*天数*单价
    private int topDay=0;//置顶天数
    private TopDaysAdapter daysAdapter;
    private List<TopDaysInfoData> mList;
    private float priceSingle;//单价
    private int topDayId;//置顶天数的ID
    private Intent intentOrder;//购买页面
    private DecimalFormat decimalFormat;

    public AccHighPublishFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is the poster path, used for the image and the "pic" extra; param2 is the post id;
     * param3 is true for an activity and false for a supply post.
     */
    public static AccHighPublishFragment newInstance(String param1, String param2,boolean param3) {
        AccHighPublishFragment fragment = new AccHighPublishFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            aId=getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_high_publish, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this,view);
        // Built once per view; mParam3 picks the purchase path and title extras, and "money" is
        // only added after a successful submit.
        intentOrder=new Intent(".friendly.activity.SubmitOrderActivity");
        if (mParam3){
            intentOrder.putExtra("methodClass","/buyActivity");
            intentOrder.putExtra("title","活动置顶发布");
        }else {
            intentOrder.putExtra("methodClass","/buySupply");
            intentOrder.putExtra("title","供求置顶发布");
        }
        intentOrder.putExtra("pic",mParam1);
        intentOrder.putExtra("aid",aId);
        // Registers a static callback on AccSecActivity; a people count reported from that screen
        // recomputes the total the same way the area grid callback does, using the decimalFormat
        // that init creates.
        AccSecActivity.setmListener(new EditFinishListener() {
            @Override
            public void editFinish(int num) {
                peopleNum=num;
                allMoney=decimalFormat.format(peopleNum*topDay*priceSingle);
                // Passes the range 0 to 3 and the gray color, so only the label prefix of the
                // total text is colored, not the amount.
                total.setText(TextColorSizeUtils.
                        setTextPartColorByNeed("合计：￥"+allMoney,0,3,ContextCompat.getColor
                                (getActivity(),R.color.colorGrayPublish)));
            }
        });
        init();
    }

    /**
     * setUpTopDay must run before getPriceByUrl, because it creates decimalFormat, which the price
     * callback uses to format the total.
     */
    public void init(){
        UrlPathUtils.toSetAdsPic(poster,mParam1);//海报

        setupGridView();

        setUpTopDay();

        getPriceByUrl();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the area list and the chosen days are checked here. peopleNum is checked
                // in submitHighAId.
                if (listTop.size()<=0){
                    UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high));
                }else if (topDay<=0){
                    UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high_day));
                }else {
                    submitHighAId();
                }
            }
        });
    }

    /**
     * 访问接口  获取置顶天数
     */
    public void getTopDayByUrl(){
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jobj=JSON.parseObject(result);
                jobj.getInteger("code");
                // On code 0 the contents of mList are replaced in place, so the adapter, which
                // holds the same list, shows the new days after notifyDataSetChanged; any other
                // code shows the server's errorMessage.
                if (jobj.getInteger("code")==0){
                    TopDaysInfo days=JSONObject.parseObject(result,TopDaysInfo.class);
                    mList.clear();
                    mList.addAll(days.getData());
                    daysAdapter.notifyDataSetChanged();
                }else {
                    UrlPathUtils.setupToast(getContext(),jobj.getString("errorMessage"));
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getDay");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置置顶天数的数据
     */
    public void setUpTopDay(){
        // Static selected-row index; resetting it to -1 means no duration is selected each time
        // the view is built.
        ApplicationUtils.selectDays=-1;
        decimalFormat=new DecimalFormat("0.00");
        mList=new ArrayList<>();
        daysAdapter=new TopDaysAdapter(mList,getContext());
        daysGrid.setAdapter(daysAdapter);

        getTopDayByUrl();

        daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * l代表当前的第几行
             */
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id l, not the position i, indexes mList, so this relies on
                // TopDaysAdapter returning the position as the item id.
                topDayId=mList.get((int) l).getId();
                topDay=mList.get((int) l).getDay();
                // Set before notifyDataSetChanged so that the redraw sees the new selection.
                ApplicationUtils.selectDays=(int) l;
                daysAdapter.notifyDataSetChanged();
                allMoney=decimalFormat.format(peopleNum*topDay*priceSingle);
                total.setText(TextColorSizeUtils.
                        setTextPartColorByNeed("合计：￥"+allMoney,0,3,ContextCompat.getColor(getActivity(),R.color.colorGrayPublish)));
            }
        });
    }

    /**
     * 获取单价
     */
    public void getPriceByUrl(){
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    TopPriceInfo priceInfo=JSONObject.parseObject(result,TopPriceInfo.class);
                    if (priceInfo.getCode()==0){
                        // The price arrives as a string; a non-numeric value throws
                        // NumberFormatException, which is caught and logged, leaving priceSingle
                        // (0 until a valid price arrives) and the labels unchanged. A non-zero
                        // code is ignored.
                        priceSingle=Float.parseFloat(priceInfo.getData());

                        price.setText("单价："+priceInfo.getData()+"元/天");
                        allMoney=decimalFormat.format(peopleNum*topDay*priceSingle);
                        total.setText(TextColorSizeUtils.
                                setTextPartColorByNeed("合计：￥"+allMoney,0,3,ContextCompat.getColor
                                        (getActivity(),R.color.colorGrayPublish)));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getPrice");
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置高评地区
     */
    public void setupGridView(){
        // This one list is shared by the grid adapter, the dialog handed to the host, and
        // submission; it is created empty each time the view is built.
        listTop=new ArrayList<>();
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddress();
            }
        });
        // The adapter gets the allPeople label and a callback that stores the new people count and
        // redraws the total.
        adapter=new SelectAreaGridVAdapter(listTop,getContext(), allPeople,
                new EditFinishListener() {
            @Override
            public void editFinish(int num) {
                peopleNum=num;
                allMoney=decimalFormat.format(peopleNum*topDay*priceSingle);
                total.setText(TextColorSizeUtils.
                        setTextPartColorByNeed("合计：￥"+allMoney,0,3,ContextCompat.getColor
                                (getActivity(),R.color.colorGrayPublish)));
            }
        });
        gridV.setAdapter(adapter);
    }

    /**
     * 打开地址弹窗
     */
    public void setAddress(){
        // A new empty array each time, so the dialog opens with no area already chosen.
        topArr=new String[]{"","",""};
        addressFragment=DialogAddressFragment.newInstance(topArr,null);
        addressFragment.show(getChildFragmentManager(),"DialogAddressFragment");
        // Passes the dialog, the grid adapter, the area list and the people label to the host
        // activity's listener, and only while the fragment is attached.
        onButtonPressed(addressFragment,adapter,listTop, allPeople);
    }

    /**
     * 点击确定发布  提交
     */
    private void submitHighAId(){
        // Response handler: code 0 with positive people and days puts allMoney on the intent,
        // starts the order screen and finishes the host activity; a non-zero code shows the
        // server's "data" field as a message.
        httpUtilsDownload=new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jobj=JSON.parseObject(result);
                if (jobj!=null){
                    if (jobj.getInteger("code")==0){
                        if (peopleNum>0&&topDay>0){
                            intentOrder.putExtra("money",allMoney);
                            startActivity(intentOrder);
                            getActivity().finish();
                        }else if (peopleNum<0){
                            UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high));
                        }else if (topDay<0){
                            UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high_day));
                        }
                    }else {
                        UrlPathUtils.setupToast(getContext(),jobj.getString("data"));
                    }
                }
            }
        });
        RequestParams params;
        if (mParam3){
            params = UrlPathUtils.backUrlWithApi("/activity_publish");
        }else {
            params = UrlPathUtils.backUrlWithApi("/supply_publish");
        }
        // Zero days is already blocked by the submit click handler, so only negative days reach
        // the days branch.
        if (peopleNum<=0){
            UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high));
        }else if (topDay<0){
            UrlPathUtils.setupToast(getContext(),getString(R.string.failed_high_day));
        }else {
            // The request is sent only when the people and days checks pass; top_time is the day
            // count as a string, and area is the JSON array of the chosen areas.
            params.addBodyParameter("id",aId);
            params.addBodyParameter("top_time",topDay+"");
            params.addBodyParameter("area",setTopAreaToJson());
            httpUtilsDownload.downloadDataByNew(params);
        }
    }

    /**
     * 弹窗选择的地区转换成json
     * @return 最后提交的json数据
     */
    private String setTopAreaToJson(){
        // Keeps the order of listTop, e.g. one chosen area gives [{"province":…,"city":…}]; an
        // empty list gives "[]".
        JSONArray jsonArray=new JSONArray();
        for (int i=0;i<listTop.size();i++){
            JSONObject jobj=new JSONObject();
            jobj.put("province",listTop.get(i).getProvince());
            jobj.put("city",listTop.get(i).getCity());
            jsonArray.add(jobj);
        }
        MyLog.i("highInfo","jsonArray:"+jsonArray.toString());
        return jsonArray.toString();
    }

    public void onButtonPressed(DialogAddressFragment dialog, SelectAreaGridVAdapter
            gridVAdapter, List<HighCity> listTop, TextView area) {
        if (mListener != null) {
            mListener.onFragmentHighPost(dialog,gridVAdapter,listTop,
                    area);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentHighPostListener) {
            mListener = (OnFragmentHighPostListener) context;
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

    public interface OnFragmentHighPostListener {
        void onFragmentHighPost(DialogAddressFragment dialog, SelectAreaGridVAdapter
                gridVAdapter,List<HighCity> listTop, TextView area);
    }
}
