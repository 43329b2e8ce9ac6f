/*
 * Binds club search results to rows showing a logo, name, area and verification badge, and opens
 * CommunityDesActivity for the tapped club. getView reuses the holder that ViewHolderSearchClub
 * stores in the view's tag and sets the visible fields on each bind. The apply button and the
 * whole row get the same handler, which puts the club id under communityId in a single reused
 * Intent.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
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

public class MsgSearchClubAdapter extends MyBaseAdapter<ResultClubInfoData> {
    private Intent intentClubDes;

    public MsgSearchClubAdapter(List<ResultClubInfoData> list, Context context) {
        super(list, context);
        intentClubDes=new Intent(context,CommunityDesActivity.class);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderSearchClub holder;
        if (convertView == null) {
            //mInflater成员变量
            convertView = mInflater.inflate(R.layout.item_search_recom_club, parent, false);
            holder = new ViewHolderSearchClub(convertView);
        } else {
            holder = (ViewHolderSearchClub) convertView.getTag();
        }
        //获取每个list的item
        final ResultClubInfoData data = mList.get(position);
        // The badge shows only when approve equals "1"; a null record or any other value hides it,
        // so every bind sets the badge state.
        if(data!=null) {
            if (data.getApprove().equals("1")) {
                holder.imgV.setVisibility(View.VISIBLE);
            } else {
                holder.imgV.setVisibility(View.GONE);
            }
        }else{
            holder.imgV.setVisibility(View.GONE);
        }
        // An exception while setting name or area is caught and printed, so the logo and listeners
        // are still bound.
        try {
            holder.name.setText(data.getName());
            holder.num.setText(data.getArea());
        }catch (Exception e){
            e.printStackTrace();
        }
        UrlPathUtils.toSetLogoOrPic(holder.avatar,data.getLogo());
        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra replaces the communityId left by the previous tap, so the started
                // screen gets this row's id.
                intentClubDes.putExtra("communityId",data.getId());
                mContext.startActivity(intentClubDes);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentClubDes.putExtra("communityId",data.getId());
                mContext.startActivity(intentClubDes);
            }
        });
        return convertView;
    }

    //ViewHolder为内部类
    public class ViewHolderSearchClub {
        public TextView msg,name,num;
        public ImageView avatar,imgV;
        public Button apply;
        public RelativeLayout layout;

        //构造方法
        public ViewHolderSearchClub(View view) {
            // Storing the holder as the tag here is what lets getView's recycled branch recover it
            // with getTag.
            view.setTag(this);
            avatar = (ImageView)view.findViewById(R.id.avatar_searchClubItem);
            name = (TextView)view.findViewById(R.id.name_searchClubItem);
            msg = (TextView)view.findViewById(R.id.msg_searchClubItem);
            num = (TextView)view.findViewById(R.id.clubNum_searchClubItem);
            apply = (Button)view.findViewById(R.id.apply_searchClubItem);
            layout= (RelativeLayout)view.findViewById(R.id.lay_clubRecItem);
            imgV= (ImageView)view.findViewById(R.id.verify_searClubItem);
            // The msg line is hidden once per inflated row, and getView never shows it.
            msg.setVisibility(View.GONE);
        }
    }
}
