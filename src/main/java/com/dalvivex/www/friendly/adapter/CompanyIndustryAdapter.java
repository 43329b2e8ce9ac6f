/*
 * Lists industry names as plain text rows in a RecyclerView. A tap on a row's text passes the view
 * and its position to the listener supplied through setupMListenre.
 */
package com.dalvivex.www.friendly.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.IndustryInfoData;

import java.util.List;

/**
 * 添加职位，选择相关行业的适配器
 */
public class CompanyIndustryAdapter extends RecyclerView.Adapter<CompanyIndustryAdapter.ViewHolderIndustry> {

    private List<IndustryInfoData> mList;
    private MyItemClickListener mListener;

    public CompanyIndustryAdapter(List<IndustryInfoData> list) {
        mList = list;
    }

    /**
     * This must be called before any row is tapped, because the click handler calls mListener
     * without checking it for null.
     */
    public void setupMListenre(MyItemClickListener myItemClickListener) {
        mListener = myItemClickListener;
    }

    @Override
    public ViewHolderIndustry onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderIndustry(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_only_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderIndustry holder, final int position) {
        holder.tv.setText(mList.get(position).getName());
        // The listener is replaced on every bind, so a recycled holder reports the position it is
        // currently bound to.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.myItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolderIndustry extends RecyclerView.ViewHolder {
        public TextView tv;

        public ViewHolderIndustry(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.text_textAdapter);
        }
    }
}
