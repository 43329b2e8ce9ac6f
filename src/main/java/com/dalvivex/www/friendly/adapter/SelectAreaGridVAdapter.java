/*
 * Shows the selected areas as a grid where each cell has a delete icon, and keeps a total-people
 * label in step with that list. Tapping delete removes the item, serializes the remaining areas
 * with setTopAreaToJson and posts them to "/api/getTotalPerson2". The callback built in
 * getAllPeople handles the reply by updating allPeople and notifying mListener. httpUtilsDownload
 * is created only in getAllPeople, so that call must happen before any delete click. requestParams
 * is one shared field that is rebuilt before each request.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.HighCity;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;

import java.util.List;

public class SelectAreaGridVAdapter extends MyBaseAdapter<HighCity> {
    private TextView allPeople;
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    private EditFinishListener mListener;

    public SelectAreaGridVAdapter(List<HighCity> mList, Context mContext, TextView allPeople,
                                  EditFinishListener mListener) {
        super(mList, mContext);
        this.allPeople = allPeople;
        this.mListener = mListener;
        // Must run here: the delete handler in getView calls httpUtilsDownload, which is null
        // until this creates it.
        getAllPeople();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentV) {
        ViewHolderSelectArea viewHolderSelectArea;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_area_gridview, parentV, false);
            viewHolderSelectArea = new ViewHolderSelectArea(convertView);
        } else {
            viewHolderSelectArea = (ViewHolderSelectArea) convertView.getTag();
        }
        viewHolderSelectArea.areaName.setText(mList.get(position).getName());
        viewHolderSelectArea.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item at the position captured when this row was bound and refreshes
                // the grid, so the JSON built next contains only the areas that are left.
                mList.remove(position);
                notifyDataSetChanged();
                requestParams = CommonUseUtils.getRequestParams();
                requestParams.addBodyParameter("area", setTopAreaToJson());
                httpUtilsDownload.setupHttpUrl(requestParams, "/api/getTotalPerson2");
            }
        });
        return convertView;
    }

    public class ViewHolderSelectArea {
        public TextView areaName;
        public ImageView delete;

        public ViewHolderSelectArea(View itemV) {
            itemV.setTag(this);
            areaName = (TextView) itemV.findViewById(R.id.name_selectAreaItem);
            delete = (ImageView) itemV.findViewById(R.id.delete_selectAreaItem);
        }
    }

    public void getAllPeople() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("highPost", "result:" + result);
                JSONObject obj = JSON.parseObject(result);
                // A code of 0 means success, and "data" is used both as display text and as an
                // int. For example, data "120" shows "总人数：120人" and calls editFinish(120).
                if (obj != null && obj.getInteger("code") == 0) {
                    allPeople.setText("总人数：" + obj.getString("data") + "人");
                    mListener.editFinish(Integer.parseInt(obj.getString("data")));
                } else {
                    // On any other reply the label is reset to 0 only when no areas remain. With
                    // items still listed, the previous total stays on screen.
                    if (mList.size() == 0) {
                        allPeople.setText("总人数：0人");
                        mListener.editFinish(0);
                    }
                }
            }
        });
        requestParams = CommonUseUtils.getRequestParams();
    }

    /**
     * Produces one {"province","city"} object per item in list order, such as
     * [{"province":"A","city":"B"}]. An empty list yields "[]".
     */
    private String setTopAreaToJson() {
        JSONArray array = new JSONArray();

        for (int i = 0; i < mList.size(); i++) {
            JSONObject obj2 = new JSONObject();
            obj2.put("province", mList.get(i).getProvince());
            obj2.put("city", mList.get(i).getCity());
            array.add(obj2);
        }

        return array.toString();
    }
}
