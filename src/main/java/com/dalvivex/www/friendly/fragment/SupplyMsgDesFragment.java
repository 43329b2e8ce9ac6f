/*
 * Shows the details of one supply or demand post and lets the user add it to their collection.
 * onViewCreated picks the mode: for the "mine" mode it hides the collect area and registers an
 * edit-finished listener on AccSecActivity, which opens another screen with the loaded details;
 * otherwise the collect area is shown. setUpSupplyDes then sends two requests, one for the post's
 * details, which fill the views and store the data, and one for the collection state, which sets
 * the collect button's text, enabled state and colours. mParam1 first acts as the mode string and
 * then, once setUpSupplyDes runs, holds the id used by both requests and by the collect click.
 */
package com.dalvivex.www.friendly.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccSecActivity;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.SupplyData;
import com.dalvivex.www.friendly.bean.SupplyDesInfo;
import com.dalvivex.www.friendly.bean.SupplyDesInfoData;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SupplyMsgDesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SupplyMsgDesFragment extends Fragment{
    /**
     * Bundle keys: param1 holds a string that is either the mode "mine" or a post id, param2 holds
     * the SupplyData whose id, if present, takes over.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read as the mode in onViewCreated, then overwritten with mParam2's id in setUpSupplyDes when
     * mParam2 is present; it is dereferenced in onViewCreated, so it must be non-null when the
     * view is created.
     */
    private String mParam1;
    private SupplyData mParam2;

    private OnFragmentInteractionListener mListener;
    private HttpUtilsDownload httpUtilsCollect;
    private HttpUtilsDownload httpUtilsDownload;
    private Callback.Cancelable cancelable;
    private String friendId;
    /**
     * Built only in the "mine" mode; the edit-finished listener sends it carrying the loaded
     * details.
     */
    private Intent intentFindSec;

    @ViewInject(R.id.img_supplyFrag)
    private ImageView img;

    @ViewInject(R.id.title_supplyFrag)
    private TextView title;

    @ViewInject(R.id.date_supplyDesFrag)
    private TextView dateTime;

    @ViewInject(R.id.linked_supplyDesFrag)
    private TextView linked;

    @ViewInject(R.id.address_supplyDesFrag)
    private TextView address;

    @ViewInject(R.id.poster_supplyDesFrag)
    private TextView poster;

    @ViewInject(R.id.webView_supplyFrag)
    private WebView webView;

    @ViewInject(R.id.category_supplyDesFrag)
    private TextView category;

    @ViewInject(R.id.collect_supplyFrag)
    private Button collectBtn;

    @ViewInject(R.id.collectAdd_supplyMsgDesFrag)
    private FrameLayout collectAdd;

    private ProgressDialog progressDialog;
    /**
     * Set by the detail response; stays null until a successful response, which the edit-finished
     * listener checks before opening the next screen.
     */
    private SupplyDesInfoData data;

    public SupplyMsgDesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     */
    public static SupplyMsgDesFragment newInstance(String param1, SupplyData param2) {
        SupplyMsgDesFragment fragment = new SupplyMsgDesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putParcelable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getParcelable(ARG_PARAM2);
        }
        // Created here, before any view exists, so onViewCreated can show it; the detail callback
        // dismisses it whether or not parsing succeeds.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_supply_msg_des, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (progressDialog != null){
            progressDialog.show();
        }
        // The mode check runs before setUpSupplyDes, because that call may replace mParam1 with
        // the post id.
        if (mParam1.equals("mine")){
            collectAdd.setVisibility(View.GONE);
            intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
            intentFindSec.putExtra("currentFrag",1795);
            // Registers the listener through a static setter on AccSecActivity, so this fragment
            // reacts when that activity reports an edit has finished.
            AccSecActivity.setmListener(new EditFinishListener() {
                @Override
                public void editFinish(int result) {
                    // If details have not loaded yet, the edit-finished event is ignored and no
                    // screen opens.
                    if (data != null){
                        intentFindSec.putExtra("supplyInfoDes",data);
                        startActivity(intentFindSec);
                    }
                }
            });
        }else{
            collectAdd.setVisibility(View.VISIBLE);
        }
        setUpSupplyDes();
    }

    @OnClick({R.id.collect_supplyFrag})
    private void setUpOnClick(View view){
        switch (view.getId()){

            case R.id.collect_supplyFrag:
                // Sends mParam1, which by the time a click can happen already holds the post id
                // whenever mParam2 was supplied.
                UrlPathUtils.setCollection("/supply_collection",mParam1,collectBtn);
                break;
        }
    }

    /**
     * Resolves the post id, starts the detail request, then asks whether the post is already
     * collected.
     */
    public void setUpSupplyDes(){
        if (mParam2 != null){
            mParam1 = mParam2.getId();
        }
        setupHttpUrl();
        httpUtilsCollect = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject object = JSON.parseObject(result);
                // The collection request's handle is not kept, so its response can arrive after
                // the view is gone; a null getContext() makes the callback skip all button
                // changes.
                if (object != null && getContext() != null){
                    if (object.getInteger("code") == 0){
                        // A data value of 0 means the post is not yet collected: the button is
                        // enabled with the collect label; any other value disables it and shows
                        // the collected label in gray.
                        if (object.getInteger("data") == 0){
                            collectBtn.setText("收藏");
                            collectBtn.setEnabled(true);
                            // setBackground exists only from JELLY_BEAN on, so older devices fall
                            // back to setBackgroundDrawable with the same drawable.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                collectBtn.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_stroke_solid_cyan_gray_bg));
                            } else {
                                collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_stroke_solid_cyan_gray_bg));
                            }
                            collectBtn.setTextColor(ContextCompat.getColor(getContext(),R.color.colorCyanBtnText));
                        }else {
                            collectBtn.setText("已收藏");
                            collectBtn.setEnabled(false);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                collectBtn.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.selector_gray_button_solid_bg));
                            } else {
                                collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.selector_gray_button_solid_bg));
                            }
                            collectBtn.setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrayClubSearch));
                        }
                    }
                }
            }
        });
        // Type "2" is sent with the id for this collection-state query.
        RequestParams params = UrlPathUtils.backUrlWithApi("/isCollection");
        params.addBodyParameter("id", mParam1);
        params.addBodyParameter("type", "2");
        httpUtilsCollect.downloadDataByNew(params);
    }

    /**
     * Hands the id to UrlPathUtils, then requests the post's details and fills the views from the
     * response; only this request's handle is kept for cancellation.
     */
    public void setupHttpUrl(){
        UrlPathUtils.toSetViewSupplyUrl(mParam1);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("supplyDes", "result:" + result);
                    SupplyDesInfo supplyDesInfo = JSONObject.parseObject(result, SupplyDesInfo.class);
                    if (supplyDesInfo.getCode() == 0) {
                        // The parsed data is kept so the edit-finished listener can pass it on to
                        // the next screen.
                        data = supplyDesInfo.getData();
                        UrlPathUtils.toSetAdsPic(img, data.getPic());
                        title.setText(data.getTitle());
                        dateTime.setText(data.getAddtime());
                        linked.setText(data.getTel());
                        address.setText(data.getArea_name());
                        poster.setText(data.getName());
                        // Type "1" shows the supply (sale) label; any other value shows the demand
                        // (purchase) label.
                        if (data.getType().equals("1")) {
                            category.setText("供（销售）");
                        }
                        else  {
                            category.setText("求（采购）");
                        }
                        UrlPathUtils.backHtmlString(webView, data.getContent());
                    }
                }catch (Exception e){
                    // Parse or view errors are only printed, so the views keep their layout
                    // defaults, but the dialog is still dismissed below.
                    e.printStackTrace();

                }
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getSupplyInfo");
        params.addBodyParameter("id", mParam1);
        cancelable = httpUtilsDownload.downloadDataByNew(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the detail request; the collection-state request started in setUpSupplyDes
        // is not cancelled here.
        cancelable.cancel();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement OnFragmentInteractionListener, so the fragment can
        // only be attached to such a host.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
