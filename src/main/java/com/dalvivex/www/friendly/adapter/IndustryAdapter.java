/*
 * Lists industry groups, one row per IndustryParentList, showing its picture and name above a
 * three-column grid of its child entries. Every grid shares one selection list, taken from
 * CommonUseUtils' saved industries or jobs depending on type. When a grid cell is clicked, that
 * grid and the outer list are refreshed and the shared list is passed to the listener.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.api.MyItemIndustryClickListener;
import com.dalvivex.www.friendly.bean.IndustryInfoData;
import com.dalvivex.www.friendly.bean.IndustryParentList;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业列表
 */

public class IndustryAdapter extends MyBaseAdapter<IndustryParentList> {
    private MyItemIndustryClickListener myItemClickListener;
    /**
     * "0" picks the saved industry selection; any other value picks the saved job selection. It is
     * also passed to each grid, which acts only on "0" and "1".
     */
    private String type;
    /**
     * Selection limit handed to each grid.
     */
    private int num;
    /**
     * One list shared by every grid this adapter creates, so choices made in different groups add
     * up in a single selection.
     */
    private ArrayList<IndustryInfoData> selectList;

    public IndustryAdapter(List<IndustryParentList> list, Context context, String type, int num) {
        super(list, context);
        // type must not be null, since equals is called on it.
        if (type.equals("0")) {
            selectList = CommonUseUtils.getSelectIndustry();
        } else {
            selectList = CommonUseUtils.getSelectJob();
        }
        this.type = type;
        this.num = num;
    }

    public void setMyItemClickListener(final MyItemIndustryClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBulletinDialog holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_industry, parent, false);
            holder = new ViewHolderBulletinDialog(convertView);
        } else {
            holder = (ViewHolderBulletinDialog) convertView.getTag();
        }
        final IndustryParentList bean = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(holder.avatar, bean.getPic());
        holder.clubTitle.setText(bean.getName());


        // A fresh three-column vertical layout manager and a fresh grid adapter are set on each
        // bind, so a recycled row never keeps the previous group's cells.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        holder.gridView.setLayoutManager(mLayoutManager);


        // Passes the shared selectList rather than a copy, so the grid's add, remove and clear
        // calls change what this adapter later sends to the listener.
        final IndustryGridAdapter adapter = new IndustryGridAdapter(bean.getChildList(),mContext,selectList,type,num);
        holder.gridView.setAdapter(adapter);

        adapter.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void myItemClick(View view, int position) {
                // Refreshes the clicked grid, then reports the shared selection. It then rebinds
                // every group row, because a replacing click can uncheck cells that belong to
                // other groups' grids.
                adapter.notifyDataSetChanged();
                myItemClickListener.myItemClick(selectList);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class ViewHolderBulletinDialog {
        public ImageView avatar;
        public TextView clubTitle;
        public RecyclerView gridView;

        public ViewHolderBulletinDialog(View convertView) {
            convertView.setTag(this);

            avatar = (ImageView) convertView.findViewById(R.id.avatar_industryItem);
            clubTitle = (TextView) convertView.findViewById(R.id.lab_industryItem);
            gridView = (RecyclerView) convertView.findViewById(R.id.gridV_industryItem);

        }

    }

}
