/*
 * Binds supply search results to rows with a picture, title, time, text and pinned marker, and
 * opens the supply detail screen for the tapped item. getView reuses the holder that
 * ViewHolderSupply stores in the view's tag. The row and its details button both start the same
 * reused AccSecActivity intent, carrying currentFrag 1536, the supply id and the title.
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
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class MsgSearchSupplyAdapter extends MyBaseAdapter<ResultSupplyInfoData> {
    private Intent intentAccSec;

    public MsgSearchSupplyAdapter(List<ResultSupplyInfoData> list, Context context) {
        super(list, context);
        // Built from an action string rather than a class, so Android resolves the target from
        // whichever activity declares that action.
        intentAccSec=new Intent(".friendly.activity.AccSecActivity");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderSupply holder;
        if (convertView == null) {
            //mInflater成员变量
            convertView = mInflater.inflate(R.layout.item_recom_msg, parent, false);
            holder = new ViewHolderSupply(convertView);
        } else {
            holder = (ViewHolderSupply) convertView.getTag();
        }
        //获取每个list的item
        final ResultSupplyInfoData data = mList.get(position);
        holder.title.setText(data.getTitle());
        // A null time or content is shown as empty text, so a recycled row does not keep the
        // previous item's text.
        if(data.getAddtime()!=null) {
            holder.time.setText(data.getAddtime());
        }else{
            holder.time.setText("");
        }
        if(data.getContent()!=null) {
            holder.des.setText(data.getContent());
        }else{
            holder.des.setText("");
        }
        // The marker shows only when is_top equals "1"; any other value hides it.
        if(data.getIs_top().equals("1")){
            holder.top.setVisibility(View.VISIBLE);
        }else{
            holder.top.setVisibility(View.GONE);
        }
        UrlPathUtils.toSetLogoOrPic(holder.avatar,data.getPic());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three keys are written on every tap, so values from an earlier item are
                // replaced before the activity starts.
                intentAccSec.putExtra("currentFrag", 1536);
                intentAccSec.putExtra("supplyId",data.getId());
                intentAccSec.putExtra("paramName",data.getTitle());
                mContext.startActivity(intentAccSec);
            }
        });
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAccSec.putExtra("currentFrag", 1536);
                intentAccSec.putExtra("supplyId",data.getId());
                intentAccSec.putExtra("paramName",data.getTitle());
                mContext.startActivity(intentAccSec);
            }
        });
        return convertView;
    }

    //ViewHolder为内部类
    public class ViewHolderSupply {
        public TextView title, top, des, time;
        public ImageView avatar;
        public Button details;
        public RelativeLayout layout;

        //构造方法
        public ViewHolderSupply(View view) {
            // Setting the tag in the constructor lets getView's recycled branch fetch this holder.
            view.setTag(this);
            layout = (RelativeLayout) view.findViewById(R.id.lay_msgRecItem);
            avatar = (ImageView) view.findViewById(R.id.avatar_recomMsgItem);
            title = (TextView) view.findViewById(R.id.title_recomMsgItem);
            time = (TextView) view.findViewById(R.id.time_recomMsgItem);
            des = (TextView) view.findViewById(R.id.des_recomMsgItem);
            details = (Button) view.findViewById(R.id.details_recomMsgItem);
            top = (TextView) view.findViewById(R.id.top_recMsgItem);
        }
    }
}
