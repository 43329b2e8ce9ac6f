/*
 * Binds supply search results to item_recom_msg rows, showing title, time, content, picture and a
 * pinned badge. The row body and the details button both set the same three extras on one shared
 * action-string intent and start it, so either tap opens the same screen for that item.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class SearchResultSupplyAdapter extends RecyclerView.Adapter<SearchResultSupplyAdapter.ViewHolderSearchSupply> {
    private List<ResultSupplyInfoData> mList;
    private Context mContext;
    private Intent intentAccSec;

    public SearchResultSupplyAdapter(List<ResultSupplyInfoData> data, Context context) {
        mList = data;
        mContext = context;
        // Implicit intent matched by action string, built once; its extras are overwritten on each
        // tap.
        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
    }

    @Override
    public SearchResultSupplyAdapter.ViewHolderSearchSupply onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultSupplyAdapter.ViewHolderSearchSupply(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchResultSupplyAdapter.ViewHolderSearchSupply holder, int position) {
        final ResultSupplyInfoData data = mList.get(position);
        holder.title.setText(data.getTitle());
        // A null time or content is set to empty text and not left as it was, so a recycled holder
        // never shows the previous item's text.
        if (data.getAddtime() != null)
            holder.time.setText(data.getAddtime());
        else holder.time.setText("");
        if (data.getContent() != null)
            holder.des.setText(data.getContent());
        else holder.des.setText("");
        UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getPic());
        // The pinned badge shows only when is_top equals "1"; any other value hides it.
        if (data.getIs_top().equals("1"))
            holder.top.setVisibility(View.VISIBLE);
        else holder.top.setVisibility(View.GONE);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed currentFrag value along with the item's id, and its title as
                // paramName, for the started screen to use.
                intentAccSec.putExtra("currentFrag", 1536);
                intentAccSec.putExtra("supplyId", data.getId());
                intentAccSec.putExtra("paramName", data.getTitle());
                mContext.startActivity(intentAccSec);
            }
        });
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAccSec.putExtra("currentFrag", 1536);
                intentAccSec.putExtra("supplyId", data.getId());
                intentAccSec.putExtra("paramName", data.getTitle());
                mContext.startActivity(intentAccSec);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }


    public class ViewHolderSearchSupply extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView title, des, time, top;
        public Button details;
        public ImageView avatar;

        public ViewHolderSearchSupply(View view) {
            super(view);
            view.setTag(this);
            layout = view.findViewById(R.id.lay_msgRecItem);
            avatar = view.findViewById(R.id.avatar_recomMsgItem);
            title = view.findViewById(R.id.title_recomMsgItem);
            time = view.findViewById(R.id.time_recomMsgItem);
            des = view.findViewById(R.id.des_recomMsgItem);
            details = view.findViewById(R.id.details_recomMsgItem);
            top = view.findViewById(R.id.top_recMsgItem);
        }
    }
}
