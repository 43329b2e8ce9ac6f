/*
 * Binds club search results to item_search_recom_club rows and opens CommunityDesActivity for the
 * tapped club. The button and the whole row share one explicit intent created in the constructor,
 * and each tap rewrites its communityId extra before starting it. Binding runs inside one try
 * block, so an exception at any step is printed and the remaining steps for that row are skipped.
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
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class SearchResultClubAdapter extends RecyclerView.Adapter<SearchResultClubAdapter.ViewHolderSearchResultClub> {
    private List<ResultClubInfoData> mList;
    private Context mContext;
    /**
     * One intent reused by every row; only its communityId extra changes between taps.
     */
    private Intent intentClubDes;

    public SearchResultClubAdapter(List<ResultClubInfoData> data, Context context) {
        mList = data;
        mContext = context;
        intentClubDes = new Intent(mContext, CommunityDesActivity.class);
    }

    @Override
    public SearchResultClubAdapter.ViewHolderSearchResultClub onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultClubAdapter.ViewHolderSearchResultClub(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recom_club, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchResultClubAdapter.ViewHolderSearchResultClub holder, int position) {
        final ResultClubInfoData data = mList.get(position);
        try {
            // The verified icon shows only when approve equals "1"; any other value hides it.
            if (data != null && data.getApprove().equals("1"))
                holder.imgV.setVisibility(View.VISIBLE);
            else holder.imgV.setVisibility(View.GONE);

            holder.name.setText(data.getName());
            // The area text goes in the num view and is hidden when null, so recycled rows drop
            // the previous club's area.
            if (data.getArea() != null) {
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(data.getArea());
            } else holder.num.setVisibility(View.GONE);

            UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getLogo());
            // The button label is fixed; the button and the row body both lead to the same detail
            // screen.
            holder.apply.setText("查看详情");
            holder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentClubDes.putExtra("communityId", data.getId());
                    mContext.startActivity(intentClubDes);
                }
            });
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentClubDes.putExtra("communityId", data.getId());
                    mContext.startActivity(intentClubDes);
                }
            });
        } catch (Exception e) {
            // The exception is only printed, so a row that failed mid-bind can show a mix of new
            // and recycled content.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    public class ViewHolderSearchResultClub extends RecyclerView.ViewHolder {
        public ImageView avatar, imgV;
        public TextView name, msg, num;
        public Button apply;
        public RelativeLayout layout;

        public ViewHolderSearchResultClub(View view) {
            super(view);
            view.setTag(this);
            avatar = view.findViewById(R.id.avatar_searchClubItem);
            name = view.findViewById(R.id.name_searchClubItem);
            msg = view.findViewById(R.id.msg_searchClubItem);
            num = view.findViewById(R.id.clubNum_searchClubItem);
            apply = view.findViewById(R.id.apply_searchClubItem);
            layout = view.findViewById(R.id.lay_clubRecItem);
            imgV = view.findViewById(R.id.verify_searClubItem);
            // The message line in this shared layout is never used here, so it is hidden once when
            // the holder is created.
            msg.setVisibility(View.GONE);
        }
    }
}
