package com.dalvivex.www.friendly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AbstractWheelTextAdapter;
import com.dalvivex.www.friendly.bean.AreaInfo;
import com.dalvivex.www.friendly.bean.AreaInfoData;
import com.dalvivex.www.friendly.customView.OnWheelScrollListener;
import com.dalvivex.www.friendly.customView.WheelView;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省市dialog
 * Two wheels, the provinces and the cities of the province shown, both from the server's area
 * list (/getArea, as the address picker DialogAddressFragment reads it). A tap outside the panel
 * or on Done closes it.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private WheelView provinceWheel, cityWheel;
    private View lyChange, lyChangeChild, btnSure;
    private List<AreaInfoData> provinces = new ArrayList<>();
    private List<AreaInfoData> cities = new ArrayList<>();
    private String cityParentId;

    public ChangeAddressDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_address);
        provinceWheel = (WheelView) findViewById(R.id.province_addressDialog);
        cityWheel = (WheelView) findViewById(R.id.city_addressDialog);
        lyChange = findViewById(R.id.linear_addressDialog);
        lyChangeChild = findViewById(R.id.relateChild_addressDialog);
        btnSure = findViewById(R.id.finish_addressDialog);
        lyChange.setOnClickListener(this);
        lyChangeChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        // The cities are loaded again once the province wheel has stopped on a province.
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                loadArea(provinces.get(wheel.getCurrentItem()).getId(), cities, cityWheel);
            }
        });
        loadArea("", provinces, provinceWheel);
    }

    /**
     * Loads the areas under parentId (all provinces for "") into list and shows them on wheel;
     * after the provinces the cities of the first one are loaded.
     */
    private void loadArea(final String parentId, final List<AreaInfoData> list, final WheelView wheel) {
        if (list == cities) {
            cityParentId = parentId;
        }
        HttpUtilsDownload download = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                if (list == cities && !parentId.equals(cityParentId)) {
                    return;
                }
                AreaInfo areaInfo = JSONObject.parseObject(result, AreaInfo.class);
                if (areaInfo != null && areaInfo.getCode() == 0) {
                    list.clear();
                    list.addAll(areaInfo.getData());
                    wheel.setViewAdapter(new AreaTextAdapter(context, list));
                    wheel.setCurrentItem(0);
                    if (list == provinces && list.size() > 0) {
                        loadArea(list.get(0).getId(), cities, cityWheel);
                    }
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getArea");
        if (!parentId.equals("")) {
            params.addBodyParameter("parentId", parentId);
        }
        download.downloadDataByNew(params);
    }

    @Override
    public void onClick(View v) {
        // A tap on the inner panel is ignored; the outer layout and Done close the dialog.
        if (v != lyChangeChild) {
            dismiss();
        }
    }

    /** The rows of a wheel: the area names, in item_birth_year's tempValue text. */
    private class AreaTextAdapter extends AbstractWheelTextAdapter {

        private final List<AreaInfoData> list;

        AreaTextAdapter(Context context, List<AreaInfoData> list) {
            super(context, R.layout.item_birth_year, 0, 0, 18, 18);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index).getName();
        }
    }
}
