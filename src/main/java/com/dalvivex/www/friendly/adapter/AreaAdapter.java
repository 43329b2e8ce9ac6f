/*
 * Drives a RecyclerView that lists areas of a three-level picker, where each item has type "1",
 * "2" or "3". The row whose id equals cityId shows a visible tick. A click records the item's id
 * by its type, forwards the click to the listener and rebinds every row so the tick can follow.
 * cityId comes from the constructor or setupCity and is compared on each bind.
 */
package com.dalvivex.www.friendly.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.AreaInfoData;
import com.dalvivex.www.friendly.utils.MyLog;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolderArea> {
    private List<AreaInfoData> mList;
    private MyItemClickListener mListener;

    /**
     * These are ids recorded by clicks, one per level; only cityId drives the tick.
     */
    private String pId = "";
    private String cId = "";
    private String countyId = "";
    private String cityId = "";

    public void setUpMListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * This only stores the id. The caller must refresh the adapter for the tick to move.
     */
    public void setupCity(String cityId) {
        this.cityId = cityId;
    }

    /**
     * cityId must not be null, since each bind calls cityId.equals.
     */
    public AreaAdapter(List<AreaInfoData> list, String cityId) {
        this.mList = list;
        this.cityId = cityId;
        if (mList != null && mList.size() > 0) {
            AreaInfoData data = mList.get(0);
            if (data.getType().equals("1")) {
                pId = this.pId;
            } else if (data.getType().equals("2")) {
                cId = this.cId;
            } else if (data.getType().equals("3")) {
                countyId = this.countyId;
            }
        }
    }

    @Override
    public ViewHolderArea onCreateViewHolder(ViewGroup parent, int i) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_recycler, parent, false);
        return new ViewHolderArea(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderArea holder, final int mPosition) {
        holder.name.setText(mList.get(mPosition).getName());
        MyLog.i("areaInfo", "adapter cityId:" + cityId);
        // With cityId "12", only the row whose item id is "12" shows the tick. Every other row
        // hides it, which also clears a tick left on a recycled holder.
        if (cityId.equals(this.mList.get(mPosition).getId())) {
            holder.isTrue.setVisibility(View.VISIBLE);
        } else {
            holder.isTrue.setVisibility(View.GONE);
        }
        /**
         * 选择了地点
         */
        holder.lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 获取adapter中三级联动地址的id
                 */
                AreaInfoData data = mList.get(mPosition);
                // Type "2" writes cityId, the field the tick compares, so clicking such an item
                // moves the tick. Types "1" and "3" write pId or countyId and leave the tick in
                // place.
                if (data.getType().equals("1")) {
                    pId = data.getId();
                } else if (data.getType().equals("2")) {
                    cityId = data.getId();
                } else if (data.getType().equals("3")) {
                    countyId = data.getId();
                }
                // mListener is called without a null check, so setUpMListener must run before any
                // row is clicked.
                mListener.myItemClick(v, mPosition);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolderArea extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView isTrue;
        public LinearLayout lay;

        public ViewHolderArea(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.name_areaItem);
            isTrue = (ImageView) convertView.findViewById(R.id.isTrue_areaItem);
            lay = (LinearLayout) convertView.findViewById(R.id.lay_areaItem);
        }
    }
}
